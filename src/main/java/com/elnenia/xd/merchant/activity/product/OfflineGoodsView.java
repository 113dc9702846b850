/*
 * Lists goods fetched page by page from getOfflineGoods in an XListView, with a bottom bar that
 * switches between a normal mode and a batch mode. In batch mode the rows show check icons, and
 * the checked goods are sent to goodsOnshelf. The adapter is handed the IOfflineOpt callback built
 * in loadLayout. That callback repaints the select-all icon and submit button, or starts a verify
 * or on-shelf request. Each successful action request reloads page 1. Each page response updates
 * the total reported to IGoodsOpt, the stored page index and whether load-more is enabled.
 * isShowBatOnline and isAllChecked hold the mode and select-all state shared by the click handler
 * and the callback.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.elnenia.business.api.bean.ROGoodsList;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2View;
import com.elnenia.xd.merchant.ui.XListView;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.ToastBox;

import java.util.List;

public class OfflineGoodsView extends Base2View {

    private XListView listview;
    private OfflineGoodsAdapter adapter;

    /**
     * Last page number confirmed by a server response; load-more asks for the page after it.
     */
    private int pageIndex = 1;

    private GoodsManagerActivity.IGoodsOpt iGoodsOpt;
    private RelativeLayout batchOnshelfLayout;
    private LinearLayout checkLayout;
    private ImageView checkIcon;
    private TextView cancelBtn;
    private TextView submitBtn;

    /**
     * True while batch mode shows the check icons, select-all and cancel; it decides whether a
     * submit tap enters the mode or sends the checked goods.
     */
    private boolean isShowBatOnline = false;
    /**
     * Mirrors the select-all icon; toggled on tap, and re-read from the adapter whenever rows
     * report a change.
     */
    private boolean isAllChecked = false;

    private IOfflineOpt checkIntf;

    public OfflineGoodsView(Context _context, GoodsManagerActivity.IGoodsOpt _iGoodsOpt) {
        iGoodsOpt = _iGoodsOpt;
        onCreate(_context);
    }

    @Override
    protected void initialize() {
        canPullRefresh = true;
    }

    @Override
    protected void loadLayout() {

        checkIntf = new IOfflineOpt() {
            @Override
            public void refreshCheckedStatus() {
                // Re-derived from the adapter rather than toggled, so checking the last unchecked
                // row by hand also turns the select-all icon on.
                isAllChecked = adapter.isAllChecked();
                if (isAllChecked) {
                    checkIcon.setImageResource(R.drawable.red_check);
                } else {
                    checkIcon.setImageResource(R.drawable.red_uncheck);
                }
                // Outside batch mode the submit button is the entry to the mode, so it stays red;
                // inside it, red means at least one row is checked and gray means none.
                if (isShowBatOnline) {
                    if (adapter.hasCheckedGoods()) {
                        submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_red));
                    } else {
                        submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
                    }
                } else {
                    submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_red));
                }
            }

            @Override
            public void goodsVerify(List<Long> goodsIds, String msg) {
                requestGoodsVerify(goodsIds, msg);
            }

            @Override
            public void goodsOnshelf(List<Long> goodsIds, String msg) {
                requestGoodsOnshelf(goodsIds, msg);
            }
        };

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        content_layout.addView(inflater.inflate(R.layout.offline_goods, null), layoutParams);

        listview = (XListView)view.findViewById(R.id.offline_goods_listview);
        adapter = new OfflineGoodsAdapter(context, iGoodsOpt, checkIntf, false);
        listview.setAdapter(adapter);
        // Both list gestures start disabled; requestData turns load-more on only while pages
        // remain.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);

        listview.setXListViewListener(new ListViewOnLoadMore(listview));
        listview.setOnScrollListener(new ListViewOnScroll(listview));
        // Row taps are deliberately ignored here; per-row actions come back through checkIntf.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        batchOnshelfLayout = (RelativeLayout)view.findViewById(R.id.offline_goods_btns);
        checkLayout = (LinearLayout)view.findViewById(R.id.offline_goods_check_layout);
        checkIcon = (ImageView)view.findViewById(R.id.offline_goods_check_icon);
        cancelBtn = (TextView)view.findViewById(R.id.offline_goods_cancel);
        submitBtn = (TextView)view.findViewById(R.id.offline_goods_submit);

        checkLayout.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        // Select-all and cancel stay hidden until the submit button first enters batch mode.
        checkLayout.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPullRefresh() {
        // Restarts at page 1 and replaces the rows, passing a success message to the listener.
        requestData(true, 1, "刷新成功", tipErrorListener);
    }

    @Override
    public void onListViewLoadMore() {
        // Asks for the page after the last confirmed one, with isReset false so its rows are
        // appended.
        requestData(false, pageIndex + 1, null, tipErrorListener);
    }

    @Override
    protected void requestData() {
        // The three action requests only start while canRefresh is true, so clearing it blocks
        // them during this load.
        canRefresh = false;
        loading_layout.startLoading();
        // Initial load: reset to page 1 with the retry-style error listener instead of the tip
        // one.
        requestData(true, 1, null, retryErrorListener);
    }

    /**
     * Reloads page 1 with isReset false, so the adapter keeps its current rows and the page they
     * reach. Only the total, load-more and bottom bar are updated.
     */
    public void refreshData() {
        canRefresh = false;
        loading_layout.startLoading();
        requestData(false, 1, null, retryErrorListener);
    }

    @Override
    protected void onClickListener(View view) {
        if (view == checkLayout) {
            isAllChecked = !isAllChecked;
            // Pushes the new state to every row and redraws; the submit colour is then read from
            // the adapter, so it matches the rows actually checked.
            adapter.setAllChecked(isAllChecked);
            adapter.notifyDataSetChanged();
            if (isAllChecked) {
                checkIcon.setImageResource(R.drawable.red_check);
            } else {
                checkIcon.setImageResource(R.drawable.red_uncheck);
            }
            if (adapter.hasCheckedGoods()) {
                submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_red));
            } else {
                submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
            }
        }
        else if (view == cancelBtn) {
            // Leaves batch mode without clearing row checks; these are cleared by
            // setAllChecked(false) when the mode is entered again.
            isShowBatOnline = false;
            checkLayout.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            submitBtn.setText("批量上架");
            submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_red));
            adapter.setIsShowCheckIcon(false);
            adapter.notifyDataSetChanged();
        }
        else if (view == submitBtn) {
            if (isShowBatOnline) {
                // Final so the dialog's listener can capture the selection as it was when submit
                // was tapped.
                final List<Long> goodsIds = adapter.getCheckedGoodsIds();
                if (goodsIds.size() > 0) {
                    new CustomAlertDialog.Builder(context)
                            .setMessage("确定上架吗?")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestGoodsOnshelfExitEdit(goodsIds, "操作成功");
                                }
                            })
                            .show();
                } else {
                    // Nothing checked: only a toast, and batch mode stays open.
                    ToastBox.showBottom(context, "请选择您要批量上架的商品");
                }
            } else {
                // The first tap enters batch mode with nothing checked, so submit starts gray
                // until a row is ticked.
                isShowBatOnline = true;
                isAllChecked = false;
                checkIcon.setImageResource(R.drawable.red_uncheck);
                checkLayout.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                submitBtn.setText("上架");
                submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_gray));
                adapter.setIsShowCheckIcon(true);
                adapter.setAllChecked(false);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        // Also stops the list's footer load-more state, which the base stopLoading does not touch
        // here.
        listview.stopLoadMore();
    }

    /**
     * isReset true replaces the adapter rows when page 1 arrives; false appends pages after 1 and
     * leaves existing rows alone on page 1. _msg goes to SuccListener and _errorListener decides
     * how a failure is shown.
     */
    private void requestData(final boolean isReset, final int _pageIndex, final String _msg, Response.ErrorListener _errorListener) {
        // Hides any empty state left by an earlier response before the new request.
        error_layout.setVisibility(View.GONE);
        myApp.apiService.merchantImpl.getOfflineGoods(context, _pageIndex, new SuccListener<ROGoodsList>(_msg) {
            @Override
            protected void process(ROGoodsList response) {
                iGoodsOpt.offlineTotalChange(response.total);
                // Taken from the response rather than the requested index, so paging follows what
                // the server actually returned. Kept rows keep the page they reach.
                if (isReset || response.current_page != 1) {
                    pageIndex = response.current_page;
                }
                if (response.current_page == 1) {
                    if (isReset) {
                        adapter.resetData(response.data);
                    }

                    // A non-empty first page shows the bottom bar and re-syncs the check state. An
                    // empty one hides the bar and shows the empty image and text with no retry
                    // button.
                    if (response.data.size() > 0) {
                        batchOnshelfLayout.setVisibility(View.VISIBLE);
                        checkIntf.refreshCheckedStatus();
                    } else {
                        content_layout.setEnabled(true);
                        batchOnshelfLayout.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_layout.mErrorImg.setImageResource(R.drawable.offline_goods_empty);
                        error_layout.mErrorMsg.setText("没有待上架商品");
                        error_layout.mErrorBtn.setVisibility(View.GONE);
                    }
                } else {
                    // Later pages are appended, then select-all is re-synced against the longer
                    // list.
                    adapter.addData(response.data);
                    checkIntf.refreshCheckedStatus();
                }

                // E.g. pageIndex 2 with last_page 3 enables load-more; once page 3 arrives, 3 < 3
                // fails and it is disabled.
                if (pageIndex < response.last_page) {
                    listview.setPullLoadEnable(true);
                } else {
                    listview.setPullLoadEnable(false);
                }
            }
        }, _errorListener);
    }

    private void requestGoodsVerify(final List<Long> goodsIds, final String msg) {
        // Drops the tap if a load or another action is in progress, rather than queueing it.
        if (canRefresh) {
            canRefresh = false;
            loading_layout.startLoading();
            myApp.apiService.merchantImpl.goodsVerify(context, goodsIds, new SuccListener<ROResp>(msg) {
                @Override
                protected void process(ROResp response) {
                    // Reloads from page 1 with a reset and the loading indicator, which clears
                    // canRefresh again.
                    requestData();
                }
            }, tipErrorListener);
        }
    }

    /**
     * Single-good path, reached from the adapter through checkIntf.goodsOnshelf.
     */
    public void requestGoodsOnshelf(final List<Long> goodsIds, final String msg) {
        if (canRefresh) {
            canRefresh = false;
            loading_layout.startLoading();
            myApp.apiService.merchantImpl.goodsOnshelf(context, goodsIds, new SuccListener<ROResp>(msg) {
                @Override
                protected void process(ROResp response) {
                    requestData();
                }
            }, tipErrorListener);
        }
    }

    /**
     * Same request as requestGoodsOnshelf, but on success it also leaves batch mode before
     * reloading. On failure the mode and the checks stay, so the same selection can be sent again.
     */
    public void requestGoodsOnshelfExitEdit(final List<Long> goodsIds, final String msg) {
        if (canRefresh) {
            canRefresh = false;
            loading_layout.startLoading();
            myApp.apiService.merchantImpl.goodsOnshelf(context, goodsIds, new SuccListener<ROResp>(msg) {
                @Override
                protected void process(ROResp response) {
                    isShowBatOnline = false;
                    checkLayout.setVisibility(View.GONE);
                    cancelBtn.setVisibility(View.GONE);
                    submitBtn.setText("批量上架");
                    submitBtn.setBackgroundColor(context.getResources().getColor(R.color.text_red));
                    adapter.setIsShowCheckIcon(false);
                    adapter.notifyDataSetChanged();
                    requestData();
                }
            }, tipErrorListener);
        }
    }

    /**
     * Callback handed to the adapter so rows can report check changes and ask for verify or
     * on-shelf requests on given good ids.
     */
    public static interface IOfflineOpt {
        public void refreshCheckedStatus();

        public void goodsVerify(List<Long> goodsIds, String msg);
        public void goodsOnshelf(List<Long> goodsIds, String msg);
    }
}
