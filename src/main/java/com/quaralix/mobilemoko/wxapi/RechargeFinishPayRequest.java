/*
 * Carries the payment number of a paid recharge to settle.
 */
package com.quaralix.mobilemoko.wxapi;

public class RechargeFinishPayRequest {
	private String paynum;

	public String getPaynum() {
		return paynum;
	}

	public void setPaynum(String paynum) {
		this.paynum = paynum;
	}
}
