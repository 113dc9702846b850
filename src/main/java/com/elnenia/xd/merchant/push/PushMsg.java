/*
 * Push payload fields that SoundService reads from JSON; each defaults to empty.
 */
package com.elnenia.xd.merchant.push;

public class PushMsg {
	public String order_id  = "";
	public String order_sn  = "";
	public String store_id  = "";
	public String order_state  = "";
	public String sound   = "";
}
