// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the share and third-party
// sign-in SDK (not served), the screen the messaging app returns a sign-in or share answer to. No
// request is ever sent, so there is nothing to hand on: it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
