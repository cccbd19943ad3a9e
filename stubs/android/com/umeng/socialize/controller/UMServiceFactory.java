// Stand-in for com.umeng.socialize.controller.UMServiceFactory of the share and third-party
// sign-in SDK (not served): hands out the (non-signing-in) service.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
