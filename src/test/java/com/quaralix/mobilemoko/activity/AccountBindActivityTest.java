package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.MokoServer;
import com.quaralix.mobilemoko.utils.PreferencesUtils;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account screen reached from the settings: the login password and the bound phone number and
 * e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindActivityTest {
	/**
	 * Both are set in setUp: the new user's phone number and the id the server gave it, which is
	 * also the chat account name.
	 */
	private String mobile;
	private String userid;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		mobile = Accounts.newMobile();
		userid = Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
	}

	/**
	 * Opens the screen the way a user reaches it: a click on ll_bind in the settings, then the
	 * intent that click started.
	 */
	private AccountBindActivity openAccount() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_bind).performClick();
		return Accounts.open(AccountBindActivity.class, shadowOf(settings).getNextStartedActivity());
	}

	/** The account screen once its bind query was answered. */
	private AccountBindActivity openAccountShowing(final String bound) throws Exception {
		final AccountBindActivity account = openAccount();
		// The number field is filled only once the server answers, so this polls for up to ten
		// seconds until the field shows the expected number.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) account.findViewById(R.id.mobile)).getText().toString().equals(bound);
			}
		}, 10000));
		return account;
	}

	private ChangePasswdActivity changePassword(AccountBindActivity account, String old, String changed) {
		account.findViewById(R.id.ll_passwd).performClick();
		// startedForResult also clears the plain starts that Robolectric lists for this same
		// start.
		ShadowActivity.IntentForResult request = Accounts.startedForResult(account);
		// The account screen must start the password change with request code 2002.
		assertEquals(2002, request.requestCode);
		ChangePasswdActivity change = Accounts.open(ChangePasswdActivity.class, request.intent);
		Accounts.type(change, R.id.oldPsd, old);
		Accounts.type(change, R.id.newPsd, changed);
		Accounts.type(change, R.id.reRewPsd, changed);
		change.findViewById(R.id.btn_ok).performClick();
		return change;
	}

	@Test
	public void changedPasswordHoldsForTheServerAndTheChat() throws Exception {
		AccountBindActivity account = openAccountShowing(mobile);
		assertEquals(userid, ((TextView) account.findViewById(R.id.account_id)).getText().toString());

		final ChangePasswdActivity change = changePassword(account, Accounts.PASSWORD, "changed77");
		// The change screen finishes only after the server answers, so the test polls for up to 20
		// seconds.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return change.isFinishing();
			}
		}, 20000));
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		// The new password must reach three places: the stored login password, the server's login,
		// and the chat account, which is logged into over a connection of its own.
		assertEquals("changed77", Accounts.prefs().getString("password", ""));
		assertEquals("200", Accounts.send("POST", "/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"changed77\"}", "")[0]);
		XMPPConnection chat = Accounts.chat();
		chat.login(userid, "changed77");
		assertTrue(chat.isAuthenticated());
		TestEnv.disconnect(chat);

		// Feeds the change screen's result back to the account screen, after which the success
		// toast is expected.
		shadowOf(account).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
		assertTrue(Accounts.toasted("重置密码成功!"));
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		AccountBindActivity account = openAccountShowing(mobile);
		ChangePasswdActivity change = changePassword(account, "not-my-password", "changed77");
		// On failure the change screen stays open, and both the stored password and the server's
		// login still accept the old password.
		assertTrue(Accounts.toasted("重置密码失败!"));
		assertFalse(change.isFinishing());
		assertEquals(Accounts.PASSWORD, Accounts.prefs().getString("password", ""));
		assertEquals("200", Accounts.send("POST", "/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + Accounts.PASSWORD
				+ "\"}", "")[0]);
	}

	@Test
	public void newPhoneNumberIsBoundWithItsCode() throws Exception {
		AccountBindActivity account = openAccountShowing(mobile);
		account.findViewById(R.id.ll_mobile).performClick();
		BindMobileSuccessActivity bound = Accounts.open(BindMobileSuccessActivity.class, shadowOf(account).getNextStartedActivity());
		assertEquals(mobile, ((TextView) bound.findViewById(R.id.mobile)).getText().toString());
		bound.findViewById(R.id.btn_chgMobile).performClick();
		BindMobileActivity bind = Accounts.open(BindMobileActivity.class, shadowOf(bound).getNextStartedActivity());

		String other = Accounts.newMobile();
		Accounts.type(bind, R.id.mobile, other);
		bind.findViewById(R.id.btn_next).performClick();
		assertTrue(Accounts.toasted("验证码已发送成功!"));
		BindMobileNextActivity next = Accounts.open(BindMobileNextActivity.class, shadowOf(bind).getNextStartedActivity());
		assertEquals(other, ((TextView) next.findViewById(R.id.mobile)).getText().toString());
		// Picks a code that surely differs from the one sent: "111111" if the sent code is
		// "000000", otherwise "000000".
		Accounts.type(next, R.id.checkcode, "000000".equals(MokoServer.sentCode(other)) ? "111111" : "000000");
		next.findViewById(R.id.btn_commit).performClick();
		assertTrue(Accounts.toasted("绑定手机号码失败!"));
		Accounts.type(next, R.id.checkcode, MokoServer.sentCode(other));
		next.findViewById(R.id.btn_commit).performClick();
		assertTrue(Accounts.toasted("绑定手机号码成功!"));
		BindMobileSuccessActivity done = Accounts.open(BindMobileSuccessActivity.class, shadowOf(next).getNextStartedActivity());
		assertEquals(other, ((TextView) done.findViewById(R.id.mobile)).getText().toString());

		// Reopening the account screen waits until its bind query shows the new number.
		openAccountShowing(other);
	}

	@Test
	public void emailIsBoundWithItsCode() throws Exception {
		String email = "u" + mobile + "@mail.example";
		// Opened directly, without going through the settings.
		BindEmailActivity bind = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
		Accounts.type(bind, R.id.mobile, email);
		bind.findViewById(R.id.btn_edit).performClick();
		assertTrue(Accounts.toasted("验证码已发送成功!"));
		BindEmailNextActivity next = Accounts.open(BindEmailNextActivity.class, shadowOf(bind).getNextStartedActivity());
		assertEquals(email, ((TextView) next.findViewById(R.id.email)).getText().toString());

		// The code is checked as soon as it is typed, so the toast is awaited between typing it
		// and pressing commit.
		Accounts.type(next, R.id.checkcode, MokoServer.sentCode(email));
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		next.findViewById(R.id.btn_commit).performClick();
		assertTrue(Accounts.toasted("绑定邮箱号码成功!"));
		BindEmailSuccessActivity done = Accounts.open(BindEmailSuccessActivity.class, shadowOf(next).getNextStartedActivity());
		assertEquals(email, ((TextView) done.findViewById(R.id.email)).getText().toString());
		// The bound address must reach both the local preferences and the server's bind record.
		assertEquals(email, PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "emailNumber"));
		String[] info = Accounts.send("GET", "/me/bind", "{}", userid);
		assertEquals(email, new JSONObject(info[1]).getString("email"));
	}
}
