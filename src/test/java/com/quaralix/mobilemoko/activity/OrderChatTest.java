/*
 * Two tests seed a relation between two new users over HTTP. One is a job the talent applied for,
 * and the other is a booking the publisher made for today. Both then use one helper, which logs
 * the talent into a separate XMPP connection and listens for chat messages. It signs the publisher
 * into the app, opens the order hub's chat tab and sends a text. The test passes when the talent's
 * connection receives that text within 20 seconds, parsed by IMMessage.
 */
package com.quaralix.mobilemoko.activity;

import static com.quaralix.mobilemoko.activity.WorkJobsTest.click;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.open;
import static com.quaralix.mobilemoko.activity.WorkJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.TestEnv;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.utils.MyDateUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order hub's chat tab, against Prosody: the publisher writes to the talent who applied or was booked. */
@RunWith(RobolectricTestRunner.class)
public class OrderChatTest {

	@Test
	public void publisherChatsWithTheApplicantInTheOrderHub() throws Exception {
		Accounts.setUp();
		// Element 0 of newUser is passed as the mobile for the app login, and element 1 as the id
		// for HTTP, XMPP and the hub's opponentid.
		String[] publisher = FriendsTest.newUser();
		String talent = FriendsTest.newUser()[1];
		assertEquals("200", Accounts.send("PUT", "/job", "{\"title\":\"杂志内页\",\"start\":\"2030-11-1\",\"end\":\"2030-11-1\"}",
				publisher[1])[0]);
		long jobid = new JSONArray(Accounts.send("GET", "/main/hotjob", "{}", publisher[1])[1]).getJSONObject(0).getLong("id");
		assertEquals("200", Accounts.send("POST", "/work/apply", "{\"workid\":" + jobid + "}", talent)[0]);
		int applyid = new JSONArray(Accounts.send("GET", "/apply/list/" + jobid + "/1", "{}", publisher[1])[1]).getJSONObject(0)
				.getInt("applyid");

		// A job passes its job id as objid, type 1 and the applyid.
		publisherReachesTheTalentInTheOrderHub(publisher[0], talent, (int) jobid, 1, applyid, "明天上午九点到棚里");
	}

	@Test
	public void publisherChatsWithTheBookedTalentInTheOrderHub() throws Exception {
		Accounts.setUp();
		String[] publisher = FriendsTest.newUser();
		String talent = FriendsTest.newUser()[1];
		// Books the talent for today, then takes the first booking listed with status 1 as this
		// one.
		String day = MyDateUtils.getDate();
		assertEquals("200", Accounts.send("POST", "/reserve", "{\"targetid\":\"" + talent + "\",\"startdate\":\"" + day
				+ "\",\"enddate\":\"" + day + "\",\"price\":\"1000\",\"intro\":\"棚拍\"}", publisher[1])[0]);
		int booking = new JSONArray(Accounts.send("GET", "/reserve/list", "{\"status\":\"1\"}", publisher[1])[1]).getJSONObject(0)
				.getInt("id");
		// A booking passes the booking id as objid, type 0 and applyid 0.
		publisherReachesTheTalentInTheOrderHub(publisher[0], talent, booking, 0, 0, "周六上午见");
	}

	/** The publisher signs in, opens the order hub's chat tab and writes; the talent's own connection receives it. */
	private static void publisherReachesTheTalentInTheOrderHub(String publisherMobile, String talent, int objid, int type,
			int applyid, String text) throws Exception {
		// The queue hands messages from Smack's listener thread to the test thread.
		final LinkedBlockingQueue<IMMessage> inbox = new LinkedBlockingQueue<IMMessage>();
		XMPPConnection other = Accounts.chat();
		try {
			// The talent is logged in and listening before the publisher sends, so the message
			// cannot arrive unheard.
			other.login(talent, Accounts.PASSWORD);
			other.addPacketListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					// Only chat-type messages are parsed and queued, and any other type is
					// dropped.
					if (((Message) packet).getType() == Message.Type.chat) {
						inbox.add(IMMessage.analyseMsgBody(((Message) packet).getBody()));
					}
				}
			}, new PacketTypeFilter(Message.class));
			Accounts.login(publisherMobile, Accounts.PASSWORD);
			Intent toHub = new Intent(RuntimeEnvironment.getApplication(), JobOrderActivity.class)
					.putExtra("opponentid", Integer.parseInt(talent)).putExtra("objid", objid).putExtra("type", type)
					.putExtra("applyid", applyid);
			final JobOrderActivity hub = open(JobOrderActivity.class, toHub);
			// The chat tab can only be opened once the first tab's fragment is in place.
			waitFor(new TestEnv.Condition() {
				@Override
				public boolean holds() {
					return hub.getSupportFragmentManager().findFragmentById(R.id.fl_details) instanceof JobDetailTab1Fragment;
				}
			});
			click(hub, R.id.tv_detail2);
			// The input box has to exist and the send row has to be visible before text is typed
			// in.
			waitFor(new TestEnv.Condition() {
				@Override
				public boolean holds() {
					View input = hub.findViewById(R.id.chat_content);
					return input != null && hub.findViewById(R.id.messageButtonLayout).getVisibility() == View.VISIBLE;
				}
			});
			((EditText) hub.findViewById(R.id.chat_content)).setText(text);
			click(hub, R.id.btn_sendMessage);
			// poll returns null when 20 seconds pass with nothing, and the next assertion fails on
			// that.
			IMMessage got = inbox.poll(20, TimeUnit.SECONDS);
			assertNotNull(got);
			assertEquals(text, got.getContent());
		} finally {
			// Disconnects the talent's connection whether the test passes or fails.
			TestEnv.disconnect(other);
		}
	}
}
