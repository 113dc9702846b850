/*
 * Shows a web page whose address and header title come from the TITLE and URL intent extras, as
 * HomeActivity's banner sends them. loadHead reads the extras and sets the header. loadBody
 * inflates the web view, binds it to a ZmdjWebViewApi and a title callback, and loads the address.
 * requestData loads the same address again.
 */
package com.elnenia.xd.merchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.store.ZmdjWebViewApi;
import com.ixmenix.utils.webview.ZmdjWebView;

public class WebViewActivity extends Base2Activity {

    private ZmdjWebView webView;
    private ZmdjWebViewApi zmdjWebViewApi;

    /**
     * Both keep their initial values when the intent has no extras, because loadHead assigns them
     * only from a bundle.
     */
    private String url = "";
    private String title = "";

    @Override
    protected void initialize() {
        // Pull-to-refresh stays off for web pages.
        canPullRefresh = false;

    }

    @Override
    protected void loadHead() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString(ConstKey.BundleKey.TITLE);
            url = bundle.getString(ConstKey.BundleKey.URL);
            // With an empty title, the header stays blank until the page reports its own title
            // through setTitle; a given title stays.
            loadTitle(title != null ? title : "", true);

        }
    }

    @Override
    protected void loadBody() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        body_content_layout.addView(inflater.inflate(R.layout.webview, null), layoutParams);

        webView = (ZmdjWebView) findViewById(R.id.webview);
        // The API object gets this activity and the web view, and init receives it together with
        // the title callback before the first load.
        zmdjWebViewApi = new ZmdjWebViewApi(this, webView);
        webView.init(zmdjWebViewApi, new ZmdjWebView.ISetting() {

                    @Override
                    public void setTitle(String s) {
                        // The page's title fills the header only when the caller gave none.
                        if (TextUtils.isEmpty(title)) {
                            titleTxt.setText(s);
                        }

                    }

                });
        webView.loadUrl(url);

    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onListViewLoadMore() {

    }

    @Override
    protected void requestData() {
        webView.loadUrl(url);
    }

    @Override
    protected void onClickListener(View v) {

    }

}
