/*
 * Lets a merchant search goods by keyword and page through the results in a list whose rows can
 * send verify or on-shelf requests. A search starts from the keyboard's search action or from the
 * search button; both hide the keyboard, reject empty text with a dialog and call requestData for
 * page 1. requestData records the words in searchedWords and clears the list for page 1. On
 * success it replaces or appends the rows, and it turns load-more on while current_page is below
 * last_page. Load-more reuses searchedWords with pageIndex + 1, and a successful verify or
 * on-shelf call reloads page 1 from the field's current text.
 */
package com.elnenia.xd.merchant.activity.product;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.elnenia.business.api.bean.ROSearch;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.ui.EditTextWithDel;
import com.elnenia.xd.merchant.ui.XListView;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.SysUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends Base2Activity {

    private TextView searchBtn;
    private ImageView backImg;
    private EditTextWithDel searchContentEdt;

    private XListView mGoodsListView;// 商品列表
    private OfflineGoodsAdapter adapter;// 商品列表adapter

    /**
     * Page number taken from the last reply rather than the one requested; load-more asks for the
     * page after it.
     */
    private int pageIndex = 1;
    /** The words of the search that the list shows; load-more asks for their next page. */
    private String searchedWords = "";

    @Override
    protected void initialize() {
        // Pull-to-refresh is not used on this screen, and onPullRefresh and requestData() are left
        // empty.
        canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        // The search bar is added to the header at full width and 48 dp high, converted to pixels
        // for this device's density.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, SysUtils.dipToPx(this, 48));
        head_layout.addView(inflater.inflate(R.layout.search_input, null), lp);

        // These views belong to the inflated search_input layout, so they are looked up only after
        // it has been added to the header.
        backImg = (ImageView) findViewById(R.id.search_back);
        backImg.setOnClickListener(this);

        searchContentEdt = (EditTextWithDel) findViewById(R.id.search_edit);

        searchBtn = (TextView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
    }

    private OfflineGoodsView.IOfflineOpt checkIntf;

    @Override
    protected void loadBody() {
        // Row callbacks from the adapter: verify and on-shelf go to the request methods below, and
        // refreshCheckedStatus does nothing here.
        checkIntf = new OfflineGoodsView.IOfflineOpt() {
            @Override
            public void refreshCheckedStatus() {
            }

            @Override
            public void goodsVerify(List<Long> goodsIds, String msg) {
                requestGoodsVerify(goodsIds,msg);
            }

            @Override
            public void goodsOnshelf(List<Long> goodsIds, String msg) {
                requestGoodsOnshelf(goodsIds, msg);
            }
        };

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        body_content_layout
                .addView(inflater.inflate(R.layout.listview, null), layoutParams);
        mGoodsListView = (XListView) findViewById(R.id.listview);
        // Load-more stays off until a response reports more pages, and requestData turns it on.
        mGoodsListView.setPullLoadEnable(false);
        mGoodsListView.setPullRefreshEnable(false);
        mGoodsListView.setXListViewListener(new ListViewOnLoadMore(mGoodsListView));

        // The adapter starts with no rows; they arrive through resetData and addData in
        // requestData.
        adapter = new OfflineGoodsAdapter(SearchActivity.this, null,
                checkIntf, false);

        mGoodsListView.setAdapter(adapter);

        searchContentEdt
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returning false for any other action lets the editor handle it as usual.
                        boolean handled = false;
                        // search action, or the enter/search key codes
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == KeyEvent.KEYCODE_ENTER
                                || actionId == KeyEvent.KEYCODE_SEARCH) {
                            String key_words = searchContentEdt.getText()
                                    .toString();
                            InputMethodManager imm = (InputMethodManager) searchContentEdt
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            // An empty field shows a dialog and sends nothing; whitespace-only
                            // text is not empty and is searched.
                            if (TextUtils.isEmpty(key_words)) {
                                new CustomAlertDialog.Builder(SearchActivity.this)
                                        .setMessage(
                                                getString(R.string.search_keyword_cannot_be_null))
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            } else {
                                requestData(key_words, 1, null, tipErrorListener);
                            }
                            // The action counts as handled even when the dialog is shown, so the
                            // editor does nothing more with it.
                            handled = true;
                        }
                        return handled;
                    }
                });

        // Opens the soft keyboard on the search field once, 200 ms after the body is built; the
        // one-shot timer then ends its thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) searchContentEdt
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchContentEdt, 0);
            }
        }, 200);
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onListViewLoadMore() {
        // Load-more goes on with the words of the shown search, not with an edited field.
        String key_words = searchedWords;
        InputMethodManager imm = (InputMethodManager) searchContentEdt
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        if (TextUtils.isEmpty(key_words)) {
            new CustomAlertDialog.Builder(SearchActivity.this)
                    .setMessage(
                            getString(R.string.search_keyword_cannot_be_null))
                    .setPositiveButton(R.string.ok, null).show();
        } else {
            // Example: after page 2 was shown, pageIndex is 2, so this asks for page 3.
            requestData(key_words, pageIndex + 1, null, tipErrorListener);
        }
    }

    @Override
    protected void requestData() {

    }

    @Override
    protected void onClickListener(View view) {
        if (view == backImg) {
            finish();
        } else if (view == searchBtn) {
            // Same path as the keyboard search action: the button also starts again at page 1 with
            // the field's text.
            String key_words = searchContentEdt.getText().toString();
            InputMethodManager imm = (InputMethodManager) searchContentEdt
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            if (TextUtils.isEmpty(key_words)) {
                new CustomAlertDialog.Builder(SearchActivity.this)
                        .setMessage(
                                getString(R.string.search_keyword_cannot_be_null))
                        .setPositiveButton(R.string.ok, null).show();
            } else {
                requestData(key_words, 1, null, tipErrorListener);
            }
        }
    }

    @Override
    protected void stopLoading() {
        super.stopLoading();
        // Besides the base class's loading views, this also ends the list's load-more state.
        mGoodsListView.stopLoadMore();
    }

    public void requestData(final String key_words, final int _pageIndex,
                            String msg, Response.ErrorListener errorListener) {
        // Hides any earlier no-results message before the new request goes out.
        error_layout.setVisibility(View.GONE);
        // Saved before the reply arrives, so load-more uses these words even if this request
        // fails.
        searchedWords = key_words;
        // A new search clears the old rows at once and shows the full loading view; later pages
        // keep the rows and use the list's own load-more state.
        if (_pageIndex == 1) {
            adapter.clean();
            body_loading_layout.startLoading();
        }
        myApp.apiService.merchantImpl.searchGoods(this, key_words, _pageIndex,
                new Base2Activity.SuccListener<ROSearch>(msg) {

                    @Override
                    protected void process(ROSearch response) {
                        // The page comes from the reply, not from _pageIndex. Example: pageIndex
                        // 2, load-more asks for 3, the reply says current_page 3, so the next
                        // load-more asks for 4.
                        pageIndex = response.current_page;

                        if (response.current_page == 1) {
                            // An empty first page shows only the text message, with the error
                            // image and button hidden.
                            if (response.data.size() == 0) {
                                error_layout.setVisibility(View.VISIBLE);
                                error_layout.mErrorImg.setVisibility(View.GONE);
                                error_layout.mErrorMsg
                                        .setVisibility(View.VISIBLE);
                                error_layout.mErrorBtn
                                        .setVisibility(View.GONE);
                                error_layout.mErrorMsg.setText("没有搜索到相关商品");
                            }

                            // Page 1 replaces the rows even when it is empty; any later page is
                            // appended.
                            adapter.resetData(response.data);
                        } else {
                            adapter.addData(response.data);
                        }
                        // Example: current_page 3 of last_page 3 turns load-more off, while 2 of 3
                        // turns it on.
                        if (response.current_page < response.last_page) {
                            mGoodsListView.setPullLoadEnable(true);
                        } else {
                            mGoodsListView.setPullLoadEnable(false);
                        }

                    }
                }, errorListener);
    }

    private void requestGoodsVerify(List<Long> goodsIds, String msg) {
        // Clears canRefresh before sending, and while it stays false, further verify or on-shelf
        // calls send nothing.
        if (canRefresh) {
            canRefresh = false;
            body_loading_layout.startLoading();
            myApp.apiService.merchantImpl.goodsVerify(this, goodsIds,
                    new Base2Activity.SuccListener<ROResp>(msg) {
                        @Override
                        protected void process(ROResp response) {
                            // Reloads page 1 from the field's current text, which may differ from
                            // searchedWords if the field was edited after the search.
                            requestData(searchContentEdt.getText().toString(), 1, null,
                                    tipErrorListener);

                        }
                    }, tipErrorListener);
        }
    }

    public void requestGoodsOnshelf(List<Long> goodsIds, String msg) {
        // Same guard, loading view and page-1 reload as requestGoodsVerify, but it calls the
        // on-shelf endpoint.
        if (canRefresh) {
            canRefresh = false;
            body_loading_layout.startLoading();
            myApp.apiService.merchantImpl.goodsOnshelf(this, goodsIds,
                    new Base2Activity.SuccListener<ROResp>(msg) {
                        @Override
                        protected void process(ROResp response) {
                            requestData(searchContentEdt.getText().toString(), 1, null,
                                    tipErrorListener);
                        }
                    }, tipErrorListener);
        }
    }

}
