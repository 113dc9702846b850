/*
 * Puts a clear icon in the right compound-drawable slot while the field holds text and removes it
 * when the field is empty, checking after every text change. onTouchEvent empties the field when a
 * finger lifts within the icon's horizontal span. That change fires the watcher again and hides
 * the icon.
 */
package com.elnenia.xd.merchant.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.elnenia.xd.merchant.R;

/**
 * EditText that shows a clear icon at its right end while it holds text. Tapping the icon empties
 * the field.
 */
public class EditTextWithDel extends EditText {

    private Drawable mDelIcon;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mDelIcon = getResources().getDrawable(R.drawable.ic_edittext_close);
        // Bounds are required because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, uses the drawable's own bounds; without them the icon would draw at zero size.
        mDelIcon.setBounds(0, 0, mDelIcon.getIntrinsicWidth(), mDelIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDelIcon();
            }
        });
        // Run once so that text preset from the layout shows the icon at once.
        updateDelIcon();
    }

    /**
     * Keeps the left, top and bottom drawables set in the layout and changes only the right one.
     */
    private void updateDelIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mDelIcon : null,
                drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0) {
            // The icon sits between the right padding and the right edge.
            int iconLeft = getWidth() - getPaddingRight() - mDelIcon.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
            }
        }
        // The event still reaches EditText, so focus and cursor handling work as usual.
        return super.onTouchEvent(event);
    }
}
