/*
 * Tests the job screens: publishing through five release steps, the publisher's list with its
 * applicants, searching and applying, agreeing and completing, editing and ending a job,
 * statistics, and category browsing. Setup mixes direct server calls through HttpUtils.doMethod,
 * whose result holds the status first and the body second, with taps on built activities. The
 * signed-in user lives in the eim_login_set preferences, which signIn and as overwrite, so the
 * order of those calls decides whose screen a test sees. applyAsOtherTalent, for example, leaves
 * the publisher signed in again. open checks that an intent targets the expected screen before
 * building that screen.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.view.PullDownListView;
import com.quaralix.mobilemoko.view.Tab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: publishing, the publisher's list, browsing, the detail and applying. */
@RunWith(RobolectricTestRunner.class)
public class WorkJobsTest {

	@Before
	public void setUp() {
		// Runs before each test so every test starts from the environment TestEnv sets up.
		TestEnv.setUp();
	}

	/** A new user on the server, signed in on this phone with the user type; returns its id. */
	static String signIn(int usertype) throws Exception {
		// Creates a fresh server user for a new mobile number, then writes it into the login
		// preferences.
		String userid = Accounts.serverUser(Accounts.newMobile());
		as(userid, usertype);
		return userid;
	}

	static void as(String userid, int usertype) {
		// isMtb is 1 only for user type 1, so as(x, 2) writes 0. In these tests, 1 is a talent and
		// 2 is a publisher.
		RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
				.putBoolean("is_online", true).putString("userid", userid).putInt("usertype", usertype)
				.putInt("isMtb", usertype == 1 ? 1 : 0).commit();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails here when the previous screen started nothing or a different screen, rather than
		// later inside the build.
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity a) {
		// Robolectric removes the intent from its queue, so each call returns the next started
		// screen, and a second call for the same start gets another intent or null.
		return shadowOf(a).getNextStartedActivity();
	}

	static void waitFor(TestEnv.Condition c) throws Exception {
		// The test fails if the condition has not held within the limit of 15000 given to
		// TestEnv.waitFor.
		assertTrue(TestEnv.waitFor(c, 15000));
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Types into a field as a user does: it has the focus. */
	static void type(Activity a, int id, String text) {
		TextView field = (TextView) a.findViewById(id);
		// Focus is set both on the view and in the shadow, so code that asks the activity for its
		// current focus finds this field.
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** Publishes a job through the five release screens; returns the last one. */
	static WorkReleaseStep5Activity publish(String topic) throws Exception {
		return publish(startPublishing(topic));
	}

	/** Fills the first three release screens; returns the fourth (description, pictures, keywords). */
	static WorkReleaseStep4Activity startPublishing(String topic) throws Exception {
		// Step 1 takes the job type from SelectWorkTypeActivity, which it starts for a result.
		// That result is then passed back to step 1 through receiveResult.
		WorkReleaseStep1Activity step1 = Robolectric.buildActivity(WorkReleaseStep1Activity.class).setup().get();
		click(step1, R.id.tv_type);
		Intent pick = shadowOf(step1).getNextStartedActivityForResult().intent;
		SelectWorkTypeActivity types = open(SelectWorkTypeActivity.class, pick);
		// tv_plane is chosen, and publisherPublishesAJob later expects label "1" on the stored
		// job.
		click(types, R.id.tv_plane);
		shadowOf(step1).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		type(step1, R.id.et_topic, topic);
		// The picker's start is still queued, so clearing it makes next(step1) return the step 2
		// intent.
		shadowOf(step1).clearNextStartedActivities();
		click(step1, R.id.bt_next);
		WorkReleaseStep2Activity step2 = open(WorkReleaseStep2Activity.class, next(step1));
		click(step2, R.id.bt_next);
		WorkReleaseStep3Activity step3 = open(WorkReleaseStep3Activity.class, next(step2));
		click(step3, R.id.tv_place);
		// The place picker is never built: its intent is taken, the queue is cleared, and a city
		// result is handed straight back.
		Intent place = shadowOf(step3).getNextStartedActivityForResult().intent;
		shadowOf(step3).clearNextStartedActivities();
		shadowOf(step3).receiveResult(place, Activity.RESULT_OK,
				new Intent().putExtra("cityName", "深圳市").putExtra("cityId", "302"));
		// The expected head count is 3, which is asserted as mcount in publisherPublishesAJob.
		type(step3, R.id.et_number, "3");
		type(step3, R.id.et_avg, "500");
		click(step3, R.id.bt_next);
		return open(WorkReleaseStep4Activity.class, next(step3));
	}

	/** Describes the job on the fourth screen and publishes it from the fifth; returns the last one. */
	static WorkReleaseStep5Activity publish(WorkReleaseStep4Activity step4) throws Exception {
		type(step4, R.id.et_work_content, "棚拍，一天");
		click(step4, R.id.bt_next);
		final WorkReleaseStep5Activity step5 = open(WorkReleaseStep5Activity.class, next(step4));
		click(step5, R.id.bt_next);
		// A showing dialog marks that publishing finished; publisherPublishesAJob then checks that
		// it has a close button.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return step5;
	}

	/** The tabs of step 4's keyword strip, the add tab last. */
	static ViewGroup keywordTabs(Activity step4) {
		// The keyword strip is a Tab sibling of the description field, and its first child holds
		// the tabs themselves.
		ViewGroup screen = (ViewGroup) step4.findViewById(R.id.et_work_content).getParent();
		for (int i = 0; i < screen.getChildCount(); i++) {
			if (screen.getChildAt(i) instanceof Tab) {
				return (ViewGroup) ((Tab) screen.getChildAt(i)).getChildAt(0);
			}
		}
		// Reached only when no child of that parent is a Tab.
		throw new AssertionError("no keyword strip");
	}

	/** Taps the add tab and enters the keyword in its dialog. */
	static void addKeyword(Activity step4, String word) {
		ViewGroup tabs = keywordTabs(step4);
		// The add tab is the last child, and clicking it opens the keyword dialog read next.
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_keyword)).setText(word);
		dialog.findViewById(R.id.bt_ok).performClick();
	}

