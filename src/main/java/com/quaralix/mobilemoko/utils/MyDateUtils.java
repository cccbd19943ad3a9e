package com.quaralix.mobilemoko.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the release forms use them: "yyyy-MM-dd" text, compared by day.
 */
public class MyDateUtils {

	public static final String DAY_PATTERN = "yyyy-MM-dd";

	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Today as "yyyy-MM-dd".
	 */
	public static String getDate() {
		return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).format(new Date());
	}

	/**
	 * A time from the server for display. Digits are an epoch time (10 digits seconds, more
	 * milliseconds) shown as "yyyy-MM-dd HH:mm"; other text is shown as it is.
	 */
	public static String getDate(String time) {
		if (time == null) {
			return "";
		}
		String t = time.trim();
		if (t.length() > 0 && t.matches("\\d+")) {
			long value = Long.parseLong(t);
			if (t.length() <= 10) {
				value *= 1000;
			}
			return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(new Date(value));
		}
		return t;
	}

	/**
	 * The date cut to the given pattern (default "yyyy-MM-dd"), so dates of one day compare
	 * equal.
	 */
	public static Date getFormatDate(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DAY_PATTERN : pattern,
				Locale.CHINA);
		try {
			return format.parse(format.format(date));
		} catch (ParseException e) {
			return date;
		}
	}

	/**
	 * Parses "yyyy-M-d" (zero padding optional); null when the text is not a date.
	 */
	public static Date strToDate(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date getCurrentlyDate() {
		return new Date();
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 1-based month.
	 */
	public static int getNowMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getNowDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
}
