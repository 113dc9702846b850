/*
 * Bean for bridge message headers. The fields default to "", so a property missing from the JSON
 * reads as empty, not null.
 */
package com.ixmenix.utils.webview;

/**
 * One bridge message between the page and the app, read from the page's JSON. type names the
 * call; callbackId asks the other side for a reply; responseId marks a reply to such a callbackId.
 */
public class WVAObject {
    public String type = "";
    public String callbackId = "";
    public String responseId = "";
}
