/*
 * Category node with id, name, parent id and counters; children nest Cate recursively, and
 * isChecked is client-side state only.
 */
package com.elnenia.business.api.bean;

import java.util.ArrayList;
import java.util.List;

public class Cate {
	public long stc_id=0;
	public String stc_name="";
	public long stc_parent_id=0;
	public int limit_type=0;
	public int total=0;
	
	//local
	public boolean isChecked=false;
	public List<Cate> children = new ArrayList<Cate>();
}
