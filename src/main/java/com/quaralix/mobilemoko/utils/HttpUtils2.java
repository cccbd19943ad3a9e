package com.quaralix.mobilemoko.utils;

import com.quaralix.mobilemoko.activity.HomeActivity;

/**
 * HttpUtils for the home tab fragment: same requests, replies to the fragment's uiHandler.
 */
public class HttpUtils2 {

	public static void doMethodAsyn(HomeActivity frag, String method, String path) {
		doMethodAsyn(frag, method, path, "");
	}

	public static void doMethodAsyn(final HomeActivity frag, final String method, final String path, final String jsonText) {
		final String udid = frag.udid;
		final String userid = frag.userid;
		new Thread() {
			@Override
			public void run() {
				NetWorkMessage msg = new NetWorkMessage();
				msg.urlTag = path;
				try {
					msg.result = doMethod(method, path, jsonText, udid, userid);
					frag.uiHandler.sendMessage(frag.uiHandler.obtainMessage(0, msg));
				} catch (Exception e) {
					msg.error = exceptionValue(e);
					frag.uiHandler.sendMessage(frag.uiHandler.obtainMessage(-1, msg));
				}
			}
		}.start();
	}

	public static String[] doMethod(String method, String path, String jsonText, String udid, String userid) throws Exception {
		return HttpUtils.doMethod(method, path, jsonText, udid, userid);
	}

	public static String exceptionValue(Exception e) {
		return HttpUtils.exceptionValue(e);
	}
}
