/*
 * Keeps an image path string alongside a Bitmap, both as public fields.
 */
package com.quaralix.mobilemoko.bean;

import android.graphics.Bitmap;

public class ArtWorkItem {
	public String imgPath;// 图片地址
	public Bitmap showBit;
}
