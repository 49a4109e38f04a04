/*
 * Converts server date strings. StringToDate parses with a given pattern, and showTime turns a
 * "yyyy/MM/dd&nbsp;HH:mm:ss" timestamp into a relative label by its distance from now. showDate
 * keeps only the date part, with dashes.
 */
package com.fenvonix.gelinparttime.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间格式化工具
 * 
 * <p>
 * 该类提供了以下反复需要的方法
 * <ul>
 * <li>日期字符串转换为Date对象</li>
 * 
 * <li>通用格式化日期的时间显示</li>
 * 
 * <li>日期显示</li>
 * </ul>
 */
public class DateUtil {
	/**
	 * 日期字符串转换为Date对象
	 * 
	 * @param dateStr
	 *            日期字符串
	 * @param formatStr
	 *            格式化字符串
	 * @return Date对象
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date StringToDate(String dateStr, String formatStr) {
		DateFormat dd = new SimpleDateFormat(formatStr);
		// Because the value starts as the current time, a string that fails to parse yields now
		// instead of null.
		Date date = new Date();
		try {
			date = dd.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 通用格式化日期的时间显示
	 * 
	 * @param date
	 *            格式化时间前的原时间字符串
	 * @return 格式化时间后的时间字符串
	 * @throws ParseException
	 */
	@SuppressLint("SimpleDateFormat")
	public static String showTime(String date) throws ParseException {
		String r = "";
		// Null or empty input returns the empty string without parsing; a non-empty string that
		// does not match the pattern throws ParseException to the caller.
		if (date != null && date.length() > 0) {
			// Input may use "/" separators and "&nbsp;" between date and time;
			// "yyyy/MM/dd&nbsp;HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss".
			String s = date.replace("/", "-").replace("&nbsp;", " ");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long nowtimelong = System.currentTimeMillis();// 当前时间

			long ctimelong = sdf.parse(s).getTime();// 记录时间

			// Taking the absolute difference gives a future time the same label as a past time
			// equally far from now.
			long result = Math.abs(nowtimelong - ctimelong);
			// 以下时间单位都转换为毫秒，也就是ms
			if (result < 3 * 60 * 1000) {
				r = "刚刚";
			} else if (result < 5 * 60 * 1000) {
				r = "3分钟前";
			} else if (result < 10 * 60 * 1000) {
				r = "5分钟前";
			} else if (result < 30 * 60 * 1000) {
				r = "10分钟前";
			} else if (result < 50 * 60 * 1000) {
				r = "30分钟前";
			} else if (result < 60 * 60 * 1000) {
				r = "50分钟前";
			} else if (result < 2 * 60 * 60 * 1000) {
				r = "1小时前";
			} else if (result < 3 * 60 * 60 * 1000) {
				r = "2小时前";
			} else if (result < 4 * 60 * 60 * 1000) {
				r = "3小时前";
			} else if (result < 5 * 60 * 60 * 1000) {
				r = "4小时前";
			} else if (result < 6 * 60 * 60 * 1000) {
				r = "5小时前";
			} else if (result < 7 * 60 * 60 * 1000) {
				r = "6小时前";
			} else if (result < 8 * 60 * 60 * 1000) {
				r = "7小时前";
			} else if (result < 9 * 60 * 60 * 1000) {
				r = "8小时前";
			} else if (result < 10 * 60 * 60 * 1000) {
				r = "9小时前";
			} else if (result < 11 * 60 * 60 * 1000) {
				r = "10小时前";
			} else if (result < 12 * 60 * 60 * 1000) {
				r = "11小时前";
			} else if (result < 24 * 60 * 60 * 1000) {
				r = "12小时前";
			} else if (result < 2 * 24 * 60 * 60 * 1000) {
				r = "昨天";
			} else if (result < 3 * 24 * 60 * 60 * 1000) {
				r = "前天";
			} else if (result < 4 * 24 * 60 * 60 * 1000) {
				r = "3天前";
			} else if (result < 5 * 24 * 60 * 60 * 1000) {
				r = "4天前";
			} else if (result < 6 * 24 * 60 * 60 * 1000) {
				r = "5天前";
			} else if (result < 7 * 24 * 60 * 60 * 1000) {
				r = "6天前";
			} else if (result < 14 * 24 * 60 * 60 * 1000) {
				r = "一周前";
			} else if (result < 30L * 24 * 60 * 60 * 1000) {
				r = "两周前";
			} else {
				r = "一月前";
			}

		}
		return r;
	}

	/**
	 * 日期显示
	 * 
	 * @param date
	 *            格式化日期前的原日期字符串
	 * @return 格式化后的日期字符串
	 */
	public static String showDate(String date) {
		// The input must contain "&nbsp;"; otherwise indexOf gives -1 and substring throws.
		return date.substring(0, date.indexOf("&nbsp;")).replace("/", "-");
	}
}
