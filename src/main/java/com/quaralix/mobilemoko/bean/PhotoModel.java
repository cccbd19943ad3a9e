package com.quaralix.mobilemoko.bean;

import java.util.List;

/**
 * Body for pictures added to a show album: {"galleryid":..., "photos":[url, ...]}.
 */
public class PhotoModel {

	private String galleryid;
	private List<String> photos;

	public String getGalleryid() {
		return galleryid;
	}

	public void setGalleryid(String galleryid) {
		this.galleryid = galleryid;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}
