/*
 * Value holder that PrintQueue posts through EventBus; subscribers switch on type and show msg to
 * the user.
 */
package com.elnenia.xd.merchant.print;

/**
 * Printer message posted on the EventBus. type is one of the PrinterMsgType codes:
 * MESSAGE_STATE_CHANGE for connection changes, MESSAGE_TOAST for errors to show the user.
 */
public class PrintMsgEvent {
    public int type;
    public String msg;

    public PrintMsgEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
