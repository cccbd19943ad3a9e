package com.quaralix.mobilemoko.server;

import static com.quaralix.mobilemoko.server.MokoServer.json;

import com.quaralix.mobilemoko.utils.HttpUtils;

/**
 * For the paid-order test, which acts as the pay service: tells the server that a payment was made,
 * the way that service does (POST /pay/notify, signed with the merchant key it shares with the server).
 */
public final class PayService {

	private PayService() {
	}

	/** The notice that the payment paynum of fee yuan succeeded; returns the server's answer {status, body}. */
	public static String[] paid(String paynum, int fee) throws Exception {
		String sign = MoneyRoutes.md5("paynum=" + paynum + "&total_fee=" + fee + "&key=" + MoneyRoutes.PAY_KEY).toUpperCase();
		return HttpUtils.doMethod("POST", "/pay/notify", json("paynum", paynum, "total_fee", fee, "result_code", "SUCCESS",
				"sign", sign).toString(), "", "");
	}
}
