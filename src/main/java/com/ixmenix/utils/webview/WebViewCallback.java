/*
 * Reply handler given the JSON data the page sends back.
 */
package com.ixmenix.utils.webview;

import org.codehaus.jackson.JsonNode;

/**
 * Receives the page's reply to a message sent with ZmdjWebView.getData.
 */
public interface WebViewCallback {
    void exec(JsonNode data);
}
