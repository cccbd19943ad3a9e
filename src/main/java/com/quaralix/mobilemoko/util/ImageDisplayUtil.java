package com.quaralix.mobilemoko.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralix.mobilemoko.R;

/**
 * Shared image loader options and a shortcut for showing a URL in an ImageView.
 */
public class ImageDisplayUtil {

	/**
	 * Avatars: the default avatar while loading, for a missing URL and on failure.
	 */
	public static DisplayImageOptions USER_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
			.cacheOnDisk(true).build();

	/**
	 * No placeholder at all (covers keep what they show until the image is there).
	 */
	public static DisplayImageOptions NONE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Pictures: the default picture while loading, for a missing URL and on failure.
	 */
	public static DisplayImageOptions DEFUALT_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.defualt_img)
			.showImageForEmptyUri(R.drawable.defualt_img)
			.showImageOnFail(R.drawable.defualt_img).cacheInMemory(true)
			.cacheOnDisk(true).build();

	public static void display(ImageView view, String url) {
		display(view, url, DEFUALT_OPTIONS);
	}

	public static void display(ImageView view, String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
