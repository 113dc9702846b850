/*
 * Signs the merchant in, or goes straight to the home screen when an account is already logged in.
 * Username and password go to merchantImpl.login. On success the token and store are saved in
 * AccountManager, push accounts are unbound and then bound to the store id, and HomeActivity
 * starts while this screen finishes. A push handler unbinds all accounts whenever push
 * registration succeeds. Repeated taps on the logo switch the API between the test and production
 * hosts, and that choice is kept in myApp.config. Back must be pressed twice within two seconds to
 * quit the process.
 */
package com.elnenia.xd.merchant.activity.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenia.business.api.bean.ROLogin;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.activity.Base2Activity;
import com.elnenia.xd.merchant.activity.HomeActivity;
import com.elnenia.xd.merchant.push.PushManager;
import com.elnenia.xd.merchant.ui.EditTextWithDel;
import com.elnenia.xd.merchant.ui.dialog.CustomAlertDialog;
import com.ixmenix.utils.ToastBox;

/**
 * 登录界面。
 */
public class LoginActivity extends Base2Activity {

    private TextView mContactUsTextView;
    private EditTextWithDel mUserNameEditText;
    private EditTextWithDel mPasswordEditText;
    private Button mLoginButton;
    private ScrollView mScrollView;
    private ImageView logoImg;
    private TextView hostHint;
    private int openTestHostClickCount=0;//用于打开测试地址的点击次数,点击8次展示提示语, 点击10次展开测试地址

