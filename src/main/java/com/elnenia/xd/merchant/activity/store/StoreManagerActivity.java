/*
 * Shows a merchant's store settings as rows in three groups, filled from a merchant object that
 * arrives as JSON under the extra "MERCHANT". The base class hooks build the rows in loadBody, and
 * requestData then parses the merchant and calls initView, which needs those rows to exist
 * already. Only the state, time, notice and area rows react to clicks. A state change goes to the
 * server through requestUpdate, and a notice edit comes back through onActivityResult. Both write
 * into roMerchant and update the shown row text. The time and area screens are opened without
 * expecting a result, so their rows are not refreshed here.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnenia.business.api.bean.ROMerchant;
import com.elnenia.business.api.utils.Constants;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.ConstKey;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.dialog.CustomPopupDialog;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;

import java.util.HashMap;
import java.util.Map;

public class StoreManagerActivity extends Base2Activity {
	public LinearLayout layout1;
	public LinearLayout layout2;
	public LinearLayout layout3;
	public StoreManagerItem StateItem;
	public StoreManagerItem TimeItem;
	public StoreManagerItem NoticeItem;
	public StoreManagerItem AreaItem;
	public StoreManagerItem DeliveryTypeItem;
	public StoreManagerItem DeliveryMethodItem;
	public StoreManagerItem AccountNameItem;
	public StoreManagerItem AccountNOItem;
	/**
	 * Choices for the state popup. The chosen position is mapped to a state, not the text:
	 * position 0 means open, any other position means resting.
	 */
	private String []mWorkTimeModeString;

	public ROMerchant roMerchant;

	@Override
	protected void initialize() {
		// This screen has no pull-to-refresh, matching the empty onPullRefresh and
		// onListViewLoadMore.
		canPullRefresh = false;
	}

	@Override
	protected void loadHead() {
		loadTitle("门店管理", true);
        // Loaded here so the array is ready before the state row can be tapped in the body.
        mWorkTimeModeString=getResources().getStringArray(R.array.work_time_mode);
	}

	@Override
	protected void loadBody() {
		// The layout must be added to body_content_layout before findViewById can find the three
		// group containers below.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		body_content_layout.addView(
				inflater.inflate(R.layout.activity_store_manager, null),
				layoutParams);

		layout1 = (LinearLayout) findViewById(R.id.store_manager_layout1);
		layout2 = (LinearLayout) findViewById(R.id.store_manager_layout2);
		layout3 = (LinearLayout) findViewById(R.id.store_manager_layout3);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The second argument shows the arrow and the third shows the divider. The last row of
		// each group passes false for the divider, and read-only rows pass false for the arrow.
		StateItem = new StoreManagerItem(this, true, true);
		StateItem.nameTxt.setText("营业状态");
		StateItem.view.setOnClickListener(this);

		TimeItem = new StoreManagerItem(this, true, true);
		TimeItem.nameTxt.setText("营业时间");
		TimeItem.view.setOnClickListener(this);

		NoticeItem = new StoreManagerItem(this, true, false);
		NoticeItem.nameTxt.setText("商家公告");
		NoticeItem.view.setOnClickListener(this);

		layout1.addView(StateItem.view, lp);
		layout1.addView(TimeItem.view, lp);
		layout1.addView(NoticeItem.view, lp);

		AreaItem = new StoreManagerItem(this, true, true);
		AreaItem.nameTxt.setText("服务范围");
		AreaItem.view.setOnClickListener(this);

		DeliveryTypeItem = new StoreManagerItem(this, false, true);
		DeliveryTypeItem.nameTxt.setText("配送主体");
		// No listener and not clickable, so this row only displays a value.
		DeliveryTypeItem.view.setClickable(false);

		DeliveryMethodItem = new StoreManagerItem(this, false, false);
		DeliveryMethodItem.nameTxt.setText("配送方式");
		DeliveryMethodItem.view.setClickable(false);

		layout2.addView(AreaItem.view, lp);
		layout2.addView(DeliveryTypeItem.view, lp);
		layout2.addView(DeliveryMethodItem.view, lp);

		AccountNameItem = new StoreManagerItem(this, false, true);
		AccountNameItem.nameTxt.setText("结算户名");
		AccountNameItem.view.setClickable(false);

		AccountNOItem = new StoreManagerItem(this, false, false);
		AccountNOItem.nameTxt.setText("结算账号");
		AccountNOItem.view.setClickable(false);

		layout3.addView(AccountNameItem.view, lp);
		layout3.addView(AccountNOItem.view, lp);
	}

	@Override
	public void onPullRefresh() {
	}

	@Override
	public void onListViewLoadMore() {
	}

	@Override
	protected void requestData() {
		// Without extras, roMerchant stays null and initView is not run, so every row keeps an
		// empty value.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			roMerchant = Jackson.toObject(bundle.getString("MERCHANT"),
					ROMerchant.class);
			initView();
		}
	}

	@Override
	protected void onClickListener(View view) {
		if (view == StateItem.view) {
			new CustomPopupDialog.Builder(this)
					.setSections(mWorkTimeModeString, 0)
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Map<String, String> params = new HashMap<String, String>();
							// The server receives the state constant as a decimal string, for
							// example Integer.toString of the open constant.
							if (position == 0) {
								params.put("store_state", Integer.toString(Constants.StoreState.营业中));
							} else {
                                params.put("store_state", Integer.toString(Constants.StoreState.休息));
                            }
							// The shown state is not changed here. It changes only in
							// requestUpdate's success callback, so a failed request leaves the old
							// value on screen.
							requestUpdate(params);
						}
					}).show();
		} else if (view == TimeItem.view) {
			Intent intent = new Intent(this, WorkingTimeActivity.class);
			// The working time and area screens get the whole merchant as JSON. The notice screen
			// gets only the text and returns the edited text under request code MODIFY_NOTICE.
			intent.putExtra("JSON_DATA", Jackson.toJson(roMerchant));
			startActivity(intent);
		} else if (view == NoticeItem.view) {
			Intent intent = new Intent(this, NoticesActivity.class);
			intent.putExtra("NOTICE", roMerchant.store_notice);
			startActivityForResult(intent, ConstKey.RequestKey.MODIFY_NOTICE);
		} else if (view == AreaItem.view) {
			Intent intent = new Intent(this, DeliveryActivity.class);
			intent.putExtra("JSON_DATA", Jackson.toJson(roMerchant));
			startActivity(intent);
		}
	}

	public void initView() {
		// Any store_state other than the open constant is shown as resting.
		if (roMerchant.store_state == Constants.StoreState.营业中) {
			StateItem.valueTxt.setText("营业中");
		} else {
			StateItem.valueTxt.setText("休息");
		}
		TimeItem.valueTxt.setText(roMerchant.store_workingtime);
		NoticeItem.valueTxt.setText(roMerchant.store_notice);
		AreaItem.valueTxt.setText("服务范围");
		// One area shows its name. Two or more show the first name with the suffix "等", so [A, B,
		// C] shows "A等". An empty list shows blank text.
		if (roMerchant.store_area.size() == 1) {
			AreaItem.valueTxt.setText(roMerchant.store_area.get(0).live_area_name);
		} else if (roMerchant.store_area.size() > 1) {
			AreaItem.valueTxt.setText(roMerchant.store_area.get(0).live_area_name
					+ "等");
		} else {
			AreaItem.valueTxt.setText("");
		}
		// Only the value 1 means the merchant delivers itself. Any other value shows the platform
		// delivery label.
		if (roMerchant.self_delivery == 1) {
			DeliveryTypeItem.valueTxt.setText("商家自配送");
		} else {
			DeliveryTypeItem.valueTxt.setText("芝麻小店配送");
		}
		DeliveryMethodItem.valueTxt.setText(roMerchant.express_time);
		AccountNameItem.valueTxt.setText(roMerchant.payee_name);
		AccountNOItem.valueTxt.setText(roMerchant.card_no);
	}

	/**
	 * Starts the loading indicator and sends the given fields. On success it applies the change
	 * locally from the params that were sent, not from the response. Failures go to the base class
	 * retryErrorListener.
	 */
	private void requestUpdate(final Map<String, String> params) {
		body_loading_layout.startLoading();
		myApp.apiService.merchantImpl.updateMerchant(this, params,
				new SuccListener<ROResp>("操作成功") {
					@Override
					protected void process(ROResp response) {
						// Only store_state is applied locally. Any other key sent through here
						// would reach the server, but roMerchant and the rows would not change.
						if (params.containsKey("store_state")) {
							// The values in params are strings, so the comparison uses the string
							// form of the open constant.
							if (Integer.toString(Constants.StoreState.营业中).equals(
									params.get("store_state"))) {
								roMerchant.store_state = Constants.StoreState.营业中;
								StateItem.valueTxt.setText("营业中");
							} else {
								roMerchant.store_state = Constants.StoreState.休息;
								StateItem.valueTxt.setText("休息");
							}
						}
					}
				}, retryErrorListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a returned Intent updates the notice. Request code MODIFY_NOTICE must match the one used when
		// opening NoticesActivity.
		if(data!=null) {
			// The extra is read before the request code is checked. The result code is not looked
			// at.
			String notice = data.getStringExtra("NOTICE");
			switch(requestCode) {
			case ConstKey.RequestKey.MODIFY_NOTICE:
				roMerchant.store_notice = notice;
				NoticeItem.valueTxt.setText(roMerchant.store_notice);
				break;
			}
		}
	}
}
