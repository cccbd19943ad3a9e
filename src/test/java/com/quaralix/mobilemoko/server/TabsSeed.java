package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

/**
 * For the tab screen's tests: puts on the server stand-in what other users' screens would have
 * sent before.
 */
public final class TabsSeed {

	private TabsSeed() {
	}

	/** An unread message for the user, as a job application or a booking leaves one. */
	public static void unreadMessage(String touserid) {
		synchronized (MokoServer.class) {
			AccountRoutes.MESSAGES.add(json("id", AccountRoutes.MESSAGES.size() + 1, "touserid", touserid,
					"readed", 0));
		}
	}
}
