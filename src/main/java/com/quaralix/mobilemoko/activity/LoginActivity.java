/*
 * Login screen that signs a user in by account and password or through a third-party OAuth
 * platform, then starts the chat login through LoginTask with the shared loginConfig. When
 * launched with the "exitIM" extra it first ends the previous session. Password login goes login →
 * loginApiServer(account, passwd) → handleLoginResult, which copies the server's profile into the
 * "eim_login_set" preferences. OAuth login goes doOauthVerify → loginApiServer(type, …) →
 * loginXmpp. The fields username and password are set before each request and read back in its
 * callback.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.LoginConfig;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.task.LoginTask;
import com.quaralix.mobilemoko.util.ValidateUtil;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;

import org.jivesoftware.smack.SmackAndroid;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate must run init before onResume so that loginConfig is assigned when it is passed to
 * XmppConnectionManager.
 */
public class LoginActivity extends ActivitySupport implements View.OnClickListener {
	private EditText edt_username;
	private EditText edt_pwd;

	private Button btn_login;
	private TextView btn_registation;
	private TextView btn_findpasswd;

	private LoginConfig loginConfig;

	private SharedPreferences preferences;
	private String username;
	private String password;

	private int usertype;

	private ShareManager share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// Session teardown. Each step has its own try so that one failure does not stop the later
		// steps or the credential wipe.
		if (getIntent().getBooleanExtra("exitIM", false)) {

			try {
				// Disconnecting runs on a new thread so the network work stays off the UI thread.
				new Thread() {
					public void run() {
						XmppConnectionManager.getInstance().disconnect();
					}
				}.start();
			} catch (Exception e) {
			}
			try {

				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {

							@Override
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								Log.d("moko", "handleMessage.");
								Log.d("moko", "eixt retCode is " + retCode);
							}
						}, LoginActivity.this);
				task.setShowDialog(false);
				// The logout request is sent for the stored userid, read before that key is
				// blanked further down.
				task.setUser(preferences.getString("userid", ""));
				task.setOperationName(AsynNetworkTask.operName.logout);
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				MessageManager.getInstance(LoginActivity.this).clearDB();
			} catch (Exception e) {

			}

			try {
				stopService();
			} catch (Exception e) {
			}

			SharedPreferences sharedPrefs = getSharedPreferences(
					"eim_login_set", Context.MODE_PRIVATE);

			sharedPrefs.edit().putBoolean("is_online", false).commit();
			// Blanking username and password keeps init from auto-logging in with the old account
			// on this same start.
			preferences.edit().putString("username", "").commit();
			preferences.edit().putString("password", "").commit();
			preferences.edit().putString("userid", "").commit();
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkMemoryCard();
		valiInternet();
		// Runs on every resume, so the connection manager always receives the current loginConfig,
		// including values changed by a login attempt.
		XmppConnectionManager.getInstance().init(loginConfig);
		PreferencesUtils.putString(getApplicationContext(), "_myLable", "");
		PreferencesUtils.putString(getApplicationContext(), "_mylableOne", "");
	}

	/**
	 * Walks every NetworkInfo and stops at the first one whose state is CONNECTED.
	 */
	private void valiInternet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						return;
					}
				}
			}
		}
	}

	protected void init() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is saved only when it is non-null and differs from the stored one, but it
		// is handed to AsynNetworkTask even when it is null.
		String mDeviceID = tm.getDeviceId();
		if (mDeviceID != null && !mDeviceID.equals(preferences.getString("deviceId", ""))) {
			preferences.edit().putString("deviceId", mDeviceID).commit();
		}
		AsynNetworkTask.setUDId(mDeviceID);

		loginConfig = getLoginConfig();
		// Auto-login starts before the views are looked up. This works because login(String,
		// String) does not touch the input fields.
		if (loginConfig.isAutoLogin()) {
			String userName = preferences.getString("username", "");
			String password = preferences.getString("password", "");

			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				login(userName, password);
			}
		}

		edt_username = (EditText) findViewById(R.id.ui_username_input);
		edt_pwd = (EditText) findViewById(R.id.ui_password_input);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_registation = (TextView) findViewById(R.id.btn_registation);
		btn_registation.setOnClickListener(this);
		btn_findpasswd = (TextView) findViewById(R.id.btn_findpasswd);
		btn_findpasswd.setOnClickListener(this);

		edt_username.setText(loginConfig.getUsername());
		edt_pwd.setText(loginConfig.getPassword());
	}

	private boolean checkData() {
		// The check short-circuits: the password field is only checked once the login name passes.
		return (!ValidateUtil.isEmpty(edt_username, "登录名")
				&& !ValidateUtil.isEmpty(edt_pwd, "密码") ? true : false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_registation:
			startRegistionActivity();
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_findpasswd:
			startFindPasswdActivity();
			break;
		default:
			break;
		}
	}

	private void startLoginWeiXin() {
		// Each platform has a type code ("3" here, "1" Sina, "2" QQ). The code is sent as the
		// "type" request parameter.
		doOauthVerify(SHARE_MEDIA.WEIXIN, "3");
	}

	private void startLoginWeibo() {
		doOauthVerify(SHARE_MEDIA.SINA, "1");
	}

	public void doOauthVerify(SHARE_MEDIA platform, final String TYPE) {
		// A new ShareManager is kept in share so that onActivityResult can route the platform's
		// SSO result back through its controller.
		share = new ShareManager(this);
		share.mController.doOauthVerify(this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						Log.d("Login.", platform.toString());
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Log.d("Login.", platform.toString());
					}

					@Override
					public void onComplete(Bundle bundle,
							SHARE_MEDIA platform) {
						// Authorization counts as successful only when the bundle holds a
						// non-empty "uid". Anything else shows a toast and stops.
						if (bundle != null
								&& !TextUtils.isEmpty(bundle.getString("uid"))) {
							Toast.makeText(LoginActivity.this, "授权成功.",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
							return;
						}

						Log.d("Login.", bundle.toString());
						String uid = bundle.getString("uid");
						// expires_in and access_token are passed on as read, possibly null.
						String expires = bundle.getString("expires_in");
						String token = bundle.getString("access_token");
						loginApiServer(TYPE, uid, token, expires);
						Log.d("Login.", platform.toString());
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Log.d("Login.", platform.toString());
					}
				});
	}

	private void startLoginQQ() {
		doOauthVerify(SHARE_MEDIA.QQ, "2");
	}

	private void loginApiServer(String type, String uid, String token,
			String expires) {

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("type", type);
		param.put("uid", uid);
		param.put("token", token);
		param.put("expires", expires);

		try {
			// The stored userid is blanked before each request, so it only holds a value again
			// after a successful response writes it.
			preferences.edit().putString("userid", "").commit();
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							loginXmpp(retCode, contentObj);
						}
					}, LoginActivity.this);
			task.setParam(param);
			task.setOperationName(AsynNetworkTask.operName.loginThird);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loginXmpp(int retCode, Object contentObj) {
		// Both a retCode of 1 and a non-null body are needed. Anything else is reported as no
		// server response.
		if (retCode == 1 && contentObj != null) {
			Gson gs = new Gson();
			// The body's string form is parsed with Gson into a TimeLine.User.
			TimeLine.User user = gs.fromJson(contentObj.toString(), TimeLine.User.class);
			String userid = user.getUserid();

			// The server userid serves as chat password, username and, with "@moko" appended, as
			// the chat user id. For example, userid 42 gives "42@moko". Auto-login is switched off
			// here, while password login switches it on.
			loginConfig.setPassword(userid);
			loginConfig.setUsername(userid);
			loginConfig.setUserid(userid + "@moko");
			loginConfig.setAutoLogin(false);
			loginConfig.setNovisible(false);
			preferences.edit().putString("deviceId", userid).commit();
			AsynNetworkTask.setUDId(userid);

			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("userid", userid);
			edit.putString("nickname", user.getNickname());
			edit.putString("thumb", user.getLogourl());
			edit.commit();

			LoginTask loginTask = new LoginTask(this, loginConfig);
			loginTask.execute();
		} else {
			Toast.makeText(this, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// share is null unless an OAuth flow was started. The resulting exception is caught,
			// so the request-code handling below still runs.
			UMSsoHandler ssoHandler = share.mController.getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null)
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		} catch (Exception e) {
		}

		if (resultCode == Activity.RESULT_OK) {
			// 1010 comes back from registration and fills the login name from the stored "mobile".
			// 1011 comes back from password recovery. Both clear the password field.
			if (requestCode == 1010) {
				edt_username.setText(preferences.getString("mobile", ""));
				edt_pwd.setText("");
			} else if (requestCode == 1011) {
				edt_pwd.setText("");
				Toast.makeText(LoginActivity.this, "重置密码成功", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private void startRegistionActivity() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, 1010);
	}

	private void startFindPasswdActivity() {
		Intent intent = new Intent(this, FindPasswdActivity.class);
		startActivityForResult(intent, 1011);
	}

	/**
	 * Auto-login path. Unlike login(), it does not copy the credentials into loginConfig. It keeps
	 * them in the fields so that handleLoginResult can store them again.
	 */
	private void login(String userName, String password) {
		if (validateInternet()) {
			this.username = userName;
			this.password = password;
			loginConfig.setRemember(true);
			loginConfig.setAutoLogin(true);
			loginConfig.setNovisible(false);
			preferences.edit().putString("deviceId", this.username).commit();
			AsynNetworkTask.setUDId(this.username);
			// SmackAndroid is initialised before the request, so it is ready when LoginTask runs
			// in the callback.
			smackAndroid = SmackAndroid.init(context);
			loginApiServer(username, password);
		}
	}

	public void login() {
		// Input is validated before connectivity is checked. Both must pass, or nothing happens.
		if (checkData() && validateInternet()) {
			username = edt_username.getText().toString();
			password = edt_pwd.getText().toString();

			loginConfig.setPassword(password);
			loginConfig.setUsername(username);
			loginConfig.setRemember(true);
			loginConfig.setAutoLogin(true);
			loginConfig.setNovisible(false);
			preferences.edit().putString("deviceId", username).commit();
			AsynNetworkTask.setUDId(username);
			smackAndroid = SmackAndroid.init(context);
			loginApiServer(username, password);
		}
	}

	private void loginApiServer(String account, String passwd) {
		try {
			preferences.edit().putString("userid", "").commit();
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleLoginResult(retCode, contentObj);
						}
					}, LoginActivity.this);
			// The account text is sent as the mobile number.
			task.setMobile(account);
			task.setPasswd(passwd);
			task.setOperationName(AsynNetworkTask.operName.login);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * retCode 1 means success and 500 means no server response. Every other code is treated as
	 * wrong credentials.
	 */
	private void handleLoginResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		Log.d("moko", "content is " + contentObj);
		if (retCode == 1) {
			if (contentObj != null) {
				// The typed credentials are stored as soon as the server accepts them, ahead of
				// any JSON parsing, so a later parse error does not lose them.
				preferences.edit().putString("username", username).commit();
				preferences.edit().putString("password", password).commit();
				preferences.edit().putBoolean("isAutoLogin", true).commit();
				Log.d("moko", "contentObj is " + contentObj.toString());
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) contentObj;
					// The numeric id becomes a string. For example, 42 gives "42", which is stored
					// as "userid" and turned into "42@moko" in loginConfig.
					String userid = jsonObject.getInt("id") + "";
					// If parsing fails before this line, the usertype field keeps its earlier
					// value, and that value is what gets saved further down.
					usertype = jsonObject.getInt("usertype");
					// This local shadows the username field. It overwrites the typed name stored
					// above with the server's name when that name is non-empty.
					String username = jsonObject.getString("username");
					PreferencesUtils.putString(getApplicationContext(), "useridOne", userid);
					PreferencesUtils.putString(getApplicationContext(), "usernameOne", username);
					System.out.println(userid + "登入成功的" + username+ "登入成功的");
					preferences.edit().putInt("usertype", usertype).commit();
					if (userid != null && !userid.equals("")) {
						preferences.edit().putString("userid", userid).commit();
						loginConfig.setUserid(userid + "@moko");
					}
					if (username != null && !username.equals("")) {
						preferences.edit().putString("username", username)
								.commit();
					}
					String nickname = jsonObject.getString("nickname");
					if (nickname != null && !nickname.equals("")) {
						preferences.edit().putString("nickname", nickname)
								.commit();
					}
					String logo = jsonObject.getString("logo");
					// The logo is first read as a string to skip empty or "null" values. It is
					// then re-read as an object for its thumb and large URLs.
					if (logo != null && !logo.equals("") && !"null".equals(logo)) {
						JSONObject joLogo = (JSONObject) jsonObject.get("logo");
						if (joLogo != null) {
							String thumb = joLogo.getString("thumb");
							if (thumb != null) {
								preferences.edit().putString("thumb", thumb)
										.commit();
							}
							String large = joLogo.getString("large");
							if (large != null) {
								preferences.edit().putString("large", large)
										.commit();
							}
						}
					}
					// optJSONArray yields null when "vocation" is absent. Only the first entry is
					// used, and an empty array throws a JSONException that is caught below.
					JSONArray jvoc = jsonObject.optJSONArray("vocation");
					if (jvoc != null) {
						JSONObject jvoc0 = (JSONObject) jvoc.get(0);
						String vocationId = jvoc0.getInt("vocationId") + "";
						if (vocationId != null) {
							preferences.edit()
									.putString("vocationId", vocationId)
									.commit();
						}
						String description = jvoc0.getString("description");
						if (description != null) {
							preferences.edit()
									.putString("description", description).commit();
						}
					}

					// getInt throws when a key is missing. The catch then skips every later field,
					// but the database switch and LoginTask still run.
					int level = jsonObject.getInt("level");
					preferences.edit().putInt("level", level).commit();
					
					int isMtb = jsonObject.getInt("isMtb");
					preferences.edit().putInt("isMtb", isMtb).commit();
					
					String qrcode = jsonObject.getString("qrcode");
					if (qrcode != null) {
						preferences.edit().putString("qrcode", qrcode).commit();
					} else {
						preferences.edit().putString("qrcode", "").commit();
					}

					Object gender = jsonObject.get("gender");
					if (gender != null) {
						preferences.edit()
								.putString("gender", String.valueOf(gender))
								.commit();
					} else {
						preferences.edit().putString("gender", "").commit();
					}
					String area = jsonObject.getString("area");
					// The literal text "null" is stored as an empty area.
					if (area != null && !area.equals("null")) {
						preferences.edit().putString("area", area).commit();
					} else {
						preferences.edit().putString("area", "").commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Runs for every retCode of 1, even when the body was null or failed to parse.
			MessageManager.getInstance(this).switchDatabase();
			try {
				PreferencesUtils.putInt(this, "usertype",
						usertype);
				LoginTask loginTask = new LoginTask(this, loginConfig);
				loginTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (retCode == 500) {
			Toast.makeText(this, "服务器无响应，请稍后重试", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "账号或者密码输入错误", Toast.LENGTH_SHORT).show();
		}
	}
}
