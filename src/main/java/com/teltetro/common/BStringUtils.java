/*
 * Formats epoch-millisecond times as strings using the Chinese locale. Zero or negative times are
 * shown as 未知.
 */
package com.teltetro.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一些字符串转换类
 */
public final class BStringUtils {
	
	public static final String formatMessageTime(long time){
		if (time <= 0) {
			return "未知";
		} else {
			long current = System.currentTimeMillis();
			// A time after five minutes ago (300000 ms) shows 刚刚, and so does any future time. A
			// time within the last 24 hours shows only HH:mm, so one from 3 hours ago shows just
			// its clock time. Anything older shows MM/dd HH:mm.
			if (time > current - 5 * 60 * 1000) {
				return "刚刚";
			} else if (time > current - 24 * 60 * 60 * 1000) {
				SimpleDateFormat format = new SimpleDateFormat("HH:mm",
						Locale.CHINA);
				return format.format(new Date(time));
			} else {
				SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm",
						Locale.CHINA);
				return format.format(new Date(time));
			}
		}
	}
	
	/**
	 * Applies the same check for non-positive times, then uses the caller's SimpleDateFormat
	 * pattern; an invalid pattern makes the constructor throw IllegalArgumentException.
	 */
	public static final String formatDate(long time, String pattern) {
		if (time <= 0) {
			return "未知";
		} else {
			SimpleDateFormat format = new SimpleDateFormat(pattern,
					Locale.CHINA);
			return format.format(new Date(time));
		}
	}
}
