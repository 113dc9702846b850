/*
 * Paged goods response; unlike RODraw, it has no per_page field.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROGoodsList extends ROResp{
	public int total=0;
	public int current_page=0;
	public int last_page=0;
	public List<GoodsInfo> data=new ArrayList<GoodsInfo>();
}
