/*
 * Lazily created singleton that caches the login token, store id and store name in memory and
 * persists them in a private SharedPreferences file. Getters fall back to the stored values only
 * while the cached value is empty or -1. Each setter and clean() writes the fields and the file
 * together with commit, which returns only after the write finishes.
 */
package com.elnenia.xd.merchant.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 账户管理类
 */
public class AccountManager {

	/**
	 * File and key names for the stored login; changing them leaves earlier saved values unread.
	 */
	private final static String ACCOUNT_MANAGER_FILE = "ACCOUNT_MANAGER_FILE";
	private final static String ACCESS_TOKEN = "ACCESS_TOKEN";
	private final static String STORE_ID = "STORE_ID";
	private final static String STORE_NAME = "STORE_NAME";
	
	/**
	 * 唯一实例
	 */
	private static AccountManager sAccountManager = null;
	
	private Context context = null;

	/**
	 * 用户配置类
	 */
	private SharedPreferences preferences = null;
	
	private String token = "";
	/**
	 * -1 means no store is loaded; getStoreId rereads preferences while it stays -1.
	 */
	private long storeId = -1;
    private String storeName = "";
	
	private AccountManager(Context _context) {
		context = _context;

		preferences = context.getSharedPreferences(ACCOUNT_MANAGER_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * 获取单例
	 * @param _context
	 * @return
	 */
	public static AccountManager getInstance(Context _context) {
		if (sAccountManager == null) {
			// The application context is kept, so the singleton holds no activity. Later calls
			// ignore their argument.
			sAccountManager = new AccountManager(_context.getApplicationContext());
		}
		return sAccountManager;
	}
	
	/**
	 * 用户是否已经登录
	 * 
	 * @return
	 */
	public boolean isUserLogin() {
		// The token is trimmed, so a token of only spaces counts as not logged in.
		return !TextUtils.isEmpty(getToken().trim());
	}
	

	/**
	 * 清除account信息
	 * 
	 */
	public void clean() {
		token = "";
		storeId = -1;
		storeName = "";
		
		// Empty and -1 values are written instead of removing the keys, so later getters read
		// those defaults back.
		preferences.edit()
					.putString(ACCESS_TOKEN, token)
					.putLong(STORE_ID, storeId)
                    .putString(STORE_NAME, "")
					.commit();
	}
	
	/**
	 * 设置access token
	 * 
	 * @param _token
	 *            new token
	 */
	public void setTokenAndStoreId(String _token, long _storeId , String _storeName) {

		token = _token;
		storeId = _storeId;
		storeName = _storeName;
		
		preferences.edit()
					.putString(ACCESS_TOKEN, token)
					.putLong(STORE_ID, storeId)
                    .putString(STORE_NAME, storeName)
					.commit();
	}
	
	/**
	 * 获取access token
	 * 
	 * @return token
	 */
	public String getToken() {
		
		// After clean() the cached token is empty, so every call rereads preferences until a new
		// token is set.
		if (TextUtils.isEmpty(token)) {
			token = preferences.getString(ACCESS_TOKEN, "");
		}
		return token;
	}
	

	/**
	 * 获取store id
	 * 
	 * @return store id
	 */
	public long getStoreId() {
		
		// Same lazy reload as getToken, keyed on the -1 sentinel.
		if (storeId == -1) {
			storeId = preferences.getLong(STORE_ID, -1);
		}
		return storeId;
	}

    public String getStoreName()
    {
        if(TextUtils.isEmpty(storeName)){
            storeName = preferences.getString(STORE_NAME, "");
        }

        return storeName;
    }

    public void setStoreName(String _storeName)
    {
        this.storeName = _storeName;
        // Updates only the name; the token and store id are kept.
        preferences.edit().putString(STORE_NAME, storeName).commit();
    }
}
