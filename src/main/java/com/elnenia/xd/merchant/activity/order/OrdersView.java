/*
 * A paged list of orders of one OrderType inside a Base2View. loadLayout builds the list and
 * adapter. Every load (first show, pull refresh, load more) goes through requestData(int, String,
 * ErrorListener), whose success callback replaces or appends rows and decides whether load more
 * stays enabled. Tapping a row opens OrderDetailActivity and hands it the same ResultReceiver.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.elnenia.business.api.bean.Order;
import com.elnenia.business.api.bean.ROOrderList;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2View;
import com.elnenia.xd.merchant.ui.XListView;
import com.ixmenix.utils.SysUtils;

public class OrdersView extends Base2View {
	
	private XListView listview;
	private OrderListAdapter adapter;
	private OrderType mOrderType;
	/**
	 * Set from the response's current_page, not from the requested page; onListViewLoadMore asks
	 * for pageIndex + 1.
	 */
	private int pageIndex = 1;
	private ResultReceiver resultReceiver;
	private OrderListActivity.IViewChange iViewChange;

	public OrdersView(Context _context, OrderType _orderType, ResultReceiver _resultReceiver,
			OrderListActivity.IViewChange _iViewChange) {
		mOrderType = _orderType;
		resultReceiver = _resultReceiver;
		iViewChange = _iViewChange;
		// The fields above are assigned before onCreate, so they are already set for whatever
		// setup it runs.
		onCreate(_context);

	}

	@Override
	protected void initialize() {
		canPullRefresh = true;

	}

	@Override
	protected void loadLayout() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		content_layout.addView(inflater.inflate(R.layout.listview, null), layoutParams);
		listview = (XListView) view.findViewById(R.id.listview);
		adapter = new OrderListAdapter(context, mOrderType);
		listview.setAdapter(adapter);
		listview.setDividerHeight(SysUtils.dipToPx(context, 10));
		// Load more stays off until a response shows that a later page exists.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.setXListViewListener(new ListViewOnLoadMore(listview));
		listview.setOnScrollListener(new ListViewOnScroll(listview));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, OrderDetailActivity.class);
				// List positions run one ahead of adapter indices, so row 1 maps to item 0.
				Order order = (Order) adapter.getItem(position - 1);

				if (order.is_new_status) {
					order.is_new_status = false;
				}
				// Redraws the list so the cleared new-status flag shows before the detail screen
				// opens.
				adapter.notifyDataSetChanged();

				intent.putExtra("ORDER_ID", order.order_id);
				intent.putExtra("ORDER_SN", order.order_sn);
				intent.putExtra("result_receiver", resultReceiver);
				context.startActivity(intent);

			}
		});

	}

	@Override
	protected void requestData() {
		canRefresh = false;
		loading_layout.startLoading();
		// The first load uses the full loading view and a retrying error listener; refresh and
		// load more use the tip listener instead.
		requestData(1, null, retryErrorListener);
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
	protected void onClickListener(View view) {

	}

	/**
	 * Besides the base stop, this also ends the list's load-more state.
	 */
	@Override
	protected void stopLoading() {
		super.stopLoading();
		listview.stopLoadMore();
	}

	public void requestData(int _pageIndex, final String succMsg, Response.ErrorListener errorListener) {
		myApp.apiService.merchantImpl.getOrderList(context, _pageIndex, mOrderType.toString(),
				new SuccListener<ROOrderList>(succMsg) {
					@Override
					protected void process(ROOrderList response) {
						pageIndex = response.current_page;
						// Page 1 replaces the rows, as a refresh needs; later pages are appended.
						if (response.current_page == 1) {
							adapter.setData(response.data);
						} else {
							adapter.addData(response.data);
						}
						// For example, current_page 2 of last_page 3 keeps load more on, while 3
						// of 3 turns it off.
						if (response.current_page < response.last_page) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);

						}

						if (mOrderType == OrderType.NoSend) {
							iViewChange.setUnSendNum(response.total);
						}
					}

				}, errorListener);
	}

}
