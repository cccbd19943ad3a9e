/*
 * Holds one account record as public fields; type selects the account kind listed beside it.
 */
package com.quaralix.mobilemoko.bean;

public class AccountInfo {
	public String accounttitle; // 账户名称
	public String accountname; // 账号或者帐号
	public int type; // 0-微信，1-支付宝，2-银行卡
	public int bank;
	public String username; // 开户人：公司/个人/姓名
	public long accountid;
}
