/*
 * Wraps one private SharedPreferences file, reading and writing boolean values by key.
 */
package com.ixmenix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept in the private SharedPreferences file of the given name.
 */
public class ShareConfig {

    private SharedPreferences preferences;

    public ShareConfig(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setValue(String key, boolean value) {
        // commit writes to disk before returning; its success result is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }
}
