/*
 * Robolectric tests that sign in through the WorkJobsTest helpers, put posts, replies, jobs and
 * shows on the server with HttpUtils.doMethod, then open the work circle, its message list, a
 * post's detail, the poster's own circle, a show's photos and the publish and upload screens at a
 * 480x800dp size. The seen helpers drain the main looper before handing view ids to Seen.usable,
 * so views filled in by posted callbacks are in place when they are checked. tap checks a view
 * before clicking it, firstRow waits for a list's first data row, and says searches a view tree
 * for text that is actually shown.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.model.TimeLineHit;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The work circle, a show's photos, a new post and the published-offer dialog, as a person sees them on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TimelineScreensSeenTest {

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** Lays the screen out again, then checks each id inside root. */
	private static void seen(View root, int... ids) {
		// Running the queued main-looper messages first lets layout passes and posted callbacks
		// finish, so ids that only appear after them can be found.
		shadowOf(Looper.getMainLooper()).idle();
		Seen.usable(root, ids);
	}

	private static void seen(Activity a, int... ids) {
		seen(a.getWindow().getDecorView(), ids);
	}

	private static void tap(View root, int id) {
		// The target goes through Seen.usable before the click, and findViewById is called again
		// for the click, so a missing id cannot be clicked unnoticed.
		seen(root, id);
		root.findViewById(id).performClick();
	}

	/** The first row of a list that has at least one. */
	private static View firstRow(final ListView list) throws Exception {
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Waits for at least one data row in the adapter and for that row to exist as a
				// child. For example, a list with one header and no footer needs an adapter count
				// of 2 or more and at least 2 children.
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
						+ list.getFooterViewsCount() && list.getChildCount() > list.getHeaderViewsCount();
			}
		});
		// Children are counted from the first visible position, so skipping the header children
		// gives the first data row while the list is at its top.
		return list.getChildAt(list.getHeaderViewsCount());
	}

	private static boolean says(View v, String text) {
		// A TextView with the text counts only if isShown, that is, it and all its ancestors are
		// visible and attached. A hidden match returns false at once, without its children being
		// searched.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v.isShown();
		}
		// The search is depth-first over every ViewGroup and stops at the first shown match. A
		// view that is not a group ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (says(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void publishedOfferDialogSaysSoAndHasALabelledClose() throws Exception {
		// The string signIn returns is sent as the last argument of doMethod, which identifies the
		// user of the request.
		String publisher = signIn(2);
		WorkJobsTest.publish("秋装棚拍");
		// ended again, so that other tests' job lists stay as they were
		JSONObject job = new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", "")[1]).getJSONObject(0);
		assertEquals("秋装棚拍", job.getString("title"));
		assertEquals("200", HttpUtils.doMethod("POST", "/job/end", "{\"id\":" + job.getLong("id") + "}", "", publisher)[0]);
		// The job was ended through HttpUtils and not through a screen, so the latest dialog is
		// still the one that publishing left open.
		Dialog dialog = ShadowDialog.getLatestDialog();
		seen(dialog.getWindow().getDecorView(), R.id.close);
		assertEquals("关闭", ((TextView) dialog.findViewById(R.id.close)).getText().toString());
		assertTrue(says(dialog.getWindow().getDecorView(), "通告发布成功！"));
	}

	@Test
	public void workCirclePostsTheirMessagesAndDetailCanBeUsed() throws Exception {
		String me = signIn(1);
		// This is the post that the work circle, the messages and the detail screen below all
		// show.
		HttpUtils.doMethod("POST", "/timeline", "{\"text\":\"今天拍摄\",\"photos\":[\"http://img.example/1.jpg\"]}", "", me);
		String post = new JSONArray(HttpUtils.doMethod("GET", "/timeline/all", "{\"page\":1,\"per_page\":10}", "", me)[1])
				.getJSONObject(0).getString("statusid");
		// The reply goes to the post's statusid, taken from the newest entry of the first page of
		// /timeline/all.
		HttpUtils.doMethod("POST", "/timeline/reply", "{\"timelineid\":\"" + post + "\",\"type\":\"1\"}", "", me);

		WorkCoilActivity circle = Robolectric.buildActivity(WorkCoilActivity.class).setup().get();
		// setup has created, started and resumed the circle, but its rows come in later, so
		// firstRow waits before the row is checked.
		View row = firstRow(((PullToRefreshListView) circle.findViewById(R.id.works_list)).getRefreshableView());
		seen(circle, R.id.btn_back, R.id.btn_camera, R.id.bg_pic, R.id.face);
		seen(row, R.id.work_coil_face, R.id.work_coil_name, R.id.work_coil_title, R.id.work_coil_delete_tv,
				R.id.work_coil_like_groidView);
		// A like tap must bring up the like and discuss buttons inside the same row.
		tap(row, R.id.work_coil_button_like);
		seen(row, R.id.work_coil_btn_zan, R.id.work_coil_btn_discuss);

		// the new-message hint opens the list of messages, a message the post
		List<TimeLineHit> hits = new Gson().fromJson("[{\"tlid\":\"" + post + "\",\"nickname\":\"小美\",\"type\":1},"
				+ "{\"tlid\":\"" + post + "\",\"nickname\":\"小丽\",\"type\":2,\"text\":\"好看\"}]",
				new TypeToken<List<TimeLineHit>>() {
				}.getType());
		// The list is copied into an ArrayList, so it is passed through putExtra's Serializable
		// form under "hit_list".
		WorkCoilHitList messages = open(WorkCoilHitList.class, new Intent(RuntimeEnvironment.getApplication(),
				WorkCoilHitList.class).putExtra("hit_list", new ArrayList<TimeLineHit>(hits)));
		ListView rows = (ListView) messages.findViewById(R.id.listView);
		// The type 1 message is expected to show a like mark and the type 2 message, which has
		// text, to show its content.
		seen(firstRow(rows), R.id.avatar, R.id.nickname, R.id.like);
		seen(rows.getChildAt(1), R.id.avatar, R.id.content);
		WorkJobsTest.tap(rows, 0);
		final WorkCoilDetailActivity detail = open(WorkCoilDetailActivity.class, next(messages));
		// The detail's title is filled in only after setup, so the test waits until it shows the
		// post's text before checking the rest.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) detail.findViewById(R.id.title)).getText().toString().equals("今天拍摄");
			}
		});
		seen(detail, R.id.btn_back, R.id.face, R.id.title, R.id.delete_tv, R.id.like_groidView);
		tap(detail.getWindow().getDecorView(), R.id.button_like);
		seen(detail, R.id.btn_zan, R.id.btn_discuss);
		// Tapping discuss must reveal the comment layer before its text field and send button can
		// be checked.
		tap(detail.getWindow().getDecorView(), R.id.btn_discuss);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return detail.findViewById(R.id.dis_edit_layer).isShown();
			}
		});
		seen(detail, R.id.dis_content, R.id.btn_send);

		// the poster's own circle: a row per post, dated
		tap(detail.getWindow().getDecorView(), R.id.face);
		MyTimelineActivity mine = open(MyTimelineActivity.class, next(detail));
		seen(mine, R.id.btn_back, R.id.title);
		seen(firstRow(((PullToRefreshListView) mine.findViewById(R.id.works_list)).getRefreshableView()), R.id.text_day,
				R.id.text_month, R.id.img_pic, R.id.text_content, R.id.text_number);
	}

	@Test
	public void showPhotosHaveTheirBarsAndButtons() throws Exception {
		String owner = signIn(1);
		// The nanoTime suffix keeps the title unique, so the loop below finds only the show
		// created in this run.
		String title = "街拍" + System.nanoTime();
		HttpUtils.doMethod("POST", "/me/moko/weblog", new JSONObject().put("title", title).put("cover", "http://img.example/c.jpg")
				.put("photos", new JSONArray().put("http://img.example/1.jpg")).toString(), "", owner);
		ChoicenessListModel show = null;
		// All shows from a first page of up to 100 are searched, and the last one with the
		// matching title is kept.
		for (ChoicenessListModel m : new Gson().<List<ChoicenessListModel>> fromJson(
				HttpUtils.doMethod("GET", "/show/choiceness", "{\"page\":1,\"per_page\":100}", "", "")[1],
				new TypeToken<List<ChoicenessListModel>>() {
				}.getType())) {
			if (title.equals(m.title)) {
				show = m;
			}
		}
		MokoImageActivity photos = Robolectric.buildActivity(MokoImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MokoImageActivity.class).putExtra("timeline", show)).setup().get();
		seen(photos, R.id.rl_title, R.id.tv_left, R.id.tv_title, R.id.iv_right, R.id.rl_bottom, R.id.tv_release, R.id.btn_zan,
				R.id.btn_discuss);
	}

	@Test
	public void newPostAndUploadScreensShowTheirPictures() throws Exception {
		signIn(1);
		ArrayList<String> pictures = new ArrayList<String>();
		pictures.add("http://img.example/1.jpg");
		// The one picture is passed as the "bmpPath" list together with type 2, and the grid
		// showing it is among the ids checked.
		PublishActivity publish = open(PublishActivity.class, new Intent(RuntimeEnvironment.getApplication(), PublishActivity.class)
				.putExtra("bmpPath", pictures).putExtra("type", 2));
		seen(publish, R.id.btn_back, R.id.btn_add, R.id.text, R.id.selectLayout, R.id.myGrid);

		// The upload screen is started with no extras at all.
		SelectUploadActivity upload = Robolectric.buildActivity(SelectUploadActivity.class).setup().get();
		seen(upload, R.id.tb_title, R.id.selectLayout, R.id.myGrid);
	}
}
