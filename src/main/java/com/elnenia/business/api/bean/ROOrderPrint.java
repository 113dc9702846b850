/*
 * Print response: a list of PrintContent items, each with its own type and alignment.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROOrderPrint extends ROResp{
	public List<PrintContent> list = new ArrayList<PrintContent>();
}
