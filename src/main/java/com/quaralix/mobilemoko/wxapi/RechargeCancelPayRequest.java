/*
 * Carries the payment number of a recharge order to cancel.
 */
package com.quaralix.mobilemoko.wxapi;

public class RechargeCancelPayRequest {
	private String paynum;

	public String getPaynum() {
		return paynum;
	}

	public void setPaynum(String paynum) {
		this.paynum = paynum;
	}
	
	
}
