package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quaralix.mobilemoko.view.OFHud;

/**
 * Base of the screens that only need the login settings, a Jackson mapper and a loading dialog
 * (WorksActivity); the hook-driven base com.quaralix.mobilemoko.MainActivity builds on it.
 */
public class BaseActivity extends FragmentActivity {
	/** The login settings file, "eim_login_set". */
	public SharedPreferences preferences;
	/** Replies carry more keys than the beans hold, so unknown keys are skipped. */
	public ObjectMapper mapper;
	protected OFHud oh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * The dialog is built once; later calls show it again with the new message.
	 */
	public void showDialog(String msg, boolean cancel) {
		cancelDialog();
		if (oh == null) {
			oh = new OFHud(this);
			oh.setCanceledOnTouchOutside(false);
			oh.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					oh.dismiss();
				}
			});
		}
		oh.setMessage(msg);
		oh.setCancelable(cancel);
		if (!isFinishing()) {
			oh.show();
		}
	}

	public void cancelDialog() {
		if (oh != null && oh.isShowing()) {
			oh.dismiss();
		}
	}

	public void startOtherView(Intent intent) {
		startActivity(intent);
	}
}
