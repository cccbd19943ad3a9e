/*
 * Serializable summary of trading figures: two percentages and the deal amount as strings, and
 * order and deal counts as ints. Each sits behind a getter and setter with no checks.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;

public class TradeInfo implements Serializable{
	/**
	 * Field names start with a capital letter, so each setter's lowercase parameter differs by
	 * case and the field is assigned without this.
	 */
	private String ProPercentage;
	private String ServicePercentage;
	private int OrderCount;
	private int DealCount;
	private String DealMoney;
	
	public String getServicePercentage() {
		return ServicePercentage;
	}
	public void setServicePercentage(String servicePercentage) {
		ServicePercentage = servicePercentage;
	}
	public String getProPercentage() {
		return ProPercentage;
	}
	public void setProPercentage(String proPercentage) {
		ProPercentage = proPercentage;
	}
	public int getOrderCount() {
		return OrderCount;
	}
	public void setOrderCount(int orderCount) {
		OrderCount = orderCount;
	}
	public int getDealCount() {
		return DealCount;
	}
	public void setDealCount(int dealCount) {
		DealCount = dealCount;
	}
	public String getDealMoney() {
		return DealMoney;
	}
	public void setDealMoney(String dealMoney) {
		DealMoney = dealMoney;
	}
}
