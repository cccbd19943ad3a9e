package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.server.MokoServer;
import com.quaralix.mobilemoko.utils.HttpUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Users for the account tests: registered on the server stand-in and on the chat server, signed in
 * through the login screen.
 */
final class Accounts {
	static final String PASSWORD = "pw123456";
	private static long last;

	private Accounts() {
	}

	/** Settings pointed at the stand-ins; the chat connection closed, as when the app starts. */
	static void setUp() {
		TestEnv.setUp();
		// a chat login an earlier test started ends first: a disconnect amid its TLS start breaks the connection
		java.util.concurrent.FutureTask<Void> drained = new java.util.concurrent.FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
			}
		}, null);
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained);
		try {
			drained.get(30, java.util.concurrent.TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		XmppConnectionManager.getInstance().disconnect();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
	}

	/** A phone number (13x) no one has registered in this run. */
	static synchronized String newMobile() {
		last = Math.max(last + 1, System.currentTimeMillis() % 100000000L);
		return "139" + String.format("%08d", last);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
	}

	/** Marks the user as signed in on this phone, the way the login does. */
	static void online(String userid, int usertype) {
		prefs().edit().putBoolean("is_online", true).putString("userid", userid).putInt("usertype", usertype).commit();
	}

	static String[] send(String method, String path, String json, String userid) throws Exception {
		return HttpUtils.doMethod(method, path, json, "", userid);
	}

	/** Registers mobile on the server alone (no chat account); returns the user id. */
	static String serverUser(String mobile) throws Exception {
		assertEquals("200", send("POST", "/checkcode/send", "{\"mobile\":\"" + mobile + "\"}", "")[0]);
		String[] reg = send("POST", "/register", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + PASSWORD
				+ "\",\"code\":\"" + MokoServer.sentCode(mobile) + "\"}", "");
		assertEquals("200", reg[0]);
		return String.valueOf(new JSONObject(reg[1]).getInt("id"));
	}

	/** Registers mobile on the server and its chat account <id>@moko; returns the user id. */
	static String register(String mobile) throws Exception {
		String userid = serverUser(mobile);
		XMPPConnection connection = chat();
		connection.getAccountManager().createAccount(userid, PASSWORD);
		TestEnv.disconnect(connection);
		return userid;
	}

	/** A new connection to the chat server, not logged in. */
	static XMPPConnection chat() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "moko");
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Signs in through the login screen and waits until the chat login made the user online and
	 * the tab screen was started.
	 */
	static LoginActivity login(String mobile, String password) throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.ui_username_input, mobile);
		type(login, R.id.ui_password_input, password);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return prefs().getBoolean("is_online", false);
			}
		}, 20000));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		return login;
	}

	/** Types into a field the way a user does: it gets the focus, then the text. */
	static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Robolectric's activity answers getCurrentFocus() from what the test sets
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Waits until the toast was shown. */
	static boolean toasted(final String text) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		}, 20000);
	}

	/**
	 * The start for a result that activity made. Robolectric also lists it among the plain starts;
	 * those are cleared, so the next plain start is a later one.
	 */
	static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).clearNextStartedActivities();
		return request;
	}

	/** A content provider stand-in that only answers queries; the test writes the query. */
	static abstract class QueryOnly extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The activity the intent started, created and shown. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
