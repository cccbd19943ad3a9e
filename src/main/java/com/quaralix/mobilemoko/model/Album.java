package com.quaralix.mobilemoko.model;

/**
 * A local picture folder: its key (the folder), the first picture in it and how many there are.
 */
public class Album {

	private String name;
	private String firstImagePath;
	private String count;

	public Album(String name, String firstImagePath, String count) {
		this.name = name;
		this.firstImagePath = firstImagePath;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public String getCount() {
		return count;
	}
}
