/*
 * Records a user id and which account bindings are flagged true.
 */
package com.quaralix.mobilemoko.bean;

public class MyInfo {
	public String userid;
	public boolean weixin;
	public boolean qq;
	public boolean weibo;
	public boolean mobile; // 手机
	public boolean email;
}
