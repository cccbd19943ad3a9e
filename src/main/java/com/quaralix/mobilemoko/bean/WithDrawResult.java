/*
 * All three values stay strings, so callers compare result by its text.
 */
package com.quaralix.mobilemoko.bean;

public class WithDrawResult {
	public String result;// 申请结果1失败,0成功
	public String balance;// 申请前的账户余额
	public String accountList;// 提现账户List
}
