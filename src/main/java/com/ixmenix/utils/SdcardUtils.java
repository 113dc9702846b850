/*
 * Tells whether external storage is mounted with read and write access.
 */
package com.ixmenix.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class SdcardUtils {

    public static boolean isMount() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
