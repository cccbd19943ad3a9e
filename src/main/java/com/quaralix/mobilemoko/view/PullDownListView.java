/*
 * Wraps a ListView whose touch listener watches vertical drags that start while the list is at its
 * top. Half of the drag distance becomes the header's padding. A release at or past threshold
 * switches to the refreshing state, holds the header at a fixed size and calls onRefresh. When
 * scrolling stops with the footer as the last visible row, or when the footer is tapped, loadMore
 * calls onLoadMore, but only if more rows exist and nothing else is running. The flags refreshing
 * and loadingMore keep each callback from firing twice until onRefreshComplete clears them.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * List with pull-down refresh and load-more. mListView carries a refresh header at position 0
 * (so data rows start at position 1) and a load-more footer. Pulling the list down from its top
 * past the threshold and releasing calls onRefresh; reaching the footer while more rows are
 * announced (setMore / setHasMore) calls onLoadMore. onRefreshComplete ends either state.
 */
public class PullDownListView extends FrameLayout implements AbsListView.OnScrollListener {
	public ListView mListView;
	private TextView header;
	private TextView footer;
	private OnRefreshListioner refreshListioner;
	private boolean hasMore = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Y of the touch where the current pull began, or -1 when no pull is being tracked.
	 */
	private float startY = -1;
	/**
	 * Pull length in pixels: half the finger travel past startY.
	 */
	private int pullDistance;
	private final int headerPadding;
	private final int threshold;

	public interface OnRefreshListioner {
		void onRefresh();

		void onLoadMore();
	}

	public PullDownListView(Context context) {
		super(context);
		headerPadding = dp(12);
		threshold = dp(60);
		init(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerPadding = dp(12);
		threshold = dp(60);
		init(context);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, 12 dp is 18 px and 60 dp is 90 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void init(Context context) {
		mListView = new ListView(context);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 0, 0, 0);
		header.setText("下拉刷新");
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, headerPadding, 0, headerPadding);
		footer.setText("加载更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// A list row keeps its height whatever its visibility, so header and footer sit in
		// wrappers that fold to nothing when they are hidden.
		LinearLayout headerBox = new LinearLayout(context);
		headerBox.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout footerBox = new LinearLayout(context);
		footerBox.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Passing false makes header and footer unselectable, so item clicks never report them.
		mListView.addHeaderView(headerBox, null, false);
		mListView.addFooterView(footerBox, null, false);
		mListView.setOnScrollListener(this);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onListTouch(event);
			}
		});
		addView(mListView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// The header starts folded until the user pulls.
		showHeader(0);
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		refreshListioner = listener;
	}

	/** Ends a refresh or a load-more: the header folds away. */
	public void onRefreshComplete() {
		refreshing = false;
		loadingMore = false;
		pullDistance = 0;
		showHeader(0);
		footer.setText("加载更多");
	}

	/** Whether a next page exists; without one the footer is hidden. */
	public void setMore(boolean hasMore) {
		this.hasMore = hasMore;
		footer.setVisibility(hasMore ? View.VISIBLE : View.GONE);
		footer.setText("加载更多");
	}

	public void setHasMore(boolean hasMore) {
		setMore(hasMore);
	}

	private void showHeader(int height) {
		if (height <= 0) {
			header.setVisibility(View.GONE);
			header.setPadding(0, 0, 0, 0);
		} else {
			header.setVisibility(View.VISIBLE);
			// Padding is split evenly: a pull of 80 px gives 40 px above and 40 px below the text.
			header.setPadding(0, height / 2, 0, height / 2);
		}
	}

	private boolean atTop() {
		if (mListView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mListView.getChildAt(0);
		// An empty list also counts as being at the top.
		return first == null || first.getTop() >= mListView.getPaddingTop();
	}

	private boolean onListTouch(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can begin only when the list is already at its top; otherwise -1 marks "not
			// pulling".
			startY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that scrolls the list up to its top starts a pull from that point instead of
			// requiring a new touch.
			if (startY < 0 && atTop()) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// Halving gives resistance: at density 1, a 150 px drag yields 75 px, which is
				// past the 60 px threshold, so a release then refreshes. Upward drags give 0 and
				// leave the header as it is.
				pullDistance = (int) Math.max(0, (event.getY() - startY) / 2);
				if (pullDistance > 0) {
					header.setText(pullDistance >= threshold ? "松开刷新" : "下拉刷新");
					showHeader(pullDistance);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture never refreshes, even past the threshold; it only folds the
			// header.
			if (pullDistance >= threshold && event.getActionMasked() == MotionEvent.ACTION_UP) {
				refresh();
			} else {
				pullDistance = 0;
				showHeader(0);
			}
			startY = -1;
			break;
		default:
			break;
		}
		// Always false, so the ListView still scrolls and handles its own touches.
		return false;
	}

	private void refresh() {
		refreshing = true;
		header.setText("正在刷新...");
		// While refreshing, the header is held at three times headerPadding, split top and bottom,
		// until onRefreshComplete folds it.
		showHeader(headerPadding * 3);
		if (refreshListioner != null) {
			refreshListioner.onRefresh();
		}
	}

	private void loadMore() {
		// Only one load-more runs at a time, and none starts while there is nothing more or a
		// refresh is running.
		if (!hasMore || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		footer.setText("正在加载...");
		if (refreshListioner != null) {
			refreshListioner.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE
				&& mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
