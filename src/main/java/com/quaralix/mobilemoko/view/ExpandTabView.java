/*
 * Builds a horizontal row of equal-width toggle tabs from parallel lists of titles and panel
 * views, and shows the panel of a tapped tab in a popup anchored under the row. At most one popup
 * exists at a time: openPanel always closes the previous one first, and openIndex records which
 * tab owns it. Checked states are rewritten on every open and close, so exactly the open tab is
 * checked and none is checked when nothing is open. Hosts should route the back key to
 * onPressBack, because the popup is not focusable and so does not take the back key itself.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * A row of tabs, each opening its own panel in a drop-down below the row; touching the open tab
 * again, or onPressBack, closes it.
 */
public class ExpandTabView extends LinearLayout {
	private ArrayList<ToggleButton> tabs = new ArrayList<ToggleButton>();
	private ArrayList<View> panels = new ArrayList<View>();
	private PopupWindow popup;
	/**
	 * Index of the tab whose panel is showing, or -1 when none is; tab clicks and onPressBack both
	 * test it.
	 */
	private int openIndex = -1;

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One tab per text; texts and views are paired by index.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Replaces any earlier tabs and panels completely, so calling it again rebuilds the row
		// from the new lists.
		removeAllViews();
		tabs.clear();
		panels.clear();
		panels.addAll(viewArray);
		for (int i = 0; i < textArray.size(); i++) {
			final int index = i;
			ToggleButton tab = new ToggleButton(getContext());
			tab.setText(textArray.get(i));
			tab.setTextOn(textArray.get(i));
			tab.setTextOff(textArray.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A second tap on the open tab closes its panel instead of reopening it.
					if (openIndex == index) {
						closePanel();
					} else {
						openPanel(index);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			tabs.add(tab);
		}
	}

	/** Sets the text of the tab at position. */
	public void setTitle(String title, int position) {
		if (position >= 0 && position < tabs.size()) {
			ToggleButton tab = tabs.get(position);
			tab.setTextOn(title);
			tab.setTextOff(title);
			tab.setText(title);
		}
	}

	private void openPanel(int index) {
		closePanel();
		View panel = panels.get(index);
		// A PopupWindow cannot show a view that already has a parent, so the panel is detached
		// from any earlier host first.
		if (panel.getParent() instanceof ViewGroup) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		popup = new PopupWindow(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		popup.setFocusable(false);
		popup.setOutsideTouchable(false);
		popup.showAsDropDown(this);
		openIndex = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setChecked(i == index);
		}
	}

	private void closePanel() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		// Clearing the reference and the index even when the popup was already dismissed keeps
		// openIndex consistent with what is on screen.
		popup = null;
		openIndex = -1;
		for (ToggleButton tab : tabs) {
			tab.setChecked(false);
		}
	}

	/**
	 * Closes the open panel; false when none was open.
	 */
	public boolean onPressBack() {
		if (openIndex >= 0) {
			closePanel();
			return true;
		}
		return false;
	}
}
