/*
 * Goods grouped two ways: a nested GoodClass tree in list and flat SimpleGoodClass entries in
 * all_goods_list.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROOnlieGoods extends ROResp{
	public int total = 0;
	public List<GoodClass> list = new ArrayList<GoodClass>();
	public List<SimpleGoodClass> all_goods_list = new ArrayList<SimpleGoodClass>();
}
