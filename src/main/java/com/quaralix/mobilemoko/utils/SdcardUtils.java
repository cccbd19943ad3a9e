package com.quaralix.mobilemoko.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes files to the external storage. Directories passed to ByteToFile and bitmapToFile are
 * full paths; writeFileToSDCard takes one relative to getSDCardPath().
 */
public class SdcardUtils {

	/**
	 * The external storage root, ending in "/".
	 */
	public String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * Copies the stream to getSDCardPath() + dir + name; null when writing fails.
	 */
	public File writeFileToSDCard(String dir, String name, InputStream input) {
		File folder = new File(getSDCardPath() + dir);
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(output);
		}
	}

	public File ByteToFile(byte[] data, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			output.write(data);
			output.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(output);
		}
	}

	/**
	 * Saves the bitmap as a JPEG (quality 100).
	 */
	public File bitmapToFile(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		folder.mkdirs();
		File file = new File(folder, name);
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(output);
		}
	}

	/**
	 * The file path behind a media content Uri (its "_data" column); a file Uri gives its path.
	 */
	public String uriToFile2(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	private void close(OutputStream output) {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
