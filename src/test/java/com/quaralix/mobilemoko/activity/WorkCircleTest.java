/*
 * Drives the work-circle screen from start to finish against the server. It first seeds a post
 * with one like and one reply from a second user, then signs the first user in through the login
 * preferences. It then checks the cover's nickname and notice hint, the notice list the hint
 * opens, publishing a new post with an album picture, and liking and replying to that post. Each
 * started screen is read back with shadowOf and its result is handed to the circle with
 * receiveResult, so the steps only work in this order. row() finds a list row by its title, for
 * the like and reply taps.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.MoneyJobsTest.send;
import static com.quaralix.mobilemoko.activity.MoneyJobsTest.toasted;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.type;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.model.TimeLineHit;
import com.quaralix.mobilemoko.server.MokoServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The work circle: its cover, the notices of what others did on one's posts, a new post, a like and a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class WorkCircleTest {

	/** The list row of the post with this text, or null. */
	static View row(ListView list, String text) {
		// Starts after the header rows and stops before the footer rows, so only post positions
		// are inflated. For example, with one header, three posts and one footer, getCount is 5,
		// the limit is 4 and i runs 1 to 3. A null adapter ends the loop at once and the method
		// returns null.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount()
				- list.getFooterViewsCount(); i++) {
			// A null convertView makes the adapter build a fresh view each time, so every call
			// returns a new view object rather than the one shown on screen.
			View row = list.getAdapter().getView(i, null, list);
			// Matches the title exactly, and the first matching row wins.
			if (((TextView) row.findViewById(R.id.work_coil_title)).getText().toString().equals(text)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void circleShowsCoverNoticesAndANewPostThatTakesALikeAndAReply() throws Exception {
		TestEnv.setUp();
		// Two server users: me owns the post, and other leaves the like and the reply that become
		// the circle's notices.
		String me = Accounts.serverUser(Accounts.newMobile());
		String other = Accounts.serverUser(Accounts.newMobile());
		// The post is made on the server directly, then read back through the author's timeline,
		// because the reply requests need its statusid.
		send("POST", "/timeline", "{\"text\":\"旧帖\"}", me);
		String post = new org.json.JSONArray(send("GET", "/timeline", "{\"authorid\":\"" + me + "\"}", me)[1]).getJSONObject(0)
				.getString("statusid");
		// A type 1 reply carries no text and the type 2 reply carries text; the hit list later
		// shows the later, texted one first.
		send("POST", "/timeline/reply", "{\"timelineid\":\"" + post + "\",\"type\":\"1\"}", other);
		send("POST", "/timeline/reply", "{\"timelineid\":\"" + post + "\",\"type\":\"2\",\"text\":\"拍得好\"}", other);
		// Written before the activity is built because the circle loads its cover and notices
		// during setup, as this user.
		RuntimeEnvironment.getApplication().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
				.putBoolean("is_online", true).putString("userid", me).putInt("usertype", 1).putInt("level", 1).commit();

		final WorkCoilActivity circle = Robolectric.buildActivity(WorkCoilActivity.class).setup().get();
		// The hint must read 2条新消息, which matches the two replies sent above; the nickname must
		// also be non-empty.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) circle.findViewById(R.id.nickname)).getText().toString().length() > 0
						&& ((TextView) circle.findViewById(R.id.hint_text)).getText().toString().equals("2条新消息");
			}
		});
		// The expected nickname is 用户 followed by the user id.
		assertEquals("用户" + me, ((TextView) circle.findViewById(R.id.nickname)).getText().toString());
		Seen.tap(circle, R.id.hint_layout);
		// Tapping the hint starts WorkCoilHitList with the hits passed as a serializable extra.
		Intent notices = shadowOf(circle).getNextStartedActivity();
		assertEquals(WorkCoilHitList.class.getName(), notices.getComponent().getClassName());
		ArrayList<?> hits = (ArrayList<?>) notices.getSerializableExtra(WorkCoilHitList.EXTRA_HIT_LIST);
		assertEquals("拍得好", ((TimeLineHit) hits.get(0)).getText());
		assertEquals("用户" + other, ((TimeLineHit) hits.get(1)).getNickname());

		// a new post with a picture from the cloud album
		circle.findViewById(R.id.btn_camera).performClick();
		// The camera button opens a dialog, and btn_yunPic in it starts the album screen for a
		// result.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yunPic).performClick();
		ShadowActivity.IntentForResult album = Accounts.startedForResult(circle);
		ArrayList<String> paths = new ArrayList<String>();
		// The picture is a URL on the server, so no local file is needed.
		paths.add(MokoServer.base() + "/qrcode/" + me);
		// Feeding the album's result back makes the circle start PublishActivity for a result,
		// which is read next.
		shadowOf(circle).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("paths", paths));
		ShadowActivity.IntentForResult toPublish = Accounts.startedForResult(circle);
		final PublishActivity publish = open(PublishActivity.class, toPublish.intent);
		type(publish, R.id.text, "新帖子");
		publish.findViewById(R.id.btn_add).performClick();
		// PublishActivity finishing marks the post as sent. Its result code and intent are then
		// passed back to the circle, which puts the post in its list.
		waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return publish.isFinishing();
			}
		});
		shadowOf(circle).receiveResult(toPublish.intent, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		final ListView list = ((PullToRefreshListView) circle.findViewById(R.id.works_list)).getRefreshableView();
		assertTrue(row(list, "新帖子") != null);

		// row() is called again before each click because it returns a fresh view each time.
		row(list, "新帖子").findViewById(R.id.work_coil_btn_zan).performClick();
		assertTrue(toasted("点赞成功!"));
		row(list, "新帖子").findViewById(R.id.work_coil_btn_discuss).performClick();
		// The discuss button opens a comment box on the circle itself, holding dis_content and
		// btn_send.
		type(circle, R.id.dis_content, "第一条评论");
		circle.findViewById(R.id.btn_send).performClick();
		assertTrue(toasted("发表评论成功!"));
	}
}
