/*
 * Lets the user pick one start and end time for a weekday entry and returns it as an "HH:mm-HH:mm"
 * string. The caller's DayId picks the title. The region time and self-delivery flag decide
 * whether the delivery window is shown and enforced. On confirm, the range must end after it
 * starts and, unless self_delivery is 1, fit inside region_time. It then goes back under RESULT_OK
 * with the ItemId it arrived with.
 */
package com.elnenia.xd.merchant.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;

import java.text.DecimalFormat;

/**
 * 营业时间设置
 */
public class WorkingTimeSetItemActivity extends Base2Activity {
	private LinearLayout time_set_delivery_time_layout;
	private TextView time_set_delivery_time_value;
	private TimePicker startTimePicker = null;
	private TimePicker terminalTimePicker = null;
	private String region_time = "";
	private int self_delivery = 0;
	long itemId;
	int dayId;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	protected void loadHead() {

		dayId = getIntent().getIntExtra("DayId", 0);
		region_time = getIntent().getStringExtra("REGION_TIME");
		self_delivery = getIntent().getIntExtra("SELF_DELIVERY", 0);
		String[] titles = getResources().getStringArray(
				R.array.work_time_week_name);
		loadTitle(titles[dayId - 1], true);
		rightTxt.setText("确定");
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(this);
	}

	@Override
	protected void loadBody() {
		LinearLayout.LayoutParams bodyParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(
				inflater.inflate(R.layout.activity_working_time_set_item, null),
				bodyParam);
		time_set_delivery_time_layout = (LinearLayout) findViewById(R.id.time_set_delivery_time_layout);
		time_set_delivery_time_value = (TextView) findViewById(R.id.time_set_delivery_time_value);
		if (1 == self_delivery) {
			// 自主配送 隐藏配送范围信息
			time_set_delivery_time_layout.setVisibility(View.GONE);
		} else {
			time_set_delivery_time_layout.setVisibility(View.VISIBLE);
			time_set_delivery_time_value.setText(region_time);
		}
		startTimePicker = (TimePicker) findViewById(R.id.start_time);
		terminalTimePicker = (TimePicker) findViewById(R.id.terminal_time);
		startTimePicker.setIs24HourView(true);
		// New and edited entries both start at 09:00 to 21:00, because the intent carries no
		// current times.
		startTimePicker.setCurrentHour(9);
		startTimePicker.setCurrentMinute(0);

		terminalTimePicker.setIs24HourView(true);
		terminalTimePicker.setCurrentHour(21);
		terminalTimePicker.setCurrentMinute(0);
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
		if (v == rightTxt) {

			// 格式化为HH:mm 以便按字符串比较大小
			DecimalFormat twoDigits = new DecimalFormat("00");
			// Zero padding keeps the comparison right. 9:05 becomes "09:05", which sorts before
			// "21:00", while the unpadded "9:05" would sort after it.
			String startTime = twoDigits.format(startTimePicker.getCurrentHour())
					+ ":"
					+ twoDigits.format(startTimePicker.getCurrentMinute());
			String endTime = twoDigits.format(terminalTimePicker.getCurrentHour())
					+ ":"
					+ twoDigits.format(terminalTimePicker.getCurrentMinute());

			// Equal times are refused too, so a range such as 09:00-09:00 is never returned.
			if (endTime.compareTo(startTime) <= 0) {
				new CustomAlertDialog.Builder(this).setMessage(
						R.string.working_time_set_error_tips).setPositiveButton(
						R.string.ok, null).show();
			} else {
				// 若是自主配送 不与区域配送时间匹配 直接选择
				if (self_delivery == 1) {
					// -10 is returned when the caller sent no ItemId, and the list screen then
					// leaves its entries unchanged.
					itemId = getIntent().getLongExtra("ItemId", -10);
					Intent intent = new Intent();
					intent.putExtra("ItemId", itemId);
					intent.putExtra("TimeSet", startTime + "-" + endTime);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					// 获取配送区域时间并比较开始结束时间
					String[] times = region_time.split("-");
					// Both ends are inclusive. With region_time "08:00-22:00", the range
					// 08:00-22:00 passes, while 07:30-21:00 fails the start check.
					if ((startTime.compareTo(times[0]) >= 0)
							&& (endTime.compareTo(times[1]) <= 0)) {
						itemId = getIntent().getLongExtra("ItemId", -10);
						Intent intent = new Intent();
						intent.putExtra("ItemId", itemId);
						intent.putExtra("TimeSet", startTime + "-" + endTime);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						new CustomAlertDialog.Builder(this).setMessage("营业时间不能超过片区配送时间")
								.setPositiveButton(R.string.ok, null).show();
					}
				}

			}
		}

	}

	@Override
	protected void onBackFinish() {

		Intent intent = new Intent();
		// A cancelled result is skipped by the callers' switch on RESULT_OK, so their lists stay
		// as they were.
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

}
