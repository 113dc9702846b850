// Stand-in for DragSortController (com.mobeta.android.dslv): the touch listener that starts a drag
// on a DragSortListView when a row is touched on its drag handle, follows the finger and drops
// the row on release. It also supplies the lifted row's view, shown half transparent.
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** Drag starts as soon as the handle is touched; any other mode waits until the finger moves. */
    public static final int ON_DOWN = 0;

    private final DragSortListView mListView;
    private final int mTouchSlop;
    private int mDragHandleId;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_DOWN;

    private int mHitPos = AdapterView.INVALID_POSITION;
    private float mDownY;

    public DragSortController(DragSortListView dslv) {
        mListView = dslv;
        mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    /** Rows are only ever sorted here; removal by swipe or click is not offered. */
    public void setRemoveEnabled(boolean enabled) {
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHitPos = handleHitPosition(ev);
                mDownY = ev.getY();
                // Every mode other than ON_DOWN waits for a move past the touch slop, while the
                // library's ON_LONG_PRESS mode starts the drag on a long press.
                if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
                    mListView.startDrag(mHitPos, ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mListView.isDragging() && mHitPos != AdapterView.INVALID_POSITION
                        && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mListView.startDrag(mHitPos, mDownY);
                }
                mListView.dragTo(ev.getX(), ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                mHitPos = AdapterView.INVALID_POSITION;
                if (mListView.isDragging()) {
                    mListView.dragTo(ev.getX(), ev.getY());
                    mListView.stopDrag(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHitPos = AdapterView.INVALID_POSITION;
                if (mListView.isDragging()) {
                    mListView.stopDrag(false);
                    return true;
                }
                break;
            default:
                break;
        }
        return mListView.isDragging();
    }

    /**
     * The adapter position of the row whose visible drag handle is under the touch, or
     * INVALID_POSITION.
     */
    private int handleHitPosition(MotionEvent ev) {
        if (!mSortEnabled || !mListView.isDragEnabled()) {
            return AdapterView.INVALID_POSITION;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int pos = mListView.pointToPosition(x, y);
        if (pos == AdapterView.INVALID_POSITION) {
            return pos;
        }
        View row = mListView.getChildAt(pos - mListView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null || !handle.isShown()) {
            return AdapterView.INVALID_POSITION;
        }
        Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        mListView.offsetDescendantRectToMyCoords(handle, rect);
        if (!rect.contains(x, y)) {
            return AdapterView.INVALID_POSITION;
        }
        return pos - mListView.getHeaderViewsCount();
    }

    @Override
    public View onCreateFloatView(int position) {
        // The row view itself is lifted and dimmed, while the library's SimpleFloatViewManager
        // draws a bitmap copy of the row into an ImageView that floats in its place.
        View row = mListView.getChildAt(position + mListView.getHeaderViewsCount()
                - mListView.getFirstVisiblePosition());
        if (row != null) {
            row.setAlpha(0.5f);
        }
        return row;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        floatView.setAlpha(1f);
    }
}
