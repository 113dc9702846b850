/*
 * Replaces the parent's height spec with a near-unbounded AT_MOST spec and passes the width spec
 * through unchanged. As a result, the grid reports the full height of all its rows and never
 * scrolls by itself.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that shows all of its rows, for use inside a scrolling container.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * MAX_VALUE >> 2 is the largest size a MeasureSpec holds, so every row is measured with no
     * height cap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
