/*
 * Serializable post holding a gallery id, cover, title and an ordered list of Items, each an image
 * or text entry according to its type code.
 */
package com.quaralix.mobilemoko.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShowItem implements Serializable {
	private static final long serialVersionUID = 3084082728426442158L;

	public String userid;

	public String galleryid;
	public String cover;
	public ArrayList<Items> items;
	public String title;
	public int postid;

	/**
	 * Items must be Serializable because the items list is written along with its ShowItem.
	 */
	public static class Items implements Serializable {
		private static final long serialVersionUID = -6729705387206725927L;
		public String thumb;
		public String src;
		public String itemid;
		public int type;// 0:图片1:文字
	}
}
