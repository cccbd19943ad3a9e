/*
 * Walks a signed-in user from settings through account binding into the two-step e-mail bind, then
 * uses the bound address for password recovery on the login screen. Each screen is reached by
 * clicking a control and opening the Intent the previous screen started. Each step's success is
 * read from its toast text, and the verification code comes from MokoServer.sentCode for that
 * address.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.server.MokoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Binding an e-mail from the account screen, then recovering the password by it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class EmailBindTest {
	/**
	 * A fresh number each run, registered in setUp and reused to make an e-mail address no earlier
	 * run has bound.
	 */
	private String mobile;

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		mobile = Accounts.newMobile();
		// signed in on the server only (chat account made): the login screen opened later starts no sign-in of its own
		Accounts.online(Accounts.register(mobile), 1);
	}

	@Test
	public void emailBoundFromTheAccountScreenRecoversThePassword() throws Exception {
		String email = "m" + mobile + "@mail.example";
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_bind).performClick();
		AccountBindActivity account = Accounts.open(AccountBindActivity.class, shadowOf(settings).getNextStartedActivity());
		Seen.tap(account, R.id.ll_email);
		BindEmailActivity bind = Accounts.open(BindEmailActivity.class, shadowOf(account).getNextStartedActivity());
		Accounts.type(bind, R.id.mobile, email);
		bind.findViewById(R.id.btn_edit).performClick();
		assertTrue(Accounts.toasted("验证码已发送成功!"));
		BindEmailNextActivity next = Accounts.open(BindEmailNextActivity.class, shadowOf(bind).getNextStartedActivity());
		// Typing the code alone triggers the check: the pass toast is expected before commit is
		// pressed.
		Accounts.type(next, R.id.checkcode, MokoServer.sentCode(email));
		assertTrue(Accounts.toasted("验证码已通过校验!"));
		next.findViewById(R.id.btn_commit).performClick();
		assertTrue(Accounts.toasted("绑定邮箱号码成功!"));
		BindEmailSuccessActivity done = Accounts.open(BindEmailSuccessActivity.class, shadowOf(next).getNextStartedActivity());
		// The success screen must show exactly the bound address.
		assertEquals(email, ((TextView) done.findViewById(R.id.email)).getText().toString());

		LoginActivity login = Accounts.openLogin();
		login.findViewById(R.id.btn_findpasswd).performClick();
		// The login screen starts recovery for a result, so its Intent is taken from
		// startedForResult rather than getNextStartedActivity.
		FindPasswdActivity find = Accounts.open(FindPasswdActivity.class, Accounts.startedForResult(login).intent);
		// Ticking the e-mail box swaps the screen to its e-mail fields before the address is
		// typed.
		find.findViewById(R.id.cb_email).performClick();
		Accounts.type(find, R.id.email, email);
		find.findViewById(R.id.btn_resetPsd).performClick();
		assertTrue(Accounts.toasted("发送成功!"));
	}
}
