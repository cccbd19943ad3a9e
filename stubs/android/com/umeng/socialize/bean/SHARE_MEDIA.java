// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the share and third-party sign-in SDK
// (not served): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, SINA, QQ
}
