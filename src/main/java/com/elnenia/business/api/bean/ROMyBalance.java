/*
 * Balance response merging account and payee details with a paged list of DayOrder entries.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROMyBalance extends ROResp {
	public String balance="";
	/**
	 * last_withdraw is a long while next_withdraw is a string.
	 */
	public long last_withdraw=0;
	public String bank="";
	public String sub_bak="";
	public String name="";
	public String payee_no="";
	public int verify_state=-1;// 状态 0正常（审核通过）1 审核中  2 审核不通过
	public String city="";
	public String next_withdraw="";
	public String can_withdraw="";
	public String draw_hint="";
	public String draw_cash_rule="";
	/**
	 * These paging fields describe the data list below.
	 */
	public int total=0;
	public int per_page=0;
	public int current_page=0;
	public int last_page=0;
	public List<DayOrder> data=new ArrayList<DayOrder>();
}
