package com.quaralix.mobilemoko.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaralix.mobilemoko.base.ImageViewerActivity;

import java.util.ArrayList;

/**
 * Starts the shared screens.
 */
public class IntentUtil {

	/**
	 * Shows one picture full screen, without the save button.
	 */
	public static void startViewImage(Context context, String url) {
		startViewImage(context, url, false);
	}

	/**
	 * Shows one picture full screen; save adds the button that stores it on the SD card.
	 */
	public static void startViewImage(Context context, String url, boolean save) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(url);
		Intent intent = new Intent(context, ImageViewerActivity.class);
		intent.putExtra(ImageViewerActivity.EXTRA_IMAGE_LIST, list);
		intent.putExtra(ImageViewerActivity.EXTRA_POSITION, 0);
		intent.putExtra(ImageViewerActivity.EXTRA_SAVE, save);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
