/*
 * Walks the talent pool flow screen by screen: the join form in AddTalentActivity, then
 * MoreInfoActivity and the editors it opens for a result (model card, work tags, work styles,
 * experience), and finally submission. In setUp each test registers a fresh server user and stores
 * its id under userid in the eim_login_set preferences. send uses the same id to read back what
 * reached the server. The editors are started for a result but not run by Robolectric, so
 * openForResult builds them from the recorded intent and answer returns their result.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.server.MokoServer;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.PreferencesUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Joining the talent pool and filling the pool profile (model card, work tags, styles,
 * experience, submit), screen by screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TalentPoolTest {

	/**
	 * Id of the server user registered for the current test; set in setUp and used by send.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		TestEnv.setUp();
		me = Accounts.serverUser(Accounts.newMobile());
		RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
				.putString("userid", me).commit();
	}

	private String[] send(String method, String path, String json) throws Exception {
		// HttpUtils.doMethod returns a string array; these tests read element 0 as the status code
		// and element 1 as the JSON body.
		return HttpUtils.doMethod(method, path, json, "", me);
	}

	/**
	 * Polls for up to 10 seconds until the view's text equals text; used where a screen fills in
	 * after a server reply.
	 */
	private static boolean waitText(final Activity activity, final int id, final String text) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return text.equals(((TextView) activity.findViewById(id)).getText().toString());
			}
		}, 10000);
	}

	/** Clicks the view and opens the screen it started for a result with that request code. */
	private static <T extends Activity> T openForResult(Activity from, int viewId, int requestCode, Class<T> type) {
		from.findViewById(viewId).performClick();
		ShadowActivity.IntentForResult request = Accounts.startedForResult(from);
		// Fails the test if the click started the screen with a request code other than the one
		// expected.
		assertEquals(requestCode, request.requestCode);
		return Accounts.open(type, request.intent);
	}

	/** Hands the result the screen set back to the screen that started it. */
	private static void answer(Activity from, int requestCode, Activity screen) {
		// The screen's own intent is the one recorded when it was started, so it identifies the
		// request that receiveResult answers.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void pick(int item) {
		// Clicks an item of the newest AlertDialog, which is the chooser the last click opened.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void joinPoolSendsTheFormAndOpensTheProfile() throws Exception {
		AddTalentActivity add = Robolectric.buildActivity(AddTalentActivity.class).setup().get();
		Accounts.type(add, R.id.et_turnName, "李小美");
		Accounts.type(add, R.id.et_weixin, "wx_lxm");
		add.findViewById(R.id.rl_sex).performClick();
		// Item 1 of the sex chooser yields 男.
		pick(1);
		assertEquals("男", ((TextView) add.findViewById(R.id.tv_sex)).getText().toString());
		add.findViewById(R.id.btn_next).performClick();
		final AddTalentActivity sent = add;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return sent.isFinishing();
			}
		}, 10000));
		assertEquals(MoreInfoActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		// Once the join form is sent, the server reports isMtb as 3 for this user.
		assertEquals(3, new JSONObject(send("GET", "/me/", "{\"id\":\"" + me + "\"}")[1]).getInt("isMtb"));

		// the form comes back when the screen is opened again
		AddTalentActivity again = Robolectric.buildActivity(AddTalentActivity.class).setup().get();
		// A new form screen fills in from what was saved, asynchronously, so the name is awaited
		// before the other fields are read.
		assertTrue(waitText(again, R.id.et_turnName, "李小美"));
		assertEquals("男", ((TextView) again.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("wx_lxm", ((TextView) again.findViewById(R.id.et_weixin)).getText().toString());

		// sent again with the sex row untouched, the application keeps 男
		again.findViewById(R.id.btn_next).performClick();
		final AddTalentActivity resent = again;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return resent.isFinishing();
			}
		}, 10000));
		// The stored application has gender 1, the value that matches the 男 picked in the first
		// form, so resending the filled form keeps that choice.
		assertEquals(1, new JSONObject(send("GET", "/mtbapply", "")[1]).getInt("gender"));
	}

	@Test
	public void joinPoolNeedsTheTermsNameAndWeixin() throws Exception {
		AddTalentActivity add = Robolectric.buildActivity(AddTalentActivity.class).setup().get();
		Accounts.type(add, R.id.et_turnName, "李小美");
		add.findViewById(R.id.btn_next).performClick();
		// A name alone is refused: the missing weixin id is reported by toast.
		assertEquals("请填写微信号", ShadowToast.getTextOfLatestToast());
		((android.widget.CheckBox) add.findViewById(R.id.cb_ask)).setChecked(false);
		// Unticking the terms box disables the next button; nothing is started and the server
		// still reports isMtb 0.
		assertFalse(add.findViewById(R.id.btn_next).isEnabled());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(0, new JSONObject(send("GET", "/me/", "{\"id\":\"" + me + "\"}")[1]).getInt("isMtb"));
	}

	@Test
	public void modelCardPicksEachMeasureAndSavesIt() throws Exception {
		MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		// The profile screen is ready once the name reads 用户 followed by the user id.
		assertTrue(waitText(info, R.id.tv_name, "用户" + me));
		// The model card editor answers to request code 10, and each measure picker below to codes
		// 1 to 6 in field order.
		ModelCardActivity card = openForResult(info, R.id.tv_edit_modelInfo, 10, ModelCardActivity.class);
		int[] fields = { R.id.et_height, R.id.et_weight, R.id.et_bust, R.id.et_waistline, R.id.et_hip, R.id.et_shoeSize };
		for (int i = 0; i < fields.length; i++) {
			SelectListActivity list = openForResult(card, fields[i], i + 1, SelectListActivity.class);
			ListView rows = (ListView) list.findViewById(R.id.ls_listView);
			// Row 10 is clicked in every picker. As checked below, that yields 170cm for height,
			// 85 for bust, 60 for waist and 44码 for shoe size.
			rows.performItemClick(null, 10, 10);
			answer(card, i + 1, list);
		}
		assertEquals("170cm", ((TextView) card.findViewById(R.id.et_height)).getText().toString());
		assertEquals("44码", ((TextView) card.findViewById(R.id.et_shoeSize)).getText().toString());
		((EditText) card.findViewById(R.id.et_hirColor)).setText("黑色");
		((EditText) card.findViewById(R.id.et_eyeColor)).setText("棕色");
		card.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("提交成功"));
		// The card sets result code 10 rather than RESULT_OK and returns its values as a HashMap
		// under cardInfo, with bust as the plain number 85.
		assertEquals(10, shadowOf(card).getResultCode());
		@SuppressWarnings("unchecked")
		HashMap<String, String> sent = (HashMap<String, String>) shadowOf(card).getResultIntent().getSerializableExtra("cardInfo");
		assertEquals("85", sent.get("bust"));

		answer(info, 10, card);
		// The profile shows the returned card with labels such as 身高: and 头发:.
		assertTrue(waitText(info, R.id.tv_hight, "身高: 170cm"));
		assertEquals("头发: 黑色", ((TextView) info.findViewById(R.id.tv_hair)).getText().toString());
		// The server holds the measures as numbers: waist 60 and shoe 44.
		JSONObject saved = new JSONObject(send("GET", "/me/", "{\"id\":\"" + me + "\"}")[1]);
		assertEquals(60, saved.getInt("waist"));
		assertEquals(44, saved.getInt("shoe"));
	}

	@Test
	public void profileTagsStyleExperienceThenSubmit() throws Exception {
		// The application, measures and a gallery image are written straight to the server, so the
		// profile screen starts with those parts filled.
		send("POST", "/mtbapply", "{\"name\":\"李小美\",\"gender\":0,\"weixin\":\"wx\",\"iscontract\":false}");
		send("PUT", "/me/profile", "{\"height\":\"170\",\"weight\":\"50\",\"bust\":\"85\",\"waist\":\"60\",\"hips\":\"88\","
				+ "\"shoe\":\"37\",\"hair\":\"黑色\",\"eye\":\"棕色\"}");
		send("PUT", "/me/savework", "{\"gallery\":[{\"type\":1,\"large\":\"" + MokoServer.base() + "/qrcode/" + me + "\"}]}");
		MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		assertTrue(waitText(info, R.id.tv_name, "用户" + me));

		// work tag: the list, then a new tag
		WorkTagListActivity tags = openForResult(info, R.id.tv_edit_worktag, 11, WorkTagListActivity.class);
		AddWorkTagActivity tag = openForResult(tags, R.id.tv_addWorkTag, 10, AddWorkTagActivity.class);
		tag.findViewById(R.id.rl_workType).performClick();
		// The pick positions choose the work type and the extra info; the type chosen here shows
		// as T台模特 on the profile later.
		pick(0);
		tag.findViewById(R.id.rl_moreinfo).performClick();
		pick(2);
		((EditText) tag.findViewById(R.id.tv_workMoney)).setText("800");
		((EditText) tag.findViewById(R.id.et_about)).setText("周末, 全天");
		// no price unit yet: the server refuses the tag and the screen stays
		tag.findViewById(R.id.btn_submit).performClick();
		assertTrue(Accounts.toasted("请求参数错误"));
		assertFalse(tag.isFinishing());
		// The price unit chooser's item 1 is what lets the second submit pass.
		tag.findViewById(R.id.rl_moneyUnit).performClick();
		pick(1);
		tag.findViewById(R.id.btn_submit).performClick();
		assertTrue(Accounts.toasted("添加成功"));
		// Passing the add screen's result back leaves the list with one tag, whose about text
		// shows in its row.
		answer(tags, 10, tag);
		ListView tagList = (ListView) tags.findViewById(R.id.ls_listView);
		assertEquals(1, tagList.getAdapter().getCount());
		assertEquals("周末, 全天", ((TextView) tagList.getAdapter().getView(0, null, tagList).findViewById(R.id.tv_workAbout)).getText().toString());
		// Clicking the tag reopens AddWorkTagActivity for a result, with its fields filled from
		// that tag.
		tagList.performItemClick(null, 0, 0);
		AddWorkTagActivity edit = Accounts.open(AddWorkTagActivity.class, Accounts.startedForResult(tags).intent);
		assertEquals("周末, 全天", ((EditText) edit.findViewById(R.id.et_about)).getText().toString());
		// The tag list's right-hand button finishes it, so its result can be handed to the profile
		// under code 11.
		tags.findViewById(R.id.tv_right_text).performClick();
		answer(info, 11, tags);
		final LinearLayout tagRows = (LinearLayout) info.findViewById(R.id.tv_workTag_ll);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The profile builds its tag rows asynchronously; the first row counts as ready
				// once it contains workstag_item_info_tv.
				return tagRows.getChildAt(0).findViewById(R.id.workstag_item_info_tv) != null;
			}
		}, 10000));
		assertEquals("T台模特", ((TextView) tagRows.getChildAt(0).findViewById(R.id.workstag_item_info_tv)).getText().toString());

		// work styles
		WorkStyleActivity style = openForResult(info, R.id.tv_edit_workStyle, 12, WorkStyleActivity.class);
		// The style grid answers to request code 12 and is filled from the server, so more than
		// two cells are awaited before clicking.
		final GridView grid = (GridView) style.findViewById(R.id.gridview);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter().getCount() > 2;
			}
		}, 10000));
		// five ticked, then the first unticked again
		View first = grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_week1);
		first.performClick();
		for (int i = 1; i < 5; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_week1).performClick();
		}
		first.performClick();
		style.findViewById(R.id.tv_right_text).performClick();
		assertTrue(Accounts.toasted("操作成功"));
		// Four styles remain ticked, and the result joins their labels with " | " in grid order.
		assertEquals("商拍模特 | 会展美女 | 影视艺人 | 网络红人", shadowOf(style).getResultIntent().getStringExtra("workStyle"));
		answer(info, 12, style);

		// experience
		WorkExperienceActivity work = openForResult(info, R.id.tv_edit_work_experience, 9, WorkExperienceActivity.class);
		((EditText) work.findViewById(R.id.et_workInfo)).setText("三年平面拍摄");
		work.findViewById(R.id.tv_right_text).performClick();
		final WorkExperienceActivity w = work;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return w.isFinishing();
			}
		}, 10000));
		// The experience editor answers to request code 9; it finishes only after its save, which
		// is awaited above.
		answer(info, 9, work);
		assertTrue(waitText(info, R.id.tv_workExperience, "三年平面拍摄"));
		assertTrue(waitText(info, R.id.tv_workStyle, "商拍模特 | 会展美女 | 影视艺人 | 网络红人"));

		// the tags the profile loaded are the ones the tag list edits
		PreferencesUtils.putString(info, "tag", "");
		// With the stored tag value emptied, the reopened profile's tag list still holds one tag.
		MoreInfoActivity reopened = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		assertTrue(waitText(reopened, R.id.tv_workExperience, "三年平面拍摄"));
		WorkTagListActivity list = openForResult(reopened, R.id.tv_edit_worktag, 11, WorkTagListActivity.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.ls_listView)).getAdapter().getCount());

		// submit
		reopened.findViewById(R.id.tv_right_text).performClick();
		// Submitting first asks for confirmation in a dialog; its OK button sends the profile.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		final MoreInfoActivity submitted = reopened;
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return submitted.isFinishing();
			}
		}, 10000));
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// After a confirmed submit the screen finishes, a toast reads 操作成功 and the server reports
		// isMtb as 1.
		assertEquals(1, new JSONObject(send("GET", "/me/", "{\"id\":\"" + me + "\"}")[1]).getInt("isMtb"));
	}

	@Test
	public void incompleteProfileIsNotSubmitted() throws Exception {
		MoreInfoActivity info = Robolectric.buildActivity(MoreInfoActivity.class).setup().get();
		assertTrue(waitText(info, R.id.tv_name, "用户" + me));
		info.findViewById(R.id.tv_right_text).performClick();
		// An empty profile is refused on the device with a toast, and the screen stays open.
		assertEquals("请填写完整的资料再提交（个人视频可忽略）", ShadowToast.getTextOfLatestToast());
		assertFalse(info.isFinishing());
		// The server's /me/sub answers with status 999 for this user.
		assertEquals("999", send("GET", "/me/sub", "")[0]);
	}
}
