/*
 * Builds a content view: onCreate inflates base_view, which holds a swipe-refresh container, a
 * loading layout and an error layout, then calls the subclass hooks in a fixed order: initialize,
 * swipe setup, loadLayout, requestData. The canRefresh flag is shared by pull refresh and list
 * load-more, so a new one is refused while an earlier one is pending. Each of the three response
 * listeners here calls stopLoading first, which re-arms that flag and hides the loading
 * indicators. Server replies go through SuccListener, and network failures go through
 * retryErrorListener or tipErrorListener.
 */
package com.elnenia.xd.merchant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elnenia.xd.merchant.MyApplication;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.view.NewErrorLayout;
import com.elnenia.xd.merchant.activity.view.NewLoadingLayout;
import com.elnenia.xd.merchant.ui.XListView;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.MyOnClickListener;
import com.ixmenix.utils.SysUtils;
import com.ixmenix.utils.ToastBox;

public abstract class Base2View implements View.OnClickListener {
    /**
     * context and myApp are set in onCreate, so they are null until it runs.
     */
    public Context context;
    public View view;
    public MyApplication myApp;

    protected LayoutInflater inflater;
    protected ProgressDialog progressDialog;

    protected SwipeRefreshLayout content_layout;
    protected NewErrorLayout error_layout;
    protected NewLoadingLayout loading_layout;

    /**
     * Starts true so the first gesture goes through. It is cleared when a pull refresh or
     * load-more starts, and stopLoading sets it back.
     */
    protected boolean canRefresh = true;
    /**
     * Read in onCreate to set up the swipe container and on every scroll by ListViewOnScroll, so a
     * subclass must set it in initialize for it to take effect at creation.
     */
    protected boolean canPullRefresh = false;

    protected abstract void initialize();

    protected abstract void loadLayout();

    protected abstract void onClickListener(View v);

    public abstract void onPullRefresh();

    public abstract void onListViewLoadMore();

    protected abstract void requestData();

    @Override
    public void onClick(View v) {
        // A click reaches onClickListener only when SysUtils.isClick(500) returns true, so
        // subclasses handle clicks there, not in onClick.
        if (SysUtils.isClick(500)) {
            onClickListener(v);

        }
    }

    protected void onCreate(Context context) {
        this.context = context;
        myApp = (MyApplication) context.getApplicationContext();

        // 初始化
        initialize();
        // 加载View
        view = View.inflate(context, R.layout.base_view, null);
        // The container is looked up after initialize(), so the canPullRefresh value a subclass
        // set there decides below whether swiping is enabled.
        content_layout = (SwipeRefreshLayout) view.findViewById(R.id.base_view_content);
        if (canPullRefresh) {
            content_layout.setEnabled(true);
            content_layout.setColorSchemeColors(0xff008cee);
            content_layout.setSize(SwipeRefreshLayout.LARGE);
            content_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A second swipe while a request is pending only ends the spinner instead of
                    // starting another refresh.
                    if (canRefresh) {
                        canRefresh = false;
                        onPullRefresh();
                    } else {
                        content_layout.setRefreshing(false);
                    }

                }
            });
        } else {
            content_layout.setEnabled(false);

        }

        loading_layout = (NewLoadingLayout) view.findViewById(R.id.base_view_loading);
        error_layout = (NewErrorLayout) view.findViewById(R.id.base_view_error);

        inflater = LayoutInflater.from(this.context);
        // loadLayout runs before requestData so request callbacks find the subclass views. An
        // exception from either is printed and swallowed, leaving the view part built instead of
        // crashing.
        try {
            loadLayout();
            requestData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * progressDialog is dismissed only if a subclass created and showed it.
     */
    protected void stopLoading() {
        canRefresh = true;

        loading_layout.stopLoading();
        content_layout.setRefreshing(false);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * T must be an ROResp subtype, since onResponse casts the response to ROResp; any other type
     * fails with ClassCastException.
     */
    public abstract class SuccListener<T> implements Response.Listener<T> {
        private String succMsg = null;

        public SuccListener(String succMsg) {
            this.succMsg = succMsg;

        }

        @Override
        public void onResponse(T response) {
            stopLoading();

            // A null response toasts the generic failure message and never calls process.
            if (response == null) {
                ToastBox.showBottom(context, ConstKey.MSG.LOADING_FAIL);
            } else {
                ROResp roresp = (ROResp) response;
                // Code 0 means success: process runs, then succMsg is toasted if it is not empty.
                // This happens even when process threw, because that exception is only printed.
                if (roresp.code == 0) {
                    try {
                        process(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(succMsg)) {
                        ToastBox.showBottom(context, succMsg);
                    }
                } else {
                    if (roresp.code == 602) {
                    }
                    // Any other code shows the server's own msg text and skips process.
                    ToastBox.showBottom(context, roresp.msg);
                }

            }
        }

        protected abstract void process(T t);
    }

    /**
     * For requests whose failure should show the error layout. Its button hides the layout and
     * calls requestData again, so a retry repeats the subclass's whole request.
     */
    public Response.ErrorListener retryErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            stopLoading();

            error_layout.setVisibility(View.VISIBLE);
            error_layout.mErrorImg.setVisibility(View.VISIBLE);
            error_layout.mErrorMsg.setVisibility(View.VISIBLE);
            error_layout.mErrorBtn.setVisibility(View.VISIBLE);
            error_layout.mErrorBtn.setOnClickListener(new MyOnClickListener() {
                @Override
                protected void myOnClick(View v) {
                    error_layout.setVisibility(View.GONE);
                    requestData();
                }

            });
            LogUtils.d("volley error--->" + error.getMessage());
        }
    };

    /**
     * For failures that keep the current content: it only toasts the network message.
     */
    public Response.ErrorListener tipErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            stopLoading();
            ToastBox.showBottom(context, ConstKey.MSG.NET_LOADING_FAIL);

            LogUtils.d("volley error--->" + error.getMessage());
        }
    };

    /**
     * Enables the swipe container only when the list is scrolled to its very top, so a downward
     * swipe in mid-list scrolls the list instead of refreshing.
     */
    public class ListViewOnScroll implements AbsListView.OnScrollListener {

        private XListView listview;

        public ListViewOnScroll(XListView listview) {
            this.listview = listview;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Without canPullRefresh this listener leaves the container's enabled state unchanged.
            if (canPullRefresh) {
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listview.getChildAt(0);
                    // Example: with firstVisibleItem 0 but that row at top -20 (partly scrolled),
                    // swiping is disabled; at top 0 it is enabled. If there is no child yet,
                    // swiping is also disabled.
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        content_layout.setEnabled(true);
                    } else {
                        content_layout.setEnabled(false);
                    }
                } else {
                    content_layout.setEnabled(false);
                }

            }

        }

    }

    public class ListViewOnLoadMore implements XListView.IXListViewListener {

        private XListView listview;

        public ListViewOnLoadMore(XListView listview) {
            this.listview = listview;
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Uses the same canRefresh as pull refresh, so load-more is refused while either kind
            // of request is pending, and the footer is stopped at once.
            if (canRefresh) {
                canRefresh = false;
                onListViewLoadMore();
            } else {
                listview.stopLoadMore();
            }

        }

    }

}
