/*
 * Paged per-order income response: total, per_page, current_page and last_page frame the data
 * list, all zero by default.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class RODayIncome extends ROResp{
	public int total=0;
	public int per_page=0;
	public int current_page=0;
	public int last_page=0;
	public List<OrderIncome> data=new ArrayList<OrderIncome>();
}
