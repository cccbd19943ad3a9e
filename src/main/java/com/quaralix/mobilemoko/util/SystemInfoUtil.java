package com.quaralix.mobilemoko.util;

import android.os.Environment;

/**
 * Device state checks.
 */
public class SystemInfoUtil {

	/**
	 * true when the external storage is mounted and writable.
	 */
	public static boolean avaiableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
