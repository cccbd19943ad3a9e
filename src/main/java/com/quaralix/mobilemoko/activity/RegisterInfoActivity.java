package com.quaralix.mobilemoko.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * Shown after registration ("注册成功,请填写基本资料"): the new user's basic profile (nickname, gender,
 * vocation), read from the server, with the same rows and editors as the own profile. The area row
 * is left out, as its picker takes the province list from the tab screen, which is not open before
 * the first login; so is the QR code, which is nothing to fill in.
 */
public class RegisterInfoActivity extends UserInfoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.register_info_title);
		findViewById(R.id.ll_area).setVisibility(View.GONE);
		findViewById(R.id.ll_qrcode).setVisibility(View.GONE);
		queryUserInfo();
	}
}
