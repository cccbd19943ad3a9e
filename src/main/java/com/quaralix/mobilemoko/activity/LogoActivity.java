/*
 * Splash screen showing the logo layout. After 3000 ms it opens activity.MainActivity, not the
 * MainActivity it extends, and finishes itself so that Back does not return to it.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;

public class LogoActivity extends MainActivity {
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_logo);
	}

	@Override
	public void initWeight() {
		uiHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intt = new Intent(LogoActivity.this, com.quaralix.mobilemoko.activity.MainActivity.class);
				startOtherView(intt);
				finish();
			}
		}, 3000);
	}

	@Override
	public void initData() {

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}

}
