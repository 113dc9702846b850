/*
 * Response holding a plain list of cancel message strings, empty by default.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROOrderCancelMsgList extends ROResp{
	
	public List<String> list = new ArrayList<String>();
	
}
