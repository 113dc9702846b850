/*
 * One day's record; verify starts as the string "0" and the rest start empty.
 */
package com.elnenia.business.api.bean;

public class DayOrder {
	public String verify="0";
	public String date="";
	public String order_num="";
	public String sale="";
}
