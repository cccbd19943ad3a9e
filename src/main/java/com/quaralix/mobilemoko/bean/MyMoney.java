/*
 * One money record; type and tagtype take the codes listed beside them.
 */
package com.quaralix.mobilemoko.bean;

public class MyMoney {
	public int money;
	public long jobid;
	public String name;
	public int type; // 0 进账、1提现、2退款 、3结账 、4提现-失败
	public String time;
	public int tagtype; // 0-按次，1-按天，2-按小时，3-包月，4-包年
	public long id;
}
