/*
 * Lazily builds one IWXAPI, registers the app id with it, and returns that same instance on later
 * calls; the private constructor stops instances.
 */
package com.quaralix.mobilemoko.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXHelper {
	private static IWXAPI api = null;

	private WXHelper() {
	};

	public static IWXAPI getInstance(Context context) {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
		}
		return api;
	}

}
