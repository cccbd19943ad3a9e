// Stand-in for com.umeng.socialize.bean.SocializeConfig of the share and third-party sign-in SDK
// (not served): no platform sign-in handler is registered, so getSsoHandler answers null.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
