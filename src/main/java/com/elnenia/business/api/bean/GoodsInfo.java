/*
 * Goods item where id, storage, state and mark_red are numeric while prices and stc_id are
 * strings, so price arithmetic needs parsing first.
 */
package com.elnenia.business.api.bean;

public class GoodsInfo {
	public long goods_id=0;
	public String goods_name="";
	public String goods_image="";
	public String goods_price="";
	public String goods_costprice="";
	public String goods_marketprice="";
	public int goods_state=0;
	public int goods_storage=0;
	public String stc_id="";
	public String stc_name="";
	public String goods_unit="";
	public String barcode="";
	public int mark_red=0;
	public String week_salenum_text="";
	
	public boolean checked=false;//for local use
}
