/*
 * Sends debug and error messages to android.util.Log and can also append them to a text file per
 * day. IsOpenLog gates all output, and IsOpenLogFile adds file writing only while IsOpenLog is
 * also true. Both flags are public and start false, so nothing is logged until a caller sets them.
 */
package com.ixmenix.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LogUtils {

    private static final String tag = "zhima";
    private static final SimpleDateFormat YMD = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat YMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean IsOpenLog = false;
    public static boolean IsOpenLogFile = false;
    /**
     * This relative path is passed to FileUtils.write as it stands.
     */
    public static String LOG_FILE_PATH = "zhima/delivery_pro/log";

    /**
     * 普通DEBUG信息
     *
     * @param tag    标签
     * @param string 内容
     */
    public static void d(String tag, String string) {

        if (IsOpenLog) {
            Log.d(tag, string);
            if (IsOpenLogFile) {
                writeFile(string);
            }
        }
    }

    /**
     * 普通DEBUG信息 (标签自动为 zhima)
     *
     * @param string 内容
     */
    public static void d(String string) {
        d(tag, string);
    }

    /**
     * 错误信息
     *
     * @param tag 标签
     * @param e   内容
     */
    public static void e(String tag, String e) {

        if (IsOpenLog) {
            Log.e(tag, e);
            if (IsOpenLogFile) {
                writeFile(e);
            }
        }
    }

    /**
     * 错误信息 (标签自动为 zhima)
     *
     * @param e 内容
     */
    public static void e(String e) {
        e(tag, e);
    }


    /**
     * 写文件
     *
     * @param content 内容
     */
    private static void writeFile(String content) {
        // Each entry is a blank line, a "yyyy-MM-dd HH:mm:ss" timestamp and the content. It is
        // appended to LOG_FILE_PATH/yyyy-MM-dd.txt, so one file collects a whole day's entries.
        if (IsOpenLogFile) {

            Date date = new Date();
            StringBuffer buf = new StringBuffer();

            buf.append("\n");
            buf.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))
                    .append("\n");
            buf.append(content).append("\n");

            String filename = new StringBuffer(LOG_FILE_PATH).append("/").append(new SimpleDateFormat("yyyy-MM-dd").format(date)).append(".txt").toString();

            FileUtils.write(filename, buf.toString(), true);

        }

    }


}
