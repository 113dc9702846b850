/*
 * Merchant store profile response combining contact, status, today's figures, settlement details
 * and service areas.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ROMerchant extends ROResp{
	public String store_id="";
	public String store_name="";
	public String seller_name="";
	public String store_phone="";
	public String store_address="";
	/**
	 * store_state and self_delivery are ints defaulting to -1, so an unassigned value differs from
	 * a real zero.
	 */
	public int store_state=-1;
	public String store_label="";
	public String store_workingtime="";
	public int self_delivery=-1;
	public String can_online_pay="";
	public String bd_name="";
	public String bd_phone="";
	public String today_order_num="";
	public String today_finished_num="";
	public String today_total_sales="";
	public String evaluate_score="";
	public String express_time="";
	public String payee_name="";
	public String card_no="";
	public String store_notice="";
	public String region_time="";
	public String online_settlement="";
	public List<AreaInfo> store_area = new ArrayList<AreaInfo>();
	/**
	 * Working time keyed by string, each key mapping to a list of start/end TimeBucket pairs; the
	 * map starts empty.
	 */
	public Map<String, List<TimeBucket>> workingtime = new HashMap<String, List<TimeBucket>>();
}
