/*
 * Callback the bridge invokes with the parsed message header and its data payload.
 */
package com.ixmenix.utils.webview;

import org.codehaus.jackson.JsonNode;

/**
 * Handles a call the page sends through the bridge. The returned text goes back to the page as
 * the result of its call.
 */
public interface WebViewApi {
    String exec(WVAObject wvaObj, JsonNode data);
}
