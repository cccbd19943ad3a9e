package com.quaralix.mobilemoko.model;

import java.io.Serializable;
import java.util.List;

/**
 * One post of the work circle, as the server sends it (Gson field names = JSON keys).
 */
public class TimeLine implements Serializable {

	private static final long serialVersionUID = 1L;

	public String statusid;
	public String authorid;
	public String logourl;
	public String nickname;
	public String text;
	/**
	 * "1" or "2".
	 */
	public String source;
	/**
	 * In Constant.format, "yyyy-MM-dd HH:mm:ss".
	 */
	public String pubtime;
	public String addr;
	public List<Photos> photos;
	public List<Like> like;
	public List<Reply> reply;

	public String getStatusid() {
		return statusid;
	}

	public String getAuthorid() {
		return authorid;
	}

	public String getText() {
		return text;
	}

	public List<Photos> getPhotos() {
		return photos;
	}

	public List<Like> getLike() {
		return like;
	}

	public static class Photos implements Serializable {
		private static final long serialVersionUID = 1L;

		public String url;
	}

	/**
	 * A like: equal when userid, nickname and logourl are equal, so a like built from the
	 * current user removes that user's like from a list.
	 */
	public static class Like implements Serializable {
		private static final long serialVersionUID = 1L;

		public String logourl;
		public String nickname;
		public String userid;

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Like)) {
				return false;
			}
			Like other = (Like) o;
			return same(userid, other.userid) && same(nickname, other.nickname)
					&& same(logourl, other.logourl);
		}

		@Override
		public int hashCode() {
			int h = userid == null ? 0 : userid.hashCode();
			h = 31 * h + (nickname == null ? 0 : nickname.hashCode());
			return 31 * h + (logourl == null ? 0 : logourl.hashCode());
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	/**
	 * A comment; systime in Constant.format.
	 */
	public static class Reply implements Serializable {
		private static final long serialVersionUID = 1L;

		public User user;
		public String text;
		public String systime;
	}

	/**
	 * A user profile as the server sends it. pinYinName and resId are only set locally by the
	 * contact lists.
	 */
	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;

		public String userid;
		public String nickname;
		public String logourl;
		private String area;
		/**
		 * 1 male.
		 */
		private int gender;
		/**
		 * 2 when already a friend.
		 */
		private int isbuddy;
		private String phone;
		private String pinYinName;
		private int resId;

		public User() {
		}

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

		public String getLogourl() {
			return logourl;
		}

		public String getLogoUrl() {
			return logourl;
		}

		public void setLogourl(String logourl) {
			this.logourl = logourl;
		}

		public String getArea() {
			return area;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public int getGender() {
			return gender;
		}

		public int getIsbuddy() {
			return isbuddy;
		}

		public int getIsBuddy() {
			return isbuddy;
		}

		public void setIsbuddy(int isbuddy) {
			this.isbuddy = isbuddy;
		}

		public String getPhone() {
			return phone;
		}

		public String getPinYinName() {
			return pinYinName;
		}

		public void setPinYinName(String pinYinName) {
			this.pinYinName = pinYinName;
		}

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}

		/**
		 * The nickname ("" when there is none); the list filters match on it.
		 */
		@Override
		public String toString() {
			return nickname == null ? "" : nickname;
		}
	}
}
