/*
 * Single discount line on an order; all five fields are strings.
 */
package com.elnenia.business.api.bean;

public class OrderDiscount {
	public String type="";
	public String name="";
	public String money="";
	public String pay_form="";
	public String discount_name="";
}
