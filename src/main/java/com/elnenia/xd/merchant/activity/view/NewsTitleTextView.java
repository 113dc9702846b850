/*
 * When flagged, draws a bar across the full width at the bottom of the text view, after the text
 * itself. Both setters call invalidate, so selection and colour can be changed at any time and
 * show on the next frame. The bar colour starts black.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Tab title that can draw a coloured line along its bottom edge to mark the selected tab.
 */
public class NewsTitleTextView extends TextView {

    private boolean mIsHorizontalLine = false;
    private final Paint mPaint = new Paint();

    public NewsTitleTextView(Context context) {
        super(context);
        mPaint.setColor(Color.BLACK);
    }

    public void setIsHorizontalLine(boolean isHorizontalLine) {
        mIsHorizontalLine = isHorizontalLine;
        invalidate();
    }

    public void setHorizontalLineColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mIsHorizontalLine) {
            // The bar is 2 dp tall; at density 3 it is 6 px, drawn from getHeight() - 6 to
            // getHeight().
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), mPaint);
        }
    }
}
