/*
 * Loads an emoticon resource into one of two forms: a Movie when the bytes start with the GIF
 * signature and decode, otherwise a still Bitmap. Both share one Paint, so alpha and colour filter
 * reach either form. Animation is driven from outside: each run() call advances the time field by
 * STEP, and draw() renders the frame at that time. Nothing here schedules run() or invalidates the
 * drawable.
 */
package com.quaralix.mobilemoko.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An emoticon drawable for text spans. A GIF resource is played frame by frame, each run()
 * moving it on by one step; any other image is drawn still.
 */
public class GifDrawalbe extends Drawable implements Runnable {

	/**
	 * Time one run() moves the animation on, in ms.
	 */
	private static final int STEP = 100;

	/**
	 * Bitmap filtering keeps the image smooth when the bounds scale it.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private Movie movie;

	private Bitmap still;

	/**
	 * Current playback position in ms, kept in [0, duration) by run().
	 */
	private int time;

	public GifDrawalbe(Context context, int resId) {
		byte[] data = read(context, resId);
		// A GIF whose decode returns null falls through to BitmapFactory below.
		if (data != null && data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			movie = Movie.decodeByteArray(data, 0, data.length);
		}
		int w = 0;
		int h = 0;
		if (movie != null) {
			w = movie.width();
			h = movie.height();
		} else if (data != null) {
			still = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (still != null) {
				w = still.getWidth();
				h = still.getHeight();
			}
		}
		// Bounds start at the natural size, or 0x0 when neither decode worked.
		setBounds(0, 0, w, h);
	}

	private static byte[] read(Context context, int resId) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Moves the animation on by one step, looping at its end.
	 */
	@Override
	public void run() {
		if (movie != null) {
			int duration = movie.duration();
			// With a 300 ms movie, time goes 0, 100, 200, then (200+100)%300 = 0, looping. A zero
			// duration pins the time at 0 and avoids a modulo by zero.
			time = duration > 0 ? (time + STEP) % duration : 0;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (movie != null) {
			if (movie.width() <= 0 || movie.height() <= 0) {
				return;
			}
			canvas.save();
			canvas.translate(bounds.left, bounds.top);
			// Scales the movie's natural size onto the bounds: bounds 48 wide for a 24-wide movie
			// gives a factor of 2.
			canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
			movie.setTime(time);
			movie.draw(canvas, 0, 0, paint);
			canvas.restore();
		} else if (still != null) {
			canvas.drawBitmap(still, null, bounds, paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells callers there is no intrinsic size when nothing decoded.
		return movie != null ? movie.width() : still != null ? still.getWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return movie != null ? movie.height() : still != null ? still.getHeight() : -1;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
