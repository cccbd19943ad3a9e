package com.quaralix.mobilemoko.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * The screens' way to the share and third-party sign-in service: mController signs in with a
 * platform (LoginActivity, AccountBindActivity) and share() opens the share panel for a page.
 */
public class ShareManager {
	private static final String DESCRIPTOR = "com.umeng.share";

	public UMSocialService mController;
	private Activity activity;

	public ShareManager(Activity activity) {
		this.activity = activity;
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	/**
	 * Shares title and content with a link to targetUrl, and the picture at imageUrl when there is
	 * one.
	 */
	public void share(String title, String content, String imageUrl, String targetUrl) {
		mController.setShareContent(title + "\n" + content + "\n" + targetUrl);
		if (!TextUtils.isEmpty(imageUrl)) {
			mController.setShareImage(imageUrl);
		}
		mController.openShare(activity, false);
	}
}
