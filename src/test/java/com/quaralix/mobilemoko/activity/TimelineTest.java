/*
 * One test follows a featured show from its photo screen to its owner's work circle. Two users are
 * registered: the owner creates a show and a timeline post over HTTP, and the second user is
 * written into the "eim_login_set" preferences as online. Through the screens, that user then
 * likes the show, cancels the like, comments on it and opens the owner's circle. After each
 * action, featured() fetches the show again so the server's counts and replies can be compared
 * with what the screens showed.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A featured show liked and commented on, and its owner's work circle. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
	/**
	 * The application context, used both for the login preferences and for building intents.
	 */
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestEnv.setUp();
	}

	private static String register() throws Exception {
		// Each call creates a user with a new mobile number and returns the string that requests
		// send for that user.
		return Accounts.serverUser(Accounts.newMobile());
	}

	/** The featured show with this title, as the discover tab hands it to the photo screen. */
	private static ChoicenessListModel featured(String title) throws Exception {
		// The list is fetched again on every call, so like_num and reply reflect the latest server
		// state. A title that is not found fails the test with an AssertionError that carries the
		// title.
		List<ChoicenessListModel> list = new Gson().fromJson(
				HttpUtils.doMethod("GET", "/show/choiceness", "{\"page\":1,\"per_page\":100}", "", "")[1],
				new TypeToken<List<ChoicenessListModel>>() {
				}.getType());
		for (ChoicenessListModel m : list) {
			if (title.equals(m.title)) {
				return m;
			}
		}
		throw new AssertionError(title);
	}

	@Test
	public void likeAndCommentAShowThenSeeTheOwnersWorkCircle() throws Exception {
		String owner = register();
		// The nanoTime suffix keeps this run's show apart from shows left by earlier runs.
		String title = "街头" + System.nanoTime();
		HttpUtils.doMethod("POST", "/me/moko/weblog", new JSONObject().put("title", title).put("cover", "http://img.example/c.jpg")
				.put("photos", new JSONArray().put("http://img.example/1.jpg")).toString(), "", owner);
		HttpUtils.doMethod("POST", "/timeline", "{\"text\":\"今天拍摄\"}", "", owner);
		String me = register();
		// commit writes synchronously, so the screens created next already see the second user as
		// signed in, with usertype 1 and level 1.
		app.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit().putBoolean("is_online", true)
				.putString("userid", me).putInt("usertype", 1).putInt("level", 1).commit();

		MokoImageActivity photos = Robolectric.buildActivity(MokoImageActivity.class,
				new Intent(app, MokoImageActivity.class).putExtra("timeline", featured(title))).setup().get();
		// The same button toggles: the first click likes and must show "(1)", and the second
		// cancels, bringing the server's count back to 0.
		photos.findViewById(R.id.btn_zan).performClick();
		assertTrue(Accounts.toasted("点赞成功!"));
		assertEquals("(1)", ((TextView) photos.findViewById(R.id.btn_zan)).getText().toString());
		assertEquals(1, featured(title).like_num);
		photos.findViewById(R.id.btn_zan).performClick();
		assertTrue(Accounts.toasted("取消成功!"));
		assertEquals(0, featured(title).like_num);

		photos.findViewById(R.id.btn_discuss).performClick();
		// The discuss button starts the detail screen for a result, and that intent is opened here
		// as the activity.
		final WorkCoilDetailActivity detail = Accounts.open(WorkCoilDetailActivity.class,
				Accounts.startedForResult(photos).intent);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// The source label reading "美空展示" is taken as the sign that the detail has loaded
				// the show.
				return ((TextView) detail.findViewById(R.id.source_tv)).getText().toString().equals("美空展示");
			}
		}, 10000));
		Accounts.type(detail, R.id.dis_content, "好看");
		detail.findViewById(R.id.btn_send).performClick();
		assertTrue(Accounts.toasted("发表评论成功"));
		// The comment typed into dis_content must come back as the text of the show's first reply.
		assertEquals("好看", featured(title).reply.get(0).text);

		detail.findViewById(R.id.face).performClick();
		Intent circle = shadowOf(detail).getNextStartedActivity();
		// The owner's face starts the owner's circle, opened from the next started intent.
		final MyTimelineActivity timeline = Accounts.open(MyTimelineActivity.class, circle);
		final ListView list = ((PullToRefreshListView) timeline.findViewById(R.id.works_list)).getRefreshableView();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				// the owner's one post
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1;
			}
		}, 10000));
		// The title is expected to be the owner's default nickname, "用户" followed by the owner's
		// id.
		assertEquals("用户" + owner, ((TextView) timeline.findViewById(R.id.title)).getText().toString());
		int row = list.getHeaderViewsCount();
		// The row index skips the headers. getView builds a fresh row for it, and the same index
		// serves as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent post = Accounts.startedForResult(timeline).intent;
		assertEquals(WorkCoilDetailActivity.class.getName(), post.getComponent().getClassName());
		// Tapping the row must start the detail for a result, with the post passed under
		// "timeLine".
		assertEquals("今天拍摄", ((TimeLine) post.getSerializableExtra("timeLine")).getText());
	}
}
