/*
 * Turns a JSON ticket into output on a lattice printer obtained from a POS SDK. init opens the
 * printer asynchronously and stores it in a static field that every print method uses, so printing
 * needs isInited to be true first. printTicket walks the ticket's "list" items, sending text items
 * to printText and image items to printImage, then feeds paper and submits the job. Text alignment
 * is done by padding with spaces, and length sizes that padding by weighing each character by its
 * display width.
 */
package com.elnenia.xd.merchant.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiposPrinter {
	/**
	 * Line widths in the units that length returns, one per font size; printText starts its
	 * padding from mediumSize or largeSize.
	 */
	public final static int smallSize = 48;
	public final static int mediumSize = 32;
	public final static int largeSize = 24;
	public final static int extralargeSize = 16;

	private static LatticePrinter mLatticePrinter;
	
	private static boolean inited = false;
	
	/**
	 * inited becomes true once the SDK reports success and the printer opens; until then each
	 * call tries again. A call after that does nothing.
	 */
	public static void init(Context ctx) {
		if (!inited) {
			WeiposImpl.as().init(ctx , new Weipos.OnInitListener() {
						@Override
						public void onInitOk() {						
							try {
								mLatticePrinter = WeiposImpl.as().openLatticePrinter();
								inited = true;
							} catch (Exception e) {
								
							}
						}
						
						@Override
						public void onError(String message) {
							
						}
					});	
		}
	}
	
	public static boolean isInited() {
		return inited;
	}
	
	public static void print(Context context, String data) {
		printTicket(data);
	}
	
	public static void printTicket(String data) {
		try {
			// The ticket is an object whose "list" array holds items with an integer "type"; items
			// whose type matches neither constant are skipped. A parse failure anywhere here jumps
			// to the catch, so feed and submitPrint are skipped for the whole ticket.
			JSONObject jobj = new JSONObject(data);
			JSONArray detailArray = jobj.getJSONArray("list");
			for (int i = 0; i < detailArray.length(); i++) {
				JSONObject detailObj = detailArray.getJSONObject(i);
				if (detailObj.getInt("type") == PrintFormat.ITEM_TYPE_STRING) {
					printText(detailObj);
				} else if (detailObj.getInt("type") == PrintFormat.ITEM_TYPE_IMAGE) {
					printImage(detailObj);
				}
			}
		
			// Runs only after every item is queued: first the feed, then submitPrint to send the
			// job.
			mLatticePrinter.feed(5);
			mLatticePrinter.submitPrint();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static void printText(JSONObject obj) {
		try {
			// These defaults apply when "size" matches no case: medium, normal weight, a 32-unit
			// line. A missing "content", "size" or "align" key throws, and that item is dropped.
			LatticePrinter.FontSize fontsize = LatticePrinter.FontSize.MEDIUM;
			LatticePrinter.FontStyle fontstyle = LatticePrinter.FontStyle.NORMAL;
			int blank = mediumSize;
			String content = obj.getString("content");
			
			switch (obj.getInt("size")) {
			case PrintFormat.ITEM_SIZE_NORMAL:
				fontsize = LatticePrinter.FontSize.MEDIUM;
				fontstyle = LatticePrinter.FontStyle.NORMAL;
				blank = mediumSize;
				break;
			case PrintFormat.ITEM_SIZE_NORMAL_BOLD:
				fontsize = LatticePrinter.FontSize.MEDIUM;
				fontstyle = LatticePrinter.FontStyle.BOLD;
				blank = mediumSize;
				break;
			case PrintFormat.ITEM_SIZE_BIG:
				fontsize = LatticePrinter.FontSize.LARGE;
				fontstyle = LatticePrinter.FontStyle.NORMAL;
				blank = largeSize;
				break;
			case PrintFormat.ITEM_SIZE_BIG_BOLD:
				fontsize = LatticePrinter.FontSize.LARGE;
				fontstyle = LatticePrinter.FontStyle.BOLD;
				blank = largeSize;
				break;
			}
			
			// Padding fills the line width minus the text's length; left or any other align adds
			// none. Example: medium "abc" centered gives (32 - 3) / 2.0 = 14.5, truncated to 14
			// spaces, and right-aligned gives 29. Text longer than the line yields a negative
			// count, which getBlankBySize turns into no padding.
			switch (obj.getInt("align")) {
			case PrintFormat.ITEM_ALIGN_CENTER:
				blank = (int)((blank - length(content)) / 2.0);
				content = getBlankBySize(blank) + content;
				break;
			case PrintFormat.ITEM_ALIGN_RIGHT:
				blank = blank - length(content);
				content = getBlankBySize(blank) + content;
				break;
			}
			
			mLatticePrinter.printText(content, LatticePrinter.FontFamily.SONG, fontsize, fontstyle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void printImage(JSONObject obj) {
		try {
			byte[] bitmapArray;
	        // The content is a Base64 image, decoded to a Bitmap and re-encoded as PNG bytes for
	        // the printer, left-aligned.
	        bitmapArray = Base64.decode(obj.getString("content"), Base64.DEFAULT);
	        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	        mLatticePrinter.printImage(bitmap2Bytes(bitmap), IPrint.Gravity.LEFT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * Bitmap转字节数组 
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * True for null, empty or whitespace-only text, and for the word "null" in any case with
	 * surrounding spaces.
	 */
	public static boolean isNull(String str) {
		if (str == null || str.trim().equals("")
				|| str.trim().equalsIgnoreCase("null"))
			return true;
		else
			return false;
	}
	
	/**
	 * Counts each character below 0x80 as 1 and every other one as 2, so "ab中" is 4; null gives 0.
	 */
	public static int length(String s) {
		if (s == null)
			return 0;
		char[] c = s.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			len++;
			if (!isLetter(c[i])) {
				len++;
			}
		}
		return len;
	}
	
	public static boolean isLetter(char c) {
		int k = 0x80;
		return c / k == 0 ? true : false;
	}
	
	/**
	 * Counts characters in U+4E00..U+9FA5 as 1 and the rest as 0.5, then rounds the sum up: "a中"
	 * is 1.5, returned as 2.0.
	 */
	public static double getLength(String s) 
	{
		if (s == null) {
			return 0;
		}
		double valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		for (int i = 0; i < s.length(); i++) {
			String character = s.substring(i, i + 1);
			if (character.matches(chinese)) {
				valueLength += 1;
			} else {
				valueLength += 0.5;
			}
		}
		return Math.ceil(valueLength);
	}
	
	/**
	 * Builds size spaces; zero or a negative size gives an empty string.
	 */
	public static String getBlankBySize(int size) {
		String resultStr = "";
		for (int i = 0; i < size; i++) {
			resultStr += " ";
		}
		return resultStr;
	}
	
	public  static final int rowSize = 384;
}
