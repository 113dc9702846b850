/*
 * Edits the store notice, which arrives and is returned through the NOTICE extra, with a
 * 30-character limit. The button saves the text as store_notice via merchantImpl.updateMerchant.
 * On success it hands the new text back to the caller and closes.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.ixmenix.net.ROResp;

import java.util.HashMap;
import java.util.Map;

public class NoticesActivity extends Base2Activity {

	EditText mEditText;
	TextView mCountHintTV;
	Button mBtn;

	@Override
	protected void initialize() {
		canPullRefresh = false;
	}

	@Override
	protected void loadHead() {
		loadTitle("公告信息", true);
	}

	@Override
	protected void loadBody() {

		final String noticeMsg = getIntent().getStringExtra("NOTICE");

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		body_content_layout.addView(
				inflater.inflate(R.layout.activity_notices, null), params);

		mEditText = (EditText) findViewById(R.id.activity_notices_edit);
		mCountHintTV = (TextView) findViewById(R.id.activity_notices_count_hint);
		mCountHintTV.setText("还可以输入 30个字符");
		mBtn = (Button) findViewById(R.id.activity_notices_btn);
		mBtn.setOnClickListener(this);

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				int len = mEditText.length();
				mCountHintTV.setText("还可以输入" + (30 - len) + "个字符");

				if (len > 30) {
					// Cuts everything after the 30th character, which runs this watcher again.
					// Pasting 35 characters first shows -5, then the second pass shows 0.
					s.delete(30, len);
				}
			}
		});

		// Set after the watcher is attached, so a preloaded notice is trimmed to 30 characters and
		// the hint counts it.
		mEditText.setText(noticeMsg);

	}

	@Override
	public void onPullRefresh() {
		
	}

	@Override
	public void onListViewLoadMore() {
		
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onClickListener(View v) {

		if (v == mBtn) {

			Map<String, String> params = new HashMap<String, String>();
			// The whole notice is sent as one field, so an empty box sends an empty string.
			params.put("store_notice", mEditText.getText().toString());

			// canRefresh is cleared before the call, so repeated taps send nothing until something
			// sets it back.
			if (canRefresh) {
				canRefresh = false;
				body_loading_layout.startLoading();
				myApp.apiService.merchantImpl.updateMerchant(this,
						params, new SuccListener<ROResp>("操作成功") {
							@Override
							protected void process(ROResp response) {

								Intent intent = new Intent();
								intent.putExtra("NOTICE",
										mEditText.getText().toString());
								// Result code 0 is the value of RESULT_CANCELED. The new text
								// travels in the NOTICE extra.
								setResult(0, intent);

								finish();
							}
						}, tipErrorListener);
			}
		}
	}
}
