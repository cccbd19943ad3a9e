/*
 * Holds the plan id, pay type and client IP for a request to add a recharge payment, with plain
 * getters and setters and no checks.
 */
package com.quaralix.mobilemoko.wxapi;

public class RechargeAddPayRequest {
	private String planid;
	private int paytype;
	private String ip;
	public String getPlanid() {
		return planid;
	}
	public void setPlanid(String planid) {
		this.planid = planid;
	}
	public int getPaytype() {
		return paytype;
	}
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	
}
