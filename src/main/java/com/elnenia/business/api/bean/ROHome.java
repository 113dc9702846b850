package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROHome extends ROResp{
	/**
	 * Each value has a matching _key field. All values are strings, including counts and rates.
	 */
	public String day_amount="";//  今日营业额：
	public String rise="";// 较昨日日 涨跌比例,
	public String rise_key="";// 较昨日日 key,
	public String new_num="";// 新订单：
	public String new_num_key="";// 新订单 key,
	public String finish_num="";// 已完成：
	public String finish_num_key="";//  已完成 key,
	public String waiting_num="";// 待接单数：
	public String waiting_num_key="";// 待接单数 key,
	public String timely_rate="";// 配送及時率：
	public String timely_rate_key="";// 配送及時率 key
	public String rise_type="";// 涨跌类型
	public List<Banner> foot = new ArrayList<Banner>();
}
