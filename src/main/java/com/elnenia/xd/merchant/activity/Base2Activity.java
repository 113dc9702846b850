/*
 * Abstract activity that inflates base_activity and exposes its head, swipe-refresh body, second
 * body, loading, bottom and error areas to subclasses. onCreate calls the hooks in a fixed order:
 * initialize runs before the theme and super.onCreate, so the flags it sets take effect, and
 * loadHead, loadBody and requestData run after the views exist. canRefresh acts as a one-at-a-time
 * gate shared by pull-to-refresh and list load-more. stopLoading reopens it, and both error
 * listeners and SuccListener call stopLoading first.
 */
package com.elnenia.xd.merchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.elnenia.xd.merchant.MyApplication;
import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.activity.view.NewErrorLayout;
import com.elnenia.xd.merchant.activity.view.NewLoadingLayout;
import com.elnenia.xd.merchant.ui.XListView;
import com.ixmenix.net.ROResp;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.MyOnClickListener;
import com.ixmenix.utils.SysUtils;
import com.ixmenix.utils.ToastBox;

/**
 * activity 基类, 分为头, 体, 脚和错误, 可根据不同activity 设置不同的头和体,
 */
public abstract class Base2Activity extends Activity implements
		View.OnClickListener {

	/** 类名,用于打印 */
	protected String className;

	/** 当前布局的inflater，可以inflater不同的布局文件 */
	protected LayoutInflater inflater;

	/** 主布局View */
	protected View contentView;
	
	/** 正在加载动画布局 */
	protected NewLoadingLayout body_loading_layout;

	/**
	 * Never created here; stopLoading dismisses it only if a subclass has shown it.
	 */
	protected ProgressDialog progressDialog;

	/** 错误布局 */
	protected NewErrorLayout error_layout;

	/** 头部布局, 须显示在屏幕最上方 */
	protected LinearLayout head_layout;

	/** 底部布局 */
	protected LinearLayout bottom_layout;

	/** 主体内容布局 */
	protected SwipeRefreshLayout body_content_layout;
	
	/** 主体内容布局2 */
	protected LinearLayout body_content_layout2;
	/** 标题 */
	public TextView titleTxt;
	/** 返回按钮 */
	public ImageView backBtn;
	/** 右边文字按钮 */
	public TextView rightTxt;
	/** 右边按钮 */
	public ImageView rightImg;
	/** 右边按钮 */
	public ImageView rightImg2;

	/** 上次点击系统's返回键的时间 */
	protected long mExitTime;

	/** 是否可以执行刷新操作 */
	protected boolean canRefresh = true;

	/** 是否是向下拉可以刷新 */
	protected boolean canPullRefresh = false;

	/** 是否活动 */
	protected boolean isActive = false;

	/**
	 * 是否退出应用, 当为true时，返回键相当于系统's home键
	 */
	protected boolean isExit = false;

	/** 是否全面屏, 须在setContentView之前使用 */
	protected boolean isFullScreen = false;

	/** 是否显示标题, 须在setContentView之前使用 */
	protected boolean isShowTitleBar = false;
	
	/**
	 * Set from getApplicationContext cast to MyApplication, so the application class must be
	 * MyApplication.
	 */
	public MyApplication myApp;

	@Override
	public void onClick(View v) {
		// Clicks that SysUtils.isClick(500) rejects never reach onClickListener.
		if (SysUtils.isClick(500)) {
			onClickListener(v);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Uses the concrete subclass name, so the logs show which screen fired.
		className = Base2Activity.this.getClass().getSimpleName();
		LogUtils.d(className + ".onCreate()");
		myApp = (MyApplication) getApplicationContext();

		// Runs before setTheme and before any view is inflated, so subclasses set isShowTitleBar,
		// isFullScreen and canPullRefresh here and must not touch the layout fields yet.
		initialize();

		if (!isShowTitleBar) {
			// The no-title theme is applied only when the title bar is hidden, so isFullScreen has
			// no effect when isShowTitleBar is true.
			this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
			if (isFullScreen) {
				this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		// Called after setTheme so the chosen theme applies to the window.
		super.onCreate(savedInstanceState);

		contentView = View.inflate(this, R.layout.base_activity, null);

		head_layout = (LinearLayout) contentView
				.findViewById(R.id.base_activity_head);
		body_content_layout = (SwipeRefreshLayout) contentView.findViewById(R.id.base_activity_body_content);

		if (canPullRefresh) {

			body_content_layout.setEnabled(true);
			
			// Opaque ARGB colour for the refresh spinner.
			body_content_layout.setColorSchemeColors(0xff008cee);  // 设置刷新的颜色
			body_content_layout.setSize(SwipeRefreshLayout.LARGE);  // 设置刷新的大小  
			// 设置刷新事件
			body_content_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// If a load is already running, the spinner is stopped at once and no
							// second request starts.
							if (canRefresh) {
								canRefresh = false;
								onPullRefresh();
							} else {
								body_content_layout.setRefreshing(false);
							}
						}
					});
		} else {
			// When pull refresh is off the layout stays disabled, and ListViewOnScroll does not
			// re-enable it.
			body_content_layout.setEnabled(false);
		}

		body_content_layout2 = (LinearLayout) contentView.findViewById(R.id.base_activity_body_content2);

		body_loading_layout = (NewLoadingLayout) contentView.findViewById(R.id.base_activity_body_loading);
				
		bottom_layout = (LinearLayout) contentView
				.findViewById(R.id.base_activity_bottom);
		error_layout = (NewErrorLayout) contentView
				.findViewById(R.id.base_activity_error);

		// Content must be set before the hooks, because loadTitle looks up views with the
		// activity's findViewById.
		this.setContentView(contentView);

		inflater = LayoutInflater.from(this);

		// An exception from any hook is printed and swallowed, so the later hooks are skipped but
		// the activity still shows.
		try {
			loadHead();
			loadBody();
			requestData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// isActive is true only between onStart and onStop.
		isActive = true;
		LogUtils.d(className + ".onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d(className + ".onResume()");
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		LogUtils.d(className + ".onPause()");
        MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtils.d(className + ".onStop()");
		isActive = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtils.d(className + ".onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtils.d(className + ".onWindowFocusChanged(" + hasFocus + ")");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.d(className + ".onNewIntent()");
	}
	
	@Override
	public void onBackPressed() {
		
		if (isExit) {
			
			// Double-press exit: a press more than 2000 ms after the last toast shows the toast
			// and records the time, and a press within 2000 ms goes home. E.g. presses at 0 and
			// 1500 ms go home, but a press at 2500 ms toasts again.
			if((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, R.string.press_back_and_exit, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}
			else {

				// Brings up the home screen without finishing this activity, so the task stays in
				// the background.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}
		else {
			super.onBackPressed();
		}
	}

	protected void loadTitle(String title, boolean isShowBackBtn) {
		// Defaults the title's parent to head_layout.
		loadTitle(title, isShowBackBtn, head_layout);
	}

	protected void loadTitle(String title, boolean isShowBackBtn, LinearLayout parentView) {
		
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Inflated without a parent, so the width and height come from the params passed to
		// addView.
		LinearLayout title_simple = (LinearLayout) inflater.inflate(R.layout.activity_title_simple, null);
		parentView.addView(title_simple, titleLayoutParams);

		// The activity's findViewById returns the first match, so calling loadTitle twice keeps
		// these fields on the first title's views.
		backBtn = (ImageView)findViewById(R.id.title_simple_back);
		titleTxt = (TextView)findViewById(R.id.title_simple_caption);
		rightTxt = (TextView)findViewById(R.id.title_simple_right_text);
		rightImg = (ImageView)findViewById(R.id.title_simple_right_img);
		rightImg2 =(ImageView)findViewById(R.id.title_simple_right_img2);

		titleTxt.setText(title);
		
		if (isShowBackBtn) {
			
			backBtn.setVisibility(View.VISIBLE);
			
			backBtn.setOnClickListener(new MyOnClickListener() {
			
				@Override
				public void myOnClick(View v) {
					// Goes through onBackFinish, which subclasses may override; the default finish
					// skips the double-press check in onBackPressed.
					onBackFinish();
				}
			});
		}
		else {
			backBtn.setVisibility(View.GONE);
		}
	}
	protected void onBackFinish()
	{
		finish();
	}

	/** 初始化 */
	protected abstract void initialize();

	/** 加载头部 */
	protected abstract void loadHead();

	/** 加载主体 */
	protected abstract void loadBody();

	protected void stopLoading() {
		// Reopens the refresh gate and clears the loading view, the swipe spinner and any shown
		// dialog.
		canRefresh = true;

		body_loading_layout.stopLoading();
		
		
		body_content_layout.setRefreshing(false);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 请求ui数据 */
	protected abstract void requestData();

	/** 点击事件处理 */
	protected abstract void onClickListener(View v);

	/** 下拉刷新 */
	public abstract void onPullRefresh();

	/** listview自动加载更多数据 */
	public abstract void onListViewLoadMore();

	/**
	 * 请求数据失败响应
	 */
	public Response.ErrorListener retryErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			stopLoading();

			// Shows the error view with its retry button; tapping the button hides the view and
			// calls requestData again.
			error_layout.setVisibility(View.VISIBLE);
			error_layout.mErrorImg.setVisibility(View.VISIBLE);
			error_layout.mErrorMsg.setVisibility(View.VISIBLE);
			error_layout.mErrorBtn.setVisibility(View.VISIBLE);

			error_layout.mErrorBtn.setOnClickListener(new MyOnClickListener() {

				@Override
				protected void myOnClick(View view) {
					error_layout.setVisibility(View.GONE);
					// requestData is called without closing the canRefresh gate.
					requestData();
				}
			});

			LogUtils.d("volley error--->" + error.getMessage());
		}
	};

	/**
	 * 有网络提示失败响应
	 */
	public Response.ErrorListener tipErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {

			stopLoading();
			// Only a toast is shown; the current content stays visible.
			ToastBox.showBottom(Base2Activity.this, "加载失败，请检查网络连接");
			LogUtils.d("volley error--->" + error.getMessage());
		}
	};

	/**
	 * 成功下载之后的处理
	 * 
	 * @param <T>
	 */
	public abstract class SuccListener<T> implements Response.Listener<T> {

		private String succMsg = null;
		
		public SuccListener(String succMsg) {
			this.succMsg = succMsg;
		}
		
		@Override
		public void onResponse(T response) {

			// Stops loading before checking the response, so indicators clear for null, failed and
			// successful results alike.
			Base2Activity.this.stopLoading();
			
			if (response == null) {
				ToastBox.showBottom(Base2Activity.this, "数据请求失败");
			}
			else {
				
				// The cast assumes T extends ROResp; any other type throws ClassCastException
				// here.
				ROResp r = (ROResp)response;
				
				// Code 0 means success. An exception from process is printed, and the success
				// toast still shows afterward.
				if (r.code == 0) {
					
					try {
						process(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					if (!TextUtils.isEmpty(succMsg)) {
						ToastBox.showBottom(Base2Activity.this, succMsg);
					}
				}
				else {
					
					if (r.code == 602) {
					}

					
					// For any non-zero code, the server's msg is shown.
					ToastBox.showBottom(Base2Activity.this, r.msg);
				}
			}
		}

		protected abstract void process(T o);
	}

	/**
	 * ListView自动加载更多
	 */
	public class ListViewOnLoadMore implements XListView.IXListViewListener {

		private XListView listview = null;
		
		public ListViewOnLoadMore(XListView _listview) {
			listview = _listview;
		}
		
		@Override
		public void onRefresh() {
		} 

		@Override
		public void onLoadMore() {
			
			// Uses the same gate as pull refresh; while a load runs, the list footer is simply
			// stopped.
			if (canRefresh) {
				canRefresh = false;
				onListViewLoadMore();
			}
			else {
				listview.stopLoadMore();
			}
		}
	};

	/**
	 * ListView滚动到顶部时才允许下拉刷新
	 */
	public class ListViewOnScroll implements AbsListView.OnScrollListener {

		private XListView listview = null;
		
		public ListViewOnScroll(XListView _listview) {
			listview = _listview;
		}
		
				
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Enables swipe refresh only when the list is at its very top. firstVisibleItem 0 with
			// a top edge of -40 still disables it, so an upward scroll inside the list is not
			// taken as a refresh.
			if (canPullRefresh) {
				
				if(firstVisibleItem == 0) {

					// getChildAt(0) is the first visible row and is null when the list has no
					// children.
					View firstVisibleItemView = listview.getChildAt(0);
					if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
						body_content_layout.setEnabled(true);
					}
					else {
						body_content_layout.setEnabled(false);
					}

				}
				else {
					body_content_layout.setEnabled(false);
				}
			}
		}
	};
}
