/*
 * One test walks a recruitment order through payment, completion and both ratings. The test itself
 * plays the pay service, and the talent's wallet and bill list show the money at the end. The
 * fields hold ids that are set at the start of the test and read by hub and order, so they must be
 * set before either is called. The status waits trace the order through 0 unpaid, 1 after payment,
 * 5 after the talent confirms and 3 after the publisher confirms. as switches the signed-in side
 * between the steps.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.send;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.toasted;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.as;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.PayService;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.view.PullDownListView;
import com.quaralix.mobilemoko.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A recruitment's order paid (the test acts as the pay service), then finished and rated by both
 * sides in the order hub's third tab, and the talent's wallet holds the money.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PaidOrderTest {
	/**
	 * The talent's user id, from signIn(1).
	 */
	private String talent;
	/**
	 * The publisher's user id, from signIn(2). order always reads the order as this user.
	 */
	private String publisher;
	private int orderid;
	/**
	 * The hiring's applyid, passed to every hub intent.
	 */
	private int applyid;

	/** The order hub on the order as the signed-in side sees it, its third tab shown once the order has this status. */
	private JobOrderActivity hub(String opponent, final int status) throws Exception {
		// Type 2 with the order id as objid opens the hub on the order itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobOrderActivity.class)
				.putExtra("opponentid", Integer.parseInt(opponent)).putExtra("objid", orderid).putExtra("type", 2)
				.putExtra("applyid", applyid);
		final JobOrderActivity hub = open(JobOrderActivity.class, intent);
		tab3(hub, status);
		return hub;
	}

	private static void tab3(final JobOrderActivity hub, final int status) throws Exception {
		// Each poll clicks the third tab while the first tab is shown and the order has loaded, so
		// a click made too early is tried again. The wait ends when the loaded order has the
		// expected status and bt_pay shows that the third tab is inflated.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() throws Exception {
				if (hub.getObj() != null && hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) instanceof JobDetailTab1Fragment) {
					click(hub, R.id.tv_detail3);
				}
				return hub.getObj() != null && hub.getObj().getInt("status") == status && hub.findViewById(R.id.bt_pay) != null;
			}
		});
	}

	private JSONObject order() throws Exception {
		return new JSONObject(send("GET", "/apply/order/" + orderid, "{}", publisher)[1]);
	}

	/**
	 * Sets the bar directly, and the submit button then reads it. Every rating here is 4.5.
	 */
	private static void rate(JobOrderActivity hub, int id) {
		((RatingBar) hub.findViewById(id)).setRating(4.5f);
	}

	@Test
	public void paidOrderIsFinishedAndRatedOnBothSidesAndPaysTheTalent() throws Exception {
		TestEnv.setUp();
		talent = signIn(1);
		publisher = signIn(2);
		// a job, the talent's application, its hiring and the order, as the other screens leave them
		assertEquals("200", send("PUT", "/job", "{\"title\":\"新品发布\",\"start\":\"2030-7-1\",\"end\":\"2030-7-1\","
				+ "\"pricecount\":\"800\",\"mcount\":\"1\"}", publisher)[0]);
		// Takes the first job of the publisher's recruiting list to be the one just posted.
		long jobid = new JSONArray(send("POST", "/job/list", "{\"recruitstatus\":1}", publisher)[1]).getJSONObject(0).getLong("id");
		assertEquals("200", send("POST", "/work/apply", "{\"workid\":" + jobid + "}", talent)[0]);
		applyid = new JSONArray(send("GET", "/apply/list/" + jobid + "/1", "{}", publisher)[1]).getJSONObject(0).getInt("applyid");
		assertEquals("200", send("POST", "/job/status", "{\"worktype\":\"1\",\"applyreserveid\":" + applyid + ",\"status\":4}",
				publisher)[0]);
		assertEquals("200", send("PUT", "/apply/order", "{\"source\":\"1\",\"applyid\":" + applyid + ",\"topic\":\"新品发布\","
				+ "\"date_begin\":\"2030-7-1\",\"date_end\":\"2030-7-1\",\"work_place\":\"101\",\"price_per\":\"800\","
				+ "\"price_end\":\"800\",\"remark\":\"\",\"linkman\":\"王经理\",\"cellphone\":\"13800138000\",\"pay_way\":0}",
				publisher)[0]);
		// The server gives the order id for this hiring, and the hub and order look the order up
		// by it.
		orderid = new JSONObject(send("GET", "/getorderid", "{\"worktype\":1,\"applyreserveid\":" + applyid + "}", publisher)[1])
				.getInt("orderid");

		// the publisher pays from the hub; the pay service (this test) pays and tells the server
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		JobOrderActivity.actionStart(from, Integer.parseInt(talent), orderid, 2, applyid, false);
		JobOrderActivity hub = hub(talent, 0);
		Seen.tap(hub, R.id.bt_pay);
		DateReleaseOrderPayMethodActivity method = open(DateReleaseOrderPayMethodActivity.class, next(hub));
		click(method, R.id.tv_wxpay);
		final Context app = RuntimeEnvironment.getApplication();
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The pay number is empty until the pay request from the pay-method screen has
				// stored it.
				return ((String) SPUtils.get(app, "paynum", "")).length() > 0;
			}
		});
		// Acting as the pay service, the test reports that the stored pay number was paid 800, the
		// order's price.
		assertEquals("200", PayService.paid((String) SPUtils.get(app, "paynum", ""), 800)[0]);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
		// An errCode of 0 tells the entry screen that the pay app succeeded, and the server then
		// settles the bill.
		PayResp paid = new PayResp();
		paid.errCode = 0;
		entry.onResp(paid);
		assertTrue(toasted("销账成功！"));
		assertEquals(1, order().getInt("status"));

		// the talent confirms the work done and rates the publisher
		as(talent, 1);
		hub = hub(publisher, 1);
		Seen.tap(hub, R.id.bt_confirmComplish);
		// Confirming moves the order to status 5, and tab3 waits until the hub's copy shows it.
		tab3(hub, 5);
		rate(hub, R.id.proRating2);
		Seen.tap(hub, R.id.bt_sub2);
		assertTrue(toasted("评价成功！"));
		assertEquals(4.5, order().getDouble("evaluation"), 0);

		// the publisher confirms, which finishes the order, and rates the talent
		ShadowToast.reset();
		as(publisher, 2);
		hub = hub(talent, 5);
		Seen.tap(hub, R.id.bt_confirmComplish);
		// The publisher's confirmation takes the order to 3 and finishes it.
		tab3(hub, 3);
		rate(hub, R.id.proRating1);
		rate(hub, R.id.serRating1);
		Seen.tap(hub, R.id.bt_sub1);
		assertTrue(toasted("评价成功！"));
		assertEquals(4.5, order().getDouble("proEvaluation"), 0);
		// both ratings shown, none to give any more
		hub = hub(talent, 3);
		assertEquals(4.5f, ((RatingBar) hub.findViewById(R.id.proRating1)).getRating(), 0);
		assertEquals(4.5f, ((RatingBar) hub.findViewById(R.id.proRating2)).getRating(), 0);
		assertEquals(View.GONE, hub.findViewById(R.id.bt_sub1).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.bt_sub2).getVisibility());

		// the talent: its work shows the publisher's rating, its wallet the money
		as(talent, 1);
		MyWorkActivity works = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
		// Skips the list's header views, so the row at that index is the first real work.
		final ListView rows = BookingJobsTest.loadedRows(((PullDownListView) works.findViewById(R.id.sreach_list)).mListView);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("查看评价", ((TextView) row.findViewById(R.id.btn_state1)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_state1).getVisibility());
		final MoneyActivity money = Robolectric.buildActivity(MoneyActivity.class).setup().get();
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The order's 800 reached the talent's wallet.
				return ((TextView) money.findViewById(R.id.tv_moneyAccount)).getText().toString().equals("800元");
			}
		});
		MyAllMoneyActivity bills = Robolectric.buildActivity(MyAllMoneyActivity.class).setup().get();
		final ListView billRows = (ListView) bills.findViewById(R.id.ls_listView);
		// Exactly one bill, the order's income, under the job's topic, with an amount ending in
		// 800元.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return billRows.getAdapter() != null && billRows.getAdapter().getCount() == 1;
			}
		});
		View bill = billRows.getAdapter().getView(0, null, billRows);
		assertEquals("新品发布", ((TextView) bill.findViewById(R.id.tv_accountBody)).getText().toString());
		assertTrue(((TextView) bill.findViewById(R.id.tv_account)).getText().toString().endsWith("800元"));
	}
}
