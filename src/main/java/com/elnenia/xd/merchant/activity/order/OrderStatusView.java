/*
 * Rebuilds an order's status area. createView clears the given view, which must be a ViewGroup,
 * and adds one row 60dp high that is chosen by the order's state. Cancelled and received orders
 * get a read-only message row. New, accepted, in-making and shipped orders get a cancel link and
 * an action button that report to the OnOrderListener set with setOnClickListener. The listener is
 * read at click time, not build time, so it may be set before or after createView.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.business.api.bean.ROOrderDetail;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.util.DateUtil;
import com.ixmenix.utils.StrUtils;
import com.ixmenix.utils.SysUtils;

public class OrderStatusView {
	
	public void createView(Context context, View view, final ROOrderDetail roOrderDetail){
		ViewGroup parent = (ViewGroup) view;
		
		// Clearing first makes repeated calls replace the row instead of stacking rows.
		parent.removeAllViews();
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,  SysUtils.dipToPx(context, 60.0F));
		
		// A missing or non-numeric state becomes -1, which parseFromInt turns into
		// ORDER_STATE_CANCEL, so such an order shows the cancelled row.
		OrderStatus orderStatus = OrderStatus.parseFromInt(StrUtils.strToInt(roOrderDetail.order_state, -1));
		
		if(orderStatus==OrderStatus.ORDER_STATE_CANCEL){//已经取消
			View statusView = LayoutInflater.from(context).inflate(R.layout.order_item_detail_status_cancel, null);
			TextView reasonTextView = (TextView) statusView.findViewById(R.id.order_cancel_reason_text);
			reasonTextView.setText(roOrderDetail.cancel_msg);
			parent.addView(statusView, layoutParams);
		} else if(orderStatus==OrderStatus.ORDER_STATE_NEW){
			View statusView = LayoutInflater.from(context).inflate(R.layout.order_item_detail_status_common, null);
			TextView cancelTextView = (TextView) statusView.findViewById(R.id.order_detail_cancel);
			cancelTextView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onCancel(roOrderDetail);
					}
				}
			});
			Button ensureButton = (Button) statusView.findViewById(R.id.order_detail_ensure);
			ensureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onSure(roOrderDetail,"confirm");
					}
				}
			});
			parent.addView(statusView, layoutParams);
		}  else if (orderStatus == OrderStatus.ORDER_STATE_MAKE || orderStatus == OrderStatus.ORDER_STATE_ORDER) {	
			View statusView = LayoutInflater.from(context).inflate(R.layout.order_item_detail_status_common, null);
			TextView cancelTextView = (TextView) statusView.findViewById(R.id.order_detail_cancel);
			cancelTextView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onCancel(roOrderDetail);
					}
				}
			});
			Button ensureButton = (Button) statusView.findViewById(R.id.order_detail_ensure);
			ensureButton.setText("已发货");
			ensureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onSure(roOrderDetail,"delivering");
					}
				}
			});
			parent.addView(statusView, layoutParams);
		}  else if (orderStatus == OrderStatus.ORDER_STATE_SEND) {
			View statusView = LayoutInflater.from(context).inflate(R.layout.order_item_detail_status_common, null);
			TextView cancelTextView = (TextView) statusView.findViewById(R.id.order_detail_cancel);
			cancelTextView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onCancel(roOrderDetail);
					}
				}
			});
			Button ensureButton = (Button) statusView.findViewById(R.id.order_detail_ensure);
			ensureButton.setText("已送达");
			ensureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onClickListener!=null){
						onClickListener.onSure(roOrderDetail,"delivered");
					}
				}
			});
			parent.addView(statusView, layoutParams);
		} else if (orderStatus == OrderStatus.ORDER_STATE_SUCCESS) {
			View statusView = LayoutInflater.from(context).inflate(R.layout.order_item_detail_status_cancel, null);
			TextView reasonTextView = (TextView) statusView.findViewById(R.id.order_cancel_reason_text);
			TextView iconTextView = (TextView) statusView.findViewById(R.id.order_status_lable);
			iconTextView.setText("");
			reasonTextView.setTextColor(Color.parseColor("#5dbe00"));
			String format = "送达时间:%s  耗时:%s";
			// This holds the raw difference of the two timestamps in their own
			// unit; for example, 1500 - 900 gives 600, which DateUtil formats.
			long duration = roOrderDetail.sheeping_time-roOrderDetail.add_time;
			reasonTextView.setText(String.format(format, DateUtil.getBusinessTime(roOrderDetail.sheeping_time),DateUtil.getBusinessDeliveryTime(duration)));
			parent.addView(statusView, layoutParams);
		} 
	}
	
	/**
	 * May be null. Each click checks it and does nothing when no listener is set.
	 */
	private OnOrderListener onClickListener;
	
	public void setOnClickListener(OnOrderListener _onClickListener){
		onClickListener = _onClickListener;
	}
	
	/**
	 * Receives the cancel link and action button clicks from the rows built in createView,
	 * together with the order they belong to.
	 */
	public interface OnOrderListener{
		public void onCancel(ROOrderDetail dat);
		
		/**
		 * In this class actionStatus is one of "confirm", "delivering" or "delivered".
		 */
		public void onSure(ROOrderDetail dat, String actionStatus);
	}
	

}
