package com.quaralix.mobilemoko.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain key/value settings kept in their own preferences file.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "moko_preferences";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putString(Context context, String key, String value) {
		return get(context).edit().putString(key, value).commit();
	}

	/**
	 * null when the key was never stored.
	 */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	public static boolean putInt(Context context, String key, int value) {
		return get(context).edit().putInt(key, value).commit();
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}
}
