/*
 * Collects free-text feedback, shows how many of the 400 characters are left as the user types,
 * and sends any text of five or more characters through merchantImpl.feedback when the right-hand
 * title button is tapped. A successful response closes the screen.
 */
package com.elnenia.xd.merchant.activity.store;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.ixmenix.net.ROResp;

/**
 *  意见反馈。
 */
public class FeedBackActivity extends Base2Activity {

    EditText mFeedbackEditText;
    TextView mCounthint;

    @Override
    protected void initialize() {
        // Pull-to-refresh is switched off, and onPullRefresh does nothing.
        canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        loadTitle("意见反馈", true);
        rightTxt.setVisibility(View.VISIBLE);
        rightTxt.setText("提交");
        // The right-hand title text works as the submit button, and onClickListener tells it apart
        // by identity.
        rightTxt.setOnClickListener(this);
    }

    @Override
    protected void loadBody() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        body_content_layout.addView(inflater.inflate(R.layout.activity_feed_back, null), params);

        mFeedbackEditText = (EditText) findViewById(R.id.feed_back);
        mCounthint = (TextView) findViewById(R.id.count_hint);
        mCounthint.setText("还可以输入 400个字符");

        mFeedbackEditText.addTextChangedListener(new TextWatcher() {
            // Holds the cursor's end position from the latest change, so the character just typed
            // can be removed once the limit is passed.
            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count is 400 minus the length, wherever the cursor is.
                editEnd = mFeedbackEditText.getSelectionEnd();
                mCounthint.setText("还可以输入" + (400 - s.length()) + "个字符");
                if(s.length() > 400) {
                    // Deletes the one character before the cursor, which runs this watcher again.
                    // Typing a 401st character at the end gives editEnd 401 and delete(400, 401);
                    // the hint first shows -1, then 0 on the second pass.
                    s.delete(editEnd-1, editEnd);
                }
            }

        });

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

        if (v == rightTxt) {
            String msg = mFeedbackEditText.getText().toString();

            // A text of four characters or fewer (for example "abcd", length 4) gets a toast, and
            // no request is sent.
            if (msg.length() < 5) {
                Toast.makeText(this, "请输入多余五个字符", Toast.LENGTH_SHORT).show();
            } else {
                // canRefresh is cleared before sending, so further taps do nothing until something
                // sets it back.
                if (canRefresh) {
                    canRefresh = false;
                    body_loading_layout.startLoading();
                    myApp.apiService.merchantImpl.feedback(this, msg, new SuccListener<ROResp>("提交成功,感谢您对我们提出意见") {
                        @Override
                        protected void process(ROResp response) {
                            // Only a successful response closes the screen. Errors go to
                            // tipErrorListener and leave the text in place.
                            finish();
                        }
                    }, tipErrorListener);
                }
            }
        }
    }
}
