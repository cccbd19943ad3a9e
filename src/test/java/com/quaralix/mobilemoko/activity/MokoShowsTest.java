/*
 * Covers a user's shows end to end. Each test gets a fresh server user who is marked online, with
 * external storage mounted, then works in MokoShowActivity and checks the show stored on the
 * server over HttpUtils. Picking, cropping and uploading pictures are simulated by capturing an
 * intent started for result and feeding a result back to it, so each screen must have started its
 * request before the result arrives. Grids fill asynchronously, and gridHas waits for an exact
 * count.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.ArrayList;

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
import org.robolectric.shadows.ShadowEnvironment;

/** The user's shows: create one, see it listed and featured, add and delete photos. */
@RunWith(RobolectricTestRunner.class)
public class MokoShowsTest {
	private Context app;
	/**
	 * Server user id created in setUp, passed as the user to HttpUtils calls and to
	 * Accounts.online.
	 */
	private String userid;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		userid = Accounts.serverUser(Accounts.newMobile());
		Accounts.online(userid, 1);
	}

	private static boolean gridHas(final GridView grid, final int count) throws Exception {
		// Waits up to 15000 ms and returns false instead of failing, so callers wrap it in
		// assertTrue.
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		}, 15000);
	}

	private static GridView grid(Activity a) {
		// The GridView that holds the adapter sits inside the pull-to-refresh wrapper.
		return ((PullToRefreshGridView) a.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
	}

	/** Picks phone files through the upload screen's popup and the phone album. */
	private void pick(SelectUploadActivity upload, String... paths) throws Exception {
		// The phone album option starts a picker for result, and the chosen paths are returned as
		// the dataList string list.
		upload.onClick(R.id.lPhoto);
		ShadowActivity.IntentForResult req = Accounts.startedForResult(upload);
		ArrayList<String> list = new ArrayList<String>();
		for (String p : paths) {
			list.add(p);
		}
		shadowOf(upload).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("dataList", list));
	}

	@Test
	public void createShowThenItIsListedAndFeatured() throws Exception {
		MokoShowActivity shows = openShows();
		// A new user has no shows, so the empty data message is expected.
		assertTrue(Accounts.toasted("暂无数据"));
		shows.findViewById(R.id.tv_right_text).performClick();
		final AddShowActivity add = Accounts.open(AddShowActivity.class, shadowOf(shows).getNextStartedActivity());

		// The type row is clicked again on every check until the type dialog appears, for up to
		// 10000 ms.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				add.findViewById(R.id.rl_showType).performClick();
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		}, 10000));
		ListView types = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		// Picks the type at position 1 of the dialog list; the server later reports this show with
		// type 2.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		Accounts.type(add, R.id.et_title, "夏日");
		add.findViewById(R.id.btn_next).performClick();
		// Without a cover, the next button stops with a message.
		assertTrue(Accounts.toasted("请选择封面"));

		// cover: a phone picture, cropped
		add.onClick(R.id.lPhoto);
		// The gallery pick is answered with a content URI, and the screen must then start a crop
		// request.
		ShadowActivity.IntentForResult pickReq = Accounts.startedForResult(add);
		shadowOf(add).receiveResult(pickReq.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult cropReq = Accounts.startedForResult(add);
		assertEquals("com.android.camera.action.CROP", cropReq.intent.getAction());
		Bitmap cropped = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The crop returns an 8 by 8 bitmap in the data extra, which becomes the cover.
		shadowOf(add).receiveResult(cropReq.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		add.findViewById(R.id.btn_next).performClick();
		assertTrue(Accounts.toasted("提交成功,请上传作品完成创建"));
		final SelectUploadActivity upload = Accounts.open(SelectUploadActivity.class, shadowOf(add).getNextStartedActivity());

		upload.findViewById(R.id.tv_right_text).performClick();
		// Uploading with nothing picked is refused.
		assertTrue(Accounts.toasted("请先选择图片"));
		pick(upload, CloudAlbumsTest.picture(app, "s1"), CloudAlbumsTest.picture(app, "s2"));
		upload.findViewById(R.id.tv_right_text).performClick();
		// After two pictures are uploaded the screen finishes, waited for up to 20000 ms, and it
		// starts the shows list again.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return upload.isFinishing();
			}
		}, 20000));
		Intent back = shadowOf(upload).getNextStartedActivity();
		assertEquals(MokoShowActivity.class.getName(), back.getComponent().getClassName());

		MokoShowActivity reloaded = Accounts.open(MokoShowActivity.class, back);
		assertTrue(gridHas(grid(reloaded), 1));
		// The server must hold the show with its title, both pictures and type 2.
		JSONObject mine = new JSONArray(HttpUtils.doMethod("GET", "/me/moko/weblog", "", "", userid)[1]).getJSONObject(0);
		assertEquals("夏日", mine.getString("title"));
		assertEquals(2, mine.getJSONArray("items").length());
		assertEquals(2, mine.getInt("type"));
		JSONArray featured = new JSONArray(HttpUtils.doMethod("GET", "/show/choiceness", "{\"page\":1,\"per_page\":100}", "", "")[1]);
		boolean found = false;
		// The new show must be among the first 100 featured shows, matched by postid.
		for (int i = 0; i < featured.length(); i++) {
			found |= featured.getJSONObject(i).getInt("postid") == mine.getInt("postid");
		}
		assertTrue(found);
	}

	private static MokoShowActivity openShows() {
		return Robolectric.buildActivity(MokoShowActivity.class).setup().get();
	}

	@Test
	public void addPhotoToShowThenDeleteIt() throws Exception {
		// Seeds a show with one photo directly on the server.
		assertEquals("200", HttpUtils.doMethod("POST", "/me/moko/weblog", new JSONObject().put("title", "秋").put("cover",
				"http://img.example/c.jpg").put("photos", new JSONArray().put("http://img.example/1.jpg")).toString(), "", userid)[0]);
		MokoShowActivity shows = openShows();
		GridView list = grid(shows);
		assertTrue(gridHas(list, 1));
		// The click passes a null view, and the list starts the item screen for result.
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult itemReq = Accounts.startedForResult(shows);
		MokoShowItemActivity item = Accounts.open(MokoShowItemActivity.class, itemReq.intent);
		item.findViewById(R.id.tv_right_text).performClick();
		ShadowActivity.IntentForResult req = Accounts.startedForResult(item);
		final SelectUploadActivity upload = Accounts.open(SelectUploadActivity.class, req.intent);
		pick(upload, CloudAlbumsTest.picture(app, "s3"));
		upload.findViewById(R.id.tv_right_text).performClick();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return upload.isFinishing();
			}
		}, 20000));
		// The upload's result intent goes back to the item screen, which then lists the seeded
		// photo and the new one, two in all.
		shadowOf(item).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		GridView photos = grid(item);
		assertEquals(2, photos.getAdapter().getCount());

		// the new photo, deleted in the viewer
		photos.performItemClick(null, 1, 1);
		ImagesActionActivity viewer = Accounts.open(ImagesActionActivity.class, Accounts.startedForResult(item).intent);
		viewer.findViewById(R.id.iv_right).performClick();
		// Tapping this popup button deletes the photo, as the toast and the server check below
		// confirm.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_privatePhoto)
				.performClick();
		assertTrue(Accounts.toasted("删除成功!"));
		JSONObject mine = new JSONArray(HttpUtils.doMethod("GET", "/me/moko/weblog", "", "", userid)[1]).getJSONObject(0);
		assertEquals(1, mine.getJSONArray("items").length());
		// Only the seeded photo is left.
		assertEquals("http://img.example/1.jpg", mine.getJSONArray("items").getJSONObject(0).getString("src"));
		item.onBackPressed();
		// Leaving the item screen sets isChange to true in its result intent.
		assertTrue(shadowOf(item).getResultIntent().getBooleanExtra("isChange", false));
	}
}
