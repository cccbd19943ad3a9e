/*
 * Server stand-in, chat accounts: keeps a user's account on the chat server (Prosody, JID
 * <userid>@moko) in step with the server's own, as a real server does, by acting on it over XMPP
 * with Smack. The chat server's host and port are the system properties MokoServer names
 * (CHAT_HOST_PROPERTY, CHAT_PORT_PROPERTY), loopback by default.
 */
package com.quaralix.mobilemoko.server;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

final class ChatAccounts {
	static final String DOMAIN = "moko";

	private ChatAccounts() {
	}

	/** Logs in as the user with its old password and sets the new one; throws when the login fails. */
	static void changePassword(String userid, String oldPassword, String newPassword) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(System.getProperty(MokoServer.CHAT_HOST_PROPERTY,
				"127.0.0.1"), Integer.getInteger(MokoServer.CHAT_PORT_PROPERTY, 5222), DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		// no presence: the user's stored offline messages stay for the user's own devices
		config.setSendPresence(false);
		XMPPConnection connection = new XMPPConnection(config);
		try {
			connection.connect();
			connection.login(userid, oldPassword, "server");
			connection.getAccountManager().changePassword(newPassword);
		} finally {
			connection.disconnect();
		}
	}
}
