/*
 * Holds a user's nickname, thumbnail and large avatar URLs and id, all strings, behind getter and
 * setter pairs that store and return values unchanged.
 */
package com.quaralix.mobilemoko.bean;

public class User {
	private String nickName;
	private String avatarThumb;
	private String avatarLarge;
	private String userId;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}

	public void setAvatarLarge(String avatarLarge) {
		this.avatarLarge = avatarLarge;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
