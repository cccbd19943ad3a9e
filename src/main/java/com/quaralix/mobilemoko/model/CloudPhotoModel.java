/*
 * AsynNetworkTask.setCloudPhotoModel merges this into the request, so its field names become JSON
 * keys; its galleryid replaces one set earlier with setGalleryid, and a later setGalleryid
 * replaces it.
 */
package com.quaralix.mobilemoko.model;

import java.util.List;

/**
 * Request body for pictures added to a cloud album: {"galleryid":..., "items":[{"type","thumb",
 * "src"}]}.
 */
public class CloudPhotoModel {

	private String galleryid;
	private List<CloudPhotoUnit> items;

	public String getGalleryid() {
		return galleryid;
	}

	public void setGalleryid(String galleryid) {
		this.galleryid = galleryid;
	}

	public List<CloudPhotoUnit> getItems() {
		return items;
	}

	public void setItems(List<CloudPhotoUnit> items) {
		this.items = items;
	}

	/**
	 * Not static, so a unit is made through an enclosing model: model.new CloudPhotoUnit().
	 */
	public class CloudPhotoUnit {
		private String type;
		private String thumb;
		private String src;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}
	}
}
