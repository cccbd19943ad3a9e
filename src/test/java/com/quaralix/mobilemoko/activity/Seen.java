package com.quaralix.mobilemoko.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * What a person sees of a screen laid out on the phone (tests run at w480dp-h800dp): a control is
 * shown, has a size, lies on the screen or in its scroll view, and shows a word or an image.
 */
final class Seen {
	private Seen() {
	}

	/** Fails unless each view is one a person can see and hit. */
	static void usable(Activity activity, int... ids) {
		usable(activity.getWindow().getDecorView(), ids);
	}

	/** The same for views inside root: a list row, a dialog, a popup. */
	static void usable(View root, int... ids) {
		for (int id : ids) {
			usable(root.findViewById(id), root.getResources().getResourceEntryName(id));
		}
	}

	static void usable(View view, String name) {
		assertTrue(name + " is missing", view != null);
		assertTrue(name + " is not shown", view.isShown());
		assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue(name + " is off the screen", onScreen(view));
		assertTrue(name + " shows neither a word nor an image", showsSomething(view));
	}

	/** Taps the view the way a person does: only one that is seen. */
	static void tap(Activity activity, int id) {
		usable(activity, id);
		activity.findViewById(id).performClick();
	}

	/** On the window, or inside a scroll view or list that is itself on it. */
	private static boolean onScreen(View view) {
		View root = view.getRootView();
		Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof ScrollView || v.getParent() instanceof HorizontalScrollView
					|| v.getParent() instanceof AbsListView) {
				return onScreen((View) v.getParent());
			}
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return screen.contains(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()));
	}

	private static boolean showsSomething(View view) {
		if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
			return false;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			return field.getText().length() > 0 || (field.getHint() != null && field.getHint().length() > 0);
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			return text.getText().toString().trim().length() > 0 || hasDrawable(text);
		}
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable() != null || isImage(view.getBackground());
		}
		if (view instanceof ProgressBar) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsSomething(group.getChildAt(i))) {
					return true;
				}
			}
			return false;
		}
		return isImage(view.getBackground());
	}

	/** A picture, not a plain colour. */
	private static boolean isImage(Drawable d) {
		return d != null && !(d instanceof ColorDrawable);
	}

	private static boolean hasDrawable(TextView text) {
		for (Object d : text.getCompoundDrawables()) {
			if (d != null) {
				return true;
			}
		}
		return false;
	}
}
