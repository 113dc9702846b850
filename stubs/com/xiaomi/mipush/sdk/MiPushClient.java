// Stand-in for the MiPush SDK's MiPushClient: with no push server, registering answers the app's
// own receiver by broadcast, and aliases (user accounts) are kept in the "mipush_extra"
// preferences under "account_<alias>".
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    private static final String PREF_EXTRA = "mipush_extra";
    private static final String PREFIX_ACCOUNT = "account_";

    /**
     * Registration succeeds (result code 0) when an app id and key are given, else fails with 1.
     * The result reaches the app's PushMessageReceiver as a broadcast.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        long code = TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey) ? 1L : 0L;
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER);
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, code);
        context.sendBroadcast(intent);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().putLong(PREFIX_ACCOUNT + userAccount, System.currentTimeMillis()).apply();
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().remove(PREFIX_ACCOUNT + userAccount).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_EXTRA, Context.MODE_PRIVATE);
    }
}
