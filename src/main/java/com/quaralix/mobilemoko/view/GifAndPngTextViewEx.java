/*
 * Shows text with emoticon keys replaced by image spans and animates the spans whose resource name
 * ends in "_gif". getSmiledText scans the text for every key of the emoticon map and puts a span
 * over each match. setContent shows the result and starts a worker thread that runs run(). That
 * thread shares mRunning, mThread and mSmiles with the UI side. While the window has focus it
 * steps every GIF and posts a redraw every 100 ms, and it stops when mRunning turns false or a
 * newer thread replaces mThread.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quaralix.mobilemoko.activity.MainActivity;
import com.quaralix.mobilemoko.comm.Emoticons;
import com.quaralix.mobilemoko.util.GifDrawalbe;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifAndPngTextViewEx extends TextView implements Runnable {
	/**
	 * Volatile because the UI thread writes it in getSmiledText and destroy while the worker
	 * thread reads it on every loop.
	 */
	private volatile boolean mRunning = true;

	/**
	 * Marks the current worker; run() leaves its loop as soon as the thread running it is no
	 * longer this one.
	 */
	private volatile Thread mThread = null;

	/**
	 * Delay in milliseconds between animation frames.
	 */
	private final long SPEED = 100;

	private Context context = null;

	private Resources resources;

	/**
	 * Static, so it is shared by all instances, and each constructor replaces it with a new table;
	 * it maps a resource id to the GifDrawalbe or ImageSpan built for it.
	 */
	private static Hashtable<Integer, Object> cache;

	private Emoticons emoticons = null;

	/**
	 * The last GIF drawable built; run() loops only while this is non-null.
	 */
	private GifDrawalbe mSmile = null;

	/** Every GIF span of the current text. */
	private final List<GifDrawalbe> mSmiles = new CopyOnWriteArrayList<GifDrawalbe>();

	public GifAndPngTextViewEx(Context context) {
		super(context);
		this.context = context;
		this.resources = getResources();
		cache = new Hashtable<Integer, Object>();
		emoticons = MainActivity.getInstance().getEmoticons();
	}

	public GifAndPngTextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.resources = getResources();
		cache = new Hashtable<Integer, Object>();
		emoticons = MainActivity.getInstance().getEmoticons();
	}

	/**
	 * Every call starts a new thread and the previous one ends on its next check. That thread keeps
	 * looping only if some span built was a GIF.
	 */
	public void setContent(String str) {
		SpannableString spannableString = getSmiledText(context, str);
		setText(spannableString);
		postInvalidate(); // 更新2D图的更新
		mThread = new Thread(this);
		mThread.start();
	}

	public SpannableString getSmiledText(Context context, String text) {
		SpannableString spannableString = new SpannableString(text);

		if (emoticons != null) {

			Map<String, Integer> map = emoticons.getIconsMap();
			Set<Entry<String, Integer>> set = map.entrySet();
			Iterator<Entry<String, Integer>> it = set.iterator();
			Entry<String, Integer> entry = null;
			// Cleared before the scan so the flag and the list describe only the new text, not
			// GIFs from earlier text.
			mRunning = false;
			mSmiles.clear();

			while (it.hasNext()) {
				entry = it.next();
				String key = entry.getKey();
				// For key ":)" in "a:)b:)" the first match is at 1, so the span covers 1 to 3.
				int start = text.indexOf(key);

				while (start >= 0) {
					int end = start + key.length();
					// getResourceName returns the full "package:type/entry" name, and its suffix
					// decides between a GIF and a static image.
					String name = resources.getResourceName(entry.getValue());
					// mRunning ends true when any span is a GIF; run() advances each one in mSmiles.
					boolean gif = name.endsWith("_gif");
					mRunning = mRunning || gif;
					int resId = entry.getValue();
					ImageSpan imageSpan;
					if (gif) {
						mSmile = new GifDrawalbe(context, resId);
						mSmiles.add(mSmile);
						imageSpan = new ImageSpan(mSmile, ImageSpan.ALIGN_BASELINE);
						cache.put(resId, mSmile);
					} else {
						// Static images use ImageSpan's resource constructor, which loads the
						// drawable itself.
						imageSpan = new ImageSpan(context, entry.getValue());
						cache.put(resId, imageSpan);
					}
					spannableString.setSpan(imageSpan, start, end,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The search resumes at end, so matches cannot overlap; in the example the
					// next span is 4 to 6, and then indexOf returns -1.
					start = text.indexOf(key, end);
				}
			}
		}
		return spannableString;
	}

	@Override
	public void run() {
		while (mRunning && mSmile != null && Thread.currentThread() == mThread) {
			// Without window focus no frame advances, and the thread only sleeps and checks again.
			if (super.hasWindowFocus()) {
				for (GifDrawalbe smile : mSmiles) {
					smile.run();
				}
				postInvalidate();
			}
			sleep();
		}
	}

	private void sleep() {
		try {
			Thread.sleep(SPEED);
		} catch (InterruptedException e) {
			// An interrupt only prints the trace; the loop condition still decides whether to go
			// on.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroy();
	}

	public void destroy() {
		this.mRunning = false;
	}

}
