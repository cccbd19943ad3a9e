/*
 * Covers password recovery started from the login screen in three cases: by phone with a sent code
 * and a typed new password, by e-mail for a bound address, and refusal for an unregistered number.
 * Codes and mailed passwords are read back through MokoServer.sentCode. Results are checked both
 * by toast text and by logging in again against the server.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.server.MokoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recovering a forgotten password, by phone and by e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPasswdActivityTest {

	@Before
	public void setUp() {
		Accounts.setUp();
	}

	/**
	 * Each test reaches the recovery screen the same way, as a for-result start from a freshly
	 * opened login screen.
	 */
	private FindPasswdActivity openFindPasswd() {
		LoginActivity login = Accounts.openLogin();
		login.findViewById(R.id.btn_findpasswd).performClick();
		return Accounts.open(FindPasswdActivity.class, Accounts.startedForResult(login).intent);
	}

	@Test
	public void resetByPhoneSetsTheNewPassword() throws Exception {
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		FindPasswdActivity find = openFindPasswd();

		Accounts.type(find, R.id.mobile, mobile);
		find.findViewById(R.id.btn_mobcode).performClick();
		assertTrue(Accounts.toasted("验证码发送成功!"));
		// The code the server recorded for this number; typing it is what triggers the check
		// toast.
		Accounts.type(find, R.id.mob_checkcode, MokoServer.sentCode(mobile));
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		Accounts.type(find, R.id.password, "newpass66");
		Accounts.type(find, R.id.password2, "newpass66");
		find.findViewById(R.id.btn_resetPsd).performClick();

		assertTrue(Accounts.toasted("重置密码成功!"));
		// After a successful reset the screen sends the user back to the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		// Element 0 of the send result is the status code: the new password gets 200 and the old
		// Accounts.PASSWORD gets 999, showing the reset replaced it.
		assertEquals("200", Accounts.send("POST", "/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"newpass66\"}", "")[0]);
		assertEquals("999", Accounts.send("POST", "/login", "{\"mobile\":\"" + mobile + "\",\"password\":\"" + Accounts.PASSWORD
				+ "\"}", "")[0]);
		// the login screen's login, server and chat both, with the new password
		Accounts.login(mobile, "newpass66");
	}

	@Test
	public void resetByMailSendsANewPasswordToABoundAddressOnly() throws Exception {
		String mobile = Accounts.newMobile();
		String userid = Accounts.register(mobile);
		String email = "u" + mobile + "@mail.example";
		// The address is bound directly on the server as this user, so only the recovery screen
		// itself is under test.
		assertEquals("200", Accounts.send("POST", "/me/bind/email", "{\"email\":\"" + email + "\"}", userid)[0]);
		FindPasswdActivity find = openFindPasswd();

		((CheckBox) find.findViewById(R.id.cb_email)).setChecked(true);
		// Ticking the box shows the e-mail section and hides the phone section.
		assertEquals(View.VISIBLE, find.findViewById(R.id.ll_findbyemail).getVisibility());
		assertEquals(View.GONE, find.findViewById(R.id.ll_findbymobile).getVisibility());
		Accounts.type(find, R.id.email, email);
		find.findViewById(R.id.btn_emailcode).performClick();
		assertTrue(Accounts.toasted("发送成功!"));

		// An address that was never bound; reset with it must fail with the not-found toast.
		Accounts.type(find, R.id.email, "nobody" + mobile + "@mail.example");
		find.findViewById(R.id.btn_resetPsd).performClick();
		assertTrue(Accounts.toasted("邮箱不存在，发送失败"));
		// the mail holds a new password: the login screen's login, server and chat both, takes it
		Accounts.login(mobile, MokoServer.sentCode(email));
	}

	@Test
	public void unregisteredPhoneGetsNoCode() throws Exception {
		String mobile = Accounts.newMobile();
		FindPasswdActivity find = openFindPasswd();
		Accounts.type(find, R.id.mobile, mobile);
		find.findViewById(R.id.btn_mobcode).performClick();
		assertTrue(Accounts.toasted("验证码发送失败请检查手机号是否已经注册!"));
		// Since no code was sent, nothing is recorded for the number and sentCode returns null.
		assertEquals(null, MokoServer.sentCode(mobile));
	}
}
