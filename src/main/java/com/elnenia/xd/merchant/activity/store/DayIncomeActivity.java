/*
 * Lists the order income for one day, page by page, using the day from the "DAY" extra for both
 * the title and the request. The first load, pull refresh and load-more all go through
 * requestData(int, String, ErrorListener). The response decides two things: whether its rows
 * replace or extend the adapter's list, and whether load-more stays on. pageIndex holds the last
 * page received, so each load-more asks for the page after it.
 */
package com.elnenia.xd.merchant.activity.store;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.elnenia.business.api.bean.RODayIncome;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.XListView;

public class DayIncomeActivity extends Base2Activity {

	private XListView listview;
	private DayIncomeAdapter adapter;
	/**
	 * Starts empty, so when no extras arrive the request goes out with an empty day.
	 */
	private String day = "";
	private int pageIndex = 1;
	private RODayIncome roDayIncome;

	@Override
	protected void initialize() {
		canPullRefresh = true;
	}

	@Override
	protected void loadHead() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			day = bundle.getString("DAY");
		}
		loadTitle(day + "明细", true);
	}

	@Override
	protected void loadBody() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.listview, null), layoutParams);
		// 列表控件
		listview = (XListView) findViewById(R.id.listview);
		View headerView = inflater.inflate(R.layout.dayincome_listview_header, null);
		listview.addHeaderView(headerView);
		adapter = new DayIncomeAdapter(this);
		listview.setAdapter(adapter);
		// Both gestures start off. Load-more is turned on only after a response shows that more
		// pages exist.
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
		// The first load shows the full-body loading view and uses retryErrorListener. Refresh and
		// load-more use tipErrorListener instead.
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
		// Also ends the list footer's load-more state, so it finishes together with the base
		// loading state.
		listview.stopLoadMore();
	}

	public void requestData(int _pageIndex, String succMsg, Response.ErrorListener errorListener) {
		myApp.apiService.merchantImpl.getDayIncome(this, _pageIndex, day, new SuccListener<RODayIncome>(succMsg) {
			@Override
			protected void process(RODayIncome response) {
				roDayIncome = response;
				// Set from the reply rather than from the requested number, so a failed request
				// leaves it unchanged. Page 1 replaces the rows and any later page appends. For
				// example, with pageIndex 2, load-more asks for page 3; if last_page is 3, the
				// reply appends its rows and turns load-more off.
				pageIndex = roDayIncome.current_page;
				if (roDayIncome.current_page == 1) {
					adapter.setData(roDayIncome.data);
				} else {
					adapter.addData(roDayIncome.data);
				}
				if (roDayIncome.current_page < roDayIncome.last_page) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
			}
		}, errorListener);
	}
}
