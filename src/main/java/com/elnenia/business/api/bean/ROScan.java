/*
 * Scan lookup response: an exist flag plus a non-null default goods_info.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

public class ROScan extends ROResp{
	public int exist = 0;
	public GoodsInfo goods_info=new GoodsInfo();
}
