package com.quaralix.mobilemoko.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the login preferences file "eim_login_set", the same file the screens read
 * through their own preferences field (for example "isMtb").
 */
public class SPUtils {

	public static final String FILE_NAME = "eim_login_set";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Stores the value under its own type; anything that is not an Integer, Boolean, Float or
	 * Long is stored as its string form.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = get(context).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.commit();
	}

	/**
	 * Reads the value with the type of defaultObject.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = get(context);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
	}

	public static void remove(Context context, String key) {
		get(context).edit().remove(key).commit();
	}
}
