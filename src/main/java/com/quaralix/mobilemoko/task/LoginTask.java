package com.quaralix.mobilemoko.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quaralix.mobilemoko.activity.MainActivity;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.LoginConfig;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Logs in to the chat server after the API login: as the user id of loginConfig's JID
 * ("<userid>@moko", the name everyone addresses), or as the username when no JID is set. On success
 * the user is online (is_online in "eim_login_set") and the tab screen opens in place of the login
 * screen.
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {
	private Activity activity;
	private LoginConfig loginConfig;

	public LoginTask(Activity activity, LoginConfig loginConfig) {
		this.activity = activity;
		this.loginConfig = loginConfig;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		XmppConnectionManager manager = XmppConnectionManager.getInstance();
		XMPPConnection connection = manager.init(loginConfig);
		String name = TextUtils.isEmpty(loginConfig.getUserid()) ? loginConfig.getUsername()
				: StringUtils.parseName(loginConfig.getUserid());
		try {
			// a connection already logged in (as this or another user) starts over
			if (connection.isAuthenticated()) {
				connection.disconnect();
			}
			if (!connection.isConnected()) {
				connection.connect();
			}
			// before the login, so that messages the server kept are not missed
			manager.listen(activity);
			connection.login(name, loginConfig.getPassword());
			return true;
		} catch (XMPPException e) {
			Log.e("moko", "chat login of " + name + " failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (ok) {
			activity.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
					.putBoolean("is_online", true).commit();
			activity.startActivity(new Intent(activity, MainActivity.class));
			activity.finish();
		} else {
			Toast.makeText(activity, "聊天服务器登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
