/*
 * Extends ListView with a header that opens as the finger pulls down at the top, and a footer that
 * asks for more rows when it scrolls into view. onTouchEvent grows or shrinks the header while
 * pulling. On release it collapses the header and calls onRefresh if the header had reached full
 * height. onScroll first forwards every event to the caller's listener, then calls onLoadMore when
 * the footer newly enters view while loading is enabled and idle. The caller ends each load with
 * stopLoadMore.
 */
package com.elnenia.xd.merchant.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

/**
 * ListView with one pull-to-refresh header of its own (always list position 0, so callers read
 * their rows at position - 1) and a load-more footer. Load-more fires when the footer scrolls into
 * view while it is enabled; stopLoadMore ends it. A scroll listener set by the caller is still
 * called.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** The header grows by the finger's travel divided by this. */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * The caller's listener. The superclass only ever sees this list as its listener, which
     * forwards each event here.
     */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private View mHeaderContent;
    private TextView mHeaderHint;
    /** Visible header height at which a release starts a refresh. */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    /**
     * Raw Y of the last touch event handled; -1 means no gesture is tracked.
     */
    private float mLastY = -1;

    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad;
    /**
     * Set from startLoadMore until stopLoadMore or setPullLoadEnable, and blocks a second load
     * meanwhile.
     */
    private boolean mPullLoading;
    /** True while the footer was in view at the last scroll, so one arrival fires one load. */
    private boolean mFooterSeen;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // Goes to the superclass because the override only stores the caller's listener. Through
        // the override, this list would forward events to itself without end.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContent = header.findViewById(R.id.xlistview_header_content);
        mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        // The full height is the header layout's own height, read before the next line collapses
        // it to 0.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        setHeaderVisibleHeight(0);
        // Not selectable, so a tap on it reaches no item click listener.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setVisibility(View.GONE);
        addFooterView(footer, null, false);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Either way a load in progress is dropped, so a later onScroll may start a new one.
        mPullLoading = false;
        if (enable) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    private void startLoadMore() {
        // Set before onLoadMore runs, so scroll events raised while the listener fills the list
        // start no second load.
        mPullLoading = true;
        mFooterProgress.setVisibility(View.VISIBLE);
        mFooterHint.setText(R.string.xlistview_header_hint_loading);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContent.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
        lp.height = height;
        mHeaderContent.setLayoutParams(lp);
        mHeaderContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        // With mHeaderHeight 60, a height of 59 shows the normal hint and 60 or more the ready
        // hint, matching the release check in onTouchEvent.
        mHeaderHint.setText(height >= mHeaderHeight ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A move with no tracked down starts tracking here, so its delta is 0.
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            // Pulling down at the top of the list opens the header instead of scrolling.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                    && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                // The condition also lets an already open header shrink on an upward move. A 36 px
                // pull adds 36 / 1.8 = 20 px, and a 36 px push removes 20 px; the height never
                // goes below 0.
                setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                setSelection(0);
                // Returning without calling the superclass keeps the list from scrolling while the
                // header moves.
                return true;
            }
            break;
        default:
            // Up, cancel and any other action end the gesture. The refresh choice is read before
            // collapsing, since collapsing sets the height to 0.
            mLastY = -1;
            if (getHeaderVisibleHeight() > 0) {
                boolean refresh = getHeaderVisibleHeight() >= mHeaderHeight;
                setHeaderVisibleHeight(0);
                if (refresh && mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // The count includes header and footer. With 10 rows the total is 12, and first 5 plus 7
        // visible reaches 12, so the footer is in view. A call with no visible items never counts.
        boolean footerInView = visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (mEnablePullLoad && footerInView && !mFooterSeen && !mPullLoading) {
            startLoadMore();
        }
        // Loading fires only on the scroll where the footer enters view; after stopLoadMore the
        // footer must leave and come back for another load. Disabling clears the flag, so enabling
        // while the footer shows fires at the next scroll.
        mFooterSeen = mEnablePullLoad && footerInView;
    }

    /**
     * Receives the pull-refresh and load-more events.
     */
    public interface IXListViewListener {
        /**
         * Called on release once the header reached full height; the header is already collapsed
         * by then.
         */
        void onRefresh();

        /**
         * Called when the footer comes into view; no further load starts until stopLoadMore or
         * setPullLoadEnable.
         */
        void onLoadMore();
    }
}
