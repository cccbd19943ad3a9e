package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertTrue;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.server.MokoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A password recovered by phone opens the app and its chat again. */
@RunWith(RobolectricTestRunner.class)
public class RecoveredPasswordTest {

	@Before
	public void setUp() {
		Accounts.setUp();
	}

	@Test
	public void passwordResetByPhoneLogsInWithChatOnline() throws Exception {
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		LoginActivity login = Accounts.openLogin();
		login.findViewById(R.id.btn_findpasswd).performClick();
		FindPasswdActivity find = Accounts.open(FindPasswdActivity.class, Accounts.startedForResult(login).intent);
		Accounts.type(find, R.id.mobile, mobile);
		find.findViewById(R.id.btn_mobcode).performClick();
		assertTrue(Accounts.toasted("验证码发送成功!"));
		Accounts.type(find, R.id.mob_checkcode, MokoServer.sentCode(mobile));
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		Accounts.type(find, R.id.password, "found789");
		Accounts.type(find, R.id.password2, "found789");
		find.findViewById(R.id.btn_resetPsd).performClick();
		assertTrue(Accounts.toasted("重置密码成功!"));

		// the login screen's login, server and chat both, with the new password
		Accounts.login(mobile, "found789");
	}
}
