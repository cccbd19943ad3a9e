package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.LoginConfig;
import com.quaralix.mobilemoko.view.OFHud;

import org.jivesoftware.smack.SmackAndroid;

/**
 * Base of the chat, album and timeline screens. It opens the login settings ("eim_login_set",
 * shared by all these screens) and offers the login configuration, toasts, a loading dialog and
 * network / memory card checks. It sets no content view.
 */
public class ActivitySupport extends Activity {
	private static ActivitySupport instance;
	public static SharedPreferences preferences;
	protected Context context;
	protected EimApplication eimApplication;
	protected SmackAndroid smackAndroid;
	protected OFHud oh;

	public static ActivitySupport getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = this;
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		eimApplication = (EimApplication) getApplication();
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (smackAndroid != null) {
			smackAndroid.onDestroy();
		}
		super.onDestroy();
	}

	public void initData() {
	}

	public EimApplication getEimApplication() {
		return eimApplication;
	}

	/**
	 * The saved login (username, password, auto login flag) with the resource defaults for what
	 * was never saved.
	 */
	public LoginConfig getLoginConfig() {
		LoginConfig loginConfig = new LoginConfig();
		loginConfig.setUsername(preferences.getString("username", ""));
		loginConfig.setPassword(preferences.getString("password", ""));
		String userid = preferences.getString("userid", "");
		if (!TextUtils.isEmpty(userid)) {
			loginConfig.setUserid(userid + "@moko");
		}
		loginConfig.setAutoLogin(preferences.getBoolean("isAutoLogin",
				getResources().getBoolean(R.bool.is_autologin)));
		loginConfig.setNovisible(getResources().getBoolean(R.bool.is_novisible));
		loginConfig.setRemember(getResources().getBoolean(R.bool.is_remember));
		return loginConfig;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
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

	/**
	 * True when some network is connected; otherwise the user is told so.
	 */
	public boolean validateInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		showToast("网络不可用，请检查网络设置");
		return false;
	}

	/**
	 * Warns when no memory card is mounted: photos and voice notes are stored there.
	 */
	public void checkMemoryCard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			showToast("请检查内存卡");
		}
	}

	/**
	 * Stops the app's own background services (the chat ones), as on logout.
	 */
	public void stopService() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SERVICES);
			if (info.services != null) {
				for (ServiceInfo service : info.services) {
					stopService(new Intent().setComponent(new ComponentName(this, service.name)));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
