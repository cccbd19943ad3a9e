/*
 * A plain holder for one cloud album: galleryid, title and cover are text, cover being the image's
 * address, while coverImage holds a decoded picture kept apart from it. Unlike GalleryPhoto, it is
 * not Serializable.
 */
package com.quaralix.mobilemoko.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A cloud album: id, title, cover URL and, once loaded, the cover picture and its photos.
 */
public class Gallery {

	private String galleryid;
	private String title;
	private String cover;
	/**
	 * Held only in memory; nothing here loads it from cover.
	 */
	private Bitmap coverImage;
	private GalleryPhoto photo;
	private List<GalleryPhoto> photos;

	public String getGalleryid() {
		return galleryid;
	}

	public void setGalleryid(String galleryid) {
		this.galleryid = galleryid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setCoverImage(Bitmap coverImage) {
		this.coverImage = coverImage;
	}

	public void setPhoto(GalleryPhoto photo) {
		this.photo = photo;
	}

	public void setPhotos(List<GalleryPhoto> photos) {
		this.photos = photos;
	}
}
