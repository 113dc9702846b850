/*
 * Lists the merchant's withdrawal records page by page. The first load, pull refresh and load-more
 * all call requestData(int, String, ErrorListener). Page 1 replaces the adapter's rows and later
 * pages append to them. Load-more stays enabled only while the returned current_page is below
 * last_page. pageIndex keeps the last page received so that load-more asks for the next one.
 */
package com.elnenia.xd.merchant.activity.store;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.elnenia.business.api.bean.RODraw;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.XListView;

public class DrawRecordActivity extends Base2Activity {

	private XListView listview;
	private DrawRecordAdapter adapter;
	/**
	 * Starts at 1 and is overwritten by current_page on each reply. After a failed request it
	 * keeps its old value, so the next load-more asks for the same page again.
	 */
	private int pageIndex = 1;
	private RODraw roDraw;

	@Override
	protected void initialize() {
		canPullRefresh = true;
	}

	@Override
	protected void loadHead() {
		loadTitle("提现记录", true);
	}

	@Override
	protected void loadBody() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.listview, null), layoutParams);
		// 列表控件
		listview = (XListView) findViewById(R.id.listview);
		View headerView = inflater.inflate(R.layout.drawrecord_listview_header, null);
		listview.addHeaderView(headerView);
		adapter = new DrawRecordAdapter(this);
		listview.setAdapter(adapter);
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
		requestData(pageIndex+1, null, tipErrorListener);
	}

	@Override
	protected void requestData() {
		// The first load shows the full-body loading view and uses retryErrorListener. Refresh and
		// load-more use tipErrorListener.
		canRefresh = false;
		body_loading_layout.startLoading();
		requestData(1, null, retryErrorListener);
	}

	@Override
	protected void onClickListener(View v) {
		
	}
	
	@Override
	protected void stopLoading() {
		super.stopLoading();
		// Ends the footer's load-more state as well as the base loading state.
		listview.stopLoadMore();
	}

	public void requestData(int _pageIndex, String succMsg, Response.ErrorListener errorListener) {
		myApp.apiService.merchantImpl.getDrawList(this, _pageIndex, new SuccListener<RODraw>(succMsg) {
			@Override
			protected void process(RODraw response) {
				roDraw = response;
				pageIndex = roDraw.current_page;
				if (roDraw.current_page == 1) {
					adapter.setData(roDraw.data);
				} else {
					adapter.addData(roDraw.data);
				}
				// For example, current_page 1 with last_page 4 turns load-more on; once page 4
				// arrives it is turned off.
				if (roDraw.current_page < roDraw.last_page) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
			}
		}, errorListener);
	}
}
