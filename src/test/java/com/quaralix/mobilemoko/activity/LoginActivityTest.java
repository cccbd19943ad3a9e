/*
 * Exercises sign-in and sign-out through the real screens. Accounts helpers register a fresh
 * mobile number, fill the login form and check that the tab screen starts, and the tests then read
 * the stored SharedPreferences and the XMPP connection. Sign-out is reached two ways, the exit
 * button in settings and back on the tab screen, and each is confirmed in a dialog. After sign-out
 * the online flag is cleared, and after the exit button the stored id and password are also empty.
 * Accounts.setUp runs before each test.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.IMMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing in (API and chat login) and out, against the server stand-in and Prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() {
		Accounts.setUp();
	}

	@Test
	public void loginStoresTheProfileAndOpensTheTabScreen() throws Exception {
		// A new mobile number for each test keeps registrations from colliding.
		String mobile = Accounts.newMobile();
		String userid = Accounts.register(mobile);

		LoginActivity login = Accounts.login(mobile, Accounts.PASSWORD);

		SharedPreferences prefs = Accounts.prefs();
		assertEquals(userid, prefs.getString("userid", ""));
		// The default nickname is the prefix followed by the user id.
		assertEquals("用户" + userid, prefs.getString("nickname", ""));
		assertEquals(Accounts.PASSWORD, prefs.getString("password", ""));
		// The chat login uses the user id as the JID name, with the moko domain and the Smack
		// resource.
		assertEquals(userid + "@moko/Smack", XmppConnectionManager.getInstance().getConnection().getUser());
		// Accounts.login checked that the tab screen was started
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWorksOnAPhoneWithoutADeviceId() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With the device id set to null, login must still store the user.
		shadowOf(tm).setDeviceId(null);
		String mobile = Accounts.newMobile();
		String userid = Accounts.register(mobile);

		Accounts.login(mobile, Accounts.PASSWORD);

		assertEquals(userid, Accounts.prefs().getString("userid", ""));
	}

	@Test
	public void wrongPasswordOrEmptyFieldKeepsTheUserOut() throws Exception {
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		LoginActivity login = Accounts.openLogin();

		// Only the user name is typed, so the first click fails on the empty password.
		Accounts.type(login, R.id.ui_username_input, mobile);
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		Accounts.type(login, R.id.ui_password_input, "wrong-password");
		login.findViewById(R.id.btn_login).performClick();
		// A wrong password is rejected with its own message.
		assertTrue(Accounts.toasted("账号或者密码输入错误"));

		// A name made only of spaces counts as empty.
		Accounts.type(login, R.id.ui_username_input, "  ");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登录名不能为空", ShadowToast.getTextOfLatestToast());

		// None of the three attempts may sign in: no online flag, no stored id, no started screen,
		// and the login screen stays open.
		assertFalse(Accounts.prefs().getBoolean("is_online", false));
		assertEquals("", Accounts.prefs().getString("userid", ""));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void exitInSettingsSignsOutAndShowsTheLogin() throws Exception {
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
		final XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		MessageManager messages = MessageManager.getInstance(RuntimeEnvironment.getApplication());
		// A saved chat message lets the test check later that sign-out clears the chat history
		// with that contact.
		IMMessage message = new IMMessage();
		message.setFromSubJid("1000000@moko");
		message.setContent("hello");
		message.setTime(System.currentTimeMillis());
		messages.saveIMMessage(message);
		assertEquals(1, messages.getChatCountWithSb("1000000@moko"));
		// The tab screen is built here so the test can check that the exit also finishes it.
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_alert_ok).performClick();
		assertTrue(tabs.isFinishing());
		Intent toLogin = shadowOf(settings).getNextStartedActivity();
		// The login intent carries exitIM, and the chat connection must be closed after that login
		// screen is opened.
		assertTrue(toLogin.getBooleanExtra("exitIM", false));
		Accounts.open(LoginActivity.class, toLogin);

		// The disconnect is awaited for up to 10000 ms instead of being checked at once.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return !connection.isConnected();
			}
		}, 10000));
		SharedPreferences prefs = Accounts.prefs();
		assertFalse(prefs.getBoolean("is_online", true));
		// The values are read with null defaults, so an empty string shows they were overwritten
		// rather than removed.
		assertEquals("", prefs.getString("userid", null));
		assertEquals("", prefs.getString("password", null));
		assertEquals(0, messages.getChatCountWithSb("1000000@moko"));
	}

	@Test
	public void backOnTheTabScreenSignsOutAndCloses() throws Exception {
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Back shows a confirm dialog, and its OK button performs the sign-out.
		tabs.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();

		assertFalse(Accounts.prefs().getBoolean("is_online", true));
		assertTrue(tabs.isFinishing());
		// the next start goes to the login
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new tab screen started after sign-out goes straight to LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
