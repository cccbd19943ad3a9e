/*
 * Walks the screens for jobs, messages, the Me tab, friend adding, date choice, albums and the
 * work circle under Robolectric at a fixed 480 by 800 dp screen. Seen checks that views are
 * present and usable, and each tap is followed by a check of the activity it started. row waits
 * for list children and shownDialog flushes the main looper before reading, because lists fill and
 * dialogs show asynchronously. Server state is set up over HttpUtils with ids from signIn. The
 * first test ends the job it publishes, so later tests that list the same category still see what
 * they expect.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.BookingJobsTest.loadedRows;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.applyAsOtherTalent;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.as;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.next;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.signIn;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.activity.im.FriedListActivity;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.cloud.SelectPhotoActivity;
import com.quaralix.mobilemoko.utils.HttpUtils;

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
import org.robolectric.shadows.ShadowEnvironment;

/** Screens of the jobs, the Me screen, friends, albums and the work circle, as a person sees them on the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class JobScreensSeenTest {
	/**
	 * Application context used to build intents for screens opened directly by class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestEnv.setUp();
	}

	/** The row of the list at the position, as laid out on the screen. */
	private static View row(final AbsListView list, final int position) throws Exception {
		// A row exists as a child only once it is laid out, and the child index is the position
		// minus the first visible position. For example, position 1 with first visible 0 is child
		// 1.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return list.getChildCount() > position - list.getFirstVisiblePosition();
			}
		});
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static Dialog shownDialog() {
		// Runs pending main-thread work so that a dialog shown by a click is actually up before it
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if no dialog was shown or if the latest one is no longer showing.
		assertTrue(d != null && d.isShowing());
		return d;
	}

	@Test
	public void publishedJobItsApplicationMessageAndTheTalentsWorksAreSeenAndTapped() throws Exception {
		String publisher = signIn(2);
		// WorkJobsTest.publish walks the release screens and returns the last step, whose fields
		// are checked next.
		WorkReleaseStep5Activity step5 = WorkJobsTest.publish("展会礼仪");
		Seen.usable(step5, R.id.tv_type, R.id.et_topic, R.id.tv_start, R.id.tv_end, R.id.tv_place, R.id.et_number, R.id.et_avg,
				R.id.tv_sex, R.id.tv_height, R.id.cb_travel, R.id.et_work_content, R.id.bt_next);
		// A second talent applies so that the publisher's inbox has an application message to
		// show.
		String talent = applyAsOtherTalent(publisher);

		PendingMessageActivity inbox = Robolectric.buildActivity(PendingMessageActivity.class).setup().get();
		// loadedRows waits for the pull-to-refresh list to fill; the row at position 1 is the one
		// checked.
		final ListView messages = loadedRows((PullToRefreshListView) inbox.findViewById(R.id.message_list));
		Seen.usable(row(messages, 1), R.id.iv_icon, R.id.iv_readornot, R.id.tv_target, R.id.tv_type, R.id.tv_content, R.id.tv_time);

		// as(talent, 1) switches the session to the talent, so My Works lists the job just applied
		// for.
		as(talent, 1);
		MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
		final ListView rows = loadedRows((PullToRefreshListView) works.findViewById(R.id.lv_sortwork));
		Seen.usable(works, R.id.tv_allwork);
		View work = row(rows, 1);
		Seen.usable(work, R.id.mywork_status, R.id.mywork_title, R.id.mywork_oppose);
		// The oppose control in the row must start WorkAppealActivity, checked by the class name
		// of the started intent.
		work.findViewById(R.id.mywork_oppose).performClick();
		assertEquals(WorkAppealActivity.class.getName(), next(works).getComponent().getClassName());
		Seen.usable(work, "row");
		// Tapping the row itself starts the job hub, which is then opened from the captured
		// intent.
		rows.performItemClick(work, 1, 1);
		final JobOrderActivity hub = open(JobOrderActivity.class, next(works));
		// the hub's replies choose its first tab; the person taps after that
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The details container holds a fragment only once the hub's replies have picked
				// its first tab.
				return hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) != null;
			}
		});
		Seen.usable(hub, R.id.tv_detail1, R.id.tv_detail3, R.id.iv_detail1, R.id.iv_detail2, R.id.iv_detail3);
		Seen.tap(hub, R.id.tv_detail2);
		// Lets the fragment transaction from the tap run before the container's fragment is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) instanceof JobDetailTab2Fragment);
		assertTrue(hub.findViewById(R.id.iv_detail2).isSelected());
		// the job ends, so later lists of its category stay as the other tests expect
		JSONObject job = new JSONArray(HttpUtils.doMethod("GET", "/main/hotjob", "{}", "", publisher)[1]).getJSONObject(0);
		// Ends the job through /job/end by the id of the first hot job, which is the one published
		// above.
		assertEquals("200", HttpUtils.doMethod("POST", "/job/end", "{\"id\":" + job.getLong("id") + "}", "", publisher)[0]);
	}

	@Test
	public void meScreenAndFriendAddingOpenTheirPlacesByTaps() throws Exception {
		signIn(1);
		MyFrameActivity me = Robolectric.buildActivity(MyFrameActivity.class).setup().get();
		// The tap checks after this rely on next(me) returning the intent fired by the tap just
		// before it.
		Seen.usable(me, R.id.iv_userIcon, R.id.rl_show, R.id.rl_private_show, R.id.rl_mywork, R.id.rl_netshop, R.id.rl_people_lib);
		Seen.tap(me, R.id.rl_account);
		assertEquals(MoneyActivity.class.getName(), next(me).getComponent().getClassName());
		Seen.tap(me, R.id.tv_right_text);
		assertEquals(SettingActivity.class.getName(), next(me).getComponent().getClassName());

		NewFriendAddActivity add = Robolectric.buildActivity(NewFriendAddActivity.class).setup().get();
		Seen.usable(add, R.id.editText1, R.id.btn_add_contact);
		Seen.tap(add, R.id.btn_add_meikong);
		assertEquals(FriedListActivity.class.getName(), next(add).getComponent().getClassName());
	}

	@Test
	public void dateChoiceScreenOpensOnItsPresetRange() {
		DataChoiceActivity dates = Robolectric.buildActivity(DataChoiceActivity.class).setup().get();
		com.squareup.timessquare.CalendarPickerView calendar = (com.squareup.timessquare.CalendarPickerView) dates
				.findViewById(R.id.calendar_view);
		// The calendar opens with six dates already selected.
		assertEquals(6, calendar.getSelectedDates().size());
	}

	@Test
	public void albumScreensPhotoPopupAndTickedCloudPhotosAreSeen() throws Exception {
		// External storage is reported as mounted so the album screens can use phone storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String userid = signIn(1);
		AddAlbumActivity album = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
		Seen.usable(album, R.id.title, R.id.btn_back, R.id.btn_upload);
		GridView cells = (GridView) album.findViewById(R.id.myGrid);
		// Tapping the first cell opens a popup window, and idling the looper lets it show before
		// getLatestPopupWindow reads it.
		cells.performItemClick(row(cells, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Seen.usable(popup, R.id.cPhoto, R.id.lPhoto, R.id.cancle, R.id.delete);
		// The cloud photo option is hidden in this popup.
		assertEquals(View.GONE, popup.findViewById(R.id.cloudPhoto).getVisibility());

		JSONArray items = new JSONArray().put(new JSONObject().put("type", "1").put("thumb", "http://img.example/s1.jpg")
				.put("src", "http://img.example/s1.jpg"));
		// Creates a cloud gallery holding one image on the server, then takes the gallery id from
		// the first gallery listed.
		assertEquals("200", HttpUtils.doMethod("POST", "/cloud/gallery", new JSONObject().put("title", "街拍").put("items", items)
				.toString(), "", userid)[0]);
		String id = new JSONArray(HttpUtils.doMethod("GET", "/cloud/gallery/list", "", "", userid)[1]).getJSONObject(0)
				.getString("galleryid");
		AddAlbumPhotoActivity photos = open(AddAlbumPhotoActivity.class,
				new Intent(app, AddAlbumPhotoActivity.class).putExtra("galleryId", id));
		Seen.usable(photos, R.id.btn_back, R.id.btn_upload);

		SelectPhotoActivity pick = open(SelectPhotoActivity.class, new Intent(app, SelectPhotoActivity.class)
				.putExtra("galleryid", id).putExtra(SelectAlbumActivity.EXTRA_CHOICE_MODE, SelectAlbumActivity.CHOICE_MODE_MULTIPLE));
		final GridView grid = (GridView) pick.findViewById(R.id.picture_gridView);
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// Waits until the gallery's single image has loaded into the grid.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == 1;
			}
		});
		grid.performItemClick(row(grid, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Seen.usable(row(grid, 0), R.id.iv_image, R.id.check);
		Seen.usable(pick, R.id.btn_back, R.id.btn_add);
	}

	@Test
	public void workCircleSheetsAreLabelled() throws Exception {
		signIn(1);
		WorkCoilActivity coil = Robolectric.buildActivity(WorkCoilActivity.class).setup().get();
		// The camera button opens the picture source dialog, and its hide button closes it before
		// the cover dialog is opened from the background picture.
		coil.findViewById(R.id.btn_camera).performClick();
		Dialog pick = shownDialog();
		Seen.usable(pick.getWindow().getDecorView(), R.id.btn_takePic, R.id.btn_yunPic, R.id.btn_pickPic, R.id.btn_hide_pickpicLayer);
		pick.findViewById(R.id.btn_hide_pickpicLayer).performClick();
		coil.findViewById(R.id.bg_pic).performClick();
		Dialog cover = shownDialog();
		Seen.usable(cover.getWindow().getDecorView(), R.id.btn_changeCover, R.id.btn_hide_changeCoverLayer);
	}
}
