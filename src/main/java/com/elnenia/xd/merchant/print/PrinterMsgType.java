/*
 * Message codes for printer connection-state changes and toast requests.
 */
package com.elnenia.xd.merchant.print;

public class PrinterMsgType {
	/**
	 * 打印机的连接状态更改
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	
	public static final int MESSAGE_TOAST = 2;
}
