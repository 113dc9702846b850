/*
 * Dated record with a money change, a description, and a state defaulting to -1.
 */
package com.elnenia.business.api.bean;

public class DrawRecord {
	public String date="";
	public String time="";
	public String change_money="";
	public int state=-1;
	public String type_description="";
}
