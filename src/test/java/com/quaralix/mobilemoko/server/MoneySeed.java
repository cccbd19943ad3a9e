package com.quaralix.mobilemoko.server;

/**
 * For the wallet's tests: an income on the server stand-in, as a settled online order leaves one
 * (the pay-service stand-in never pays, so no screen can make one here).
 */
public final class MoneySeed {

	private MoneySeed() {
	}

	/** A bill crediting the user with the amount. */
	public static void income(String userid, int money) {
		synchronized (MokoServer.class) {
			MoneyRoutes.bill(Integer.parseInt(userid), money, 0, "订单收入", 0);
		}
	}
}
