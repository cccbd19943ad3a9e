package com.quaralix.mobilemoko.manager;

import com.quaralix.mobilemoko.model.User;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The chat contacts: the XMPP roster.
 */
public class ContacterManager {

	/**
	 * The roster entry for jid (a "/resource" is ignored), or null when jid is not in the roster.
	 */
	public static User getByUserJid(String jid, XMPPConnection connection) {
		Roster roster = connection.getRoster();
		if (roster == null) {
			return null;
		}
		RosterEntry entry = roster.getEntry(StringUtils.parseBareAddress(jid));
		if (entry == null) {
			return null;
		}
		User user = new User();
		user.setName(entry.getName());
		user.setJID(entry.getUser());
		return user;
	}
}
