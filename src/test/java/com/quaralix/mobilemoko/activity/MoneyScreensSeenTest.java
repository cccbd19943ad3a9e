package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.choose;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.send;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.toasted;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.tap;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.type;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.MoneySeed;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens of the list, laid out on the phone: what the code binds, a person can see and hit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MoneyScreensSeenTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** Runs the looper until the view has been laid out with a size. */
	static void laidOut(final Activity activity, final int id) throws Exception {
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return activity.findViewById(id).getHeight() > 0;
			}
		});
	}

	@Test
	public void walletIsUsedByTapsAloneFromBalanceToWithdrawal() throws Exception {
		String user = signIn(1);
		MoneySeed.income(user, 50);
		final MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) money.findViewById(R.id.tv_moneyAccount)).getText().toString().equals("50元");
			}
		});
		Seen.usable(money, R.id.tv_moneyAccount, R.id.rl_money, R.id.rl_accountInfo);

		// the pay password first: management, then the login password stands for the old one
		Seen.tap(money, R.id.rl_pass_manager);
		ChangePassActivity manage = open(ChangePassActivity.class, next(money));
		Seen.tap(manage, R.id.rl_changePass);
		final InputPassActivity input = open(InputPassActivity.class, next(manage));
		type(input, R.id.input_old_password, Accounts.PASSWORD);
		Seen.tap(input, R.id.input_old_password_next);
		laidOut(input, R.id.input_new_password_submit);
		type(input, R.id.input_new_password, "246810");
		type(input, R.id.input_new_password_agin, "246810");
		Seen.tap(input, R.id.input_new_password_submit);
		assertTrue(toasted("密码更改成功"));

		// withdraw to a bank card added on the way
		Seen.tap(money, R.id.rl_withdraw);
		final WithDrawActivity withdraw = open(WithDrawActivity.class, next(money));
		Seen.tap(withdraw, R.id.rl_money);
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		MyAccountActivity accounts = open(MyAccountActivity.class, pick);
		Seen.tap(accounts, R.id.tv_right_text);
		AddMyAccountActivity add = open(AddMyAccountActivity.class, next(accounts));
		Seen.tap(add, R.id.rl_accountType);
		choose(1);
		Seen.tap(add, R.id.rl_bankAdd);
		choose(0);
		type(add, R.id.et_account, "6222020000000000001");
		type(add, R.id.et_userName, "张三");
		Seen.tap(add, R.id.tv_right_text);
		assertTrue(toasted("添加成功"));
		accounts = open(MyAccountActivity.class, pick);
		final ListView rows = (ListView) accounts.findViewById(R.id.ls_listView);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		tap(rows, 0);
		shadowOf(withdraw).receiveResult(pick, 10, shadowOf(accounts).getResultIntent());
		Seen.usable(withdraw, R.id.tv_paymentAccount);
		EditText amount = (EditText) withdraw.findViewById(R.id.et_moneyValues);
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, amount.getInputType());
		type(withdraw, R.id.et_moneyValues, "20");
		Seen.tap(withdraw, R.id.btn_submit);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return shadowOf(withdraw).peekNextStartedActivityForResult() != null;
			}
		});

		// the pay password screen: cancel closes it, the password typed is hidden and confirmed
		Intent ask = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		PayActivity pay = open(PayActivity.class, ask);
		Seen.tap(pay, R.id.dialog_button_cancel);
		assertTrue(pay.isFinishing());
		pay = open(PayActivity.class, ask);
		EditText password = (EditText) pay.findViewById(R.id.input_pay_password);
		Seen.usable(pay, R.id.input_pay_password);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(pay, R.id.input_pay_password, "246810");
		Seen.tap(pay, R.id.dialog_button_ok);
		shadowOf(withdraw).receiveResult(ask, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(toasted("0"));
		assertEquals("30", new JSONObject(send("GET", "/me/charge/balance", "{}", user)[1]).getString("balance"));
	}
}
