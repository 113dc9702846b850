/*
 * Runs a WebView that talks to page JavaScript through a JSON message bridge. init must run before
 * anything else: it creates the callback map, enables JavaScript, exposes
 * NativeJavaScriptInterface as ZmdjNaCom and installs the clients. Native-to-page messages go
 * through getData into ZmdjCom.Bridge.naGetData. Page-to-native messages arrive in jsGetData,
 * which either completes a callback registered by getData or passes the request to WebViewApi.
 * Each finished page load injects the bridge script from assets and then calls onNativeInit.
 */
package com.ixmenix.utils.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmenix.utils.FileUtils;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;

/**
 * WebView视图 webView.loadUrl("javascript:script")
 */
public class ZmdjWebView extends WebView {

	private ISetting iSetting;
	private WebViewApi webViewApi;
	/**
	 * Pending replies keyed by the callbackId sent to the page. An entry is removed when its reply
	 * arrives; entries whose reply never comes stay in the map.
	 */
	private Map<String, WebViewCallback> callbackMap;
	/**
	 * Numbers the generated callback ids; init resets it to 0.
	 */
	private int count = 0;

	public interface ISetting {
		void setTitle(String title);
	}

	public ZmdjWebView(Context context) {
		super(context);
	}

	public ZmdjWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZmdjWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(WebViewApi webViewApi, ISetting iSetting) {
		this.count = 0;
		this.iSetting = iSetting;
		this.webViewApi = webViewApi;
		this.callbackMap = new HashMap<String, WebViewCallback>();
		this.getSettings().setJavaScriptEnabled(true);
		this.addJavascriptInterface(new NativeJavaScriptInterface(),
				"ZmdjNaCom");
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.getSettings().setDatabaseEnabled(true);
		this.clearCache(true);
		this.setWebChromeClient(new ScanWebChromeClient());
		this.setWebViewClient(new ScanWebViewClient());
	}

	/**
	 * Posting queues the load on the view's UI thread, so calls made from other threads run there
	 * in the order they were made.
	 */
	public void loadJavaScript(final String url) {
		this.post(new Runnable() {
			@Override
			public void run() {
				LogUtils.d("zhima_webview", url);
				ZmdjWebView.this.loadUrl(url);
			}
		});
	}

	public void getData(WVAObject wvaObject, JsonNode data,
			WebViewCallback webViewCallback) {
		// A callbackId on the incoming object means the page expects a reply. It therefore becomes
		// the responseId, so the page can match this message to its own pending call.
		if (!TextUtils.isEmpty(wvaObject.callbackId)) {
			wvaObject.responseId = wvaObject.callbackId;
			wvaObject.callbackId = "";
		} else {
			wvaObject.callbackId = "";
			wvaObject.responseId = "";
		}

		// With a callback, a fresh id such as ZmdjCom_3_ followed by the current milliseconds is
		// registered, so the page's answer is routed back through jsGetData.
		if (webViewCallback != null) {
			wvaObject.callbackId = "ZmdjCom_" + (++count) + "_"
					+ System.currentTimeMillis();
			this.callbackMap.put(wvaObject.callbackId, webViewCallback);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", wvaObject.type);
		map.put("responseId", wvaObject.responseId);
		map.put("callbackId", wvaObject.callbackId);
		map.put("data", data);
		this.loadJavaScript("javascript:ZmdjCom.Bridge.naGetData("
				+ Jackson.toJson(map) + ")");
	}

	class NativeJavaScriptInterface {
		/**
		 * Called by page script as ZmdjNaCom.jsGetData, and its return string goes straight back
		 * to the page. An empty string is returned for empty input and for replies.
		 */
		@JavascriptInterface
		public String jsGetData(String strData) {
			if (TextUtils.isEmpty(strData))
				return "";

			LogUtils.d("zhima_webview", "jsGetData=(" + strData + ")");
			JsonNode root = Jackson.toJsonNode(strData);
			WVAObject wvaObject = Jackson.toObject(root, WVAObject.class);
			JsonNode data = null;
			if (root.has("data")) {
				data = root.get("data");
			}
			// a responseId marks a reply to a callback registered in getData
			if (!TextUtils.isEmpty(wvaObject.responseId)) {
				// Unknown responseIds are ignored, but the method still returns an empty string
				// instead of passing them to WebViewApi.
				if (callbackMap.containsKey(wvaObject.responseId)) {

					WebViewCallback webViewCallback = callbackMap
							.get(wvaObject.responseId);
					if (webViewCallback != null) {
						webViewCallback.exec(data);
					}
					callbackMap.remove(wvaObject.responseId);
				}

				return "";
			}

			return webViewApi.exec(wvaObject, data);
		}
	}

	class ScanWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			LogUtils.d("zhima_webview", "页面加载出错=" + description + ";ErrorCode:"
					+ errorCode + ";FailingUrl" + failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.d("zhima_webview", "页面加载开始=" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.d("zhima_webview", "页面加载完成=" + url);
			String jsData = FileUtils.readFileByAsset(getContext(),
					"ZMDJCom.js");
			// Both loads are posted in turn, so the bridge script is in place before onNativeInit
			// runs.
			loadJavaScript("javascript:" + jsData);
			LogUtils.d("zhima_webview", "注入js通信脚本");
			loadJavaScript("javascript:onNativeInit()");
			LogUtils.d("zhima_webview", "加载=javascript:onNativeInit()");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is opened in this same view rather than handed to another app.
			view.loadUrl(url);
			LogUtils.d("zhima_webview", "shouldOverrideUrlLoading=" + url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops loading any page whose certificate fails its checks.
			handler.cancel();
		}
	}

	class ScanWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Forwards each page title to the ISetting given to init.
			iSetting.setTitle(title);
		}
	}
}
