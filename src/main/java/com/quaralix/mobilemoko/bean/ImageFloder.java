package com.quaralix.mobilemoko.bean;

/**
 * A local folder holding pictures: its path, first picture and picture count.
 */
public class ImageFloder {

	private String dir;
	private String firstImagePath;
	private int count;

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
