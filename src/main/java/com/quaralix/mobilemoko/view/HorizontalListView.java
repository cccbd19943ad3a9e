/*
 * Builds every adapter view during measure after a data change and lays them out edge to edge from
 * the left padding, shifted left by mScrollX. Scrolling moves the existing children with
 * offsetLeftAndRight instead of laying them out again, and mScrollX stays clamped to 0..mMaxX. A
 * GestureDetector receives every touch from dispatchTouchEvent, which lets drags and flings work
 * even when they start on a child. Flings run through the Scroller and computeScroll. Single taps
 * are hit-tested against the children and reported as item clicks.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list laid out left to right that scrolls sideways by dragging or flinging; a tap on an item
 * goes to the OnItemClickListener. Every item view is built once per data change (short lists).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Horizontal scroll offset in pixels, from 0 up to mMaxX; onLayout and scrollToX both keep it
	 * in that range.
	 */
	private int mScrollX;
	private int mMaxX;
	private boolean mDataChanged = true;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A plain change keeps the scroll position; onLayout clamps it if the content got
			// shorter.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidation returns to the start, as setAdapter does.
			mDataChanged = true;
			mScrollX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// reveals items further right.
				scrollToX(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a rightward fling, with positive velocity, must
				// lower the offset; the fling range is bounded to 0..mMaxX.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children are added in adapter order, so the child index is also the
						// adapter position.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// No view is recycled: each item view is created anew on every rebuild.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Children may be as tall as the parent allows but no taller, or take any height when the
		// parent gives no limit.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: maxHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft() - mScrollX;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + w, getPaddingTop() + child.getMeasuredHeight());
			x += w;
			total += w;
		}
		// Maximum offset is the content width minus the inner width. For example, children 100,
		// 120 and 80 px wide in a 200 px view with no padding give mMaxX = 100; content narrower
		// than the view gives 0.
		mMaxX = Math.max(0, total - (right - left - getPaddingLeft() - getPaddingRight()));
		if (mScrollX > mMaxX) {
			scrollToX(mMaxX);
		}
	}

	private void scrollToX(int x) {
		int newX = Math.max(0, Math.min(x, mMaxX));
		if (newX != mScrollX) {
			// Scrolling from 0 to 30 gives dx = -30, moving every child 30 px left.
			int dx = mScrollX - newX;
			mScrollX = newX;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(dx);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollToX(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the event before the children do, so the view scrolls whatever child
		// the drag started on.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Down and up reach the children so they can be pressed, but the first move is taken from
		// them and the drag belongs to this view.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming every event keeps the rest of the gesture coming to this view after
		// interception.
		return true;
	}
}
