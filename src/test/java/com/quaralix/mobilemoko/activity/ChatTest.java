package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.base.ImageViewerActivity;
import com.quaralix.mobilemoko.activity.im.ChatHistoryActivity;
import com.quaralix.mobilemoko.activity.im.MultiChatActivity;
import com.quaralix.mobilemoko.activity.im.SelectContactActivity;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.Card;
import com.quaralix.mobilemoko.model.ChartHisBean;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.view.RecordButton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * One-to-one chat against Prosody: the signed-in user and a peer on a second Smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Context app;
	private String mobile;
	private String me;
	private String peer;
	private XMPPConnection other;
	/** bodies the peer received, parsed */
	private final LinkedBlockingQueue<IMMessage> inbox = new LinkedBlockingQueue<IMMessage>();

	@Before
	public void setUp() throws Exception {
		Accounts.setUp();
		app = RuntimeEnvironment.getApplication();
		String[] user = FriendsTest.newUser();
		mobile = user[0];
		me = user[1];
		peer = FriendsTest.newUser()[1];
		Accounts.login(mobile, Accounts.PASSWORD);
		other = Accounts.chat();
		other.login(peer, Accounts.PASSWORD);
		other.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (((Message) packet).getType() == Message.Type.chat) {
					inbox.add(IMMessage.analyseMsgBody(((Message) packet).getBody()));
				}
			}
		}, new PacketTypeFilter(Message.class));
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.disconnect(other);
	}

	/** Makes me and the peer friends through the server, as two friend requests do. */
	private void befriend() throws Exception {
		assertEquals("200", Accounts.send("POST", "/buddy", "{\"userwebkey\":\"" + peer + "\"}", me)[0]);
		assertEquals("200", Accounts.send("POST", "/buddy", "{\"userwebkey\":\"" + me + "\"}", peer)[0]);
	}

	/** The peer sends me a text as the app does. */
	private void peerSays(String text) {
		peerSends("0", text);
	}

	private void peerSends(String type, String content) {
		IMMessage body = new IMMessage(me + "@moko", other.getUser(), content, System.currentTimeMillis(), 0, type,
				IMMessage.STATUS[3], "");
		Message message = new Message(me + "@moko", Message.Type.chat);
		message.setProperty("type", type);
		message.setBody(IMMessage.toJson(body));
		other.sendPacket(message);
	}

	private boolean stored(final String from, final int count) throws Exception {
		return TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return MessageManager.getInstance(app).getMessageListByFrom(from, 1, 50).size() >= count;
			}
		}, 20000);
	}

	private ChatActivity openChat() throws Exception {
		Intent intent = new Intent(app, ChatActivity.class).putExtra("toUser", peer + "@moko");
		final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// the talk check shows or hides the input bar
		TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return !chat.findViewById(R.id.chat_list).isShown() || chatRows(chat) >= 0;
			}
		}, 3000);
		return chat;
	}

	private static int chatRows(Activity chat) {
		return ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount();
	}

	private IMMessage peerGets() throws Exception {
		return inbox.poll(20, TimeUnit.SECONDS);
	}

	@Test
	public void receivedMessageIsListedAndOpensTheChat() throws Exception {
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		peerSays("你好");
		assertTrue(stored(peer + "@moko", 1));
		tabs.findViewById(R.id.chat).performClick();
		final ListView list = (ListView) tabs.findViewById(R.id.chatList);
		final View[] row = new View[1];
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					View v = list.getAdapter().getView(i, null, list);
					Object tag = v.findViewById(R.id.new_content).getTag();
					if (tag instanceof ChartHisBean && (peer + "@moko").equals(((ChartHisBean) tag).getFrom())) {
						row[0] = v;
					}
				}
				return row[0] != null;
			}
		}, 10000));
		assertEquals("你好", ((TextView) row[0].findViewById(R.id.new_content)).getText().toString());
		assertEquals("1", ((TextView) row[0].findViewById(R.id.paopao)).getText().toString());
		row[0].performClick();
		Intent open = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(peer + "@moko", open.getStringExtra("toUser"));
		for (ChartHisBean conversation : MessageManager.getInstance(app).getRecentContactsWithLastMsg()) {
			if ((peer + "@moko").equals(conversation.getFrom())) {
				assertEquals(0, conversation.getNoticeSum());
			}
		}
	}

	@Test
	public void textAndEmoticonGoToTheFriend() throws Exception {
		final ChatActivity chat = openFriendChat();
		EditText input = (EditText) chat.findViewById(R.id.chat_content);
		input.setText("  ");
		chat.findViewById(R.id.btn_sendMessage).performClick();
		assertTrue(Accounts.toasted("不能为空"));
		input.setText("晚上好");
		chat.findViewById(R.id.im_bishiya).performClick();
		String text = "晚上好[" + app.getString(R.string.bishiya) + "]";
		assertEquals(text, input.getText().toString());
		chat.findViewById(R.id.btn_sendMessage).performClick();

		IMMessage got = peerGets();
		assertEquals(text, got.getContent());
		assertEquals(me, got.getSuid());
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chatRows(chat) == 1;
			}
		}, 10000));

		peerSays("收到");
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chatRows(chat) == 2;
			}
		}, 20000));
	}

	@Test
	public void strangerCannotChat() throws Exception {
		final ChatActivity chat = openChat();
		assertTrue(Accounts.toasted("当前状态下不能聊天！"));
		assertEquals(View.GONE, chat.findViewById(R.id.messageButtonLayout).getVisibility());
	}

	/** The chat with a friend, its input bar shown. */
	private ChatActivity openFriendChat() throws Exception {
		befriend();
		Robolectric.buildActivity(MainActivity.class).setup();
		final ChatActivity chat = openChat();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chat.findViewById(R.id.messageButtonLayout).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		return chat;
	}

	@Test
	public void cardOfAFriendIsSent() throws Exception {
		ChatActivity chat = openFriendChat();
		chat.findViewById(R.id.btn_card).performClick();
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(chat);
		final SelectContactActivity contacts = Accounts.open(SelectContactActivity.class, pick.intent);
		final ListView list = (ListView) contacts.findViewById(R.id.contactsList);
		final int[] at = { -1 };
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					if (item instanceof TimeLine.User && peer.equals(((TimeLine.User) item).getUserid())) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		}, 10000));
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], at[0]);
		assertTrue(contacts.isFinishing());
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());

		IMMessage got = peerGets();
		assertEquals("4", got.getType());
		Card card = new Gson().fromJson(got.getContent(), Card.class);
		assertEquals(peer, card.getUserid());
	}

	@Test
	public void profileAndHistoryOpenFromTheChat() throws Exception {
		ChatActivity chat = openFriendChat();
		EditText input = (EditText) chat.findViewById(R.id.chat_content);
		input.setText("第一条");
		chat.findViewById(R.id.btn_sendMessage).performClick();
		peerGets();

		chat.findViewById(R.id.user_info).performClick();
		final FriendInfoActivity info = Accounts.open(FriendInfoActivity.class, shadowOf(chat).getNextStartedActivity());
		final Button add = (Button) info.findViewById(R.id.btn_add);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return "发送消息".equals(add.getText().toString());
			}
		}, 10000));
		assertEquals(peer, ((TextView) info.findViewById(R.id.mokoName)).getText().toString());

		chat.findViewById(R.id.buttonChatHistory).performClick();
		ChatHistoryActivity history = Accounts.open(ChatHistoryActivity.class, shadowOf(chat).getNextStartedActivity());
		ListView rows = (ListView) history.findViewById(R.id.lv_history);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("第一条", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void pictureFromTheGalleryIsUploadedAndSent() throws Exception {
		ChatActivity chat = openFriendChat();
		File picture = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		chat.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(chat);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		final IMMessage[] got = new IMMessage[1];
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				got[0] = got[0] != null ? got[0] : inbox.poll();
				return got[0] != null;
			}
		}, 20000));
		assertEquals("1", got[0].getType());
		assertTrue(got[0].getContent().startsWith(HttpUtils.fileUrl(app, "")));
	}

	@Test
	public void messageSentWhileOfflineArrivesAtTheNextLogin() throws Exception {
		XmppConnectionManager.getInstance().disconnect();
		Accounts.prefs().edit().putBoolean("is_online", false).commit();
		peerSays("你不在吗");
		Thread.sleep(500);
		assertEquals(0, MessageManager.getInstance(app).getMessageListByFrom(peer + "@moko", 1, 50).size());
		Accounts.login(mobile, Accounts.PASSWORD);
		assertTrue(stored(peer + "@moko", 1));
		assertEquals("你不在吗", MessageManager.getInstance(app).getMessageListByFrom(peer + "@moko", 1, 50).get(0).getContent());
	}

	@Test
	public void groupChatInvitesAFriendWhoGetsTheMessages() throws Exception {
		// a Prosody started before stubs/prosody's config had the conference component lacks it
		Assume.assumeTrue(hasGroupChat());
		befriend();
		final LinkedBlockingQueue<String> rooms = new LinkedBlockingQueue<String>();
		MultiUserChat.addInvitationListener(other, new InvitationListener() {
			@Override
			public void invitationReceived(Connection conn, String room, String inviter, String reason, String password,
					Message message) {
				rooms.add(room);
			}
		});
		final MultiChatActivity group = Robolectric.buildActivity(MultiChatActivity.class).setup().get();
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return group.findViewById(R.id.btn_send).isEnabled();
			}
		}, 20000));
		group.findViewById(R.id.tv_right_text).performClick();
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(group);
		SelectContactActivity contacts = Accounts.open(SelectContactActivity.class, pick.intent);
		TimeLine.User friend = new TimeLine.User();
		friend.setUserid(peer);
		shadowOf(group).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(SelectContactActivity.EXTAR_USER, friend));
		contacts.finish();

		String room = rooms.poll(20, TimeUnit.SECONDS);
		MultiUserChat joined = new MultiUserChat(other, room);
		joined.join(peer);
		((EditText) group.findViewById(R.id.et_content)).setText("大家好");
		group.findViewById(R.id.btn_send).performClick();
		Message got = joined.nextMessage(20000);
		while (got != null && !"大家好".equals(got.getBody())) {
			got = joined.nextMessage(20000);
		}
		assertEquals("大家好", got.getBody());
		final ListView lines = (ListView) group.findViewById(R.id.lv_messages);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return lines.getAdapter().getCount() > 0;
			}
		}, 10000));
		assertEquals(me + ": 大家好", lines.getAdapter().getItem(lines.getAdapter().getCount() - 1));
	}

	@Test
	public void heldRecordButtonSendsAVoiceMessage() throws Exception {
		ChatActivity chat = openFriendChat();
		chat.findViewById(R.id.btn_speaker).performClick();
		RecordButton record = (RecordButton) chat.findViewById(R.id.record_button);
		assertEquals(View.VISIBLE, record.getVisibility());
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// the phone's recorder writes the file; here the test does
		Field savePath = RecordButton.class.getDeclaredField("savePath");
		savePath.setAccessible(true);
		FileOutputStream out = new FileOutputStream((String) savePath.get(record));
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		Thread.sleep(1100);
		record.layout(0, 0, 100, 50);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

		final IMMessage[] got = new IMMessage[1];
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				got[0] = got[0] != null ? got[0] : inbox.poll();
				return got[0] != null;
			}
		}, 20000));
		assertEquals("2", got[0].getType());
		assertTrue(got[0].getContent().startsWith(HttpUtils.fileUrl(app, "")));
		assertEquals(1, got[0].getLength());
	}

	@Test
	public void receivedPictureOpensInTheViewer() throws Exception {
		final ChatActivity chat = openFriendChat();
		String url = "http://img.chatapp.example/seen1";
		peerSends("1", url);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chatRows(chat) == 1;
			}
		}, 20000));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		list.getAdapter().getView(0, null, list).performClick();
		Intent viewer = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(url, viewer.getStringArrayListExtra(ImageViewerActivity.EXTRA_IMAGE_LIST).get(0));
	}

	@Test
	public void receivedVoiceKeptOnThePhonePlaysOnTap() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		final ChatActivity chat = openFriendChat();
		String name = "v" + System.nanoTime() + ".amr";
		new File(Constant.RECORD_ROOT_PATH).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(Constant.RECORD_ROOT_PATH, name));
		out.write("#!AMR\n".getBytes("US-ASCII"));
		out.close();
		peerSends("2", "http://voice.chatapp.example/" + name);
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return chatRows(chat) == 1;
			}
		}, 20000));
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		View row = list.getAdapter().getView(0, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.picture);
		assertFalse(icon.getDrawable() instanceof AnimationDrawable);
		row.performClick();
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
	}

	private boolean hasGroupChat() {
		try {
			ServiceDiscoveryManager.getInstanceFor(other).discoverInfo("conference.moko");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void cloudPhotoIsForMembersOnlyAndSentByItsAddress() throws Exception {
		Accounts.prefs().edit().putInt("usertype", 1).putInt("level", 0).putInt("isMtb", 0).commit();
		ChatActivity chat = openFriendChat();
		chat.findViewById(R.id.btn_cloud).performClick();
		assertTrue(Accounts.toasted("您还不是人才库会员,请先加入人才库才能使用此功能"));
		shadowOf(chat).clearNextStartedActivities();

		Accounts.prefs().edit().putInt("level", 1).commit();
		chat.findViewById(R.id.btn_cloud).performClick();
		ShadowActivity.IntentForResult pick = Accounts.startedForResult(chat);
		assertEquals(SelectAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
		// the album screen showed the photo, so the image loader holds it
		String url = "http://img.chatapp.example/cloud1";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		ImageLoader.getInstance().getDiskCache().save(url, new ByteArrayInputStream(jpeg.toByteArray()), null);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(url);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("paths", paths));

		IMMessage got = peerGets();
		assertEquals("1", got.getType());
		assertEquals(url, got.getContent());
	}
}
