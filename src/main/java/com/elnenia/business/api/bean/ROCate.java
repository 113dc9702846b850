/*
 * Category list response extending ROResp; list starts empty rather than null.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

public class ROCate extends ROResp{
	public List<Cate> list = new ArrayList<Cate>();
}
