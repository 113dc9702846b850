/*
 * Inflates the order item layout once and keeps its name, number, phone, address, time, sex,
 * status, online-pay, reservation and arrow child views in public fields, so a caller can fill
 * them in directly. All lookups happen in the constructor, and the fields are ready as soon as it
 * returns.
 */
package com.elnenia.xd.merchant.activity.order;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

public class OrderHeaderView {
	public View view;
	public Context context ;
	
	public TextView mNameTextView;
	public TextView mOrderNumberTextView;
	public TextView mOrderPhoneTextView;
	public TextView mOrderAddressTextView;
	public TextView mOrderTimeTextView;
	public TextView mOrderSexTextView;
	public LinearLayout mOrderStatus;
	public TextView mOrderOnlinePay;
	public ImageView mOrderPreImageView;
	public ImageView arrowImg;
	
	public OrderHeaderView(Context _context){
		this.context = _context;
		// With a null root the inflated view's own layout params are not applied; they take effect
		// only when a parent adds the view.
		view = LayoutInflater.from(context).inflate(R.layout.order_item_layout, null);
		mNameTextView = (TextView) view.findViewById(R.id.order_name_textview);
		mOrderNumberTextView = (TextView) view.findViewById(R.id.order_number);
		mOrderPhoneTextView = (TextView) view.findViewById(R.id.order_phone);
		mOrderAddressTextView = (TextView) view.findViewById(R.id.order_address_text);
		mOrderTimeTextView = (TextView) view.findViewById(R.id.order_time);
		mOrderSexTextView = (TextView) view.findViewById(R.id.order_sex_text);
		mOrderStatus = (LinearLayout) view.findViewById(R.id.order_status_layout);
		mOrderPreImageView = (ImageView) view.findViewById(R.id.order_item_pre);
		mOrderOnlinePay = (TextView) view.findViewById(R.id.order_item_online_pay);
		arrowImg = (ImageView) view.findViewById(R.id.order_item_arrow_right);
		// The phone number is drawn underlined; setFlags replaces the whole flag set rather than
		// adding to it.
		mOrderPhoneTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
}