	/** Taps the keyword's tab, then the delete mark that shows on it. */
	static void deleteKeyword(Activity step4, String word) {
		ViewGroup tabs = keywordTabs(step4);
		// The upper bound leaves out the add tab, which has no label.
		for (int i = 0; i < tabs.getChildCount() - 1; i++) {
			View tab = tabs.getChildAt(i);
			if (word.equals(((TextView) tab.findViewById(R.id.tv_label)).getText().toString())) {
				// Tapping a tab's rl area shows its delete mark; the assert makes sure it is
				// visible before it is clicked.
				tab.findViewById(R.id.rl).performClick();
				assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_delete).getVisibility());
				tab.findViewById(R.id.iv_delete).performClick();
				return;
			}
		}
		throw new AssertionError("no keyword " + word);
	}

	@Test
	public void publisherPublishesAJob() throws Exception {
		// User type 2 signs in as a publisher.
		signIn(2);
		WorkReleaseStep4Activity step4 = startPublishing("春装平面拍摄");
		// a third keyword added and deleted again, then another one
		addKeyword(step4, "女装");
		addKeyword(step4, "棚拍");
		addKeyword(step4, "外景");
		deleteKeyword(step4, "外景");
		addKeyword(step4, "室内");
		publish(step4);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.close));
		// Reads the hot-job list with an empty user id and takes its first entry as the job just
		// published.
		JSONArray jobs = new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", "")[1]);
		JSONObject job = jobs.getJSONObject(0);
		assertEquals("春装平面拍摄", job.getString("title"));
		assertEquals("深圳市", job.getString("area"));
		assertEquals("1", job.getString("label"));
		assertEquals(3, job.getInt("mcount"));
		String keywords = job.getJSONArray("keywords").toString();
		// The joined keyword text is the assert message, so a failure shows what was stored.
		assertTrue(keywords, keywords.contains("女装") && keywords.contains("棚拍") && !keywords.contains("外景"));
	}
	static void tap(ListView list, int position) {
		// Passes the position as the row id as well, with a freshly built row view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A talent applies to the publisher's newest job on the server, as its own phone would. */
	static String applyAsOtherTalent(String publisher) throws Exception {
		// signIn(1) replaces the publisher in the preferences with a new talent.
		String talent = signIn(1);
		// The talent applies to the first hot job by its id, and the post must return status
		// "200".
		JSONArray mine = new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", talent)[1]);
		assertEquals("200", HttpUtils.doMethod("POST", "/work/apply", "{\"workid\":" + mine.getJSONObject(0).getLong("id") + "}", "",
				talent)[0]);
		// The publisher is restored so the caller's screens load as the publisher again.
		as(publisher, 2);
		return talent;
	}

	@Test
	public void publisherListsOwnJobsAndTheirApplicants() throws Exception {
		String publisher = signIn(2);
		publish("夏装直播");
		applyAsOtherTalent(publisher);
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<WorkPublishedActivity> screen = Robolectric.buildActivity(WorkPublishedActivity.class).setup();
		final WorkPublishedActivity list = screen.get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_workinfo);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		TextView title = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title);
		assertEquals("夏装直播", title.getText().toString());
		// Tapping the only row opens the job's state screen, whose intent is taken with
		// next(list).
		tap(rows, 0);
		final WorkPublishedStateActivity state = open(WorkPublishedStateActivity.class, next(list));
		final TextView applied = (TextView) state.findViewById(R.id.tv_baoming);
		// 报名(1) counts the single application made by applyAsOtherTalent.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return applied.getText().toString().equals("报名(1)");
			}
		});
		final ListView people = (ListView) state.findViewById(R.id.lv_personinfo);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return people.getAdapter() != null && people.getAdapter().getCount() == 1;
			}
		});
		// the list is asked again on return, with the search box's title: another title lists nothing
		type(list, R.id.searchObj, "冬装");
		screen.pause().resume();
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter().getCount() == 0;
			}
		});
	}

	@Test
	public void talentFindsAJobAndApplies() throws Exception {
		// The publisher posts the job, then signIn(1) switches the preferences to a new talent.
		signIn(2);
		publish("婚纱外景");
		String talent = signIn(1);
		// Opened with the key 婚纱, a prefix of the published title.
		final WorksActivity works = open(WorksActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WorksActivity.class).putExtra("key", "婚纱"));
		final ListView rows = ((PullDownListView) works.findViewById(R.id.sreach_list)).mListView;
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Waits for more than one position, because the adapter also holds an end-of-list
				// row besides the jobs.
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 1;
			}
		});
		tap(rows, 1);
		final WorkInfoActivity info = open(WorkInfoActivity.class, next(works));
		final TextView title = (TextView) info.findViewById(R.id.tv_itemTitle);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return title.getText().toString().equals("婚纱外景");
			}
		});
		// One tap applies: the status turns to 已报名 and the latest dialog shows the success text.
		click(info, R.id.btn_applicant);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) info.findViewById(R.id.text_stutas)).getText().toString().equals("已报名");
			}
		});
		// The item extra of the detail's intent is the job id used for the second, refused
		// application.
		assertEquals("申请成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_topic)).getText().toString());
		// applying twice is refused
		assertEquals("999", HttpUtils.doMethod("POST", "/work/apply", "{\"workid\":" + info.getIntent().getLongExtra("item", 0)
				+ "}", "", talent)[0]);
	}
	@Test
	public void hiredTalentAgreesAndConfirmsCompletion() throws Exception {
		// The job is put straight on the server with only a title and dates.
		String publisher = signIn(2);
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"汽车广告\",\"start\":\"2030-7-1\",\"end\":\"2030-7-1\"}", "",
				publisher)[0]);
		String talent = applyAsOtherTalent(publisher);
		long jobid = new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", publisher)[1]).getJSONObject(0).getLong("id");
		// The first entry of page 1 of the job's applicants gives the applyid that the status
		// change needs.
		int applyid = new JSONArray(HttpUtils.doMethod("GET", "/apply/list/" + jobid + "/1", "{}", "", publisher)[1]).getJSONObject(0)
				.getInt("applyid");
		// Status 4, set by the publisher, is what the talent's screen then shows as 待合作.
		assertEquals("200", HttpUtils.doMethod("POST", "/job/status", "{\"worktype\":\"1\",\"applyreserveid\":" + applyid
				+ ",\"status\":4}", "", publisher)[0]);
		// Switches the preferences to the talent before the detail is built, since it loads its
		// state on setup.
		as(talent, 1);
		final WorkInfoActivity info = open(WorkInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WorkInfoActivity.class).putExtra("item", jobid));
		final TextView status = (TextView) info.findViewById(R.id.text_stutas);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return status.getText().toString().equals("待合作");
			}
		});
		// The first tap agrees, turning the status to 合作中 and the button to 确认完工. The second tap
		// confirms completion, after which /me/works reports status 5.
		click(info, R.id.btn_applicant);
		assertTrue(MoneyJobsTest.toasted("同意合作成功"));
		assertEquals("合作中", status.getText().toString());
		assertEquals("确认完工", ((TextView) info.findViewById(R.id.btn_applicant)).getText().toString());
		click(info, R.id.btn_applicant);
		assertTrue(MoneyJobsTest.toasted("申请付款成功"));
		assertEquals(5, new JSONArray(HttpUtils.doMethod("GET", "/me/works", "{}", "", talent)[1]).getJSONObject(0).getInt("status"));
		// agreeing again is refused
		assertEquals("999", HttpUtils.doMethod("POST", "/me/work/agree", "{\"workid\":" + jobid + "}", "", talent)[0]);
	}
	/** The menu of the published job's screen, opened from the title's right icon. */
	static View menu(WorkPublishedStateActivity state) {
		// Each call taps the right icon again and takes the newest popup, so a menu is never
		// reused.
		state.findViewById(R.id.iv_right).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void publisherViewsEditsAndEndsAPublishedJob() throws Exception {
		// The job is put on the server with gender "1", city 101 and the description 两天, which the
		// later asserts read back.
		String publisher = signIn(2);
		// no keywords: the server keeps []
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"男装目录\",\"tag\":\"平面拍摄\",\"label\":\"1\","
				+ "\"gender\":\"1\",\"start\":\"2030-8-1\",\"end\":\"2030-8-2\",\"mcount\":\"2\","
				+ "\"pricecount\":\"300\",\"place_cityid\":\"101\",\"desc\":\"两天\"}", "", publisher)[0]);
		WorkPublishedActivity list = Robolectric.buildActivity(WorkPublishedActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.lv_workinfo);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
			}
		});
		tap(rows, 0);
		// Kept so the state screen can be built again after editing and then ended.
		Intent toState = next(list);
		WorkPublishedStateActivity state = open(WorkPublishedStateActivity.class, toState);

		// details opens WorkDetailActivity, whose top text must become the job's title.
		menu(state).findViewById(R.id.details).performClick();
		final WorkDetailActivity detail = open(WorkDetailActivity.class, next(state));
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) detail.findViewById(R.id.tv_top)).getText().toString().equals("男装目录");
			}
		});

		menu(state).findViewById(R.id.update).performClick();
		final WorkReleaseUpdateActivity update = open(WorkReleaseUpdateActivity.class, next(state));
		// The update screen shows gender "1" as 男.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) update.findViewById(R.id.update_recruit_sex)).getText().toString().equals("男");
			}
		});
		// the description and keywords step, left as it was
		click(update, R.id.update_recruit_step4);
		// Step 4 is started for a result, left unchanged and closed, and its result is fed back.
		// The description then still reads 两天.
		ShadowActivity.IntentForResult step = Accounts.startedForResult(update);
		WorkReleaseStep4Activity step4 = open(WorkReleaseStep4Activity.class, step.intent);
		click(step4, R.id.bt_next);
		shadowOf(update).receiveResult(step.intent, shadowOf(step4).getResultCode(), shadowOf(step4).getResultIntent());
		assertEquals("两天", ((TextView) update.findViewById(R.id.update_recruit_workdetails)).getText().toString());
		type(update, R.id.update_recruit_worktopic, "男装目录二期");
		click(update, R.id.update_recruit_submit);
		assertTrue(MoneyJobsTest.toasted("修改成功！"));
		// recruitstatus 1 lists the publisher's open jobs. The first is the edited one, with its
		// new title and its gender kept at 1.
		JSONObject job = new JSONArray(HttpUtils.doMethod("POST", "/job/list", "{\"recruitstatus\":1}", "", publisher)[1])
				.getJSONObject(0);
		assertEquals("男装目录二期", job.getString("title"));
		// saving keeps the gender as it was
		assertEquals(1, job.getInt("gender"));

		// Rebuilt from the saved intent, because the earlier state screen has already started the
		// detail and update screens.
		state = open(WorkPublishedStateActivity.class, toState);
		// cancel ends the job: the screen finishes, starts WorkPublishedActivity, and the open-job
		// list becomes empty.
		menu(state).findViewById(R.id.cancel).performClick();
		final WorkPublishedStateActivity ending = state;
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ending.isFinishing();
			}
		});
		assertEquals(WorkPublishedActivity.class.getName(), next(state).getComponent().getClassName());
		assertEquals("[]", HttpUtils.doMethod("POST", "/job/list", "{\"recruitstatus\":1}", "", publisher)[1]);
	}
	@Test
	public void publisherSeesStatisticsWithTheNewestJobsFirstAndMoreOnRequest() throws Exception {
		String publisher = signIn(2);
		// Four jobs are created, titled 通告1 to 通告4 in that order.
		for (int i = 1; i <= 4; i++) {
			assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"通告" + i + "\",\"start\":\"2030-9-1\","
					+ "\"end\":\"2030-9-2\"}", "", publisher)[0]);
		}
		final TongGaoTongJiActivity stats = Robolectric.buildActivity(TongGaoTongJiActivity.class).setup().get();
		final ViewGroup history = (ViewGroup) stats.findViewById(R.id.ll_history);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The first load shows three history rows, newest first, so 通告4 is at index 0.
				return history.getChildCount() == 3 && ((TextView) stats.findViewById(R.id.count_release)).length() > 0;
			}
		});
		assertEquals("通告4", ((TextView) history.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("0", ((TextView) stats.findViewById(R.id.count_release)).getText().toString());
		// tv_history loads the rest, so the fourth row appears and 通告1, the oldest, is last.
		click(stats, R.id.tv_history);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return history.getChildCount() == 4;
			}
		});
		assertEquals("通告1", ((TextView) history.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());
	}
	@Test
	public void talentOpensACategoryFromTheHomeTabAndSeesOnlyItsJobs() throws Exception {
		String publisher = signIn(2);
		// Two jobs with labels 1 and 14; the home tab's iv_img1 must list only the label 1 job.
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"平面新品\",\"label\":\"1\",\"start\":\"2030-12-1\","
				+ "\"end\":\"2030-12-1\"}", "", publisher)[0]);
		assertEquals("200", HttpUtils.doMethod("PUT", "/job", "{\"title\":\"会展迎宾\",\"label\":\"14\",\"start\":\"2030-12-1\","
				+ "\"end\":\"2030-12-1\"}", "", publisher)[0]);
		signIn(1);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.iv_img1).performClick();
		WorksActivity works = open(WorksActivity.class, next(tabs));
		final ListView rows = ((PullDownListView) works.findViewById(R.id.sreach_list)).mListView;
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return rows.getAdapter() != null && rows.getAdapter().getCount() > 1;
			}
		});
		// the one job of the category and the end-of-list row
		assertEquals(2, BookingJobsTest.dataRows(rows));
		// The first data position follows the header rows, so the job's row is read at
		// getHeaderViewsCount.
		TextView title = (TextView) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.tv_itemTitle);
		assertEquals("平面新品", title.getText().toString());
	}
}
