/*
 * Serializable profile of a user as public fields: identity, contact flags, body measurements with
 * their unit strings, work tags, vocations and media references. The nested Logo, Gallerys, Video,
 * Vocation and WorkTag classes are Serializable too. Serializing a MokoUser also writes every
 * non-null field it holds, and a non-serializable one would throw NotSerializableException.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MokoUser implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after compatible
	 * field changes; without it the JVM derives the id from the class shape.
	 */
	private static final long serialVersionUID = -1042936804730454925L;
	public Logo logo;
	public ArrayList<Gallerys> gallery;
	public Video video;
	public long id;
	public String username;
	public String nickname;
	public String type;
	public String gender;
	public String mobile;
	public int height;
	public int weight;
	public int bust;
	public int waist;
	public int hips;
	public int shoe;
	public String eye;
	public String hair;
	public String area;
	public int level;
	public boolean weixin;
	public boolean weibo;
	public boolean qq;
	public ArrayList<WorkTag> worktag;
	public String qrcode;
	public ArrayList<Vocation> vocation;
	public String jingli;
	public List<String> worktype;

	public String w_util;// 体重单位
	public String h_util;// 身高单位
	public String s_util;// 鞋码单位
	public int isMtb;

	public static class Logo implements Serializable {
		private static final long serialVersionUID = 2644238749370763243L;
		public String thumb;
		public String large;
	}

	public static class Gallerys implements Serializable {
		private static final long serialVersionUID = 7156256440933155647L;
		public String thumb;
		public String large;
		public int type;
	}

	public static class Video implements Serializable {
		private static final long serialVersionUID = -666599986660876001L;
		public String thumb;
		public String url;
	}

	public static class Vocation implements Serializable {

		private static final long serialVersionUID = -5134321933548899279L;
		public int vocationId;
		public String vocationName;
		public String description;
	}

	public static class WorkTag implements Serializable {
		private static final long serialVersionUID = -5096101230021331061L;
		public long tagid;
		public String type;
		public String mtype;
		public String remark;
		public float price;
		public String p_util;// 价格单位

		/**
		 * Joins mtype, type, price, p_util and remark with " | ". For mtype "a", type "b", price
		 * 200, p_util "u" and remark null it yields "a | b | 200.0 | u | null".
		 */
		@Override
		public String toString() {
			return mtype + " | " + type + " | " + price + " | " + p_util + " | "
					+ remark;
		}
	}
}
