// Stand-in for DragSortListView (com.mobeta.android.dslv): a ListView whose rows can be lifted,
// moved under the finger and dropped at a new place, which is reported to the DropListener. The
// lifted row follows the finger; the other rows stay put until the drop.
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

    public DragSortListView(Context context) {
        super(context);
    }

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
     * Moves the lifted row to height y: the place it would be dropped at is the row under y, or
     * the first or last row when y is above or below the rows.
     */
    public void dragTo(float x, float y) {
        if (!mDragging) {
            return;
        }
        if (mFloatView != null) {
            mFloatView.setTranslationY(y - mDownY);
        }
        int pos = pointToPosition((int) x, (int) y);
        if (pos == INVALID_POSITION) {
            if (getChildCount() == 0) {
                return;
            }
            pos = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        pos -= getHeaderViewsCount();
        mFloatPos = Math.max(0, Math.min(itemCount() - 1, pos));
    }

    /**
     * Ends the drag. With drop true the DropListener learns the row's old and new adapter
     * positions; otherwise the drag is just cancelled.
     */
    public void stopDrag(boolean drop) {
        if (!mDragging) {
            return;
        }
        mDragging = false;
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
