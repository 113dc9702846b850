/*
 * Backs the withdrawal record list with an in-memory list of DrawRecord rows, which setData
 * replaces and addData extends. getView reuses row views through a ViewItem holder kept in the
 * view tag. Each row shows the date, time, amount and the type_description text, with the text
 * colored by state. The last row uses line2 as its divider instead of line1, and rows have no
 * click handling.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenia.business.api.bean.DrawRecord;
import com.elnenia.business.api.utils.Constants;
import com.elnenia.xd.merchant.R;

import java.util.ArrayList;
import java.util.List;

public class DrawRecordAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Incoming lists are copied into this list. Passing null to setData or addData throws, because
	 * ArrayList.addAll does not accept null.
	 */
	private List<DrawRecord> mList = new ArrayList<DrawRecord>();

	public DrawRecordAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<DrawRecord> data) {
		mList.clear();
		mList.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(List<DrawRecord> data) {
		mList.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	public class ViewItem {
		public TextView date;
		public TextView time;
		public TextView status;
		public TextView money;
		public View line1;
		public View line2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItem holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.drawrecord_item, null);
			holder = new ViewItem();
			holder.date = (TextView) convertView.findViewById(R.id.drawrecord_item_date);
			holder.time = (TextView) convertView.findViewById(R.id.drawrecord_item_time);
			holder.status = (TextView) convertView.findViewById(R.id.drawrecord_item_status);
			holder.money = (TextView) convertView.findViewById(R.id.drawrecord_item_money);
			holder.line1 = convertView.findViewById(R.id.drawrecord_item_line1);
			holder.line2 = convertView.findViewById(R.id.drawrecord_item_line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewItem) convertView.getTag();
		}
		final DrawRecord drawRecord = this.mList.get(position);
		holder.date.setText(drawRecord.date);
		holder.time.setText(drawRecord.time);
		// The label comes from type_description, while state only picks the color. 已到账 and 打款成功
		// use text_black_9, 已审核 uses text_green, 待审核 uses text_black, and 打款失败 uses text_red.
		holder.status.setText(drawRecord.type_description);
		if (drawRecord.state == Constants.DrawState.已到账) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_black_9));
		} else if (Constants.DrawState.已审核 == drawRecord.state) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_green));
		} else if (Constants.DrawState.待审核 == drawRecord.state) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_black));
		} else if (Constants.DrawState.打款失败 == drawRecord.state) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_red));
		} else if (Constants.DrawState.打款成功 == drawRecord.state) {
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_black_9));
		} 
		holder.money.setText(drawRecord.change_money);
		// With 3 records, only position 2 shows line2; the other rows show line1.
		if (position == mList.size() - 1) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.GONE);
		}
		return convertView;
	}
}
