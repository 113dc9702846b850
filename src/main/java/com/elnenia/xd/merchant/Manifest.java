/*
 * Holds the app-specific permission string named MIPUSH_RECEIVE as a constant.
 */
package com.elnenia.xd.merchant;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.elnenia.xd.merchant.permission.MIPUSH_RECEIVE";
    }
}
