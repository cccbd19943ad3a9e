package com.quaralix.mobilemoko.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.quaralix.mobilemoko.comm.Constant;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions used by the picture screens.
 */
public class ImageUtils {

	/**
	 * Longest side a decoded picture is brought down to (in whole halvings).
	 */
	private static final int MAX_SIDE = 800;

	/**
	 * Decodes the image file at path, halved until its longest side is at most 800 px; null
	 * when the file is no image.
	 */
	public static Bitmap lessenUriImage(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap byteToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The bitmap as JPEG bytes (quality 100).
	 */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * The file path behind a Uri: a file Uri gives its path, a media Uri its "_data" column.
	 */
	public static String getPath(Context context, Uri uri) {
		return Constant.getRealPathFromURI(context, uri);
	}
}
