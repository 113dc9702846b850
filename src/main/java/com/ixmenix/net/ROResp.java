/*
 * Base bean for server replies, holding the status code and message text.
 */
package com.ixmenix.net;

/**
 * The reply envelope every call shares: code 0 means success, msg is the server's text.
 * All RO* beans extend it, so each reply carries code and msg.
 */
public class ROResp {
    public int code;
    public String msg;
}
