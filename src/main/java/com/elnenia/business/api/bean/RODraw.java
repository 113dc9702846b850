/*
 * Same paging fields as RODayIncome, but each data entry is a DrawRecord.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class RODraw extends ROResp{
	public int total=0;
	public int per_page=0;
	public int current_page=0;
	public int last_page=0;
	public List<DrawRecord> data=new ArrayList<DrawRecord>();
}
