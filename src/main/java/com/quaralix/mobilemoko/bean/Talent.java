/*
 * Holds a talent's profile as public fields, with measurements, contact handles and price all kept
 * as strings. The nested Logo, Video, Gallery and WorkTag classes carry thumb and large or url
 * strings. Unlike MokoUser it is not Serializable.
 */
package com.quaralix.mobilemoko.bean;

public class Talent {
	public String type;
	public String id;
	public Logo logo;
	public Video video;
	public Gallery gallery;
	public String weight;
	public String height;
	public String qq;
	public String nickname;
	public String eye;
	public String shoe;
	public String bust;
	public String waist;
	public String hips;
	public String weixin;
	public String weibo;
	public String area;
	public String hair;
	public WorkTag worktag;
	public WorkType worktype;
	public boolean isbuddy;

	public static class Logo {
		public String thumb;
		public String large;
	}

	public static class Video {
		public String thumb;
		public String url;
	}
	
	/**
	 * Has no fields, so a Talent's worktype can only be null or present.
	 */
	public static class WorkType {
		
	}
	
	public static class WorkTag {
		public String type;
		public String worktag;
		public String price;
	}

	public static class Gallery {
		public String thumb;
		public String large;
	}
}
