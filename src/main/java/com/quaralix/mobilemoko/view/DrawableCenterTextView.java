/*
 * Draws the left compound drawable and the text as one centred group by shifting the canvas before
 * the normal TextView drawing; views without a left drawable draw as usual.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that draws its left drawable and its text together in the middle of the view.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context) {
		super(context);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + left.getIntrinsicWidth() + getCompoundDrawablePadding();
			canvas.save();
			// The group is text width plus drawable width plus drawable padding. For example, with
			// a 300 px view, 100 px text, a 40 px icon, 10 px padding and no left padding, the
			// shift is (300 - 150) / 2 = 75 px.
			canvas.translate((getWidth() - bodyWidth) / 2 - getPaddingLeft(), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