    /**
     * Copied from the IS_PUSH extra in loadHead and passed on to HomeActivity by
     * startMainTabActivity.
     */
    private boolean is_push = false;
    private Handler mHandler = new Handler();
    /**
     * Created with the activity, so it is bound to the main looper. It reacts only to messages
     * whose Bundle type is PUSH_ACTION_REGISTER_SUCCESS and ignores all others.
     */
    private Handler mPushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data.getInt("type") == PushManager.PUSH_ACTION_REGISTER_SUCCESS) {
                // 解除与push通道的account绑定
                PushManager.getManager().unSetAllUserAccount(LoginActivity.this);
            }
        }
    };

    @Override
    protected void initialize() {
        canPullRefresh = false;
    }

    @Override
    protected void loadHead() {
        is_push = getIntent().getBooleanExtra("IS_PUSH", false);
    }

    @Override
    protected void loadBody() {

        // An existing login skips the screen: no layout is inflated, no listeners or push handler
        // are set, and the activity finishes at once.
        if (AccountManager.getInstance(this).isUserLogin()) {
            startMainTabActivity();
        } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            body_content_layout.addView(inflater.inflate(R.layout.activity_login, null), params);

            mUserNameEditText = (EditTextWithDel) findViewById(R.id.editText_username);
            mPasswordEditText = (EditTextWithDel) findViewById(R.id.editText_password);
            mLoginButton = (Button) findViewById(R.id.button_login);
            mContactUsTextView = (TextView) findViewById(R.id.textView_contactus);
            mScrollView = (ScrollView) findViewById(R.id.scroll);

            onEditFocus(mUserNameEditText);
            onEditFocus(mPasswordEditText);

            mLoginButton.setOnClickListener(this);
            mContactUsTextView.setOnClickListener(this);

            // 注册处理push消息的Handler
            PushManager.getManager().registerHandler(mPushHandler);
            
            logoImg = (ImageView)findViewById(R.id.logo_img);
            logoImg.setOnClickListener(this);
            
            hostHint = (TextView)findViewById(R.id.host_hint);
            
            // The hint's visibility follows the stored IS_OPEN_TEST_HOST flag, so it matches the
            // host chosen in an earlier session.
            if(myApp.config.getBoolean("IS_OPEN_TEST_HOST", false)){
            	hostHint.setVisibility(View.VISIBLE);
            }else{
            	hostHint.setVisibility(View.GONE);
            }
        }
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

        if (v == mLoginButton) {
            login();
        } else if (v == mContactUsTextView) {
            new CustomAlertDialog.Builder(this).setMessage(R.string.contatct_us_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.call, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL places the call directly instead of opening the dialer,
                            // which needs the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
                            startActivity(intent);
                        }
                    }).show();
        }else if(v == logoImg){//连续点击10次打开测试host地址；8-10次的时候给toast提示
        	if(myApp.config.getBoolean("IS_OPEN_TEST_HOST", false)){//已经开启了测试域名, 点击后,切换为正式域名, 隐藏hint. 点击计数清零
        		openTestHostClickCount = 0;
        		hostHint.setVisibility(View.GONE);
        		myApp.config.setValue("IS_OPEN_TEST_HOST", false);
        		// Both the stored flag and the live API service are updated together.
        		myApp.apiService.merchantImpl.setIsOpenTest(false);
        		ToastBox.showBottom(this, "已切换为正式域名");
        	}else{//未开启测试域名, 点击次数大于等于10次则开启并显示hint, 计数清零; 否则计数加一并提示剩余次数
        		// Trace: clicks 1 to 7 only count up. Clicks 8, 9 and 10 raise the count to 8, 9
        		// and 10 and toast 3, 2 and 1 remaining (11 minus the count). The 11th click finds
        		// the count at 10 and turns the test host on.
        		if(openTestHostClickCount >= 10){
        			openTestHostClickCount = 0;
        			hostHint.setVisibility(View.VISIBLE);
        			myApp.config.setValue("IS_OPEN_TEST_HOST", true);
	        		myApp.apiService.merchantImpl.setIsOpenTest(true);
        		}else{
        			openTestHostClickCount++;
        			if(openTestHostClickCount>=8){
        				ToastBox.showBottom(this, "还剩"+(11-openTestHostClickCount)+"下，即可开启测试域名");
        			}
        		}
        	}
        }
    }
    
    @Override
	protected void onStart() {
    	super.onStart();
    	openTestHostClickCount = 0;//每次onStart都将计数清零
	}

    /**
     * Gives a field a focus listener that waits 400 ms after the field gains focus, then scrolls
     * the ScrollView down by its own visible height, bringing the content below the field into
     * view.
     */
    private void onEditFocus(EditTextWithDel editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.scrollBy(0, mScrollView.getHeight());
                        }
                    }, 400);
                }
            }
        });
    }

    private void login() {
        String userName = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();

        // Both fields must be non-empty. Whitespace-only input passes, since TextUtils.isEmpty
        // checks only for null or zero length.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.username_or_password_is_not_null, Toast.LENGTH_LONG)
                    .show();

        } else {
            myApp.apiService.merchantImpl.login(this, userName, password, new SuccListener<ROLogin>(
                    "登录成功") {
                @Override
                protected void process(ROLogin roLogin) {
                    // The token, store id and store name are saved before any push change or
                    // navigation.
                    AccountManager.getInstance(LoginActivity.this).setTokenAndStoreId(
                            roLogin.access_token, roLogin.store_id, roLogin.store_name);

                    // The unbind call runs before setUserAccount, so binding this store id is the
                    // last push-account change made.
                    PushManager.getManager().unSetAllUserAccount(LoginActivity.this,
                            Long.toString(roLogin.store_id));
                    PushManager.getManager().setUserAccount(LoginActivity.this,
                            Long.toString(roLogin.store_id));

                    startMainTabActivity();
                }
            }, tipErrorListener);
        }
    }

    private void startMainTabActivity() {

        Intent intent = new Intent(this, HomeActivity.class);
        // setPackage limits the intent to this app's own package.
        intent.setPackage(getPackageName());
        if (is_push) {
            intent.putExtra("IS_PUSH", true);
        }
        startActivity(intent);
        // Finishing takes the login screen off the back stack, so Back on the home screen does not
        // return here.
        this.finish();
    }

    @Override
    public void onDestroy() {
        // 取消对push消息的处理Handler
        PushManager.getManager().unregisterHandler(mPushHandler);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // mExitTime comes from the base class and holds the time of the last first press. A press
        // more than 2000 ms after it only shows a toast and resets the time. A press within that
        // window finishes the activity and kills the process.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, R.string.press_back_and_exit, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
