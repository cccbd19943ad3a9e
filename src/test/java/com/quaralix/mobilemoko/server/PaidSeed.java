package com.quaralix.mobilemoko.server;

import org.json.JSONObject;

/**
 * For the wallet and rating tests: puts on the server stand-in what only a paid order leaves there,
 * since the pay-service stand-in never pays.
 */
public final class PaidSeed {

	private PaidSeed() {
	}

	/** A bill of the user: type 0 an income, 1 a withdrawal. */
	public static void bill(String userid, int money, String name, int type) {
		synchronized (MokoServer.class) {
			MoneyRoutes.bill(Integer.parseInt(userid), money, 0, name, type);
		}
	}

	/** The talent's application to the job done, rated by the publisher with the words and the stars. */
	public static void rated(long jobid, String userid, String assess, String level) throws Exception {
		synchronized (MokoServer.class) {
			JSONObject a = WorkRoutes.applicationOf(jobid, Integer.parseInt(userid));
			a.put("mstatus", 7).put("mflag", 0).put("assess", assess).put("assessLevel", level);
		}
	}
}
