/*
 * Holds one album picture with its texts, a drawable id and a checked flag; being Serializable, it
 * can be written out whole except for its Bitmap.
 */
package com.quaralix.mobilemoko.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One picture of a cloud album. The loaded image is not serialized.
 */
public class GalleryPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemid;
	private String type;
	private String thumb;
	private String src;
	/**
	 * Bitmap is not Serializable, so without transient, writing out a photo that has an image
	 * would throw; after reading back, image is null.
	 */
	private transient Bitmap image;
	private int drawableid;
	private boolean checked;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public void setType(String type) {
		this.type = type;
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

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public void setDrawableid(int drawableid) {
		this.drawableid = drawableid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
