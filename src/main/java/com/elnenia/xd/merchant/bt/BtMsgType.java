/*
 * Message code for a change in Bluetooth connection state.
 */
package com.elnenia.xd.merchant.bt;

public class BtMsgType {
	/**
	 * 蓝牙模块的连接状态更改
	 */
	public static final int BLUETOOTH_STATUS_CHANGE = 1;
}
