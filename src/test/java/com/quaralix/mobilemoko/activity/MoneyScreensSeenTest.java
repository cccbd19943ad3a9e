/*
 * The wallet, show, job, profile and picture-viewer screens run on a 480×800 dp configuration, and
 * the Seen helper checks that the controls the code binds can be seen and tapped. The wallet test
 * goes through the full flow on one running set of screens: setting the pay password, adding a
 * card, picking it, and withdrawing against a seeded balance. It ends by checking the balance left
 * on the server. The other tests open each screen with the extras it reads and check its controls.
 * Helpers come from MoneyJobsTest and WorkJobsTest.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.choose;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.pickTheAccount;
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
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.base.ImageViewerActivity;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.server.PaidSeed;
import com.quaralix.mobilemoko.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The wallet, show, job, profile and picture screens, laid out on the phone: what the code binds, a person can see and hit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MoneyScreensSeenTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** Runs the looper until the view has been laid out with a size. */
	static void laidOut(final Activity activity, final int id) throws Exception {
		// A height above zero only comes after a layout pass. Fields that a visibility change has
		// just revealed are waited for this way before anything is typed into them.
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
		// Seeds 50 to the user, so withdrawing 20 below leaves the 30 that is checked at the end.
		PaidSeed.bill(user, 50, "订单收入", 0);
		final MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) money.findViewById(R.id.tv_moneyAccount)).getText().toString().equals("50元");
			}
		});
		// Checks the balance, the money row and the account row as seen and usable once the
		// balance has arrived.
		Seen.usable(money, R.id.tv_moneyAccount, R.id.rl_money, R.id.rl_accountInfo);

		// the pay password first: management, then the login password stands for the old one
		Seen.tap(money, R.id.rl_pass_manager);
		ChangePassActivity manage = open(ChangePassActivity.class, next(money));
		Seen.tap(manage, R.id.rl_changePass);
		final InputPassActivity input = open(InputPassActivity.class, next(manage));
		// With no pay password set yet, the login password is what the old-password step accepts.
		type(input, R.id.input_old_password, Accounts.PASSWORD);
		Seen.tap(input, R.id.input_old_password_next);
		// The new-password fields appear only after Next, so the test waits for them to be laid
		// out.
		laidOut(input, R.id.input_new_password_submit);
		type(input, R.id.input_new_password, "246810");
		type(input, R.id.input_new_password_agin, "246810");
		Seen.tap(input, R.id.input_new_password_submit);
		assertTrue(toasted("密码更改成功"));

		// withdraw to a bank card added on the way
		Seen.tap(money, R.id.rl_withdraw);
		final WithDrawActivity withdraw = open(WithDrawActivity.class, next(money));
		// The account list is started for a result, and pickTheAccount hands its pick back.
		Seen.tap(withdraw, R.id.rl_money);
		Intent pick = shadowOf(withdraw).getNextStartedActivityForResult().intent;
		MyAccountActivity accounts = open(MyAccountActivity.class, pick);
		Seen.tap(accounts, R.id.tv_right_text);
		AddMyAccountActivity add = open(AddMyAccountActivity.class, next(accounts));
		// The same account-type and bank choices as in MoneyJobsTest, made here by tapping the
		// laid-out rows.
		Seen.tap(add, R.id.rl_accountType);
		choose(1);
		Seen.tap(add, R.id.rl_bankAdd);
		choose(0);
		type(add, R.id.et_account, "6222020000000000001");
		type(add, R.id.et_userName, "张三");
		Seen.tap(add, R.id.tv_right_text);
		assertTrue(toasted("添加成功"));
		pickTheAccount(withdraw, pick);
		Seen.usable(withdraw, R.id.tv_paymentAccount);
		EditText amount = (EditText) withdraw.findViewById(R.id.et_moneyValues);
		// The amount field takes plain numbers only.
		assertEquals(InputType.TYPE_CLASS_NUMBER, amount.getInputType());
		// 20 is within the balance of 50, so submitting goes on to ask for the pay password.
		type(withdraw, R.id.et_moneyValues, "20");
		Seen.tap(withdraw, R.id.btn_submit);
		final Intent[] asked = new Intent[1];
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Each poll takes the next result request off the queue, and only one aimed at
				// PayActivity is kept.
				ShadowActivity.IntentForResult started = shadowOf(withdraw).getNextStartedActivityForResult();
				if (started != null && started.intent.getComponent().getClassName().equals(PayActivity.class.getName())) {
					asked[0] = started.intent;
				}
				return asked[0] != null;
			}
		});

		// the pay password screen: cancel closes it, the password typed is hidden and confirmed
		Intent ask = asked[0];
		PayActivity pay = open(PayActivity.class, ask);
		// Cancel closes the password screen without a result being used.
		Seen.tap(pay, R.id.dialog_button_cancel);
		assertTrue(pay.isFinishing());
		// The cancelled instance is finishing, so a new one is opened with the same request
		// intent.
		pay = open(PayActivity.class, ask);
		EditText password = (EditText) pay.findViewById(R.id.input_pay_password);
		Seen.usable(pay, R.id.input_pay_password);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		type(pay, R.id.input_pay_password, "246810");
		Seen.tap(pay, R.id.dialog_button_ok);
		// The password screen's result goes back to withdraw, which sends the withdrawal.
		shadowOf(withdraw).receiveResult(ask, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertTrue(toasted("0"));
		// 50 seeded minus 20 withdrawn leaves 30 on the server.
		assertEquals("30", new JSONObject(send("GET", "/me/charge/balance", "{}", user)[1]).getString("balance"));
	}

	@Test
	public void showScreensShowCoverOptionsAndButtons() throws Exception {
		signIn(1);
		AddShowActivity add = Robolectric.buildActivity(AddShowActivity.class).setup().get();
		Seen.usable(add, R.id.iv_show, R.id.cb_open, R.id.cb_original, R.id.cb_sina, R.id.cb_kongjian, R.id.cb_qqWeibo,
				R.id.rl_occurTime, R.id.et_title, R.id.rl_showType, R.id.btn_next);

		// The extras that the cover screen reads: an empty image, the share flags, the show's JSON
		// body and its type.
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("img", new byte[0]);
		body.put("qq", true);
		body.put("weixin", false);
		body.put("weibo", false);
		body.put("body", "{\"title\":\"夏日\",\"priv\":\"T\",\"source\":\"3\",\"happendate\":\"2030-05-01\"}");
		body.put("choiceType", "街拍");
		// HashMap is Serializable, so the whole map fits into one extra.
		AddShowIconActivity album = open(AddShowIconActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddShowIconActivity.class).putExtra("body", body));
		Seen.usable(album, R.id.tv_open, R.id.tv_original, R.id.cb_sina, R.id.cb_kongjian, R.id.cb_qqWeibo, R.id.et_sendTime,
				R.id.tv_dirTitle, R.id.tv_choiceType, R.id.btn_next);

		ShowItem show = new ShowItem();
		show.title = "夏日";
		// One empty item, so the pages screen has one page to bind its controls to.
		show.items = new ArrayList<ShowItem.Items>();
		show.items.add(new ShowItem.Items());
		ImagesActionActivity pages = open(ImagesActionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImagesActionActivity.class)
						.putExtra(ImagesActionActivity.SHOW_DATA, show).putExtra(ImagesActionActivity.SHOW_KILL, true));
		Seen.usable(pages, R.id.tv_left, R.id.tv_title, R.id.iv_right, R.id.tv_name, R.id.iv_share, R.id.iv_save);
	}

	@Test
	public void jobScreensShowRatingPropAndFilterControls() throws Exception {
		signIn(1);
		AssessOtherActivity assess = open(AssessOtherActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AssessOtherActivity.class).putExtra("workid", 1L).putExtra("title", "车展").putExtra("workInfo", "两天"));
		Seen.usable(assess, R.id.tv_itemTitle, R.id.ratingBar, R.id.et_assess, R.id.btn_submit);
		RatingBar stars = (RatingBar) assess.findViewById(R.id.ratingBar);
		assertEquals(5, stars.getNumStars());
		// A rating of 4.5 is kept within 0.01, so the bar takes half-star steps.
		stars.setRating(4.5f);
		assertEquals(4.5f, stars.getRating(), 0.01f);

		LaysInfoActivity prop = Robolectric.buildActivity(LaysInfoActivity.class).setup().get();
		Seen.usable(prop, R.id.iv_laysImg, R.id.btn_publicity, R.id.btn_apply);
		Seen.tap(prop, R.id.btn_apply);
		// Apply starts TryApplyActivity.
		assertEquals(TryApplyActivity.class.getName(), next(prop).getComponent().getClassName());

		WorksActivity works = Robolectric.buildActivity(WorksActivity.class).setup().get();
		Seen.usable(works, R.id.expandtab_view, R.id.et_search);
		ViewGroup tabs = (ViewGroup) works.findViewById(R.id.expandtab_view);
		// The third tab opens its filter as a popup window, which is reached through the
		// application's latest popup.
		tabs.getChildAt(2).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Idling the main looper runs the work posted by the popup before its rows are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Seen.usable(filter, R.id.rl_workAddress, R.id.rl_sendTime, R.id.rl_workTime, R.id.rl_sex, R.id.rl_chanu,
				R.id.rl_sendPacom, R.id.btn_submit);
		CheckBox trip = (CheckBox) filter.findViewById(R.id.cb_chayu);
		// Tapping the rl_chanu row toggles the cb_chayu check box.
		filter.findViewById(R.id.rl_chanu).performClick();
		assertTrue(trip.isChecked());
	}

	@Test
	public void profileAndPictureViewerShowTheirButtons() throws Exception {
		signIn(1);
		// The user extra is all the profile card reads, and the card's controls are checked from
		// that alone.
		TimeLine.User user = new TimeLine.User();
		user.setUserid("12");
		user.setNickname("小美");
		user.setArea("深圳");
		FriendInfoActivity card = open(FriendInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendInfoActivity.class).putExtra(FriendInfoActivity.EXTRA_USER, user));
		Seen.usable(card, R.id.btn_back, R.id.face, R.id.nickname, R.id.typeIcon, R.id.mokoName, R.id.layout_area,
				R.id.gender, R.id.btn_add);

		IntentUtil.startViewImage(card, "http://127.0.0.1:1/none.jpg", true);
		// startViewImage started the viewer from the card, and its pager, loading view and save
		// button are checked.
		ImageViewerActivity viewer = open(ImageViewerActivity.class, next(card));
		Seen.usable(viewer, R.id.pager, R.id.loading, R.id.save);
	}
}
