/*
 * Maps the numeric order states to a badge drawable and a display label, and parseFromInt turns a
 * number back into a constant. ORDER and MAKE share one drawable.
 */
package com.elnenia.xd.merchant.activity.order;

import com.elnenia.xd.merchant.R;

public enum OrderStatus {
	ORDER_STATE_CANCEL(0, R.drawable.status_cancel,"已取消"), 
	
	ORDER_STATE_NEW(20, R.drawable.status_be_ensure,"新订单"),
	
	ORDER_STATE_ORDER(25, R.drawable.status_be_send, "已接单"),
	
	ORDER_STATE_MAKE(27, R.drawable.status_be_send, "制作中"),
	
	ORDER_STATE_SEND(30, R.drawable.status_be_arrive,"已发货"),
	
	ORDER_STATE_SUCCESS(40, R.drawable.status_finish,"已收货"),
	
	;

	private int mNumber;
	private String mToString;
	private int mStatusImgResId;

	private OrderStatus(int number, int statusImgResId,String desc) {
		this.mNumber = number;
		this.mStatusImgResId = statusImgResId;
		this.mToString = desc;
	}

	public int getIntegerValue() {
		return mNumber;
	}
	
	public int getResId() {
		return mStatusImgResId;
	}

	@Override
	public String toString() {
		return mToString;
	}

	/**
	 * Linear search over values(). A number with no constant, such as 26 or -1, returns
	 * ORDER_STATE_CANCEL rather than null.
	 */
	public static OrderStatus parseFromInt(int number) {
		for (OrderStatus status : values()) {
			if (status.mNumber == number) {
				return status;
			}
		}
		return ORDER_STATE_CANCEL;
	}

}
