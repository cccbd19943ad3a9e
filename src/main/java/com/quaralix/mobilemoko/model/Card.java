package com.quaralix.mobilemoko.model;

/**
 * A contact card sent in chat; its fields are its JSON form (Gson), written and read back by
 * the chat screens.
 */
public class Card {

	private String userid;
	private String nickname;
	private String logoUrl;
	private String area;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
