/*
 * Banner entry with image and jump strings plus a non-null map of extra string values.
 */
package com.elnenia.business.api.bean;

import java.util.HashMap;
import java.util.Map;

public class Banner {
	public String image="";
	public String jump="";
	public Map<String,String> extra_data=new HashMap<String, String>();
}
