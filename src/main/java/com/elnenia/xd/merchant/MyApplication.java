/*
 * Sets up process-wide services once, when the application is created. It configures logging and
 * fills a map of device and app parameters. It then starts the HTTP manager, image cache and the
 * "business_application" preferences, and passes the map to a new APIService. That service's
 * test-host switch comes from the IS_OPEN_TEST_HOST preference, and it defaults to isDebug when
 * the preference is unset. Finally it creates the AccountManager singleton and initialises
 * PushManager with APP_ID and APP_KEY. It also holds an in-memory flag for a pending update.
 */
package com.elnenia.xd.merchant;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.elnenia.business.api.service.APIService;
import com.elnenia.xd.merchant.activity.AccountManager;
import com.elnenia.xd.merchant.push.PushManager;
import com.ixmenix.net.HttpManager;
import com.ixmenix.utils.ImageCache;
import com.ixmenix.utils.LogUtils;
import com.ixmenix.utils.ShareConfig;
import com.ixmenix.utils.SysUtils;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {
    //xd小米推送
    private static final String APP_ID="YOUR_MIPUSH_APP_ID";
    /**
     * Both keys are passed to PushManager.init at the end of onCreate.
     */
    private static final String APP_KEY="YOUR_MIPUSH_APP_KEY";

	public APIService apiService = null;

    public ShareConfig config;
    /**
     * Preference key read through config to choose the test host; when absent the value falls back
     * to isDebug, which is false.
     */
    public static final String IS_OPEN_TEST_HOST = "IS_OPEN_TEST_HOST"; // 是否打开测试环境

	/**
	 * Filled once in onCreate and then handed to the APIService constructor.
	 */
	private Map<String, String> commonUrlParams = new HashMap<String, String>();
	private boolean mHasNewUpdate = false; // 是否有新的更新

	@Override
	public void onCreate() {
		super.onCreate();

		// The flag isDebug sets both file logging and the default for the test-host preference, so
		// changing it affects both.
		boolean isDebug = false;
		// 初始化日志内容
		LogUtils.IsOpenLog = true;
		LogUtils.IsOpenLogFile = isDebug;
		LogUtils.LOG_FILE_PATH = "zhimaxd/merchant/log";

		// 向Url中添加的通用参数
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Clearing first means no entries remain from an earlier fill.
		commonUrlParams.clear();
		commonUrlParams.put("from", "2");
		// Despite the key name, this is width "X" height in pixels, e.g. 1080X1920.
		commonUrlParams.put("ppi", dm.widthPixels + "X" + dm.heightPixels);
		// Logical density as a float string, e.g. "3.0".
		commonUrlParams.put("density", dm.density + "");
		commonUrlParams.put("os_vercode",
				Integer.toString(SysUtils.getSysCode()));
		commonUrlParams.put("os_vername", SysUtils.getSysRelease());
		commonUrlParams.put(
				"app_vercode",
				Integer.toString(SysUtils.getVersionCode(this,
						"com.elnenia.xd.merchant")));
		commonUrlParams.put("app_vername", SysUtils.getVersionName(this,
				"com.elnenia.xd.merchant"));
		commonUrlParams.put("device_id", SysUtils.getDeviceId(this));
		// Brand and model joined by an underscore with every space replaced, e.g. brand "Acme" and
		// model "X 1" give "Acme_X_1".
		commonUrlParams.put("model", (SysUtils.getBrand() + "_" + SysUtils
				.getModel()).replaceAll(" ", "_"));
		commonUrlParams.put("net", SysUtils.getNetType(this));
		commonUrlParams.put("operator", SysUtils.getCarrier(this));
		commonUrlParams.put("app_name", "zmxd_merchant");

		// 初始化网络连接
		HttpManager.getInstance(getApplicationContext());

		// 获取缓存
		ImageCache.init(this);

        // 首选项
        config = new ShareConfig(getApplicationContext(), "business_application");

		// 初始化APIService
		apiService = new APIService(commonUrlParams);
        // Must come after config is created, because it reads the stored preference.
        apiService.merchantImpl.setIsOpenTest(config.getBoolean(IS_OPEN_TEST_HOST, isDebug));

        //小米push
        //记录进程名
        String processName = getCurProcessName(this);
        LogUtils.d("getCurProcessName=" + processName);
        if("com.elnenia.xd.merchant".equals(processName)){
        }

        //账户管理
        AccountManager.getInstance(this);
        //注册push服务
        PushManager.getManager().init(this, APP_ID, APP_KEY);
    }

	@Override
	public void onTerminate() {
		super.onTerminate();

	}
	/**
	 * Held only in memory, so it starts as false in each new process.
	 */
	public boolean isHasNewUpdate()
    {
        return mHasNewUpdate;
    }

    public void setHasNewUpdate(boolean mHasNewUpdate)
    {
        this.mHasNewUpdate = mHasNewUpdate;
    }
    /**
     * 获取当前进程名
     * @param context
     * @return 进程名
     */
    private String getCurProcessName(Context context) {
        // Finds this process's name by matching its pid against the running app processes.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        // Returned when no running process has this pid, so the caller's name comparison fails.
        return "";
    }
}
