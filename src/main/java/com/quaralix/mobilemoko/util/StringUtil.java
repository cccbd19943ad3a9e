package com.quaralix.mobilemoko.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;

/**
 * Text helpers for chat ids and the location lookup.
 */
public class StringUtil {

	/**
	 * The user part of a JID: "1001@moko/Smack" gives "1001"; text without "@" comes back
	 * without its resource.
	 */
	public static String getUserNameByJid(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		String bare = slash >= 0 ? jid.substring(0, slash) : jid;
		int at = bare.indexOf('@');
		return at >= 0 ? bare.substring(0, at) : bare;
	}

	public static boolean notEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean empty(String str) {
		return !notEmpty(str);
	}

	/**
	 * "" for null, else the text itself.
	 */
	public static String doEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * The reverse geocoder address for a position, on the app server set in the "moko_settings"
	 * preferences ("server_host", default R.string.server_host). Its reply is
	 * {"result":{"addressComponent":{"city":...}}}.
	 */
	public static String GetGeocoderURL(double lat, double lng) {
		Context context = EimApplication.getInstance();
		SharedPreferences settings = context.getSharedPreferences("moko_settings",
				Context.MODE_PRIVATE);
		String host = settings.getString("server_host", context.getString(R.string.server_host));
		while (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host + "/geocoder?location=" + lat + "," + lng + "&output=json";
	}
}
