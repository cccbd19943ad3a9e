package com.quaralix.mobilemoko.comm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * App-wide folders and time formats.
 */
public class Constant {

	/**
	 * Folder for pictures and files sent or received in chat and posts.
	 */
	public static String FILE_ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/moko/file";

	/**
	 * Folder for recorded and downloaded voice messages.
	 */
	public static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/moko/record";

	/**
	 * Times as the server sends and takes them.
	 */
	public static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Short form for display.
	 */
	public static DateFormat format2 = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	/**
	 * Sizes a picture is scaled to before it is sent.
	 */
	public enum ImageSize {
		REAL, SMALL, MEDIUM
	}

	/**
	 * The file path behind a picked image: a file Uri gives its path, a media Uri its "_data"
	 * column; null when there is none.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null) {
			return null;
		}
		if ("file".equals(contentUri.getScheme())) {
			return contentUri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
