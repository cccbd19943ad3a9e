package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huewu.pla.lib.MultiColumnListView;

/**
 * Waterfall list placed inside a pull-to-refresh scroll view: it shows all its rows at full
 * height and leaves the scrolling to the outer view.
 */
public class MyMultiColumnListView extends MultiColumnListView {

	public MyMultiColumnListView(Context context) {
		super(context);
	}

	public MyMultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
