package com.valvozo.wentianji.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as "yyyy-MM-dd HH:mm:ss" strings.
 */
public class TimeUtils {
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String NORMAL_FORMAT = "yyyy-MM-dd HH:mm";

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String dateToString(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
	}

	/**
	 * "刚刚", "x分钟前", "x小时前", "x天前" for a time up to 30 days back; an older time gives its
	 * date. A string that does not parse is returned as it is, and null as "".
	 */
	public static String time2Interval(String dateStr) {
		if (dateStr == null) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(dateStr.trim());
		} catch (ParseException e) {
			return dateStr;
		}
		long interval = System.currentTimeMillis() - date.getTime();
		if (interval < MINUTE) {
			return "刚刚";
		} else if (interval < HOUR) {
			return interval / MINUTE + "分钟前";
		} else if (interval < DAY) {
			return interval / HOUR + "小时前";
		} else if (interval < 30 * DAY) {
			return interval / DAY + "天前";
		}
		return dateStr.trim().substring(0, 10);
	}

	/**
	 * True when both "yyyy-MM-dd..." strings are given and fall on different days.
	 */
	public static boolean isOtherDay(String a, String b) {
		if (a == null || b == null || a.length() < 10 || b.length() < 10) {
			return false;
		}
		return !a.substring(0, 10).equals(b.substring(0, 10));
	}

	public static String getNormalTime(long millis) {
		return new SimpleDateFormat(NORMAL_FORMAT, Locale.CHINA).format(new Date(millis));
	}
}
