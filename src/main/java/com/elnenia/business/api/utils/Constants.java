/*
 * Groups status codes into nested classes of constants that are read as Constants.OrderState.已完成
 * and so on. AccountDraw and OnlinePayStatus use the same "can"/"cannot" strings, while the other
 * groups use integers.
 */
package com.elnenia.business.api.utils;

/**
 * 常量
 */
public class Constants {

	// 账户提现
	public class AccountDraw
	{
		public static final String 支持 = "can";
		public static final String 不支持 = "cannot";
	}
	
	// 账户审核状态
	public class AccountVerify
	{
		public static final int 提现未审核 = 0;
		public static final int 审核中 = 1;
		public static final int 审核通过 = 2;
		public static final int 审核未通过 = 3;
	}
	
	// 在线支付
	public class OnlinePayStatus
	{
		public static final String 支持   = "can";
		public static final String 不支持 = "cannot";
		
	}
	
	//订单状态
	public class OrderState {
		/**
		 * Order states are Strings, so compare them with equals rather than ==; the codes are not
		 * in ascending order as declared.
		 */
		public static final String 已取消 = "0";
		public static final String 已完成 = "40";
		public static final String 新订单 = "25";
		public static final String 配送中 = "30";
	}
	
	//余额提现状态
	public class DrawState{
		public static final int   已到账 = 0;
		public static final int   待审核 = 1;	
		public static final int   已审核 = 2;
		public static final int   打款成功=3;
		public static final int   打款失败=4;
	}

	//营业状态
	public class StoreState {
		public static final int 营业中 = 10;
		public static final int 休息 = 3;
	}
}
