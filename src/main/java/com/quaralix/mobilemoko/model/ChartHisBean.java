package com.quaralix.mobilemoko.model;

import com.quaralix.mobilemoko.util.GetUserInfoUtil;

/**
 * One row of the conversation list: the latest message with one contact (from = the contact's bare
 * JID) and the number of that contact's unread notices.
 */
public class ChartHisBean {

	private String id;
	private String content;
	private String from;
	private long noticeTime;
	private String type;
	private int noticeSum;
	private GetUserInfoUtil.UserInfo userInfo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(long noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNoticeSum() {
		return noticeSum;
	}

	public void setNoticeSum(int noticeSum) {
		this.noticeSum = noticeSum;
	}

	public GetUserInfoUtil.UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(GetUserInfoUtil.UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The user id of the contact: the local part of from ("123@moko" gives "123").
	 */
	public String jidToUid() {
		if (from == null) {
			return null;
		}
		return from.split("@")[0];
	}
}
