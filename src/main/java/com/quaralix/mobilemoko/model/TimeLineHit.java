package com.quaralix.mobilemoko.model;

import java.io.Serializable;

/**
 * A like or comment on one of the user's posts, from the reminder reply.
 */
public class TimeLineHit implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The post it belongs to.
	 */
	private String tlid;
	private String logourl;
	private String nickname;
	private String systime;
	/**
	 * 2 a comment, anything else a like.
	 */
	private int type;
	private String text;

	public String getTlid() {
		return tlid;
	}

	public String getLogoUrl() {
		return logourl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSystime() {
		return systime;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
