/*
 * One start/end time pair, both strings defaulting to empty.
 */
package com.elnenia.business.api.bean;

public class TimeBucket {
	public String start_time="";
	public String end_time="";
}
