/*
 * Edits the list of opening-hour ranges for a single weekday. loadHead reads the day number,
 * region time, self-delivery flag and the day's buckets from the intent. loadBody turns the
 * buckets into "start-end" strings in timeList, which the adapter shows. Adding or tapping an
 * entry opens WorkingTimeSetItemActivity, and its reply appends to or overwrites timeList. The OK
 * button splits every string back into a TimeBucket and returns the list with the DayId.
 */
package com.elnenia.xd.merchant.activity.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnenia.business.api.bean.TimeBucket;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.utils.Jackson;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业时间
 */

public class WorkingTimeSetActivity extends Base2Activity {
	private TextView mAddWorkingTimeButton;
	private ListView listView;
	private WorkingTimeSetAdapter mWorkingTimeSetAdapter;
	private List<String> timeList;
	/**
	 * Static, so one value is shared by every instance. loadHead resets it to false each time the
	 * screen opens, and the header button flips it.
	 */
	public static boolean isDeleteMode = false;
	private TextView timeSetTitle02;

	private String region_time = "";
	private int self_delivery = 0;
	Button workingTimeSetOk;

	int dayId;

	List<TimeBucket> timeBuckets;

	String[] titles;

	@Override
    protected void initialize() {
		canPullRefresh = false;
	}

	
	protected void loadHead() {
		isDeleteMode = false;
		region_time = getIntent().getStringExtra("REGION_TIME");
		self_delivery = getIntent().getIntExtra("SELF_DELIVERY", 0);
		dayId = getIntent().getIntExtra("DayId", 0);
		timeBuckets = Jackson.toList(
				getIntent().getStringExtra("TimeList"), TimeBucket.class);
		titles = getResources().getStringArray(R.array.work_time_week_name);
		// dayId must be between 1 and the length of the weekday name array, because it indexes
		// that array minus one. loadBody indexes titles the same way and relies on loadHead having
		// set them.
		loadTitle(titles[dayId - 1], true);
		rightTxt.setText("删除");
		rightTxt.setVisibility(View.VISIBLE);
		rightTxt.setOnClickListener(this);
	}

	@Override
	protected void loadBody() {
		LinearLayout.LayoutParams bodyParam = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout
				.addView(
						inflater.inflate(R.layout.activity_working_time_set,
								null), bodyParam);

		timeSetTitle02 = (TextView) findViewById(R.id.store_working_time_set_title02);

		timeSetTitle02.setText(titles[dayId - 1]);

		// 获取listview数据合集
		timeList = new ArrayList<String>();
		// From here on, timeList rather than timeBuckets is the working copy. Later edits change
		// only timeList, and the OK button rebuilds buckets from it.
		for (int i = 0; i < timeBuckets.size(); i++) {
			timeList.add(timeBuckets.get(i).start_time + "-"
					+ timeBuckets.get(i).end_time);
		}

		mWorkingTimeSetAdapter = new WorkingTimeSetAdapter(this, timeList);
		listView = (ListView) findViewById(R.id.store_working_time_set_item);
		listView.setAdapter(mWorkingTimeSetAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 获取item初始化信息
				itemId = mWorkingTimeSetAdapter.getItemId(position);
				Intent intent = new Intent(WorkingTimeSetActivity.this,
						WorkingTimeSetItemActivity.class);
				intent.putExtra("REGION_TIME", region_time);
				intent.putExtra("SELF_DELIVERY", self_delivery);
				intent.putExtra("DayId", dayId);
				// The item screen sends this ItemId back unchanged, which tells onActivityResult
				// which row to overwrite.
				intent.putExtra("ItemId", itemId);
				startActivityForResult(intent, 1);
			}

		});

		mAddWorkingTimeButton = (TextView) findViewById(R.id.add_working_time);
		mAddWorkingTimeButton.setOnClickListener(this);

		workingTimeSetOk = (Button) findViewById(R.id.working_time_set_ok);
		workingTimeSetOk.setOnClickListener(this);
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

	long itemId;

	@Override
	protected void onClickListener(View v) {
		if (v == rightTxt) {
			if (isDeleteMode == false) {
				// When there are no entries, a dialog is shown instead and isDeleteMode stays false.
				if(timeList.isEmpty()){
					
					new CustomAlertDialog.Builder(this)
					.setMessage(R.string.working_time_item_delete_empty_tips).setPositiveButton(
							R.string.ok, null).show();

				}else{
				rightTxt.setText(R.string.completed);
				isDeleteMode = true;
				mWorkingTimeSetAdapter.notifyDataSetChanged();
				}

			} else if (isDeleteMode == true) {
				rightTxt.setText(R.string.delete);
				isDeleteMode = false;
				mWorkingTimeSetAdapter.notifyDataSetChanged();
			}

		} else if (v == mAddWorkingTimeButton) {

			Intent intent = new Intent(WorkingTimeSetActivity.this,
					WorkingTimeSetItemActivity.class);
			// -1 marks a new entry, which onActivityResult appends.
			itemId = -1;
			intent.putExtra("REGION_TIME", region_time);
			intent.putExtra("SELF_DELIVERY", self_delivery);
			intent.putExtra("DayId", dayId);
			intent.putExtra("ItemId", itemId);
			startActivityForResult(intent, 1);
		} else if (v == workingTimeSetOk) {
			List<TimeBucket> editedTimeBuckets = new ArrayList<TimeBucket>();
			for (int i = 0; i < timeList.size(); i++) {
				TimeBucket timeBucket = new TimeBucket();
				// Splitting on "-" relies on the item screen's "HH:mm-HH:mm" format. "09:00-21:00"
				// gives start 09:00 and end 21:00.
				String[] times = timeList.get(i).split("-");
				timeBucket.start_time = times[0];
				timeBucket.end_time = times[1];
				editedTimeBuckets.add(timeBucket);
			}
			Intent intent = new Intent();
			intent.putExtra("DayId", dayId);
			intent.putExtra("WorkingTime",
					Jackson.toJson(editedTimeBuckets));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:

			Bundle bundle = data.getExtras();
			// Overwrites the shared itemId with the value the item screen returned.
			itemId = bundle.getLong("ItemId");
			String timeSet = bundle.getString("TimeSet");
			Log.d("TimeSet", timeSet);
			Log.d("ItemId", itemId + "");
			// -1 appends and 0 or more replaces that index. Any other negative value, such as the
			// -10 the item screen uses when ItemId is missing, changes nothing before the refresh.
			if (itemId == -1) {

				timeList.add(timeSet);
			} else if (itemId >= 0) {

				timeList.set((int) itemId, timeSet);

			}
			mWorkingTimeSetAdapter.notifyDataSetChanged();
			break;
		}
	}

}
