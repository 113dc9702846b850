/*
 * Turns Unix-second timestamps and second counts into short display strings, using shared
 * formatters in the device's default time zone and locale.
 */
package com.elnenia.xd.merchant.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	
	private static SimpleDateFormat sdf_yyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat sDateHHMMFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sDateHHMMChineseFormat = new SimpleDateFormat("HH时mm分");
	private static SimpleDateFormat sDateMMChineseFormat = new SimpleDateFormat("mm分");
    private static final long ONE_HOUR_UNIX_LONG = 3600;
	
	public static String getCurrentTime(){
		return sDateFormat.format(new java.util.Date());
	}
	
	/**
	 * 时、分
	 */
	public static String getHHMMFormat(long unix){
		// Timestamps are in seconds; multiplying by 1000 gives the milliseconds Date expects.
		Date date = new Date(unix * 1000);
		return sDateHHMMChineseFormat.format(date);
	}
	
	/**
	 * 时长：满一小时显示“时、分”，否则显示“分”
	 */
	public static String getHHMMChineseFormat(long seconds){
		if(seconds >= ONE_HOUR_UNIX_LONG) {
			// E.g. 3725 seconds: 3725/3600 = 1 hour and 3725/60 % 60 = 2 minutes, giving "01时02分";
			// below 3600, 1800 gives "30分".
			return String.format("%02d时%02d分", seconds / ONE_HOUR_UNIX_LONG, seconds / 60 % 60);
		} else {
			return String.format("%02d分", seconds / 60);
		}
	}
	
	/**
	 * 分
	 */
	public static String getMMChineseFormat(long unix){
		Date date = new Date(unix * 1000);
		return sDateMMChineseFormat.format(date);
	}
	
	/**
	 * 如果是今天显示“今天时：分”，否则显示"11-11 时:分"
	 */
	public static String getBusinessTime(long unix) {
		Date date = new Date(unix * 1000);
		// Same day is decided by comparing the two yyyy-MM-dd strings, so it follows the calendar
		// date, not a 24-hour window.
		if(sdf_yyyymmdd.format(date).equals(sdf_yyyymmdd.format(new java.util.Date()))) {
			return "今天 " + sDateHHMMFormat.format(date);
		} else {
			return sDateFormat.format(date);
		}
	}
	
	/**
	 * 配送-时间显示格式：1时22分
	 */
	public static String getBusinessDeliveryTime(long seconds) {
		long minute = seconds / 60;
		long hours = (seconds / 60) / 60;
		// E.g. 4920 seconds: minute = 82, hours = 1, then minute becomes 22, giving "1时22分"; under
		// 60 seconds gives "0分", and numbers are not zero-padded.
		if (minute >= 60) {
			minute = minute % 60;
		}
		if (hours <= 0) {
			return minute + "分"; 
		} else {
			return hours + "时" + minute + "分";
		}
	}

}
