package com.quaralix.mobilemoko.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows local image files in list cells: the placeholder first, then the file decoded in the
 * background at about the requested size. Decoded pictures are kept in a memory cache.
 */
public class ImageManager2 {

	private static ImageManager2 instance;

	private final LruCache<String, Bitmap> cache;

	private ImageManager2() {
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * path may be a plain file path or a "file://" URI. A cell reused for another path before the
	 * decode ends is not overwritten.
	 */
	public void displayImage(final ImageView view, String path, int placeholderRes, int width,
			int height) {
		final String file = path != null && path.startsWith("file://") ? path.substring(7) : path;
		final String key = file + "#" + width + "x" + height;
		view.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(placeholderRes);
		if (file == null) {
			return;
		}
		final int w = width;
		final int h = height;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decode(file, w, h);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				if (key.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Decodes with the largest power-of-two sample that keeps both sides at least the requested
	 * size.
	 */
	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
