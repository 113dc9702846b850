/*
 * Order summary row: time fields are longs defaulting to 0, while state, sequence and reserve
 * flags are kept as strings.
 */
package com.elnenia.business.api.bean;

public class Order {
	public long order_id=0;
	public String order_sn="";
	public String order_state="";
	public String online_pay="";
	public String order_message="";
	public String order_sequence="";
	public String reciver_phone="";
	public String reciver_address="";
	public String reciver_name="";
	public String reciver_sex="";
	/**
	 * All four time fields stay 0 until assigned, so a 0 cannot be told apart from an absent time.
	 */
	public long expect_shipping_time=0;
	public long update_at=0;
	public long create_at=0;
	public String is_reserve_order="";
	public long add_time=0;
	public String order_number="";
	
	public boolean is_new_status=false;//local
}
