/*
 * Shows the merchant's delivery areas as a fixed list. The merchant JSON in the "JSON_DATA" extra
 * is parsed once, and its store_area is handed to DeliveryAdapter. No request is made, both pull
 * gestures are off, and the refresh, load-more, data and click hooks are all empty.
 */
package com.elnenia.xd.merchant.activity.store;

import android.view.View;
import android.widget.RelativeLayout;

import com.elnenia.business.api.bean.ROMerchant;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.XListView;
import com.ixmenix.utils.Jackson;

public class DeliveryActivity extends Base2Activity {

	private XListView listview;
	private DeliveryAdapter adapter;
	private ROMerchant roMerchant;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	@Override
	protected void loadHead() {
		roMerchant = Jackson.toObject(getIntent().getStringExtra("JSON_DATA"), ROMerchant.class);
		loadTitle("配送小区", true);
	}

	@Override
	protected void loadBody() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.listview, null), layoutParams);
		// 列表控件
		listview = (XListView) findViewById(R.id.listview);
		// Uses the roMerchant parsed in loadHead, so loadHead has to run before loadBody.
		adapter = new DeliveryAdapter(this, roMerchant.store_area);
		listview.setAdapter(adapter);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	public void onListViewLoadMore() {
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onClickListener(View v) {
	}
}
