package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for an amount of money (the callers set "￥" and the number).
 */
public class MoneyTextView extends TextView {

	public MoneyTextView(Context context) {
		super(context);
	}

	public MoneyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoneyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
