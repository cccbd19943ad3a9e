// Stand-in for com.umeng.socialize.utils.Log of the share and third-party sign-in SDK (not
// served): writes to the Android log; a null message is written as "null".
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
