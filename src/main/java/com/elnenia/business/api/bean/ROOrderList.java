/*
 * Paged order list response with total, current page and last page.
 */
package com.elnenia.business.api.bean;

import com.ixmenix.net.ROResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表
 *
 */
public class ROOrderList extends ROResp{
		public int total=0;
		public int current_page=0;
		public int last_page=0;
		/**
		 * Holds the Order rows for the current page.
		 */
		public List<Order> data=new ArrayList<Order>();
}
