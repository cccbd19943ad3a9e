package com.quaralix.mobilemoko.bean;

/**
 * Every field is a string, including periods and head counts; parse before doing arithmetic.
 */
public class MyWork {
	public String itemTitle;// 项目名称
	public String workInfo;// 简要描述
	public String times;// 项目周期
	public String address;// 工作地址
	public String startTime;// 开始时间
	public String lastTime;// 持续时间
	public String endTime;// 结束时间
	public String time;
	public String sex;
	public String hight;
	public String allPeople;

}
