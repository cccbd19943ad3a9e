/*
 * Opens a chat with the support account from the Me tab's contact entry, sends a text stamped to
 * be unique, then signs in a separate chat connection as the support account and waits until that
 * text reaches it. The app side and the listening side share only the text and a blocking queue
 * that the packet listener fills.
 */
package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.server.MokoServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The support account the Me tab names: it exists on the server and on the chat server, and keeps what it is sent. */
@RunWith(RobolectricTestRunner.class)
public class SupportAccountsTest {

	@Test
	public void contactSupportReachesTheSupportAccount() throws Exception {
		Accounts.setUp();
		String mobile = Accounts.newMobile();
		Accounts.register(mobile);
		Accounts.login(mobile, Accounts.PASSWORD);
		MainActivity tabs = Robolectric.buildActivity(MainActivity.class).setup().get();
		tabs.findViewById(R.id.me).performClick();
		tabs.findViewById(R.id.ll_contant).performClick();
		// Robolectric does not run the activity the Me tab starts, so the recorded intent is taken
		// from the tab screen's shadow and built into a ChatActivity by Accounts.open.
		final ChatActivity chat = Accounts.open(ChatActivity.class, shadowOf(tabs).getNextStartedActivity());
		// The partner name 客服 and the send bar appear asynchronously, so the condition is polled
		// for up to 15 seconds instead of being asserted at once.
		assertTrue(TestEnv.waitFor(new TestEnv.Condition() {
			@Override
			public boolean holds() {
				return ((TextView) chat.findViewById(R.id.to_chat_name)).getText().toString().equals("客服")
						&& chat.findViewById(R.id.messageButtonLayout).getVisibility() == View.VISIBLE;
			}
		}, 15000));
		// Appending System.nanoTime makes the text unique, so a message left for the support
		// account by an earlier run cannot satisfy the check.
		String text = "订单问题" + System.nanoTime();
		((EditText) chat.findViewById(R.id.chat_content)).setText(text);
		chat.findViewById(R.id.btn_sendMessage).performClick();

		// the support staff signs in later and gets what was kept for the account
		final LinkedBlockingQueue<String> inbox = new LinkedBlockingQueue<String>();
		XMPPConnection support = Accounts.chat();
		try {
			// The listener is added before login so that messages delivered as soon as the session
			// starts already land in the queue.
			support.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Bodies that IMMessage.analyseMsgBody cannot parse come back as null and are
					// skipped; only parsed contents go into the inbox.
					IMMessage message = IMMessage.analyseMsgBody(((Message) packet).getBody());
					if (message != null) {
						inbox.add(String.valueOf(message.getContent()));
					}
				}
			}, new PacketTypeFilter(Message.class));
			// Signs in with the support password under a resource name made unique by
			// System.nanoTime.
			support.login("1000000", MokoServer.SUPPORT_PASSWORD, "test" + System.nanoTime());
			String got;
			// Other messages are drained and ignored. The loop ends on the sent text, or when 20
			// seconds pass with nothing new, in which case got is null and the assertion fails.
			do {
				got = inbox.poll(20, TimeUnit.SECONDS);
			} while (got != null && !got.equals(text));
			assertEquals(text, got);
		} finally {
			// Inside finally, so TestEnv.disconnect is reached whether the check passes or throws.
			TestEnv.disconnect(support);
		}
	}
}
