/*
 * Walks registration from the login screen, using the check code the server recorded for the
 * number, and checks what registration creates and what it refuses. Success must store userid and
 * mobile in the shared preferences and let the chat server log in with that userid and the
 * password. It must also start the profile screen, whose fields are filled once loaded. Each
 * refusal shows as a toast, and a refused register click starts no screen.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.MokoServer;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering by phone number: check code, API account, chat account, then the basic profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Before
	public void setUp() {
		Accounts.setUp();
	}

	/**
	 * The register screen is started for result by the login screen's register button and opened
	 * from that intent.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = Accounts.openLogin();
		login.findViewById(R.id.btn_registation).performClick();
		return Accounts.open(RegisterActivity.class, Accounts.startedForResult(login).intent);
	}

	/** Types the number and asks for a code; returns the code the stand-in "sent". */
	private String fetchCode(RegisterActivity register, String mobile) throws Exception {
		Accounts.type(register, R.id.reg_name, mobile);
		register.findViewById(R.id.btn_fetchcode).performClick();
		assertTrue(Accounts.toasted("验证码发送成功!"));
		// The code is read from MokoServer for this number, not from the screen.
		return MokoServer.sentCode(mobile);
	}

	@Test
	public void registrationMakesBothAccountsAndAsksForTheProfile() throws Exception {
		String mobile = Accounts.newMobile();
		RegisterActivity register = openRegister();

		// Typing the code checks it at once, shown by the toast, before any password is entered.
		Accounts.type(register, R.id.checkcode, fetchCode(register, mobile));
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		Accounts.type(register, R.id.reg_password, "secret88");
		Accounts.type(register, R.id.reg_password2, "secret88");
		register.findViewById(R.id.btn_registation).performClick();

		assertTrue(Accounts.toasted("注册成功,请填写基本资料"));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		String userid = Accounts.prefs().getString("userid", "");
		assertEquals(mobile, Accounts.prefs().getString("mobile", ""));
		// the chat account is <userid>@moko with the same password
		XMPPConnection chat = Accounts.chat();
		chat.login(userid, "secret88");
		assertTrue(chat.isAuthenticated());
		// Closes the chat connection so it does not outlast the test.
		TestEnv.disconnect(chat);

		Intent next = shadowOf(register).getNextStartedActivity();
		final RegisterInfoActivity info = Accounts.open(RegisterInfoActivity.class, next);
		// Vocation is filled only once data arrives, so the test waits up to 10000 ms before
		// reading the other fields.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) info.findViewById(R.id.tv_vocation)).getText().length() > 0;
			}
		}, 10000));
		assertEquals(userid, ((TextView) info.findViewById(R.id.tv_userid)).getText().toString());
		// The default nickname is "用户" followed by the userid.
		assertEquals("用户" + userid, ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
		info.findViewById(R.id.ll_nickname).performClick();
		assertEquals(ModifyNicknameActivity.class.getName(), Accounts.startedForResult(info).intent.getComponent().getClassName());
	}

	@Test
	public void wrongCodeMismatchedPasswordsAndTakenNumberAreRefused() throws Exception {
		String mobile = Accounts.newMobile();
		RegisterActivity register = openRegister();
		String code = fetchCode(register, mobile);
		// Takes a six-digit code that cannot equal the real one.
		String wrong = code.equals("000000") ? "111111" : "000000";
		Accounts.type(register, R.id.checkcode, wrong);
		assertTrue(Accounts.toasted("验证码未通过校验!"));
		Accounts.type(register, R.id.reg_password, "secret88");
		Accounts.type(register, R.id.reg_password2, "secret88");
		// After a failed code check the click is refused even though the passwords match.
		register.findViewById(R.id.btn_registation).performClick();
		assertTrue(Accounts.toasted("验证码信息未通过验证!"));

		Accounts.type(register, R.id.checkcode, code);
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		// Only the confirmation changes, so the passwords differ while the code is valid.
		Accounts.type(register, R.id.reg_password2, "secret89");
		register.findViewById(R.id.btn_registation).performClick();
		assertTrue(Accounts.toasted("两次输入的密码不一致!"));
		// Neither refused click started a screen.
		assertNull(shadowOf(register).getNextStartedActivity());

		String taken = Accounts.newMobile();
		// The number is registered beforehand, so fetching a code for it fails and the screen
		// stays open.
		Accounts.register(taken);
		RegisterActivity again = openRegister();
		Accounts.type(again, R.id.reg_name, taken);
		again.findViewById(R.id.btn_fetchcode).performClick();
		assertTrue(Accounts.toasted("验证码发送失败或此手机已经注册过了!"));
		assertFalse(again.isFinishing());
	}
}
