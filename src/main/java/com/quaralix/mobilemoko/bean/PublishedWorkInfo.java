/*
 * Serializable record of one published job post. It holds counts of units, applicants and hires, a
 * status code, title, type, date strings, area, gender and height range, location ids and paging
 * values. It also holds assessments, pay and price data, keywords and a picture holder. Every
 * field is private and reached through a public getter and setter pair that stores or returns the
 * value as is, with no checks or conversion. No serialVersionUID is declared, so the JVM computes
 * one from the class shape: adding or removing a field changes it, and older serialized instances
 * no longer deserialize.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;

public class PublishedWorkInfo implements Serializable{
	/**
	 * recruitstatus is a separate code from status, and neither setter keeps the two consistent.
	 */
	private int recruitstatus;
	private int unitcount;
	private int applyCount;
	private int employCount; //被录用的候选人数量
	/**
	 * An int field defaults to 0, so a record whose status was never set reads as the 0 code in
	 * the list beside it.
	 */
	private int status;// -1待审核，0待支付，20已支付，30选人中，40已选人，50拒绝
	private int id;
	private String title;
	private String type;
	private String start;
	private String end;
	private String area;
	private String desc;
	private int gender;
	/**
	 * The height range is kept as two strings; nothing parses them or checks that the beginning is
	 * below the end.
	 */
	private String height_begin;
	private String height_end;
	private Pics pics;
	private String pubtime;
	private int userid;
	private int ifonline;
	private int flag;
	private String sb;
	private int place_countryid;
	private int place_provinceid;
	private int place_cityid;
	private int label;
	/**
	 * Paging values travel with the record, and like the other int fields they read 0 until set.
	 */
	private int per_page;
	private int page;
	private String assess;
	private int assessLevel;
	private int pay;
	private String tag;
	private String myassess;
	private int myassessLevel;
	/**
	 * The array is shared, not copied: getKeywords returns the stored reference and setKeywords
	 * keeps the caller's array, so writing into either changes this record.
	 */
	private String[] keywords;
	private String url;
	private int mcount;
	private int canremoteinter;
	private int provexpense;
	private String pricecount;
	private String create_time;
	private int yufubaozhang;
	
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getRecruitstatus() {
		return recruitstatus;
	}
	public void setRecruitstatus(int recruitstatus) {
		this.recruitstatus = recruitstatus;
	}
	public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
	public int getPer_page() {
		return per_page;
	}
	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}
	public int getPlace_countryid() {
		return place_countryid;
	}
	public void setPlace_countryid(int place_countryid) {
		this.place_countryid = place_countryid;
	}
	public int getPlace_provinceid() {
		return place_provinceid;
	}
	public void setPlace_provinceid(int place_provinceid) {
		this.place_provinceid = place_provinceid;
	}
	public int getPlace_cityid() {
		return place_cityid;
	}
	public void setPlace_cityid(int place_cityid) {
		this.place_cityid = place_cityid;
	}
	public String getHeight_begin() {
		return height_begin;
	}
	public void setHeight_begin(String height_begin) {
		this.height_begin = height_begin;
	}
	public String getHeight_end() {
		return height_end;
	}
	public void setHeight_end(String height_end) {
		this.height_end = height_end;
	}
	public int getLabel() {
		return label;
	}
	public void setLabel(int label) {
		this.label = label;
	}
	public String[] getKeywords() {
		return keywords;
	}
	public void setKeywords(String[] keywords) {
		this.keywords = keywords;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAssess() {
		return assess;
	}
	public void setAssess(String assess) {
		this.assess = assess;
	}
	public int getAssessLevel() {
		return assessLevel;
	}
	public void setAssessLevel(int assessLevel) {
		this.assessLevel = assessLevel;
	}
	public String getMyassess() {
		return myassess;
	}
	public void setMyassess(String myassess) {
		this.myassess = myassess;
	}
	public int getMyassessLevel() {
		return myassessLevel;
	}
	public void setMyassessLevel(int myassessLevel) {
		this.myassessLevel = myassessLevel;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIfonline() {
		return ifonline;
	}
	public void setIfonline(int ifonline) {
		this.ifonline = ifonline;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getYufubaozhang() {
		return yufubaozhang;
	}
	public void setYufubaozhang(int yufubaozhang) {
		this.yufubaozhang = yufubaozhang;
	}
	public String getSb() {
		return sb;
	}
	public void setSb(String sb) {
		this.sb = sb;
	}
	public int getApplyCount() {
		return applyCount;
	}
	public void setApplyCount(int applyCount) {
		this.applyCount = applyCount;
	}
	public int getEmployCount() {
		return employCount;
	}
	public void setEmployCount(int employCount) {
		this.employCount = employCount;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	/**
	 * id is an int here, while WorkInfo keeps its id as a long.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
	}
	public int getUnitcount() {
		return unitcount;
	}
	public void setUnitcount(int unitcount) {
		this.unitcount = unitcount;
	}
	public String getPricecount() {
		return pricecount;
	}
	public void setPricecount(String pricecount) {
		this.pricecount = pricecount;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public int getMcount() {
		return mcount;
	}
	public void setMcount(int mcount) {
		this.mcount = mcount;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	/**
	 * canremoteinter is an int here, whereas WorkInfo models it as a boolean.
	 */
	public int getCanremoteinter() {
		return canremoteinter;
	}
	public void setCanremoteinter(int canremoteinter) {
		this.canremoteinter = canremoteinter;
	}
	public int getProvexpense() {
		return provexpense;
	}
	public void setProvexpense(int provexpense) {
		this.provexpense = provexpense;
	}
	public Pics getPics() {
		return pics;
	}
	public void setPics(Pics pics) {
		this.pics = pics;
	}
		
	/**
	 * Pics must be Serializable because the pics field is written along with the outer record; its
	 * thumb and large strings are private to it.
	 */
	private static class Pics implements Serializable{
		private String thumb;
		private String large;
	}

	
	
}
