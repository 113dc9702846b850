/*
 * Static string helpers: a random UUID string, and number parsers that trim the text and fall back
 * to a default instead of throwing.
 */
package com.ixmenix.utils;

import java.util.UUID;

/**
 * String helpers. The number parsers give the default for null, empty or unreadable text.
 */
public class StrUtils {

    public static String guid() {
        return UUID.randomUUID().toString();
    }

    public static int strToInt(String str, int defValue) {
        if (str == null || str.trim().length() == 0) {
            return defValue;
        }
        try {
            // " 42 " gives 42. "4.5", and "3000000000", which is too large for an int, both fall
            // back to defValue.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long strToLong(String str, long defValue) {
        if (str == null || str.trim().length() == 0) {
            return defValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static float strToFloat(String str, float defValue) {
        if (str == null || str.trim().length() == 0) {
            return defValue;
        }
        try {
            // Float.parseFloat also accepts forms such as "1e3" or "2.5f".
            return Float.parseFloat(str.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
