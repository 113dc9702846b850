/*
 * Process-wide singleton that registers the app with MiPush, keeps a list of Handlers and relays
 * push events to them, and manages user-account aliases. IShequMessageReceiver calls
 * notifyHandlers, which posts one Message per registered Handler carrying the action code under
 * "type" and the payload under "content". The alias helpers read the account names kept in
 * MiPush's own preference file and unset them through MiPushClient.
 */
package com.elnenia.xd.merchant.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PushManager {
	
	public final static int PUSH_ACTION_MESSAGE_ARRIVE = 1;
	public final static int PUSH_ACTION_NOTIFICATION_CLICK = 2;
	public final static int PUSH_ACTION_PASS_THROUGH = 3;
	public final static int PUSH_ACTION_REGISTER_SUCCESS = 4;
	
	public final static String PUSH_MESSAGE_TYPE = "type";
	public final static String PUSH_MESSAGE_CONTENT = "content";
	
	private final static String PREFIX_ACCOUNT = "account_";
	
	private static final String PREF_EXTRA = "mipush_extra";
	
	/**
	 * Handlers kept in registration order; each one receives every event until it is unregistered.
	 */
	private ArrayList<Handler> mHandlerQueue = new ArrayList<Handler>();
	
	private static PushManager mManager;
	
	private PushManager() {}
	
	/**
	 * Double-checked locking, so first calls made at the same time create only one instance.
	 */
	public static PushManager getManager() {
		if (mManager == null) {
			synchronized (PushManager.class) {
				if (mManager == null) {
					mManager = new PushManager();
				}
			}
		}
		return mManager;
	}
	
	public void init(Context context, String app_id, String app_key){
		/**
		 * 只在主进程中注册推送
		 */
		if (shouldInit(context)) {
			MiPushClient.registerPush(context, app_id, app_key);
		}
	}
	
	/**
	 * True only when this process's pid appears among the running processes under the package
	 * name, which is the main process name; other processes of the app skip registration.
	 */
	private boolean shouldInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
	
	public void registerHandler(Handler handler) {
		// A handler already in the list, compared by equals, is not added twice.
		if (!mHandlerQueue.contains(handler)) {
			mHandlerQueue.add(handler);
		}
	}
	
	public void unregisterHandler(Handler handler) {
		if (mHandlerQueue.contains(handler)) {
			mHandlerQueue.remove(handler);
		}
	}
	
	void notifyHandlers(int type, String content) {
		for (int i = 0; i < mHandlerQueue.size(); i++) {
			Handler h = mHandlerQueue.get(i);
			// Each handler gets its own Message and Bundle, since a Message can be queued only
			// once; the handler then receives it on its own looper.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt(PUSH_MESSAGE_TYPE, type);
			data.putString(PUSH_MESSAGE_CONTENT, content);
			msg.setData(data);
			h.sendMessage(msg);
		}
	}
	
	/**
	 * 创建别名
	 * @param context
	 * @param userAccount
	 */
	public void setUserAccount(Context context, String userAccount) {
		MiPushClient.setUserAccount(context, userAccount, null);
	}
	
	/**
	 * 删除别名
	 * @param context
	 */
	public void unSetUserAccount(Context context, String userAccount) {
		MiPushClient.unsetUserAccount(context, userAccount, null);
	}
	
	/**
	 * 删除所有的别名
	 * @param context
	 */
	public void unSetAllUserAccount(Context context) {
		List<String> userAccountList = getAllUserAccounts(context);
		for (String userAccount : userAccountList) {
			unSetUserAccount(context, userAccount);
		}
	}
	
	/**
	 * 删除所有的别名(不包含ignoreId)
	 * @param context
	 */
	public void unSetAllUserAccount(Context context, String ignoreId) {
		// Unsets every stored account except the one equal to ignoreId; a null ignoreId unsets
		// them all.
		List<String> userAccountList = getAllUserAccounts(context);
		for (String userAccount : userAccountList) {
			if (!userAccount.equals(ignoreId)) {
				unSetUserAccount(context, userAccount);
			}
		}
	}
	
	/**
	 * 查询所有的userAccount
	 * @return
	 */
	public List<String> getAllUserAccounts(Context context) { 
		List<String> userAccountList = new ArrayList<String>();
		if (context != null) {
			// Accounts are the keys in the "mipush_extra" preferences that start with "account_",
			// with the prefix stripped: "account_42" gives "42". A null context gives an empty
			// list.
			SharedPreferences sp = context.getSharedPreferences(PREF_EXTRA,Context.MODE_PRIVATE);
			Set<String> keySet = sp.getAll().keySet();
			for (String key : keySet) {
				if (key.startsWith(PREFIX_ACCOUNT)) {
					userAccountList.add(key.substring(PREFIX_ACCOUNT.length()));
				}
			}
		}
		return userAccountList;
	}
}
