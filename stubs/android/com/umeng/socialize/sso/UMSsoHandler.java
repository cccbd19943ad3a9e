// Stand-in for com.umeng.socialize.sso.UMSsoHandler of the share and third-party sign-in SDK
// (not served): no platform app is asked, so there is no result to take back.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
