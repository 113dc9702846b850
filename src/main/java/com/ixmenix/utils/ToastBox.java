/*
 * Shows toasts from two static slots, toast1 for plain text and toast2 for a custom view, and each
 * show cancels the other slot so at most one is visible. The public methods differ only in gravity
 * and offsets: 80 pixels of vertical offset for bottom and center, none for top.
 */
package com.ixmenix.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class ToastBox {

    private static Toast toast1;
    private static Toast toast2;

    /**
     * 使显示在屏幕下方
     */
    public static void showBottom(Context context, String text) {
        show(context, text, Gravity.BOTTOM, 0, 80);
    }

    /**
     * 使显示在屏幕下方
     */
    public static void showBottom(Context context, View view) {
        show(context, view, Gravity.BOTTOM, 0, 80);
    }

    /**
     * 使显示在屏幕上方
     */
    public static void showTop(Context context, String text) {
        show(context, text, Gravity.TOP, 0, 0);
    }

    /**
     * 使显示在屏幕上方
     */
    public static void showTop(Context context, View view) {
        show(context, view, Gravity.TOP, 0, 0);
    }

    /**
     * 使显示在屏幕中央
     */
    public static void showCenter(Context context, String text) {
        show(context, text, Gravity.CENTER, 0, 80);
    }

    /**
     * 使显示在屏幕中央
     */
    public static void showCenter(Context context, View view) {
        show(context, view, Gravity.CENTER, 0, 80);
    }

    /**
     * 撤销显示
     */
    public static void cancel1() {
        if (toast1 != null)
            toast1.cancel();
    }

    /**
     * 撤销显示
     */
    public static void cancel2() {
        if (toast2 != null)
            toast2.cancel();
    }

    /**
     * 撤销显示
     */
    public static void cancel() {
        cancel1();
        cancel2();
    }

    /**
     * 显示文字
     */
    private static void show(Context context, String text, int gravity, int xOffset,
            int yOffset) {
        cancel2();
        // The text toast is created once from the first caller's context. Later calls only replace
        // its text, gravity and offset, so repeated calls update the showing toast instead of
        // queuing new ones.
        if (toast1 != null) {
            // 可以重复利用
            toast1.setText(text);
        } else {
            // 不能重复利用的情况，调用makeText初始化
            toast1 = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        }
        toast1.setGravity(gravity, xOffset, yOffset);
        toast1.show();
    }

    /**
     * 显示自定义View
     */
    private static void show(Context context, View view, int gravity, int xOffset,
            int yOffset) {
        cancel1();
        // A new toast is made whenever the view changes, since the cached one still holds the
        // previous view; its "" text is replaced by setView below.
        if (toast2 == null || toast2.getView() != view) {

            toast2 = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        }

        toast2.setGravity(gravity, xOffset, yOffset);
        toast2.setView(view);
        toast2.show();

    }
}
