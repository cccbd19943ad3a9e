/*
 * Changes the user's password in two places: first on the API server through AsynNetworkTask, then
 * on the XMPP server through Smack's account manager on a background thread. changePasswd
 * validates the three input fields before anything is sent. A successful API result starts the
 * XMPP change. If that step throws, the thread sets rollback and repeats the API request with the
 * passwords swapped, restoring the old password there. When the reply to that reverse request
 * arrives, the rollback flag makes the callback report failure instead of starting another XMPP
 * change.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import org.jivesoftware.smack.XMPPConnection;

public class ChangePasswdActivity extends Activity implements View.OnClickListener {

	protected SharedPreferences preferences;
	private String userid = "";
	private String username = "";

	private LinearLayout btn_back;
	private LinearLayout btn_ok;
	private EditText oldPsd;
	private EditText newPsd;
	private EditText reRewPsd;
	/**
	 * Written on the background XMPP thread and read in the task callback; volatile makes the
	 * write visible to the callback.
	 */
	private volatile boolean rollback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		username = preferences.getString("username", "");
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_ok = (LinearLayout) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		oldPsd = (EditText) findViewById(R.id.oldPsd);
		newPsd = (EditText) findViewById(R.id.newPsd);
		reRewPsd = (EditText) findViewById(R.id.reRewPsd);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_ok:
			changePasswd();
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void back() {
		// Returns result code 1 to the caller, which differs from both RESULT_OK (-1) and
		// RESULT_CANCELED (0).
		this.setResult(1);
		finish();
	}

	/**
	 * The fields are checked in order: old, new and confirmation must all be non-empty, and new
	 * must equal the confirmation. Only then does the API request go out.
	 */
	private void changePasswd() {
		String oldPasswd = oldPsd.getText().toString();
		if (oldPasswd.length() == 0) {
			Toast.makeText(this, "请输入旧密码!", Toast.LENGTH_SHORT).show();
		} else {
			final String newPasswd = newPsd.getText().toString();
			if (newPasswd.length() == 0) {
				Toast.makeText(this, "请输入新密码!", Toast.LENGTH_SHORT).show();
			} else {
				String rePasswd = reRewPsd.getText().toString();
				if (rePasswd.length() == 0) {
					Toast.makeText(this, "请再次输入新密码!", Toast.LENGTH_SHORT).show();
				} else if (!newPasswd.equals(rePasswd)) {
					Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_SHORT)
							.show();
				} else {
					changePasswdOnAPIServer(newPasswd, oldPasswd);
				}
			}
		}
	}

	/**
	 * Takes the new password first and the old one second. The rollback passes them swapped, so
	 * this same method sets the old password back on the API server.
	 */
	private void changePasswdOnAPIServer(final String newPasswd,
			final String oldPasswd) {

		try {
			AsynNetworkTask asyncTadk = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleChangePasswdResult(retCode, newPasswd,
									oldPasswd);
						}

					}, ChangePasswdActivity.this);
			asyncTadk.setOldPasswd(oldPasswd);
			asyncTadk.setPasswd(newPasswd);
			asyncTadk.setOperationName(AsynNetworkTask.operName.changePasswd);
			asyncTadk.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, "重置密码失败!", Toast.LENGTH_SHORT).show();
		}
	}

	private void handleChangePasswdResult(int retCode, final String newPasswd,
			final String oldPasswd) {
		Log.d("moko", "retCode is " + retCode);
		// Trace: on the first reply with retCode 1 and rollback false, the XMPP change starts. On
		// the rollback reply, rollback is true, so the flag is cleared and failure is shown
		// whatever retCode is.
		if (retCode == 1 && !rollback) {
			changePasswdOnOFServer(userid, newPasswd, oldPasswd);
		} else {
			rollback = false;
			Toast.makeText(this, "重置密码失败!", Toast.LENGTH_SHORT).show();
		}
	}

	private void changePasswdOnOFServer(final String account,
			final String newPasswd, final String oldPasswd) {
		new Thread() {
			private XMPPConnection connection;

			@Override
			public void run() {
				connection = XmppConnectionManager.getInstance().getConnection();
				Log.d("moko", "connection.isConnected() is "
						+ connection.isConnected());
				try {
					// When not connected, the client logs in with the old password, because the
					// XMPP server has not yet changed it.
					if (!connection.isConnected()) {
						connection.connect();
						connection.login(account, oldPasswd);
					}
					connection.getAccountManager().changePassword(newPasswd);
					// The new password is stored locally only after the XMPP change succeeds, and
					// the activity then closes with RESULT_OK.
					preferences.edit().putString("password",newPasswd).commit();
					setResult(RESULT_OK);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					// 失败时把接口服务器上的密码改回旧密码
					rollback = true;
					// Restores the old password on the API server. The activity stays open with
					// RESULT_CANCELED set, so the user can try again.
					changePasswdOnAPIServer(oldPasswd, newPasswd);
					setResult(RESULT_CANCELED);
				}
			}
		}.start();
	}

	private void hideSoftKeypad() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				getCurrentFocus().getWindowToken(), 0);
	}


}
