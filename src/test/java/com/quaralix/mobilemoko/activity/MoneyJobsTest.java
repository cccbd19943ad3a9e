/*
 * Robolectric tests drive the wallet, account and pay-password screens against a running server,
 * and make direct HTTP calls through send to seed or check what the screens leave behind. Each
 * test signs in with the WorkJobsTest helpers and then opens activities one by one from the
 * intents the previous screen started. Robolectric only records started activities and never
 * delivers their results, so a result is handed back by hand with receiveResult, using the exact
 * intent that asked for it. toasted, choose, pickTheAccount and send are static so that
 * MoneyScreensSeenTest and PaidOrderTest can reuse them.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.tap;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.type;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, payout accounts, withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test signs in and seeds its own server data after it.
		TestEnv.setUp();
	}

	/**
	 * Polls through TestEnv.waitFor, with a limit of 15000, until ShadowToast has recorded a toast
	 * with exactly this text, and returns whether it came, so callers wrap it in assertTrue. A
	 * toast recorded earlier in the same test still matches, which is why PaidOrderTest resets
	 * ShadowToast before it waits for the same text a second time.
	 */
	static boolean toasted(final String text) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ShadowToast.showedToast(text);
			}
		}, 15000);
	}

	/**
	 * Taps the item at this position in the latest AlertDialog's list, so it has to follow
	 * straight after the click that opens the dialog.
	 */
	static void choose(int item) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		tap(items, item);
	}

	@Test
	public void walletShowsBalanceAndWithdrawsToAnAddedCardOnlyWithinIt() throws Exception {
		signIn(1);
		// setup() runs create, start and resume, so the wallet sends its balance request as soon
		// as it is built.
		final MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		// The balance reply comes back asynchronously. Zero is what a new user holds, and the
		// withdrawal at the end of this test depends on it.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) money.findViewById(R.id.tv_moneyAccount)).getText().toString().equals("0元");
			}
		});
		click(money, R.id.rl_withdraw);
		WithDrawActivity withdraw = open(WithDrawActivity.class, next(money));

		click(withdraw, R.id.rl_money);
		// The intent is kept because pickTheAccount must hand the list's result back under this
		// same request.
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		MyAccountActivity accounts = open(MyAccountActivity.class, pick);
		click(accounts, R.id.tv_right_text);
		AddMyAccountActivity add = open(AddMyAccountActivity.class, next(accounts));
		click(add, R.id.rl_accountType);
		// Index 1 of the account-type dialog. The later check that the payment account reads "银行卡"
		// shows that this is the bank-card type, which brings in the card-number check.
		choose(1);
		click(add, R.id.rl_bankAdd);
		choose(0);
		type(add, R.id.et_account, "12345");
		type(add, R.id.et_userName, "张三");
		click(add, R.id.tv_right_text);
		// A five-digit number is refused and the form stays open. The same form is then saved with
		// a 19-digit number.
		assertTrue(toasted("请输入正确的银行卡号"));
		type(add, R.id.et_account, "6222020000000000001");
		click(add, R.id.tv_right_text);
		assertTrue(toasted("添加成功"));
		assertTrue(add.isFinishing());

		// back on the list, which is asked again
		accounts = pickTheAccount(withdraw, pick);
		// The list's own result code is 10, the same code that pickTheAccount passes on to the
		// withdraw screen.
		assertEquals(10, shadowOf(accounts).getResultCode());
		assertEquals("银行卡", ((TextView) withdraw.findViewById(R.id.tv_paymentAccount)).getText().toString());

		// 10 is more than the balance of 0 seen above, so submitting ends at the toast about the
		// balance and no further screen opens.
		type(withdraw, R.id.et_moneyValues, "10");
		click(withdraw, R.id.btn_submit);
		assertTrue(toasted("提现金额不能大于余额"));
	}
	@Test
	public void withdrawOpenedBeforeTheBalanceArrivesGoesOnToThePayPasswordCheck() throws Exception {
		// signIn returns the user id, which send passes as the userid of each HTTP call.
		String user = signIn(1);
		// Seeds a type-2 (bank card) account straight on the server, so the account list loads
		// exactly one row.
		assertEquals("200", send("PUT", "/me/charge/accounts", "{\"accounttitle\":2,\"accountname\":\"6222020000000000001\","
				+ "\"username\":\"张三\",\"bank\":1,\"type\":2}", user)[0]);
		// 提现 tapped on the wallet before its balance reply has come: no balance goes with it
		WithDrawActivity withdraw = open(WithDrawActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WithDrawActivity.class));
		click(withdraw, R.id.rl_money);
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		pickTheAccount(withdraw, pick);
		type(withdraw, R.id.et_moneyValues, "10");
		// With no balance passed in, the amount is not held against a balance on the screen. The
		// request goes on, and the server's pay-password check answers it.
		click(withdraw, R.id.btn_submit);
		// no pay password set yet: the server's check answers so
		assertTrue(toasted("请您到支付密码修改页面设定初始密码再进行提现"));
	}
	/** Opens the account list that withdraw asked for, taps its one account and hands it back. */
	static MyAccountActivity pickTheAccount(WithDrawActivity withdraw, Intent pick) throws Exception {
		// Opening with the pick intent stands in for the start that the withdraw screen asked for.
		MyAccountActivity accounts = open(MyAccountActivity.class, pick);
		final ListView rows = (ListView) accounts.findViewById(R.id.ls_listView);
		// The rows load asynchronously. Waiting for exactly one row makes sure row 0 is the
		// account that was added or seeded.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		// Tapping the row sets the list's result intent with the chosen account.
		tap(rows, 0);
		// Robolectric does not return results by itself, so the result intent goes to withdraw's
		// onActivityResult with code 10.
		shadowOf(withdraw).receiveResult(pick, 10, shadowOf(accounts).getResultIntent());
		return accounts;
	}
	static String[] send(String method, String path, String json, String userid) throws Exception {
		// The fourth argument is always empty here. Element 0 of the answer is the status that
		// tests compare with "200" or "999", and element 1 is the body they parse as JSON.
		return HttpUtils.doMethod(method, path, json, "", userid);
	}

	@Test
	public void publisherDrawsUpAnOrderAndItStaysUnpaidWhenThePayServiceDoesNotPay() throws Exception {
		// a job, a talent's application and its hiring, as the other screens leave them on the server
		String talent = signIn(1);
		String publisher = signIn(2);
		// The job's pricecount of 800 is the figure that the order screen later shows in tips.
		assertEquals("200", send("PUT", "/job", "{\"title\":\"车展\",\"start\":\"2030-5-1\",\"end\":\"2030-5-2\","
				+ "\"pricecount\":\"800\",\"mcount\":\"1\",\"place_cityid\":\"101\",\"provexpense\":\"1\"}", publisher)[0]);
		// Takes the first hot job to be the one just posted, which holds while this user has
		// posted no other job.
		final long jobid = new JSONArray(send("GET", "/main/hotjob", "{}", publisher)[1]).getJSONObject(0).getLong("id");
		assertEquals("200", send("POST", "/work/apply", "{\"workid\":" + jobid + "}", talent)[0]);
		int applyid = new JSONArray(send("GET", "/apply/list/" + jobid + "/1", "{}", publisher)[1]).getJSONObject(0).getInt("applyid");
		assertEquals("200", send("POST", "/job/status", "{\"worktype\":\"1\",\"applyreserveid\":" + applyid + ",\"status\":4}",
				publisher)[0]);

		// The job id is cast to int for objid. Type 1 together with the talent id and applyid tell
		// the order screen which hiring to draw up.
		Intent draw = new Intent(RuntimeEnvironment.getApplication(), DateReleaseOrderActivity.class).putExtra("objid", (int) jobid)
				.putExtra("type", 1).putExtra("modelid", talent).putExtra("applyid", applyid);
		final DateReleaseOrderActivity order = open(DateReleaseOrderActivity.class, draw);
		// Seeing 800 means the job's details have loaded into the form.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) order.findViewById(R.id.tips)).getText().toString().equals("800");
			}
		});
		// The job's own place is kept, so the test can prove that the place chosen below replaces
		// it.
		String jobPlace = ((TextView) order.findViewById(R.id.work_place)).getText().toString();
		order.findViewById(R.id.work_place).performClick();
		// The place field asks for a city with request code 1.
		ShadowActivity.IntentForResult request = Accounts.startedForResult(order);
		assertEquals(1, request.requestCode);
		ChooseLocationActivity cities = open(ChooseLocationActivity.class, request.intent);
		((ListView) cities.findViewById(R.id.lv_province)).performItemClick(null, 1, 1);
		((ListView) cities.findViewById(R.id.lv_city)).performItemClick(null, 0, 0);
		String place = shadowOf(cities).getResultIntent().getStringExtra("cityName");
		assertNotEquals(jobPlace, place);
		// The city picker's result goes back under the same request intent. Only after this does
		// work_place show the new city.
		shadowOf(order).receiveResult(request.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals(place, ((TextView) order.findViewById(R.id.work_place)).getText().toString());
		type(order, R.id.contact, "李经理");
		type(order, R.id.contact_phone, "13800138000");
		click(order, R.id.bt_submit);
		DateReleaseOrderPaymentActivity payment = open(DateReleaseOrderPaymentActivity.class, next(order));
		click(payment, R.id.cb_online_payment);
		// Submitting with online payment selected leads on to the pay-method screen.
		click(payment, R.id.tv_submit);
		assertTrue(toasted("提交成功"));
		final Context app = RuntimeEnvironment.getApplication();
		DateReleaseOrderPayMethodActivity method = open(DateReleaseOrderPayMethodActivity.class, next(payment));
		// The new order's id arrives asynchronously in shared preferences. The default 0 means it
		// is not stored yet.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((Integer) SPUtils.get(app, "orderid", 0)) > 0;
			}
		});
		int orderid = (Integer) SPUtils.get(app, "orderid", 0);
		JSONObject drawn = new JSONObject(send("GET", "/apply/order/" + orderid, "{}", publisher)[1]);
		assertEquals(0, drawn.getInt("status"));
		// The server's copy is unpaid (status 0) and carries the chosen city, so the changed place
		// was sent and not the job's own.
		assertEquals(place, drawn.getString("work_place"));

		click(method, R.id.tv_wxpay);
		// A one-element array, because the anonymous Condition can only write to a final local.
		final Intent[] answer = new Intent[1];
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Asks the application's shadow, not the method screen's, for whatever activity
				// was started next.
				answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return answer[0] != null;
			}
		});
		// Read after the wait, by which time the pay request has stored its pay number.
		String paynum = (String) SPUtils.get(app, "paynum", "");
		final WXPayEntryActivity entry = open(WXPayEntryActivity.class, answer[0]);
		// Opening the pay entry screen with that intent ends in the cancelled-bill toast, and the
		// entry screen closes itself.
		assertTrue(toasted("取消账单成功！"));
		assertTrue(entry.isFinishing());
		// The pay record shows status 3 while the order stays at 0.
		assertEquals(3, new JSONObject(send("GET", "/pay/status", "{\"paynum\":\"" + paynum + "\"}", publisher)[1]).getInt("status"));
		assertEquals(0, new JSONObject(send("GET", "/apply/order/" + orderid, "{}", publisher)[1]).getInt("status"));
		// nothing settles an unpaid record
		assertEquals("999", send("POST", "/pay/finish", "{\"paynum\":\"" + paynum + "\"}", publisher)[0]);

		// the order hub shows the order as unpaid: the pay button is there, completion is not
		shadowOf(method).clearNextStartedActivities();
		// The arguments are the talent id, the order id, type 2, the applyid and false.
		JobOrderActivity.actionStart(method, Integer.parseInt(talent), orderid, 2, applyid, false);
		final JobOrderActivity hub = open(JobOrderActivity.class, next(method));
		// The first tab's fragment has to be in place before the third tab is clicked.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) instanceof JobDetailTab1Fragment;
			}
		});
		click(hub, R.id.tv_detail3);
		// bt_pay only exists once the third tab has been inflated. The method text shows that it
		// has been bound to the unpaid online order.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				View pay = hub.findViewById(R.id.bt_pay);
				return pay != null && ((TextView) hub.findViewById(R.id.method)).getText().toString().equals("在线支付");
			}
		});
		assertEquals(View.VISIBLE, hub.findViewById(R.id.bt_pay).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.bt_confirmComplish).getVisibility());
	}
	@Test
	public void userSetsThePayPasswordWithTheLoginPasswordFirst() throws Exception {
		signIn(1);
		ChangePassActivity manage = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		click(manage, R.id.rl_changePass);
		final InputPassActivity input = open(InputPassActivity.class, next(manage));
		// A wrong old password shows a toast, and the form stays on the old-password step.
		type(input, R.id.input_old_password, "wrong1");
		click(input, R.id.input_old_password_next);
		assertTrue(toasted("旧密码不正确"));
		assertEquals(View.VISIBLE, input.findViewById(R.id.input_old_password_layout).getVisibility());
		// no pay password yet: the login password stands for it
		type(input, R.id.input_old_password, "pw123456");
		// The right password moves the form to the new-password step.
		click(input, R.id.input_old_password_next);
		assertEquals(View.VISIBLE, input.findViewById(R.id.input_new_password_layout).getVisibility());
		type(input, R.id.input_new_password, "246810");
		// The repeat differs in its last digit, so the mismatch toast comes first. The form is
		// then resubmitted with a matching repeat.
		type(input, R.id.input_new_password_agin, "246811");
		click(input, R.id.input_new_password_submit);
		assertTrue(toasted("新密码不一致"));
		type(input, R.id.input_new_password_agin, "246810");
		click(input, R.id.input_new_password_submit);
		assertTrue(toasted("密码更改成功"));
		assertTrue(input.isFinishing());
	}
	@Test
	public void userEditsAndDeletesAWalletAccountWhichCannotTakeWithdrawals() throws Exception {
		String user = signIn(1);
		// Seeds a type-1 account, which the list refuses to return to a withdrawal.
		assertEquals("200", send("PUT", "/me/charge/accounts", "{\"accounttitle\":1,\"accountname\":\"13900000000\","
				+ "\"username\":\"王五\",\"bank\":1,\"type\":1}", user)[0]);
		final MyAccountActivity accounts = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		final ListView rows = (ListView) accounts.findViewById(R.id.ls_listView);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		// Tapping this row gives the refusal toast instead of a result.
		tap(rows, 0);
		assertTrue(toasted("暂时不支持支付宝，请使用银行卡"));
		// The adapter builds a fresh view for row 0 and its account field is clicked. This relies
		// on the row's listeners being set in getView.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.im_tv_account).performClick();
		AddMyAccountActivity edit = open(AddMyAccountActivity.class, next(accounts));
		// The edit screen opens filled with the stored account.
		assertEquals("13900000000", ((TextView) edit.findViewById(R.id.et_account)).getText().toString());
		// This type takes a value that is not a card number, and the change is saved.
		type(edit, R.id.et_account, "wangwu@example.com");
		click(edit, R.id.tv_right_text);
		assertTrue(toasted("修改成功"));
		// The server's only account now carries the new name.
		assertEquals("wangwu@example.com", new JSONArray(send("GET", "/me/charge/accounts", "{}", user)[1]).getJSONObject(0)
				.getString("accountname"));
		// A freshly built row is needed again to open the edit screen a second time.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.im_tv_account).performClick();
		edit = open(AddMyAccountActivity.class, next(accounts));
		click(edit, R.id.btn_deleteAccount);
		assertTrue(toasted("删除成功"));
		// After the delete the server returns an empty array.
		assertEquals("[]", send("GET", "/me/charge/accounts", "{}", user)[1]);
	}
}
