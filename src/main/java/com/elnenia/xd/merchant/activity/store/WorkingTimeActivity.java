/*
 * Shows a merchant's opening hours for each weekday and lets the user edit and save them. The
 * merchant arrives as JSON in the JSON_DATA extra, and its workingtime map, keyed by the strings
 * "1" to "7", supplies each day's row text. Tapping a day opens WorkingTimeSetActivity with that
 * day's buckets. A RESULT_OK reply replaces that map entry and redraws all seven rows. Edits stay
 * in memory until the OK button sends the whole map to setWorkingTime, and the screen closes when
 * that call succeeds.
 */
package com.elnenia.xd.merchant.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.ROMerchant;
import com.elnenia.business.api.bean.TimeBucket;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;

import java.util.List;

public class WorkingTimeActivity extends Base2Activity {


	private RelativeLayout mondayLayout;
	private RelativeLayout tuesdayLayout;
	private RelativeLayout wednesdayLayout;
	private RelativeLayout thursdayLayout;
	private RelativeLayout fridayLayout;
	private RelativeLayout saturdayLayout;
	private RelativeLayout sundayLayout;

	private TextView mondayTextView;
	private TextView tuesdayTextView;
	private TextView wednesdayTextView;
	private TextView thursdayTextView;
	private TextView fridayTextView;
	private TextView saturdayTextView;
	private TextView sundayTextView;

	private Button workingtimeOk;

	/**
	 * Parsed in loadBody and edited in place by onActivityResult. Every other method reads its
	 * workingtime map, so it must be set before initLayout runs.
	 */
	private ROMerchant roMerchant;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	/**
	 * 显示每天的营业时间
	 */
	private void initLayout() {
		// Day numbers double as map keys. 1 pairs with the Monday row and 7 with Sunday, matching
		// the DayId that onClickListener sends for each row.
		initWorkingTime(1, mondayTextView);
		initWorkingTime(2, tuesdayTextView);
		initWorkingTime(3, wednesdayTextView);
		initWorkingTime(4, thursdayTextView);
		initWorkingTime(5, fridayTextView);
		initWorkingTime(6, saturdayTextView);
		initWorkingTime(7, sundayTextView);
	}

	/**
	 * Joins each bucket as start-end followed by a space. Buckets 09:00 to 12:00 and 14:00 to
	 * 21:00 give "09:00-12:00 14:00-21:00 " with a trailing space, and an empty list leaves the
	 * row blank.
	 */
	private void initWorkingTime(int dayIndex, TextView textView) {
		List<TimeBucket> timeBuckets = roMerchant.workingtime.get(Integer
				.toString(dayIndex));
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < timeBuckets.size(); i++) {
			sb.append(timeBuckets.get(i).start_time).append("-")
					.append(timeBuckets.get(i).end_time).append(" ");
		}
		textView.setText(sb.toString());

	}

	
	protected void loadHead() {
		loadTitle("营业时间", true);
	}

	@Override
	protected void loadBody() {
		// Must come first, because initLayout at the end of this method reads
		// roMerchant.workingtime.
		roMerchant = Jackson.toObject(
				getIntent().getStringExtra("JSON_DATA"), ROMerchant.class);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(
				inflater.inflate(R.layout.activity_working_time, null), params);
		mondayLayout = (RelativeLayout) findViewById(R.id.monday_layout);
		tuesdayLayout = (RelativeLayout) findViewById(R.id.tuesday_layout);
		wednesdayLayout = (RelativeLayout) findViewById(R.id.wednesday_layout);
		thursdayLayout = (RelativeLayout) findViewById(R.id.thursday_layout);
		fridayLayout = (RelativeLayout) findViewById(R.id.friday_layout);
		saturdayLayout = (RelativeLayout) findViewById(R.id.saturday_layout);
		sundayLayout = (RelativeLayout) findViewById(R.id.sunday_layout);
		mondayTextView = (TextView) findViewById(R.id.monday);
		tuesdayTextView = (TextView) findViewById(R.id.tuesday);
		wednesdayTextView = (TextView) findViewById(R.id.wednesday);
		thursdayTextView = (TextView) findViewById(R.id.thursday);
		fridayTextView = (TextView) findViewById(R.id.friday);
		saturdayTextView = (TextView) findViewById(R.id.saturday);
		sundayTextView = (TextView) findViewById(R.id.sunday);

		workingtimeOk = (Button) findViewById(R.id.working_time_ok);
		workingtimeOk.setOnClickListener(this);
		mondayLayout.setOnClickListener(this);
		tuesdayLayout.setOnClickListener(this);
		wednesdayLayout.setOnClickListener(this);
		thursdayLayout.setOnClickListener(this);
		fridayLayout.setOnClickListener(this);
		saturdayLayout.setOnClickListener(this);
		sundayLayout.setOnClickListener(this);
		// Runs only after all seven text views are found, since initWorkingTime writes straight
		// into them.
		initLayout();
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

		// Sends the whole workingtime map as JSON, so every day's edits made since the screen
		// opened are saved together. Nothing reaches the server before this button is pressed.
		if (v == workingtimeOk) {
			// 修改营业时间
			myApp.apiService.merchantImpl.setWorkingTime(WorkingTimeActivity.this,
					Jackson.toJson(roMerchant.workingtime), new Base2Activity.SuccListener<ROResp>("操作成功") {
                    @Override
                    protected void process(ROResp roObject) {
                        // The screen closes once the hours are saved; a refusal keeps them here.
                        finish();
                    }
                }, tipErrorListener);

		}
		else {

			// Apart from the OK button, only the seven day rows have this listener. The region
			// time and self-delivery flag are passed on so the item screen can check new ranges
			// against the delivery window.
			Intent intent = new Intent(WorkingTimeActivity.this,
					WorkingTimeSetActivity.class);
			intent.putExtra("REGION_TIME", roMerchant.region_time);
			intent.putExtra("SELF_DELIVERY", roMerchant.self_delivery);

		
			if (v == mondayLayout) {
				intent.putExtra("DayId", 1);
				// The day's bucket list travels as JSON. Every day uses request code 1 because the
				// reply carries its own DayId.
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("1")));
				startActivityForResult(intent, 1);
			} else if (v == tuesdayLayout) {
				intent.putExtra("DayId", 2);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("2")));
				startActivityForResult(intent, 1);
			} else if (v == wednesdayLayout) {
				intent.putExtra("DayId", 3);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("3")));
				startActivityForResult(intent, 1);
			} else if (v == thursdayLayout) {
				intent.putExtra("DayId", 4);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("4")));
				startActivityForResult(intent, 1);
			} else if (v == fridayLayout) {
				intent.putExtra("DayId", 5);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("5")));
				startActivityForResult(intent, 1);
			} else if (v == saturdayLayout) {
				intent.putExtra("DayId", 6);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("6")));
				startActivityForResult(intent, 1);
			} else if (v == sundayLayout) {
				intent.putExtra("DayId", 7);
				intent.putExtra("TimeList",
						Jackson.toJson(roMerchant.workingtime.get("7")));
				startActivityForResult(intent, 1);
			}

		}
	}

	/**
	 * Only RESULT_OK is handled, and requestCode is not checked. The DayId inside the reply picks
	 * the entry: DayId 3 replaces the list under key "3", and then every row is redrawn.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			int resultId = bundle.getInt("DayId");
			String timeSet = bundle.getString("WorkingTime");
			roMerchant.workingtime.put(Integer.toString(resultId),
					Jackson.toList(timeSet,
							TimeBucket.class));
			initLayout();
			break;
		}
	}

}
