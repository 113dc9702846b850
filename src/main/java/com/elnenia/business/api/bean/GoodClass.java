/*
 * Goods group holding its goods list and nested child groups; goodsGroupIndex stays -1 until
 * assigned.
 */
package com.elnenia.business.api.bean;

import java.util.ArrayList;
import java.util.List;

public class GoodClass {
	public int goodsGroupIndex=-1;
	public String stc_id="";
	public String stc_name="";
	public List<GoodsInfo> goods_list = new ArrayList<GoodsInfo>();
	public List<GoodClass> children = new ArrayList<GoodClass>();
}
