// Stand-in for DragSortListView (com.mobeta.android.dslv): a ListView whose rows can be lifted,
// moved under the finger and dropped at a new place, which is reported to the DropListener. The
// lifted row follows the finger; the rows between its old and new place shift over to open a gap.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Gives the view that stands for the lifted row while it is dragged, and takes it back after.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private boolean mDragEnabled = true;
    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;

    private boolean mDragging;
    private int mSrcPos;
    private int mFloatPos;
    private float mDownY;
    private View mFloatView;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Lifts the row at the given adapter position, touched at height y. Refused while drag is
     * disabled or another drag runs.
     */
    public boolean startDrag(int position, float y) {
        // This version takes only the touch height, while the library's startDrag takes drag flags
        // and the x and y offsets of the touch.
        if (!mDragEnabled || mDragging || position < 0 || position >= itemCount()) {
            return false;
        }
        mDragging = true;
        mSrcPos = position;
        mFloatPos = position;
        mDownY = y;
        if (mFloatViewManager != null) {
            mFloatView = mFloatViewManager.onCreateFloatView(position);
        }
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /**
     * Moves the lifted row to height y: the place it would be dropped at is the first row slot
     * (as laid out, whatever the rows' shifts) whose bottom is below y, or the last row. The rows
     * in between shift by one row's height to show the gap.
     */
    public void dragTo(float x, float y) {
        if (!mDragging) {
            return;
        }
        if (mFloatView != null) {
            mFloatView.setTranslationY(y - mDownY);
        }
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int pos = getLastVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                pos = getFirstVisiblePosition() + i;
                break;
            }
        }
        pos -= getHeaderViewsCount();
        mFloatPos = Math.max(0, Math.min(itemCount() - 1, pos));
        shuffle();
    }

    private void shuffle() {
        View src = getChildAt(mSrcPos + getHeaderViewsCount() - getFirstVisiblePosition());
        int shift = src == null ? 0 : src.getHeight() + getDividerHeight();
        for (int i = 0; i < getChildCount(); i++) {
            int p = getFirstVisiblePosition() + i - getHeaderViewsCount();
            View child = getChildAt(i);
            if (child == mFloatView || p < 0 || p >= itemCount()) {
                continue;
            }
            if (p > mSrcPos && p <= mFloatPos) {
                child.setTranslationY(-shift);
            } else if (p < mSrcPos && p >= mFloatPos) {
                child.setTranslationY(shift);
            } else {
                child.setTranslationY(0);
            }
        }
    }

    /**
     * Ends the drag. With drop true the DropListener learns the row's old and new adapter
     * positions; otherwise the drag is just cancelled.
     */
    public void stopDrag(boolean drop) {
        // Here true drops the row and false cancels the drag, while in the library stopDrag(true)
        // removes the dragged item through its RemoveListener and stopDrag(false) drops it.
        if (!mDragging) {
            return;
        }
        mDragging = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(0);
        }
        if (mFloatView != null) {
            mFloatView.setTranslationY(0);
            if (mFloatViewManager != null) {
                mFloatViewManager.onDestroyFloatView(mFloatView);
            }
            mFloatView = null;
        }
        if (drop && mDropListener != null) {
            mDropListener.drop(mSrcPos, mFloatPos);
        }
    }

    private int itemCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }
}
