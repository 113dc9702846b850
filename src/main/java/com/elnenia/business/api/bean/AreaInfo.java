/*
 * Holds one area's id and name, both defaulting to empty strings.
 */
package com.elnenia.business.api.bean;

public class AreaInfo {
	public String live_area_id="";
	public String live_area_name="";
}
