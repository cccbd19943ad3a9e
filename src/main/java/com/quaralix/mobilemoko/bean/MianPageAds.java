package com.quaralix.mobilemoko.bean;

public class MianPageAds {

	public String url;
	public String imageUrl;
	/**
	 * type is a string code, so compare it with "0", "1" or "2", not with ints.
	 */
	public String type;// 0 is img;1 is show,2 is news

}
