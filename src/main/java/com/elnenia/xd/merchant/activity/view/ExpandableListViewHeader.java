/*
 * Every layout pass and scroll maps the first visible flat position to a group and child, asks the
 * adapter for a header state, and sets mHeaderVisible and the header's vertical offset.
 * dispatchDraw then paints the header after the rows, and dispatchTouchEvent uses the same flag to
 * decide whether a tap belongs to the header. The header is measured and laid out here but never
 * added as a child, so it gets no touch events of its own. An adapter that does not implement
 * ExpandableHeaderAdapter keeps the header hidden.
 */
package com.elnenia.xd.merchant.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that pins the header of the group at the top over the rows. The adapter tells
 * per row whether the header shows and fills it; the next group pushes it up. Tapping the pinned
 * header goes to the adapter. This view listens to its own scrolling, so callers use
 * setOnScrollListener2.
 */
public class ExpandableListViewHeader extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * State codes returned by getHeaderState; any other value hides the header.
     */
    private static final int HEADER_GONE = 0;
    private static final int HEADER_VISIBLE = 1;
    private static final int HEADER_PUSHED_UP = 2;
    /**
     * Full opacity handed to configureHeader; lower values are used only while the header is being
     * pushed up.
     */
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    /**
     * Written by configureHeaderView and read by dispatchDraw and dispatchTouchEvent.
     */
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    /**
     * Null when the adapter lacks the header interface, which makes configureHeaderView hide the
     * header.
     */
    private ExpandableHeaderAdapter mAdapter;
    /**
     * A second listener slot exists because this view is its own scroll listener; calling
     * setOnScrollListener from outside would replace it and stop the header updates.
     */
    private OnScrollListener mScrollListener2;

    /**
     * Movement in pixels beyond which a press on the header counts as a drag, not a tap.
     */
    private final int mTouchSlop;
    private boolean mHeaderTouched;
    private float mDownX;
    private float mDownY;

    public ExpandableListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Registers itself so that every scroll repositions the header.
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        }
        // A new header must be measured and placed by onMeasure and onLayout before it can be
        // drawn.
        requestLayout();
    }

    public void setOnScrollListener2(OnScrollListener l) {
        mScrollListener2 = l;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter instanceof ExpandableHeaderAdapter ? (ExpandableHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, so a MATCH_PARENT header takes the list's width.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderWidth = mHeaderView.getMeasuredWidth();
            mHeaderHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // Starts at the top; configureHeaderView may then shift it upward.
            mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            // Layout can change which rows are shown without any scroll callback, so the header is
            // refreshed here as well.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows, fills and places the header for the row at the given flat list position.
     */
    private void configureHeaderView(int flatPosition) {
        if (mHeaderView == null || mAdapter == null || getExpandableListAdapter() == null
                || getExpandableListAdapter().getGroupCount() == 0) {
            mHeaderVisible = false;
            return;
        }
        // The flat position counts group and child rows together; unpacking gives the group, and a
        // child value of -1 for a group row.
        long packed = getExpandableListPosition(flatPosition);
        int groupPosition = getPackedPositionGroup(packed);
        int childPosition = getPackedPositionChild(packed);

        switch (mAdapter.getHeaderState(groupPosition, childPosition)) {
        case HEADER_VISIBLE:
            mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, MAX_ALPHA);
            // Laid out again only when it has moved, so repeated scroll callbacks do not relayout
            // it.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
            }
            mHeaderVisible = true;
            break;
        case HEADER_PUSHED_UP:
            // The top row is the group's last child: the header slides up with its bottom edge.
            View firstView = getChildAt(0);
            if (firstView == null) {
                mHeaderVisible = false;
                break;
            }
            int bottom = firstView.getBottom();
            int y = 0;
            int alpha = MAX_ALPHA;
            // Example: header 60 px, top row bottom at 45 gives y = -15 and alpha = 255 * 45 / 60
            // = 191, so the header spans -15 to 45 and its bottom meets the row's bottom. At
            // bottom >= 60 it stays at 0 with full alpha.
            if (bottom < mHeaderHeight) {
                y = bottom - mHeaderHeight;
                alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
            }
            mAdapter.configureHeader(mHeaderView, groupPosition, childPosition, alpha);
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
            }
            mHeaderVisible = true;
            break;
        case HEADER_GONE:
        default:
            mHeaderVisible = false;
            break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows so it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    private boolean isInHeader(MotionEvent ev) {
        // Checks against the header's current layout, which moves up with the pushed-up offset.
        return ev.getX() >= mHeaderView.getLeft() && ev.getX() <= mHeaderView.getRight()
                && ev.getY() >= mHeaderView.getTop() && ev.getY() <= mHeaderView.getBottom();
    }

    /**
     * A tap on the pinned header goes to the adapter; the row under it gets a cancel instead of
     * the click. Drags that start on the header still scroll the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mHeaderVisible && mAdapter != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHeaderTouched = isInHeader(ev);
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move beyond the slop on either axis turns the press into a drag; the events
                // still reach the list so it scrolls.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mHeaderTouched = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mHeaderTouched && isInHeader(ev)) {
                    mHeaderTouched = false;
                    // A cancel copy of the up event ends the list's press state on the row
                    // underneath without letting that row perform a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    // Returning here consumes the event, so the list never sees this UP.
                    onHeaderClick();
                    return true;
                }
                mHeaderTouched = false;
                break;
            // Any other action, such as CANCEL, ends a pending tap.
            default:
                mHeaderTouched = false;
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onHeaderClick() {
        // Resolves the group from the first visible row, the same row the header was configured
        // from.
        long packed = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = getPackedPositionGroup(packed);
        if (groupPosition >= 0) {
            // The adapter supplies the status value that it gets back with the click.
            mAdapter.onHeadViewClick(groupPosition, mAdapter.getHeadViewClickStatus(groupPosition));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener2 != null) {
            mScrollListener2.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is updated before the caller's listener runs.
        configureHeaderView(firstVisibleItem);
        if (mScrollListener2 != null) {
            mScrollListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Adapter side of the pinned header.
     */
    public interface ExpandableHeaderAdapter {
        /**
         * 0: header hidden, 1: header shown, 2: header pushed up by the next group.
         */
        int getHeaderState(int groupPosition, int childPosition);

        /**
         * Called on every update while the header shows, with alpha from 0 to MAX_ALPHA, to fill
         * it for that row's group.
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);

        void onHeadViewClick(int groupPosition, int status);

        /**
         * Its result is passed unchanged to onHeadViewClick.
         */
        int getHeadViewClickStatus(int groupPosition);
    }
}
