// Stand-in for com.umeng.socialize.controller.UMSocialService of the share and third-party
// sign-in SDK (not served). No sign-in happens: doOauthVerify answers as a request the user
// cancelled (onStart, then onCancel), deleteOauth as a refused request (onStart, then
// onComplete with a status other than 200, the SDK's success code). No share happens: the share
// panel is left as the user would cancel it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	/**
	 * Status handed to client listeners: the request was refused.
	 */
	public static final int STATUS_REFUSED = -1;

	private final SocializeConfig config = new SocializeConfig();

	UMSocialService() {
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		if (listener != null) {
			listener.onStart(platform);
			listener.onCancel(platform);
		}
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			SocializeListeners.SocializeClientListener listener) {
		if (listener != null) {
			listener.onStart();
			listener.onComplete(STATUS_REFUSED, new SocializeEntity());
		}
	}

	public void setShareContent(String content) {
	}

	public void setShareImage(String imageUrl) {
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
