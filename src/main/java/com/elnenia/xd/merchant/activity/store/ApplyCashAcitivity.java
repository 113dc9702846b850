package com.elnenia.xd.merchant.activity.store;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenia.business.api.bean.ROMyBalance;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.Jackson;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for entering a withdrawal amount. The balance and bank account arrive as JSON under the
 * "MYBALANCE" extra.
 */
public class ApplyCashAcitivity extends Base2Activity {

	private TextView mApplyCashBank;
	private EditText mApplyCashEditText;
	private Button mNextStep;
	private ROMyBalance roMyBalance;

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
		loadTitle("申请提现", true);
	}

	/**
	 * 页面区域加载
	 */
	protected void loadBody() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(inflater.inflate(R.layout.activity_apply_cash, null), layoutParams);
		mApplyCashBank = (TextView) findViewById(R.id.apply_cash_bank_acount);
		mApplyCashEditText = (EditText) findViewById(R.id.apply_cash_edit_crash_num);
		mNextStep = (Button) findViewById(R.id.apply_cash_next_step);
		mNextStep.setOnClickListener(this);
	}

	@Override
	public void onPullRefresh() {

	}

	@Override
	public void onListViewLoadMore() {

	}

	protected void requestData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The parsed balance feeds three things: the account line, the hint, and the limit
			// check in validateSum. The success screen also gets the same account text.
			roMyBalance = Jackson.toObject(bundle.getString("MYBALANCE"), ROMyBalance.class);
			mApplyCashBank.setText(roMyBalance.bank + " " + roMyBalance.payee_no);
			mApplyCashEditText.setHint("本次可提现" + roMyBalance.balance + "元");
			// Opens the soft keyboard on the amount field about one second after the data is
			// shown; the one-shot timer then ends its thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					InputMethodManager inputManager = (InputMethodManager) mApplyCashEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(mApplyCashEditText, 0);
				}
			}, 998);
		}

	}

	@Override
	protected void onClickListener(View v) {
		if (v == mNextStep) {
			if (validateSum()) {
				progressDialog = ProgressDialog.show(this, "提示信息", "操作中...", true, false);
				// The amount is sent exactly as typed, not as the parsed number. The success
				// screen shows this same string.
				final String sum = mApplyCashEditText.getText().toString();
				myApp.apiService.merchantImpl.applyCash(this, sum, new SuccListener<ROResp>("操作成功") {
					@Override
					protected void process(ROResp response) {
						Intent intent = new Intent();
						intent.putExtra("APPLY_CASH_SUM", sum);
						intent.putExtra("BANK_ACCOUNT", roMyBalance.bank + " " + roMyBalance.payee_no);
						intent.setClass(ApplyCashAcitivity.this, ApplyCashSuccessAcitivty.class);
						startActivity(intent);
					}
				}, tipErrorListener);
			}
		}
	}

	/**
	 * Returns true only when the field holds a number and the amount is not above the balance.
	 * Each failure shows its own toast. With balance "100.50", "100.5" passes because equal is
	 * allowed, "100.51" is rejected, and so is a lone ".".
	 */
	private boolean validateSum() {
		boolean result = false;
		String sumStr = mApplyCashEditText.getText().toString();
		if (sumStr != null && !sumStr.equals("")) {
			try {
				Double sum = Double.valueOf(sumStr);
				Double balance = Double.valueOf(roMyBalance.balance);
				if (sum.compareTo(balance) > 0) {
					Toast.makeText(this, "输入提现金额不能大于余额", Toast.LENGTH_LONG).show();
				} else {
					result = true;
				}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "请输入正确的提现金额", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "输入提现金额不能为空", Toast.LENGTH_LONG).show();
		}

		return result;
	}

}
