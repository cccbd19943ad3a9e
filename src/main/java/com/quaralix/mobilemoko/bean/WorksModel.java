package com.quaralix.mobilemoko.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The user's works gallery, also the body sent when it is saved: {"gallery":[{"large","type"}]}.
 */
public class WorksModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Gallery> gallery;

	public List<Gallery> getGallery() {
		return gallery;
	}

	public void setGallery(List<Gallery> gallery) {
		this.gallery = gallery;
	}

	/**
	 * One picture: its URL or local path, and type 1 (portrait) or 2 (landscape).
	 */
	public static class Gallery implements Serializable {
		private static final long serialVersionUID = 1L;

		public String large;
		private int type;

		public String getLarge() {
			return large;
		}

		public void setLarge(String large) {
			this.large = large;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
