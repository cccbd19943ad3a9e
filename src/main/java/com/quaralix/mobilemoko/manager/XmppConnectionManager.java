package com.quaralix.mobilemoko.manager;

import android.content.Context;
import android.content.Intent;

import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.model.LoginConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The one connection to the chat server (service "moko", host and port from the LoginConfig), and
 * what it receives: LoginTask calls listen() before it logs in, and from then on each incoming chat
 * message is saved (MessageManager, NoticeManager) and broadcast as "roster.newmessage", a
 * subscription request as "roster.subscribe", a normal or headline message as "action_sys_msg", and
 * the connection's loss and reconnection as "action_reconnect_state".
 */
public class XmppConnectionManager {
	private static final String SERVICE_NAME = "moko";

	static {
		// Smack sets itself up on first use of its configuration; a smackx class touched first (the
		// offline messages of the tab screen) would leave every later connection broken
		SmackConfiguration.getVersion();
	}

	private static XmppConnectionManager xmppConnectionManager = null;
	private XMPPConnection connection;
	private Context context;

	private XmppConnectionManager() {
	}

	public static XmppConnectionManager getInstance() {
		if (xmppConnectionManager == null) {
			xmppConnectionManager = new XmppConnectionManager();
		}
		return xmppConnectionManager;
	}

	/**
	 * Makes the connection (not yet connected) the first time; later calls keep it.
	 */
	public XMPPConnection init(LoginConfig loginConfig) {
		if (connection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(
					loginConfig.getXmppHost(), loginConfig.getXmppPort(), SERVICE_NAME);
			// PLAIN is the only mechanism Smack 3.2.1 and Prosody share, so the password and the
			// chat go only over TLS
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Sets up receiving on the connected connection. A disconnect drops packet listeners, so this is
	 * called again at each login.
	 */
	public void listen(Context context) {
		this.context = context.getApplicationContext();
		connection.removePacketListener(packetListener);
		connection.addPacketListener(packetListener, null);
		connection.removeConnectionListener(connectionListener);
		connection.addConnectionListener(connectionListener);
	}

	private PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (packet instanceof Message) {
				Message message = (Message) packet;
				if (message.getBody() == null) {
					return;
				}
				if (message.getType() == Message.Type.chat) {
					receiveChat(message);
				} else if (message.getType() == Message.Type.normal
						|| message.getType() == Message.Type.headline) {
					context.sendBroadcast(new Intent("action_sys_msg"));
				}
			} else if (packet instanceof Presence
					&& ((Presence) packet).getType() == Presence.Type.subscribe) {
				context.sendBroadcast(new Intent("roster.subscribe"));
			}
		}
	};

	private void receiveChat(Message message) {
		// the sender is taken from the stanza: the body's JID fields are swapped in some kinds
		String from = StringUtils.parseBareAddress(message.getFrom());
		IMMessage msg = IMMessage.analyseMsgBody(message.getBody());
		msg.setFromSubJid(from);
		msg.setMsgType(IMMessage.FROM_TYPE[0]);
		MessageManager.getInstance(context).saveIMMessage(msg);
		NoticeManager.getInstance(context).saveNotice(from, msg.getContent(), "3", msg.getTime());
		Intent intent = new Intent("roster.newmessage");
		intent.putExtra("toUser", from);
		intent.putExtra(IMMessage.IMMESSAGE_KEY, msg);
		context.sendBroadcast(intent);
	}

	private ConnectionListener connectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			reconnectState(false);
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionSuccessful() {
			reconnectState(true);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			reconnectState(false);
		}
	};

	private void reconnectState(boolean state) {
		Intent intent = new Intent("action_reconnect_state");
		intent.putExtra("reconnect_state", state);
		context.sendBroadcast(intent);
	}
}
