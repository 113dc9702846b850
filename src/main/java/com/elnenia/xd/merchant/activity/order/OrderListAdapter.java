/*
 * Backs a list view with Order beans held in one list, which setData replaces and addData extends;
 * both trigger a redraw. setPushDataStatus applies a pushed state change to the row with the same
 * order_id and flags it as new, and getUnReadNum counts those flags. A caller can therefore apply
 * a push and then read the updated count. getView recycles rows through a ViewHolder and fills
 * them from the receiver, sequence, time, reservation, state and payment fields.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.Order;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<Order> dataList = new ArrayList<Order>();
	private Context context;
	private OrderType orderType;

	public OrderListAdapter(Context _context, OrderType _orderType) {
		this.context = _context;
		this.orderType = _orderType;
	}

	/**
	 * Appends without checking for orders already present, so the same order added twice shows
	 * twice.
	 */
	public void addData(List<Order> list) {
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	public void setData(List<Order> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Scans in list order and updates only the first order whose order_id equals the pushed one
	 * (compared with ==). It copies the state, sets is_new_status and redraws. If nothing matches,
	 * it returns false and leaves the list untouched.
	 */
	public boolean setPushDataStatus(Order pushData){
		boolean isFound = false;
		for(int i=0; i<dataList.size(); i++){
			Order order = dataList.get(i);
			if(order.order_id==pushData.order_id){
				isFound = true;
				order.order_state=pushData.order_state;
				order.is_new_status = true;
				notifyDataSetChanged();
				break;
			}
		}
		return isFound;
	}
	
	/**
	 * Counts every order in the list whose is_new_status is true, whether it was set by
	 * setPushDataStatus or arrived already set on the bean.
	 */
	public int getUnReadNum(){
		int num = 0;
		for(int i=0; i<dataList.size();i++){
			Order order =  dataList.get(i);
			if(order.is_new_status)
				num++;
		}
		return num;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts whenever orders are added or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflates and looks up child views only for a new row; recycled rows get their cached
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item_layout2, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.order_name_textview);
			viewHolder.orderNumberTextView = (TextView) convertView
					.findViewById(R.id.order_number);
			viewHolder.orderExpectDeliveryTimeTextView = (TextView) convertView
					.findViewById(R.id.expect_delivery_time);
			viewHolder.orderAddressTextView = (TextView) convertView
					.findViewById(R.id.order_address_text);
			viewHolder.orderTimeTextView = (TextView) convertView
					.findViewById(R.id.order_time);
			viewHolder.orderSexTextView = (TextView) convertView
					.findViewById(R.id.order_sex_text);
			viewHolder.orderStatus = (LinearLayout) convertView
					.findViewById(R.id.order_status_layout);
			viewHolder.orderPreImageView = (ImageView) convertView
					.findViewById(R.id.order_item_pre);
			viewHolder.orderNewStatus = (ImageView) convertView
					.findViewById(R.id.order_item_new_status);
			viewHolder.orderOnlinePay = (TextView) convertView
					.findViewById(R.id.order_item_online_pay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every field and visibility is set on each call, so a recycled row keeps nothing from the
		// order it showed before.
		Order item = dataList.get(position);

		viewHolder.nameTextView.setText(item.reciver_name);
		viewHolder.orderNumberTextView.setText("#" + item.order_sequence);
		viewHolder.orderAddressTextView.setText(item.reciver_address);
		viewHolder.orderTimeTextView.setText("下单时间："
				+ DateUtil.getBusinessTime(item.add_time));
		viewHolder.orderSexTextView.setText(item.reciver_sex);
		// A reserved order ("1") shows the reservation icon and its expected delivery time
		// followed by "送达". Any other value shows "立即配送".
		if ("1".equals(item.is_reserve_order)) {
			viewHolder.orderPreImageView.setVisibility(View.VISIBLE);
			viewHolder.orderExpectDeliveryTimeTextView
					.setText(DateUtil.getBusinessTime(item.expect_shipping_time)
							+ "送达");
		} else {
			viewHolder.orderPreImageView.setVisibility(View.GONE);
			viewHolder.orderExpectDeliveryTimeTextView
					.setText("立即配送");
		}
		// Integer.parseInt throws NumberFormatException for a null or non-numeric order_state.
		// parseFromInt falls back to ORDER_STATE_CANCEL, so an unknown number such as 26 shows the
		// cancel badge.
		OrderStatus os = OrderStatus.parseFromInt(Integer
				.parseInt(item.order_state));
		if (os != null) {
			viewHolder.orderStatus.setBackgroundResource(os.getResId());
		} else {
			viewHolder.orderStatus.setBackgroundResource(0);
		}
		if (item.is_new_status) {
			viewHolder.orderNewStatus.setVisibility(View.VISIBLE);
		} else {
			viewHolder.orderNewStatus.setVisibility(View.GONE);
		}
		// INVISIBLE, unlike GONE, keeps the online-pay label's space, so the row layout does not
		// shift.
		if ("1".equals(item.online_pay)) {
			viewHolder.orderOnlinePay.setVisibility(View.VISIBLE);
		} else {
			viewHolder.orderOnlinePay.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameTextView;
		TextView orderNumberTextView;
		TextView orderAddressTextView;
		TextView orderExpectDeliveryTimeTextView;
		TextView orderSexTextView;
		TextView orderTimeTextView;
		TextView orderOnlinePay;
		LinearLayout orderStatus;
		ImageView orderPreImageView;
		ImageView orderNewStatus;
	}

}
