/*
 * Shows the merchant's balance, a withdraw button, a rule link and a paged list of day orders.
 * Each onStart loads page 1 again, pull refresh reloads page 1, and load-more asks for the page
 * after pageIndex. Every response is stored in roMyBalance. It then replaces or appends the list
 * according to current_page, updates the total and the button colour, and turns load-more on or
 * off. The withdraw button and the rule link both read the latest roMyBalance.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.elnenia.business.api.bean.ROMyBalance;
import com.elnenia.business.api.utils.Constants;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.WebViewActivity;
import com.elnenia.xd.merchant.ui.XListView;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.utils.Jackson;
import com.ixmenix.utils.ToastBox;

public class TurnOverActivity extends Base2Activity {
    /**
     * Request code for opening the cash application screen. No result handler exists, but coming
     * back to this screen runs onStart, which reloads page 1 and the balance.
     */
    private final static int APPLY_CASH_REQUEST = 1;
    private XListView listview;
    private TurnOverAdapter adapter;
    private TextView mTurnOverTotal;
    private Button mTurnOverGet;
    private TextView mDrawRule;
    private ROMyBalance roMyBalance;
    /**
     * Set from the server's current_page in each successful response, so a failed load-more leaves
     * it unchanged and the next attempt asks for the same page.
     */
    private int pageIndex = 1;

    @Override
    protected void initialize() {
        canPullRefresh = true;
    }

    @Override
    protected void loadHead() {
        loadTitle("我的收入", true);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setText("提现记录");
        rightTxt.setOnClickListener(this);
    }

    @Override
    protected void loadBody() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        body_content_layout.addView(
                inflater.inflate(R.layout.listview, null), layoutParams);

        listview = (XListView) findViewById(R.id.listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.turnover_listview_header, null);
        mTurnOverTotal = (TextView) headerView.findViewById(R.id.turnover_total);
        mTurnOverGet = (Button) headerView.findViewById(R.id.turnover_get);
        mTurnOverGet.setOnClickListener(this);
        mDrawRule = (TextView) headerView.findViewById(R.id.turnover_rule);
        mDrawRule.setOnClickListener(this);
        listview.addHeaderView(headerView);
        adapter = new TurnOverAdapter(this);
        listview.setAdapter(adapter);
        // Load-more starts off and is turned on only after a response shows that more pages
        // remain.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(false);
        listview.setXListViewListener(new ListViewOnLoadMore(listview));
        listview.setOnScrollListener(new ListViewOnScroll(listview));
    }

    @Override
    public void onPullRefresh() {
        // Always reloads from page 1. The response replaces the list and shows a success message.
        requestData(1, "刷新成功", tipErrorListener);
    }

    @Override
    public void onListViewLoadMore() {
        // For example, with pageIndex 2 this requests page 3, and that response is appended.
        requestData(pageIndex + 1, null, tipErrorListener);
    }

    /**
     * Left empty because loading is started from onStart, so it runs again each time the screen
     * becomes visible.
     */
    @Override
    protected void requestData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        canRefresh = false;
        // The first load shows the full-body indicator and uses the retry listener. Refresh and
        // load-more use the tip listener instead.
        body_loading_layout.startLoading();
        requestData(1, null, retryErrorListener);
    }

    @Override
    protected void stopLoading() {
        // Also closes the list's load-more footer, so it does not keep spinning after a request
        // ends.
        super.stopLoading();
        listview.stopLoadMore();
    }

    @Override
    protected void onClickListener(View view) {
        if (view == rightTxt) {
            Intent intent = new Intent();
            intent.setClass(this, DrawRecordActivity.class);
            this.startActivity(intent);
        } else if (view == mTurnOverGet) {
            // roMyBalance is null until the first successful response.
            if (roMyBalance == null) {
                ToastBox.showBottom(this, "获取用户账户失败请刷新重试");
                return;
            }
            if (canWithDraw()) {
                Intent intent = new Intent();
                intent.setClass(this, ApplyCashAcitivity.class);
                intent.putExtra("MYBALANCE",
                        Jackson.toJson(this.roMyBalance));
                this.startActivityForResult(intent, APPLY_CASH_REQUEST);
            } else {
                // The three unapproved review states use local string resources. Any other case,
                // such as an approved review with can_withdraw not equal to "can", shows the
                // server's draw_hint.
                String msg = "";
                if (roMyBalance.verify_state == Constants.AccountVerify.提现未审核) {
                    msg = getResources().getString(R.string.verify_state_un);
                }else if (roMyBalance.verify_state == Constants.AccountVerify.审核中) {
                    msg = getResources().getString(R.string.verify_state_ing);
                }else if (roMyBalance.verify_state == Constants.AccountVerify.审核未通过) {
                    msg = getResources().getString(R.string.verify_state_fail);
                }else {
                    msg = roMyBalance.draw_hint;
                }
                new CustomAlertDialog.Builder(this).setMessage(msg)
                                                   .setPositiveButton("确定", null).show();
            }
        } else if (view == mDrawRule) {
            // Before the balance has loaded, tapping the rule link does nothing.
            if (roMyBalance != null) {
                Intent intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "规则说明");
                bundle.putString("URL", roMyBalance.draw_cash_rule);
                intent.putExtras(bundle);
                this.startActivity(intent);
            }
        }
    }
    
    private boolean canWithDraw() {
        // Withdrawal needs a loaded balance, can_withdraw equal to "can" and an approved review
        // state.
        return (roMyBalance!=null) && "can".equals(roMyBalance.can_withdraw) && Constants.AccountVerify.审核通过 == roMyBalance.verify_state;
    }
    
    public void requestData(final int _pageIndex, final String succMsg,
            Response.ErrorListener errorListener) {
        myApp.apiService.merchantImpl.getMyBalance(this, _pageIndex,
                new SuccListener<ROMyBalance>(succMsg) {

                    @Override
                    protected void process(ROMyBalance response) {
                        roMyBalance = response;
                        pageIndex = roMyBalance.current_page;
                        // Page 1 replaces the rows and later pages append, so a refresh after
                        // paging drops the earlier pages.
                        if (roMyBalance.current_page == 1) {
                            adapter.setData(roMyBalance.data);
                        } else {
                            adapter.addData(roMyBalance.data);
                        }
                        mTurnOverTotal.setText(roMyBalance.balance);
                        // A gray button still reacts to taps; the click handler then shows the
                        // reason in a dialog.
                        if (!canWithDraw()) {
                            mTurnOverGet.setBackgroundResource(R.drawable.shape_gray_color);
                        } else {
                            mTurnOverGet.setBackgroundResource(R.drawable.shape_gold_color);
                        }
                        // For example, page 2 of 3 enables load-more, and page 3 of 3 disables it.
                        if (roMyBalance.current_page < roMyBalance.last_page) {
                            listview.setPullLoadEnable(true);
                        } else {
                            listview.setPullLoadEnable(false);
                        }
                    }
                }, errorListener);
    }
}
