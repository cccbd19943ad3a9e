package com.quaralix.mobilemoko.wxapi;

/**
 * Asks by paynum (and pay type) whether a payment order has been paid.
 */
public class RechargeGetPayRequest {
	private String paynum;
	private int paytype;

	public void setPaynum(String paynum) {
		this.paynum = paynum;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
}
