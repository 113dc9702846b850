/*
 * Holds a buffer read over Bluetooth. The message field decodes the first bytes bytes using the
 * platform default charset.
 */
package com.elnenia.xd.merchant.bt;

public class BtMsgReadEvent {
	public BtMsgReadEvent(int bytes, byte[] buffer) {
		this.buffer = buffer;
		this.bytes = bytes;
		message = new String(buffer, 0, bytes);
	}

	public byte[] buffer;
	public int bytes;
	public String message;
}
