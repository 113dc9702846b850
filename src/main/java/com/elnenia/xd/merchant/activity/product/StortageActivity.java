/*
 * Shows the merchant's stock as a paged goods list and reloads it when the goods detail screen
 * reports a change. requestData() starts a full load of page 1, pull refresh reloads page 1 with a
 * success message, and load-more asks for the page after pageIndex. All three go through the
 * private requestData, which replaces the rows for page 1 and appends them otherwise. Tapping a
 * row opens the detail screen with this activity's ResultReceiver, and the header button opens the
 * scanner.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.elnenia.business.api.bean.ROGoodsList;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.ConstKey;
import com.elnenia.xd.merchant.ui.XListView;

public class StortageActivity extends Base2Activity {

    private OfflineGoodsAdapter adapter;// 商品列表adapter
    private XListView listview;

    /**
     * Page number from the last reply; load-more asks for the next one.
     */
    private int pageIndex = 1;

    @Override
    protected void initialize() {
        canPullRefresh = true;
    }

    @Override
    protected void loadHead() {
        loadTitle("库存管理", true);
        rightTxt.setText("扫码补库存");
        rightTxt.setOnClickListener(this);
        rightTxt.setVisibility(View.VISIBLE);
    }

    private GoodsManagerActivity.IGoodsOpt iGoodsOpt;

    @Override
    protected void loadBody() {
        // Only startGoodsDetail acts on this screen; the total-count callbacks are left empty.
        iGoodsOpt = new GoodsManagerActivity.IGoodsOpt() {
            @Override
            public void onlineTotalChange(int total) {

            }

            @Override
            public void offlineTotalChange(int total) {

            }

            @Override
            public void startGoodsDetail(long goodsId, long stc_id) {
                Intent intent = new Intent(StortageActivity.this, GoodsDetailActivity.class);
                intent.putExtra("GOODS_ID", goodsId);
                intent.putExtra("CATE_ID", stc_id);
                // The detail screen gets resultReceiver, so an add, delete or update there makes
                // this list reload.
                intent.putExtra("result_receiver", resultReceiver);
                startActivity(intent);
            }
        };
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        body_content_layout
                .addView(inflater.inflate(R.layout.listview, null), layoutParams);
        listview = (XListView) findViewById(R.id.listview);
        adapter = new OfflineGoodsAdapter(StortageActivity.this, iGoodsOpt, null, true);
        listview.setAdapter(adapter);
        // Load-more stays off until a reply shows that more pages exist.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(new ListViewOnLoadMore(listview));
        listview.setOnScrollListener(new ListViewOnScroll(listview));
    }

    @Override
    public void onPullRefresh() {
        requestData(1, "刷新成功", tipErrorListener);
    }

    @Override
    public void onListViewLoadMore() {
        requestData(pageIndex + 1, null, tipErrorListener);
    }

    @Override
    protected void requestData() {
        canRefresh = false;
        body_loading_layout.startLoading();
        // Unlike pull refresh and load-more, the first load shows the body loading view and
        // reports errors through retryErrorListener.
        requestData(1, null, retryErrorListener);
    }

    @Override
    protected void onClickListener(View view) {
        if (view == rightTxt) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        listview.stopLoadMore();
    }

    private void requestData(final int _pageIndex, final String msg, Response.ErrorListener errorListener) {
        myApp.apiService.merchantImpl.getStorage(this, _pageIndex, new Base2Activity.SuccListener<ROGoodsList>(msg) {
            @Override
            protected void process(ROGoodsList response) {
                pageIndex = response.current_page;
                // Page 1 replaces the list and any other page is appended. Example: current_page 2
                // of last_page 2 appends its rows and turns load-more off.
                if (response.current_page == 1) {
                    adapter.resetData(response.data);
                } else {
                    adapter.addData(response.data);
                }
                if (response.current_page < response.last_page) {
                    listview.setPullLoadEnable(true);
                } else {
                    listview.setPullLoadEnable(false);
                }
            }
        }, errorListener);
    }

    // reload the list when the goods detail screen reports a change
    ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only the add, delete and update codes reload the list from page 1; any other code is
            // ignored.
            if (resultCode == ConstKey.ResultCode.GOODS_ADD ||
                    resultCode == ConstKey.ResultCode.GOODS_DELETE ||
                    resultCode == ConstKey.ResultCode.GOODS_UPDATE) {
                requestData();
            }
        }
    };
}
