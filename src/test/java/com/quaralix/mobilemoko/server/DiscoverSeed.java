package com.quaralix.mobilemoko.server;

/**
 * For the talent search tests: puts on the server stand-in what no screen of the app sends (the
 * categories a talent is listed under are set by the site).
 */
public final class DiscoverSeed {

	private DiscoverSeed() {
	}

	/** The talent categories ("1,3") the user is listed under. */
	public static void category(String userid, String type) throws Exception {
		synchronized (MokoServer.class) {
			AccountRoutes.user(userid).put("type", type);
		}
	}
}
