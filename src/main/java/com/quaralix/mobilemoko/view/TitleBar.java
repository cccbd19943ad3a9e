package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * The screens' title bar: a back icon on the left (id tv_titls_left, shown), the title in the
 * middle (tv_title), and on the right a text (tv_right_text) and an icon (iv_right), both hidden
 * until a screen shows one.
 */
public class TitleBar extends RelativeLayout {
	private ImageView menuLeft;
	private TextView titleView;
	private TextView menuRightText;
	private ImageView menuRight;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
		setBackgroundResource(R.color.title_bar_bg);
		menuLeft = (ImageView) findViewById(R.id.tv_titls_left);
		titleView = (TextView) findViewById(R.id.tv_title);
		menuRightText = (TextView) findViewById(R.id.tv_right_text);
		menuRight = (ImageView) findViewById(R.id.iv_right);
	}

	public ImageView getMenuLeft() {
		return menuLeft;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMenuRightText() {
		return menuRightText;
	}

	public ImageView getMenuRight() {
		return menuRight;
	}

	public void setTitleValue(String title) {
		titleView.setText(title);
	}

	/** Size in sp. */
	public void setTitleSize(int size) {
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}
}
