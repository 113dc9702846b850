/*
 * Static helpers that report device, OS, package and network facts, convert dip to pixels, and
 * throttle repeated clicks. Each text getter turns null into "" through notNull. Lookups that may
 * throw, such as package info or telephony, catch the failure and return an empty or zero result.
 * The click throttle keeps the last accepted click time in a static field guarded by the class
 * lock.
 */
package com.ixmenix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elnenia.xd.merchant.util.Utility;

/**
 * Device, system and package facts, plus the click throttle. Text results are never null.
 */
public class SysUtils {

    /**
     * The elapsedRealtime of the last accepted click; -1 before the first one.
     */
    private static long lastClickTime = -1;

    /**
     * True when the last accepted click is at least ms ago (or there was none); the click is then
     * recorded. A clock earlier than the last click, as after a reset, counts as long ago.
     */
    public static synchronized boolean isClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        // Refused clicks leave the time unchanged. So with ms 500, clicks at 1000, 1300 and 1500
        // give true, false, true.
        if (lastClickTime < 0 || now < lastClickTime || now - lastClickTime >= ms) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dip at density 1.5 is 4.5, giving 5 px.
        return (int) (dip * density + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getSysCode() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSysRelease() {
        return notNull(Build.VERSION.RELEASE);
    }

    /**
     * The installed package's versionCode, or 0 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? "" : notNull(info.versionName);
    }

    /**
     * The phone's IMEI where it may be read, else the ANDROID_ID, else "".
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (Exception e) {
            // no phone, or READ_PHONE_STATE not granted
        }
        // An empty IMEI also falls through to ANDROID_ID.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return notNull(id);
    }

    public static String getBrand() {
        return notNull(Build.BRAND);
    }

    public static String getModel() {
        return notNull(Build.MODEL);
    }

    /**
     * "WF", "2G", "3G" or "4G", or "" with no connection or a network that gives no type name.
     */
    public static String getNetType(Context context) {
        try {
            return Utility.getWifiOr2gOr3G(context);
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * The name of the mobile network operator, or "".
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return notNull(tm.getNetworkOperatorName());
        } catch (Exception e) {
            return "";
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic package data. A missing package throws
            // NameNotFoundException, which is caught here as null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }
}
