package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.server.TabsSeed;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat tab's badge: unread chats and the server's pending messages, each user's own. */
@RunWith(RobolectricTestRunner.class)
public class ChatBadgeTest {

	private static boolean shows(final View view, final boolean shown) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return (view.getVisibility() == View.VISIBLE) == shown;
			}
		}, 20000);
	}

	@Test
	public void unreadChatKeepsTheBadgeWhenNoMessageIsPending() throws Exception {
		Accounts.setUp();
		String[] user = FriendsTest.newUser();
		String me = user[1];
		String peer = FriendsTest.newUser()[1];
		Accounts.login(user[0], Accounts.PASSWORD);
		TabsSeed.unreadMessage(me);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity tabs = screen.get();
		tabs.findViewById(R.id.chat).performClick();
		TextView pending = (TextView) tabs.findViewById(R.id.tv_messagecount);
		assertTrue(shows(pending, true));

		// the peer writes; the chat stays unread
		XMPPConnection other = Accounts.chat();
		other.login(peer, Accounts.PASSWORD);
		Message message = new Message(me + "@moko", Message.Type.chat);
		message.setProperty("type", "0");
		message.setBody(IMMessage.toJson(new IMMessage(me + "@moko", other.getUser(), "在吗", System.currentTimeMillis(), 0, "0",
				IMMessage.STATUS[3], "")));
		other.sendPacket(message);
		final Context app = RuntimeEnvironment.getApplication();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return NoticeManager.getInstance(app).getUnReadNoticeCount() > 0;
			}
		}, 20000));
		TestEnv.disconnect(other);

		// the pending message is read elsewhere; back in the app the chat tab asks again
		int id = new JSONArray(Accounts.send("GET", "/message/new", "{}", me)[1]).getJSONObject(0).getInt("id");
		assertEquals("200", Accounts.send("POST", "/upreaded", "{\"id\":" + id + "}", me)[0]);
		screen.pause().resume();
		assertTrue(shows(pending, false));
		TextView badge = (TextView) tabs.findViewById(R.id.missedChats);
		assertTrue(shows(badge, true));
		assertEquals(String.valueOf(NoticeManager.getInstance(app).getUnReadNoticeCount()), badge.getText().toString());

		// the user signs out; another signs in on the same phone, into a chat store of its own, and
		// sees none of those chats
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_ok).performClick();
		Accounts.open(LoginActivity.class, shadowOf(settings).getNextStartedActivity());
		Accounts.login(FriendsTest.newUser()[0], Accounts.PASSWORD);
		String store = MessageManager.getInstance(app).getManager().openDatabase().getPath();
		assertTrue(store.endsWith("/" + Accounts.prefs().getString("username", "")));
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		next.findViewById(R.id.chat).performClick();
		final ListView chats = (ListView) next.findViewById(R.id.chatList);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chats.getAdapter() != null;
			}
		}, 10000));
		assertEquals(0, chats.getAdapter().getCount());
		assertEquals(0, NoticeManager.getInstance(app).getUnReadNoticeCount());
	}
}
