/*
 * Names the order list filters; toString gives the lowercase key, such as "no_send" for NoSend.
 */
package com.elnenia.xd.merchant.activity.order;

public enum OrderType {
	Send("send"),
	
	NoSend("no_send"),
	
	All("all");
	
	private String mTypeString;
	
	private OrderType(String desc){
		this.mTypeString = desc;
	}
	
	@Override
	public String toString() {
		return this.mTypeString;
	}
}
