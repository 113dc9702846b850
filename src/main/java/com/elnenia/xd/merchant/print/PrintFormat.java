/*
 * Turns the backend's JSON ticket template into a list of printer command byte arrays. format
 * walks the "list" array in order. For each item it may add bold on, then adds the setAlign bytes,
 * the setFontSize bytes and the getContent bytes, then bold off when it turned bold on. One paper
 * feed goes at the end. Any missing key or value of the wrong type throws JSONException, and
 * format then returns null, not a partial list. For example,
 * {"content":"Total","align":2,"size":5,"type":1} gives bold, center, text_big_size, the GBK bytes
 * of "Total" and bold_cancel.
 */
package com.elnenia.xd.merchant.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desc 小票排版类，对传入后台的模板数据进行排版
 * 
 */
public class PrintFormat {
    public static final String PRINT_LIST = "list";

    public static final String PRINT_ITEM_CONTENT = "content";

    public static final String PRINT_ITEM_ALIGN = "align";

    public static final String PRINT_ITEM_SIZE = "size";

    public static final String PRINT_ITEM_TYPE = "type";

    public static final int ITEM_SIZE_NORMAL = 1;   //普通

    public static final int ITEM_SIZE_NORMAL_BOLD = 2;   //普通加粗

    public static final int ITEM_SIZE_SCALE_HEIGHT = 3;   //高度加倍

    public static final int ITEM_SIZE_BIG = 4;   //大号

    public static final int ITEM_SIZE_BIG_BOLD = 5;   //大号加粗

    public static final int ITEM_ALIGN_LEFT = 1;   //居左

    public static final int ITEM_ALIGN_CENTER = 2;  //居中

    public static final int ITEM_ALIGN_RIGHT = 3;    //居右

    public static final int ITEM_TYPE_STRING = 1;  //文本类型

    public static final int ITEM_TYPE_NEWLINE = 2;   //换行

    public static final int ITEM_TYPE_DIVIDER = 3;   //分割符

    public static final int ITEM_TYPE_IMAGE = 4;  //图片


    /**
     * Expects {"list":[{content, align, size, type}, ...]}. Each item becomes: bold on (sizes 2
     * and 5), align, size, content, bold off. Returns null for null or empty input and on a JSON
     * error.
     */
    public static ArrayList<byte[]> format(String printExtra) {
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        if (printExtra == null || "".equals(printExtra)) return null;
        try {
            JSONObject jBody = new JSONObject(printExtra);
            // getJSONArray throws when "list" is absent or not an array, so the method returns
            // null.
            JSONArray list = jBody.getJSONArray(PrintFormat.PRINT_LIST);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                //标题加粗
                if (item.getInt(PRINT_ITEM_SIZE) == ITEM_SIZE_NORMAL_BOLD ||
                        item.getInt(PRINT_ITEM_SIZE) == ITEM_SIZE_BIG_BOLD) {
                    result.add(GPrinterCommand.bold);
                }

                // This order matters. Align and size are sent before the content they apply to.
                result.add(setAlign(item.getInt(PRINT_ITEM_ALIGN)));
                result.add(setFontSize(item.getInt(PRINT_ITEM_SIZE)));
                result.add(getContent(item.getString(PRINT_ITEM_CONTENT), item.getInt(PRINT_ITEM_TYPE)));

                if (item.getInt(PRINT_ITEM_SIZE) == ITEM_SIZE_NORMAL_BOLD ||
                        item.getInt(PRINT_ITEM_SIZE) == ITEM_SIZE_BIG_BOLD) {
                    result.add(GPrinterCommand.bold_cancel);
                }
            }
            // The feed is added once, after all items, even when the list is empty.
            result.add(GPrinterCommand.walkPaper((byte) 4));
        } catch (JSONException e) {
            return null;
        }
        return result;
    }


    /**
     * Values other than 2 and 3, including 1 and unknown codes, give left alignment.
     */
    private static byte[] setAlign(int align) {
        byte[] result = null;
        switch (align) {
            case ITEM_ALIGN_LEFT:
                result = GPrinterCommand.left;
                break;
            case ITEM_ALIGN_CENTER:
                result = GPrinterCommand.center;
                break;
            case ITEM_ALIGN_RIGHT:
                result = GPrinterCommand.right;
                break;
            default:
                result = GPrinterCommand.left;
        }
        return result;
    }


    /**
     * Size 2 and unknown values reach the default branch and use normal size; 5 is big like 4.
     * Boldness for 2 and 5 is set in format.
     */
    private static byte[] setFontSize(int fontSize) {
        byte[] result = null;
        switch (fontSize) {
            case ITEM_SIZE_NORMAL:
                result = GPrinterCommand.text_normal_size;
                break;
            case ITEM_SIZE_SCALE_HEIGHT:
                result = GPrinterCommand.text_big_height;
                break;
            case ITEM_SIZE_BIG:
            case ITEM_SIZE_BIG_BOLD:
                result = GPrinterCommand.text_big_size;
                break;
            default:
                result = GPrinterCommand.text_normal_size;
        }
        return result;
    }

    /**
     * Type 1 and unknown types encode the text as GBK. Type 4 treats the content as a Base64
     * image. Type 2 ignores the content and returns a one-line paper feed.
     */
    private static byte[] getContent(String content, int type) {
        byte[] result = null;
        try {
            switch (type) {
                case ITEM_TYPE_STRING:    //字符串按GBK编码返回
                    result = content.getBytes("GBK");
                    break;
                case ITEM_TYPE_IMAGE:    //若是图片类型
                    byte[] byteArray = Base64.decode(content, Base64.DEFAULT);  //读取Base64字符串
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);   //将得到的图片数据转为位图
                    // The shared PrintPic instance gets init with the bitmap and then printDraw,
                    // in that order.
                    PrintPic pg = PrintPic.getInstance();
                    pg.init(bitmap);
                    result = pg.printDraw();    //得到打印机相关的字节数据
                    break;
                case ITEM_TYPE_NEWLINE: //若是我们定义的换行符
                    result = GPrinterCommand.walkPaper((byte) 1); //输出一个空行
                    break;
                default:
                    result = content.getBytes("GBK");

            }
        } catch (UnsupportedEncodingException e) {
            // This fallback uses the platform default charset.
            result = content.getBytes();

        }

        return result;
    }


}
