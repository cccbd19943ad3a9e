package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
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

/** The chat tab's badge: unread chats and the server's pending messages. */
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
		other.disconnect();

		// the pending message is read elsewhere; back in the app the chat tab asks again
		int id = new JSONArray(Accounts.send("GET", "/message/new", "{}", me)[1]).getJSONObject(0).getInt("id");
		assertEquals("200", Accounts.send("POST", "/upreaded", "{\"id\":" + id + "}", me)[0]);
		screen.pause().resume();
		assertTrue(shows(pending, false));
		TextView badge = (TextView) tabs.findViewById(R.id.missedChats);
		assertTrue(shows(badge, true));
		assertEquals(String.valueOf(NoticeManager.getInstance(app).getUnReadNoticeCount()), badge.getText().toString());
	}
}
