package com.quaralix.mobilemoko.util;

import java.util.regex.Pattern;

/**
 * Patterns for account input.
 */
public class RegexUtil {

	private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");

	/**
	 * A bank card number: 16 to 19 digits.
	 */
	public static boolean isAccountNumber(String str) {
		return str != null && BANK_CARD.matcher(str.trim()).matches();
	}
}
