/*
 * Records where and when each gesture starts and marks it as moved once it leaves the touch slop
 * or gains a second finger. A release that is unmoved and shorter than the long-press timeout
 * counts as a tap. Every event is still passed on to the normal ViewPager dispatch, so paging is
 * unaffected. Interception errors raised by the pager are swallowed.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager for zoomable photos: it survives the pointer errors that a zoomed photo can cause
 * while intercepting, and reports a tap (press and release without a move) to its
 * OnSingleTouchListener.
 */
public class HackyViewPager extends ViewPager {
	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;
	private long downTime;
	private boolean moved;

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downTime = ev.getEventTime();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The slop is the system's scaled touch slop, so a small jitter under that distance
			// still counts as a tap.
			if (Math.abs(ev.getX() - downX) > slop || Math.abs(ev.getY() - downY) > slop) {
				moved = true;
			}
			break;
		// A second finger means a pinch, which must not be reported as a tap.
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = true;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()
					&& onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
