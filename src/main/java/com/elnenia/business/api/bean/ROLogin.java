/*
 * Login result: an access token plus the store id and name.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

public class ROLogin extends ROResp{
	public String access_token="";
	public long store_id=0;
	public String store_name="";
}
