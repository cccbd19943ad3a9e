/*
 * Replaces the library's inner ScrollView with an anonymous subclass that forwards each scroll
 * change, after the normal handling, to the registered ScrollViewListener, passing this outer view
 * as the source. The listener is read at scroll time, so it can be set at any point after
 * construction.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Pull-to-refresh scroll view that also reports the scroll changes of its inner scroll view.
 */
public class MyPullToRefreshScrollView extends PullToRefreshScrollView {
	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		void onScrollChanged(MyPullToRefreshScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// The library calls this factory to create the view it wraps; overriding it is the only
		// way to hook the inner view's scroll callback.
		ScrollView scrollView = new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int x, int y, int oldx, int oldy) {
				super.onScrollChanged(x, y, oldx, oldy);
				if (scrollViewListener != null) {
					scrollViewListener.onScrollChanged(MyPullToRefreshScrollView.this, x, y, oldx, oldy);
				}
			}
		};
		// Gives the replacement the same id the library assigns to its own scroll view.
		scrollView.setId(com.handmark.pulltorefresh.library.R.id.scrollview);
		return scrollView;
	}
}
