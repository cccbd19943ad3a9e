package com.quaralix.mobilemoko.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the given context's display, in pixels.
 */
public class ScreenUtil {

	private Context context;

	public ScreenUtil(Context context) {
		this.context = context;
	}

	public int getScreenWidth() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
