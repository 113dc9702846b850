/*
 * Backs the day-income list with an in-memory list of OrderIncome rows. The activity replaces that
 * list with setData for page 1 and extends it with addData for later pages. getView reuses row
 * views through a ViewItem holder kept in the view tag. It fills in the order number, finish time,
 * status, settlement and order amount, and swaps the divider on the last row. Tapping a row opens
 * the order detail screen when the order has a non-zero id.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnenia.business.api.bean.OrderIncome;
import com.elnenia.business.api.utils.Constants;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.order.OrderDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class DayIncomeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Owned by the adapter: incoming lists are copied element by element into it. A null list must
	 * not be passed, because addAll throws on null.
	 */
	private List<OrderIncome> mList = new ArrayList<OrderIncome>();

	public DayIncomeAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<OrderIncome> data) {
		mList.clear();
		mList.addAll(data);
		notifyDataSetChanged();
	}

	public void addData(List<OrderIncome> data) {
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
		// The position doubles as the id, so ids shift whenever setData replaces the list.
		return position;
	}

	/**
	 * Holds a row's child views so a recycled row can skip findViewById.
	 */
	public class ViewItem {
		public TextView sn;
		public TextView time;
		public TextView status;
		public TextView money;
		public TextView order_amount;
		public View line1;
		public View line2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItem holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dayincome_item, null);
			holder = new ViewItem();
			holder.sn = (TextView) convertView.findViewById(R.id.dayincome_item_sn);
			holder.time = (TextView) convertView.findViewById(R.id.dayincome_item_time);
			holder.status = (TextView) convertView.findViewById(R.id.dayincome_item_status);
			holder.money = (TextView) convertView.findViewById(R.id.dayincome_item_money);
			holder.order_amount = (TextView) convertView.findViewById(R.id.dayincome_item_order_amount);
			holder.line1 = convertView.findViewById(R.id.dayincome_item_line1);
			holder.line2 = convertView.findViewById(R.id.dayincome_item_line2);
			convertView.setTag(holder);
		} else {
			holder = (ViewItem) convertView.getTag();
		}
		final OrderIncome orderIncome = this.mList.get(position);
		holder.sn.setText(orderIncome.order_sn);
		holder.time.setText(orderIncome.finish_time);

		// Every branch sets both the text and the color, because a recycled row would otherwise
		// keep the color of whatever row it showed before. Any state other than the two constants
		// is shown as its raw value.
		if (Constants.OrderState.已完成.equals(orderIncome.order_state)) {
			holder.status.setText("完成");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_green));
		} else if (Constants.OrderState.已取消.equals(orderIncome.order_state)) {
			holder.status.setText("取消");
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_black_9));
		} else {
			holder.status.setText(orderIncome.order_state);
			holder.status.setTextColor(mContext.getResources().getColor(R.color.text_black_9));
		}
		holder.money.setText(orderIncome.store_settlement);
		holder.order_amount.setText(orderIncome.order_amount);
		// Only the last row shows line2 instead of line1. With 5 rows, only position 4 gets line2.
		if (position == mList.size() - 1) {
			holder.line1.setVisibility(View.GONE);
			holder.line2.setVisibility(View.VISIBLE);
		} else {
			holder.line1.setVisibility(View.VISIBLE);
			holder.line2.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so that it captures this position's orderIncome, not
		// the one the recycled view first showed. Rows whose order_id is 0 do nothing when tapped.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderIncome.order_id != 0) {
					Intent intent = new Intent(mContext, OrderDetailActivity.class);
					intent.putExtra("ORDER_ID", orderIncome.order_id);
					intent.putExtra(OrderDetailActivity.ORDER_ITEM_FROM_EXTRA, OrderDetailActivity.ORDER_ITEM_FROM_TURNOVER);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
