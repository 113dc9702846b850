/*
 * Income entry for one order; only order_id is numeric, and all other fields are strings.
 */
package com.elnenia.business.api.bean;

public class OrderIncome {
	public long order_id=0;
	public String order_sn="";
	public String order_state="";
	public String finish_time="";
	public String store_settlement="";
	public String order_amount="";
}
