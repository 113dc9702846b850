/*
 * Shows the outcome of a cash withdrawal request: the account text and amount that
 * ApplyCashAcitivity passes as the "BANK_ACCOUNT" and "APPLY_CASH_SUM" extras, plus a button that
 * closes the screen. Nothing is fetched from the network, and pull refresh and load-more do
 * nothing here.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;

public class ApplyCashSuccessAcitivty extends Base2Activity {

	private TextView mBankAccount;
	private TextView mCashSum;
	private Button closeBtn;

	/**
	 * 初始化一些数据
	 */
	protected void initialize() {
		canPullRefresh = false;
	}

	/**
	 * 头部标题栏加载
	 */
	protected void loadHead() {
		loadTitle("提现申请", true);
	}

	/**
	 * 页面区域加载
	 */
	protected void loadBody() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.activity_apply_cash_success, null), layoutParams);
		mBankAccount = (TextView) findViewById(R.id.apply_cash_bank_acount);
		mCashSum = (TextView) findViewById(R.id.apply_cash_sum);
		closeBtn = (Button) findViewById(R.id.apply_cash_finish);
		closeBtn.setOnClickListener(this);
	}

	@Override
	public void onPullRefresh() {

	}

	@Override
	public void onListViewLoadMore() {

	}

	/**
	 * Writes into the views found in loadBody, so loadBody must have run before this method. Both
	 * values are shown exactly as the apply screen built them, with no parsing.
	 */
	protected void requestData() {
		Intent intent =  getIntent();
		String bankAccount = intent.getStringExtra("BANK_ACCOUNT");
		String cashSum = intent.getStringExtra("APPLY_CASH_SUM");
		mBankAccount.setText(bankAccount);
		mCashSum.setText(cashSum);
	}

	@Override
	protected void onClickListener(View v) {
		// Only the close button is handled, and it just calls finish().
		if (v == closeBtn) {
			finish();
		}
	}
}
