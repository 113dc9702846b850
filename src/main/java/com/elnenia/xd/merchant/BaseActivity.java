/*
 * Base FragmentActivity that caches the application as MyApplication, logs each lifecycle step
 * under the concrete subclass's simple name, and reports resume and pause to MobclickAgent. The
 * cast in onCreate throws ClassCastException unless the application class is MyApplication.
 */
package com.elnenia.xd.merchant;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;
import com.ixmenix.utils.LogUtils;

public class BaseActivity extends FragmentActivity {

	public MyApplication myApp;
	private String className = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		myApp = (MyApplication) getApplication();
		className = this.getClass().getSimpleName();
		LogUtils.d(className + "--->onCreate()");
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(className + "--->onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(className + "--->onResume()");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d(className + "--->onPause()");
		MobclickAgent.onPause(this);
	}

}
