package com.quaralix.mobilemoko.model;

/**
 * A chat contact: an entry of the XMPP roster (see ContacterManager).
 */
public class User {

	private String name;
	private String JID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJID() {
		return JID;
	}

	public void setJID(String jID) {
		JID = jID;
	}
}
