/*
 * Holds the merchant API endpoint templates, each built by appending a path to URL. The %d and %s
 * placeholders are meant to be filled with String.format in path order, for example
 * String.format(URL_CATE_DELETE, 12, 5) ends in /store/12/cate/5. Several constants hold identical
 * strings (URL_CATE_LIST and URL_ADD_CATE; URL_UPDATE_GOODS and URL_GOODS_DETAIL;
 * URL_ORDER_DETAIL, URL_ORDER_ENSURE and URL_ORDER_CANCEL), so the string alone does not tell
 * these requests apart.
 */
package com.elnenia.business.api.service;

public class ServiceUrl {
	
	public static final String URL = "https://api.merchant.example/api/xd/v2/android";
	/**
	 * No template in this class is built from URL_TEST; every one extends URL.
	 */
	public static final String URL_TEST = "https://test.api.merchant.example/api/xd/v2/android";
	
	//菜单
	public static final String URL_CATE_LIST = URL + "/store/%d/cate";
	/**
	 * The single %d fills the store segment, so it needs an integral argument; String.format with
	 * a String argument for %d throws IllegalFormatConversionException.
	 */
	public static final String URL_CATE_FILTER = URL + "/store/%d/st_cate";
	public static final String URL_CATE_SORT = URL + "/store/%d/cate_sort";
	/**
	 * 添加类别
	 */
	public static final String URL_ADD_CATE = URL + "/store/%d/cate";
	/**
	 * 删除类别
	 */
	public static final String URL_CATE_DELETE = URL + "/store/%d/cate/%d";
	
	//商品相关
	/**
	 * 搜索商品
	 */
	public static final String URL_GOODS_SEARCH = URL + "/store/%s/search";
	/**
	 * 添加商品
	 */
	public static final String URL_ADD_GOODS = URL + "/store/%d/cate/%d/goods";
	/**
	 * 上架商品
	 */
	public static final String URL_GOODS_ONSHELF = URL + "/store/%d/goods/onshelf";
	
	/**
	 * 下架商品
	 */
	public static final String URL_GOODS_OFFSHELF = URL + "/store/%d/goods/offshelf";
	
	/**
	 * 商品详情，修改商品
	 */
	public static final String URL_UPDATE_GOODS = URL + "/store/%d/cate/%d/goods/%d";
	/**
	 * Same string as URL_UPDATE_GOODS; the arguments go in store, category, goods order.
	 */
	public static final String URL_GOODS_DETAIL = URL + "/store/%d/cate/%d/goods/%d";
	

	public static final String URL_GOODS_VERIFY = URL + "/store/%d/goods/verify";
	public static final String URL_GOODS_SCAN = URL + "/store/%d/scan";
	public static final String URL_GOODS_STORTAGE = URL + "/store/%d/goods/shortage";
	
	//用户相关
	public static final String URL_LOGIN = URL + "/user/login";
	public static final String URL_LOGOUT = URL + "/user/logout";
	
	//首页
	public static final String URL_HOME = URL + "/store/%d/home";
	/**
	 * This store path is the common prefix of most other templates here.
	 */
	public static final String URL_STORE = URL + "/store/%d";
	public static final String URL_ONLINE_GOODS = URL + "/store/%d/goods/online";
	public static final String URL_OFFLINE_GOODS = URL + "/store/%d/goods/offline";
	
	//订单
	/**
	 * 订单列表， 订单详情
	 */
	public static final String URL_ORDER_LIST = URL + "/store/%d/order";
	/**
	 * Identical to URL_ORDER_ENSURE and URL_ORDER_CANCEL below.
	 */
	public static final String URL_ORDER_DETAIL = URL + "/store/%d/order/%d";
	
	
	/**
	 * 商家确认订单
	 */
	public static final String URL_ORDER_ENSURE = URL + "/store/%d/order/%d";
	
	/**
	 * 用户取消订单，商家取消订单
	 */
	public static final String URL_ORDER_CANCEL= URL + "/store/%d/order/%d";
	
	/**
	 * 商家打印订单
	 */
	public static final String URL_ORDER_PRINT = URL + "/store/%d/order/%d/print";
	
	/**
	 * 商家获取取消订单消息列表
	 */
	public static final String URL_ORDER_CANCEL_MSG_LIST = URL + "/store/%d/cancel_msg";
	

	/*** 营业时间设置 */
	public static final String URL_WORKING_TIME_SET = URL + "/store/%d/workingtime";
	/*** 商家反馈 */
	public static final String URL_FEEDBACK = URL + "/feed";
	/*账户余额*/
	public static final String URL_MYBALANCE = URL + "/store/%d/new_app_account_list";
	public static final String URL_DAYINCOME = URL + "/store/%d/day_account_list";
	/*提现申请，和提现记录*/
	public static final String URL_APPLY_CASH = URL + "/store/%d/apply_cash";
	public static final String URL_DRAWLIST   = URL + "/store/%d/draw_cash_list";
	
}
