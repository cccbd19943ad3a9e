/*
 * Exercises bookings and the order hub across two signed-in users: the tests keep signIn(1)'s id
 * as the talent and signIn(2)'s as the publisher, and as switches which of them the screens act
 * for. book fills in and submits the booking screen. loadedRows and dataRows wait on
 * pull-to-refresh lists while leaving out their header and footer rows. Each test then checks the
 * screens, and the server's records through send.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.send;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.toasted;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.as;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.tap;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.type;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.utils.MyDateUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Bookings of a talent: made by a publisher, listed on both sides, answered in the order hub. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** The list of a pull-to-refresh view, once it holds data. */
	static ListView loadedRows(PullToRefreshListView list) throws Exception {
		return loadedRows(list.getRefreshableView());
	}

	/** The list, once it holds data rows. */
	static ListView loadedRows(final ListView rows) throws Exception {
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return dataRows(rows) > 0;
			}
		});
		return rows;
	}

	/** The rows of a pull-to-refresh list that hold data (its refresh header and footer aside). */
	static int dataRows(ListView rows) {
		// Example: an adapter count of 3 with one header and one footer gives 1 data row; a list
		// with no adapter yet gives 0.
		return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** The publisher books the talent through the booking screen. */
	static void book(String talent, String intro) throws Exception {
		final DateReleaseActivity book = open(DateReleaseActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DateReleaseActivity.class).putExtra("modelid", talent));
		// Start and end are both set to the date MyDateUtils.getDate returns.
		type(book, R.id.work_starttime, MyDateUtils.getDate());
		type(book, R.id.work_endtime, MyDateUtils.getDate());
		type(book, R.id.work_budget, "1200");
		type(book, R.id.work_details, intro);
		click(book, R.id.bt_submit);
		// The submission is answered asynchronously, so the test waits for the dialog to show
		// before it reads the topic text.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals("预约提交成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_topic)).getText().toString());
	}

	@Test
	public void publisherBooksATalentAndSeesTheBooking() throws Exception {
		String talent = signIn(1);
		// The publisher signs in last, so the booking is made as the publisher.
		signIn(2);
		book(talent, "婚礼跟拍");
		WorkDatedActivity dated = Robolectric.buildActivity(WorkDatedActivity.class).setup().get();
		final ListView rows = (ListView) dated.findViewById(R.id.lv_workinfo);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// A plain list with no refresh header, so its count is compared as it is.
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		TextView intro = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_intro);
		assertEquals("婚礼跟拍", intro.getText().toString());
	}

	@Test
	public void talentAcceptsABookingInTheOrderHubOfItsWorks() throws Exception {
		String talent = signIn(1);
		String publisher = signIn(2);
		book(talent, "产品图");
		as(talent, 1);
		MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		final ListView rows = loadedRows((PullToRefreshListView) works.findViewById(R.id.lv_sortwork));
		// Adapter positions here include the header rows that dataRows subtracts, so data rows
		// begin after them.
		tap(rows, 1);
		final JobOrderActivity hub = open(JobOrderActivity.class, next(works));
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The hub fills its details asynchronously; the test waits until the fragment is
				// JobDetailTab3Fragment and shows this booking's text.
				Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.fl_details);
				return shown instanceof JobDetailTab3Fragment && shown.getView() != null
						&& ((TextView) shown.getView().findViewById(R.id.info)).getText().toString().equals("产品图");
			}
		});
		hub.findViewById(R.id.tv_yes).performClick();
		assertTrue(toasted("操作成功！"));
		// Checked from the publisher's side: the booking listed under status 2 carries result 4
		// after the accept.
		JSONObject booking = new JSONArray(send("GET", "/reserve/list", "{\"status\":\"2\"}", publisher)[1]).getJSONObject(0);
		assertEquals(4, booking.getInt("result"));
		// answered once only
		assertEquals("999", send("POST", "/reserve/status", "{\"id\":" + booking.getInt("id") + ",\"result\":\"5\"}", talent)[0]);
	}
	@Test
	public void statusPickedInItsWorksStaysWhenTheTalentComesBack() throws Exception {
		String talent = applicantToANewJob("车展模特");
		book(talent, "产品图");
		as(talent, 1);
		ActivityController<MyWorksActivity> screen = Robolectric.buildActivity(MyWorksActivity.class).setup();
		final ListView rows = loadedRows((PullToRefreshListView) screen.get().findViewById(R.id.lv_sortwork));
		// The talent has two entries: the job it applied to and the booking.
		rowsBecome(rows, 2);
		GridView grid = (GridView) screen.get().findViewById(R.id.gv_workItem);
		// Picks the first item in the grid, which narrows the list to one row.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		rowsBecome(rows, 1);
		// Pauses and resumes the screen as when the talent comes back. The row count must stay 1
		// for three seconds, so assertFalse expects the wait to time out.
		screen.pause().resume();
		assertFalse(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return dataRows(rows) != 1;
			}
		}, 3000));
		// The row that stays is the booking, not the job titled "车展模特".
		assertEquals("工作预约", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.mywork_title)).getText()
				.toString());
	}

	/** A talent who applied to a new job of a new publisher; the publisher stays signed in. */
	private static String applicantToANewJob(String title) throws Exception {
		String publisher = signIn(2);
		// The publisher posts a job dated in 2030; applyAsOtherTalent returns the id of the talent
		// who applied to it.
		assertEquals("200", send("PUT", "/job", "{\"title\":\"" + title + "\",\"start\":\"2030-10-1\",\"end\":\"2030-10-1\"}",
				publisher)[0]);
		return WorkJobsTest.applyAsOtherTalent(publisher);
	}

	private static void rowsBecome(final ListView rows, final int count) throws Exception {
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return dataRows(rows) == count;
			}
		});
	}

	@Test
	public void publisherReadsTheApplicationMessageAndHiresInTheOrderHub() throws Exception {
		String publisher = signIn(2);
		assertEquals("200", send("PUT", "/job", "{\"title\":\"展会礼仪\",\"start\":\"2030-6-1\",\"end\":\"2030-6-3\"}",
				publisher)[0]);
		WorkJobsTest.applyAsOtherTalent(publisher);
		PendingMessageActivity inbox = Robolectric.buildActivity(PendingMessageActivity.class).setup().get();
		final ListView rows = loadedRows((PullToRefreshListView) inbox.findViewById(R.id.message_list));
		assertEquals("报名通知", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_type)).getText()
				.toString());
		tap(rows, 1);
		// The hub starts only after asynchronous work, so the intent is polled for, and it is kept
		// in started[0] because the condition is where it is first obtained.
		final Intent[] started = new Intent[1];
		final PendingMessageActivity from = inbox;
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				started[0] = next(from);
				return started[0] != null;
			}
		});
		// Opening the message must mark it as read on the server.
		assertEquals(1, new JSONArray(send("GET", "/message/new", "{}", publisher)[1]).getJSONObject(0).getInt("readed"));
		final JobOrderActivity hub = open(JobOrderActivity.class, started[0]);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Waits until the hub shows JobDetailTab1Fragment with its hire button before
				// clicking that button.
				return hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) instanceof JobDetailTab1Fragment
						&& hub.findViewById(R.id.bt_luyong) != null;
			}
		});
		hub.findViewById(R.id.bt_luyong).performClick();
		assertTrue(toasted("操作成功！"));
		JSONObject job = new JSONArray(send("POST", "/job/list", "{\"recruitstatus\":1}", publisher)[1]).getJSONObject(0);
		// The hire must count on the job the publisher lists with recruitstatus 1.
		assertEquals(1, job.getInt("employCount"));
	}
	@Test
	public void talentComplainsAboutAJobFromItsWorks() throws Exception {
		String talent = applicantToANewJob("商场快闪");
		as(talent, 1);
		MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		final ListView rows = loadedRows((PullToRefreshListView) works.findViewById(R.id.lv_sortwork));
		android.view.View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("商场快闪", ((TextView) row.findViewById(R.id.mywork_title)).getText().toString());
		// The complaint starts from the row's mywork_oppose button.
		row.findViewById(R.id.mywork_oppose).performClick();
		WorkAppealActivity appeal = open(WorkAppealActivity.class, next(works));
		click(appeal, R.id.bt_next);
		// Submitting with no content is refused first, with a prompt.
		assertTrue(toasted("请输入您的申诉信息"));
		type(appeal, R.id.et_appeal_content, "对方未按约定时间到场");
		click(appeal, R.id.bt_next);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The result arrives asynchronously, so the dialog is awaited until its topic text
				// is filled.
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_topic)).getText().length() > 0;
			}
		});
		// The complaint must show on the server as status 6 on the talent's first work.
		assertEquals(6, new JSONArray(send("GET", "/me/works", "{}", talent)[1]).getJSONObject(0).getInt("status"));
	}
}
