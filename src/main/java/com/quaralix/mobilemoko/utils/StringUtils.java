package com.quaralix.mobilemoko.utils;

/**
 * Text checks used by the detail screens.
 */
public class StringUtils {

	/**
	 * true for a web address ("http://" or "https://", any case).
	 */
	public static boolean startWithHttp(String str) {
		if (str == null) {
			return false;
		}
		String lower = str.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}
}
