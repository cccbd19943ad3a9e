package com.quaralix.mobilemoko.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.ChartHisBean;
import com.quaralix.mobilemoko.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat login and receiving, against the Prosody of stubs/prosody (started by stubs/prosody/start).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {
	/**
	 * Every account made by newAccount uses this password, so a different value in login means a
	 * wrong password.
	 */
	private static final String PASSWORD = "secret1";
	private Application app;

	@Before
	public void setUp() {
		TestEnv.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	private static XMPPConnection connect() throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "moko");
		// TLS is required, so connect fails without it, and registeredUserLogsInAndIsOnline checks
		// that the connection is secure.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		return connection;
	}

	/** A new chat account named by a numeric user id, made by in-band registration. */
	private static String newAccount() throws Exception {
		// Up to nine digits taken from nanoTime.
		String userid = "" + (System.nanoTime() % 1000000000L);
		XMPPConnection connection = connect();
		connection.getAccountManager().createAccount(userid, PASSWORD);
		// The registering connection is closed, so the login that follows uses its own connection.
		TestEnv.disconnect(connection);
		return userid;
	}

	/** Signs userid in as the app does after its API login, and returns the login screen. */
	private ActivitySupport login(String userid, String password) throws Exception {
		// is_online starts as false so the tests can see LoginTask set it; the username is a fixed
		// mobile number.
		app.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).edit()
				.putString("username", "13800138000").putString("password", password)
				.putString("userid", userid).putBoolean("is_online", false).commit();
		// Only create() runs, so the screen gets no start or resume.
		ActivitySupport activity = Robolectric.buildActivity(ActivitySupport.class).create().get();
		final LoginTask task = new LoginTask(activity, activity.getLoginConfig());
		task.execute();
		// The waitFor result is not asserted; each test checks the outcome afterwards. The limit
		// passed is 20000.
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean holds() {
				return task.getStatus() == AsyncTask.Status.FINISHED;
			}
		}, 20000);
		return activity;
	}

	@Test
	public void registeredUserLogsInAndIsOnline() throws Exception {
		String userid = newAccount();
		ActivitySupport activity = login(userid, PASSWORD);

		SharedPreferences prefs = app.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("is_online", false));
		// The full address is the user id at moko, with the resource Smack.
		assertEquals(userid + "@moko/Smack", XmppConnectionManager.getInstance().getConnection().getUser());
		assertTrue(XmppConnectionManager.getInstance().getConnection().isSecureConnection());
		assertEquals("com.quaralix.mobilemoko.activity.MainActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordKeepsTheUserOffline() throws Exception {
		ActivitySupport activity = login(newAccount(), "wrong");

		// The default of true makes a missing key fail the assert, so the flag must be stored as
		// false.
		assertFalse(app.getSharedPreferences("eim_login_set", Context.MODE_PRIVATE).getBoolean("is_online", true));
		assertEquals("聊天服务器登录失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void incomingMessageIsStoredAndBroadcast() throws Exception {
		String me = newAccount();
		String peer = newAccount();
		login(me, PASSWORD);
		final List<Intent> received = new ArrayList<Intent>();
		// Registered before the peer sends anything, so the broadcast cannot arrive unseen.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("roster.newmessage"));

		XMPPConnection other = connect();
		other.login(peer, PASSWORD);
		// The message body is the IMMessage as JSON with the property type "0", and the stored
		// message must have msgType 0.
		IMMessage chatMsg = new IMMessage(me + "@moko", other.getUser(), "你好", System.currentTimeMillis(),
				0, "0", IMMessage.STATUS[3], "");
		Message message = new Message(me + "@moko", Message.Type.chat);
		message.setProperty("type", "0");
		message.setBody(IMMessage.toJson(chatMsg));
		other.sendPacket(message);
		TestEnv.waitFor(new TestEnv.Condition() {
			public boolean holds() {
				return !received.isEmpty();
			}
		}, 20000);
		TestEnv.disconnect(other);

		String peerJid = peer + "@moko";
		assertEquals(1, received.size());
		// toUser carries the peer's address without a resource, the same address the stored
		// messages are looked up by.
		assertEquals(peerJid, received.get(0).getStringExtra("toUser"));
		assertEquals("你好", ((IMMessage) received.get(0).getSerializableExtra("immessage.key")).getContent());
		List<IMMessage> stored = MessageManager.getInstance(app).getMessageListByFrom(peerJid, 1, 10);
		assertEquals(1, stored.size());
		assertEquals("你好", stored.get(0).getContent());
		assertEquals(0, stored.get(0).getMsgType());
		// Starts at -1 so a missing contact row fails the assert; one message gives a notice count
		// of 1.
		int unread = -1;
		for (ChartHisBean row : MessageManager.getInstance(app).getRecentContactsWithLastMsg()) {
			if (peerJid.equals(row.getFrom())) {
				unread = row.getNoticeSum();
			}
		}
		assertEquals(1, unread);
	}
}
