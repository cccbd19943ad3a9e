/*
 * Horizontal LinearLayout filled from a BaseAdapter, with every child wrap-content sized and given
 * the margins stored beforehand.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class HSLinearLayout extends LinearLayout {

	static final int wrapHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
	static final int wrapWidth = LinearLayout.LayoutParams.WRAP_CONTENT;	
	/**
	 * Template reused for every child; setAdapter sets its margins and copies it for each view.
	 */
	private MarginLayoutParams lineMarginParams;
	private int marginLeft,marginRight,marginTop,marginBottom;
	private BaseAdapter adapter;

	public HSLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutParams wrapParam = new LinearLayout.LayoutParams(wrapWidth, wrapHeight);
		lineMarginParams = new MarginLayoutParams(wrapParam);
	}
	
	public HSLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams wrapParam = new LinearLayout.LayoutParams(wrapWidth, wrapHeight);
		lineMarginParams = new MarginLayoutParams(wrapParam);
	}
	
	public HSLinearLayout(Context context) {
		super(context);
		LayoutParams wrapParam = new LinearLayout.LayoutParams(wrapWidth, wrapHeight);
		lineMarginParams = new MarginLayoutParams(wrapParam);
	}
	
	
	/**
	 * The values are stored unchanged and later passed to setMargins, which takes pixels; call
	 * this before setAdapter, because only that method reads them.
	 */
	public void setMargins(int percentLeft,int percentTop,int percentRight,int percentBottom){
		this.marginLeft = percentLeft;
		this.marginTop = percentTop;
		this.marginRight = percentRight;
		this.marginBottom = percentBottom;
	}

	/**
	 * Removes all children, then adds one view for each adapter position, calling getView with no
	 * recycled view and no parent; an empty adapter leaves the layout empty.
	 */
	public void setAdapter(BaseAdapter _adapter) {
		adapter = _adapter;
		this.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, null);
			this.setOrientation(HORIZONTAL);
			lineMarginParams.setMargins(marginLeft, marginTop, marginRight,
					marginBottom);
			this.addView(v, new LinearLayout.LayoutParams(lineMarginParams));
		}
	}


}
