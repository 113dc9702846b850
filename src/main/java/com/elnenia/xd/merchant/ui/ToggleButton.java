/*
 * Draws a two-state switch entirely from spotFraction: onDraw lays a fading on-track and a ringed
 * spot over the off track. Every state change goes through setToggle, which stores the state,
 * moves spotFraction toward 0 or 1 through moveSpot, and optionally calls the listener. Clicks
 * flip the state and always notify; toggleOn notifies, while setToggleOff does not. Colours,
 * border width and animation come from the ToggleButton styleable, with fixed defaults.
 */
package com.elnenia.xd.merchant.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnenia.xd.merchant.R;

/**
 * Switch drawn as a rounded track with a round spot: off is a bordered track with the spot on the
 * left, on is a filled track with the spot on the right. A click flips it and tells the listener.
 */
public class ToggleButton extends View {

    /**
     * Travel time of the spot in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private int borderWidth;
    private int offBorderColor;
    private int offColor;
    private int onColor;
    private int spotColor;
    private boolean isAnimate;

    /**
     * The logical state changes at once, while spotFraction may still be moving toward it.
     */
    private boolean toggleOn = false;
    /** Spot position between 0 (off, left) and 1 (on, right). */
    private float spotFraction = 0;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ToggleButton);
        // Defaults to 2 dp, for example 6 px at density 3.
        borderWidth = ta.getDimensionPixelSize(R.styleable.ToggleButton_borderWidth,
                (int) (2 * density));
        offBorderColor = ta.getColor(R.styleable.ToggleButton_offBorderColor, 0xffdadbda);
        offColor = ta.getColor(R.styleable.ToggleButton_offColor, 0xffffffff);
        onColor = ta.getColor(R.styleable.ToggleButton_onColor, 0xff4ebb7f);
        spotColor = ta.getColor(R.styleable.ToggleButton_spotColor, 0xffffffff);
        isAnimate = ta.getBoolean(R.styleable.ToggleButton_animate, true);
        ta.recycle();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the logical state, so a click during an animation sends the spot back from
                // wherever it currently is.
                setToggle(!toggleOn, true);
            }
        });
    }

    /**
     * Turns the switch on and tells the listener, if one is set.
     */
    public void toggleOn() {
        setToggle(true, true);
    }

    /**
     * Turns the switch off without telling the listener.
     */
    public void setToggleOff() {
        setToggle(false, false);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    private void setToggle(boolean on, boolean notify) {
        toggleOn = on;
        moveSpot(on ? 1 : 0);
        if (notify && listener != null) {
            // The listener is called right away, before the animation ends.
            listener.onToggle(on);
        }
    }

    private void moveSpot(float target) {
        if (animator != null) {
            // Cancelling stops an older animation from overwriting spotFraction. The new animation
            // starts from the spot's current place, so quick repeated clicks reverse smoothly.
            animator.cancel();
            animator = null;
        }
        if (!isAnimate) {
            spotFraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(spotFraction, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spotFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50 by 30 dp. resolveSize caps this at an AT_MOST limit and takes an EXACTLY
        // size as given.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A radius of half the inner height makes the track ends semicircles and the spot as tall
        // as the track.
        float radius = height / 2;

        // Off track: a border ring around the off fill.
        rect.set(left, top, left + width, top + height);
        paint.setColor(offBorderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.inset(borderWidth, borderWidth);
        paint.setColor(offColor);
        // The inner radius shrinks by the border width so the ring keeps an even thickness around
        // the curves.
        canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);

        // On track fades in as the spot moves right.
        if (spotFraction > 0) {
            rect.set(left, top, left + width, top + height);
            paint.setColor(onColor);
            // Opacity follows the spot: at 0.5 the on-track is drawn with alpha 127 over the off
            // track.
            paint.setAlpha((int) (255 * spotFraction));
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Reset because the same paint draws the spot next.
            paint.setAlpha(255);
        }

        // The spot gets a ring in the track's colour so it shows on either fill.
        float cx = left + radius + spotFraction * (width - 2 * radius);
        float cy = top + radius;
        // The ring colour switches at the midpoint of the spot's travel.
        paint.setColor(spotFraction >= 0.5f ? onColor : offBorderColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(spotColor);
        canvas.drawCircle(cx, cy, radius - borderWidth, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
