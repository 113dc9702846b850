/*
 * Holds a context and a web view but answers every exec call with an empty string, whatever object
 * and JSON data it receives.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Context;

import com.ixmenix.utils.webview.WVAObject;
import com.ixmenix.utils.webview.WebViewApi;
import com.ixmenix.utils.webview.ZmdjWebView;

import org.codehaus.jackson.JsonNode;

public class ZmdjWebViewApi implements WebViewApi
{
    /**
     * Both fields are set once in the constructor, and exec does not read them.
     */
    private ZmdjWebView zmdjWebView;
    private Context context;

    public ZmdjWebViewApi(Context context,ZmdjWebView zmdjWebView)
    {
        this.context = context;
        this.zmdjWebView = zmdjWebView;
    }

    @Override
    public String exec(WVAObject wvaObj, JsonNode data) {
        return "";
    }
}
