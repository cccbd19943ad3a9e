package com.quaralix.mobilemoko.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times ("yyyy-MM-dd HH:mm:ss", or epoch seconds/milliseconds) for display.
 */
public class DateUtil {

	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/**
	 * How long ago: "刚刚", "N分钟前", "N小时前", "昨天 HH:mm", "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd". Text that is no time is shown as it is ("" for null).
	 */
	public static String dateTransfer(String time) {
		if (time == null) {
			return "";
		}
		Calendar c = str2Calendar(time);
		if (c == null) {
			return time;
		}
		return dateTransfer(c.getTimeInMillis());
	}

	public static String dateTransfer(long millis) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - millis;
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff >= 0 && diff < 24 * 60 * 60 * 1000L && sameDay(then, now)) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(then, yesterday)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(then.getTime());
		}
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(then.getTime());
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(then.getTime());
	}

	/**
	 * The time in the text, or null when it is not one.
	 */
	public static Calendar str2Calendar(String str) {
		if (str == null) {
			return null;
		}
		String s = str.trim();
		if (s.length() == 0) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		if (s.matches("\\d+")) {
			long value = Long.parseLong(s);
			c.setTimeInMillis(s.length() <= 10 ? value * 1000 : value);
			return c;
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
			format.setLenient(false);
			try {
				Date date = format.parse(s);
				c.setTime(date);
				return c;
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * A 0-based month (Calendar.MONTH) as "N月"; "" for anything else.
	 */
	public static String mothToString(int month) {
		if (month < 0 || month > 11) {
			return "";
		}
		return (month + 1) + "月";
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
