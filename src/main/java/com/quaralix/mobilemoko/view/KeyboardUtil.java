/*
 * Adds a centred text line and a hidden KeyboardView to the given layout, stacked vertically, and
 * keeps the typed digits in a StringBuilder. Each key press edits that buffer and redraws the
 * line, so the line shows one dot per digit and never the digits. showKeyboard first hides the
 * system soft keyboard and then shows the pad. The done key hides the pad and passes the whole
 * buffer to the listener.
 */
package com.quaralix.mobilemoko.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * Number pad (R.xml.symbols_num) for a secret number typed into the given layout: the digits show
 * as dots in the layout, 删除 removes the last one and 完成 hides the pad and hands the number to
 * the InputFinishListener.
 */
public class KeyboardUtil {
	private Activity act;
	private KeyboardView keyboardView;
	private TextView inputView;
	private StringBuilder input = new StringBuilder();
	private InputFinishListener inputFinishListener;

	public interface InputFinishListener {
		void inputHasOver(String onText);
	}

	public KeyboardUtil(Activity act, Context ctx, LinearLayout layout, InputFinishListener listener) {
		this.act = act;
		this.inputFinishListener = listener;
		// The layout is forced vertical so the dot line sits above the pad.
		layout.setOrientation(LinearLayout.VERTICAL);
		inputView = new TextView(ctx);
		inputView.setGravity(Gravity.CENTER);
		inputView.setTextSize(24);
		layout.addView(inputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		keyboardView = new KeyboardView(ctx, null);
		keyboardView.setKeyboard(new Keyboard(ctx, R.xml.symbols_num));
		keyboardView.setPreviewEnabled(false);
		// The pad starts hidden and appears only when showKeyboard is called.
		keyboardView.setVisibility(View.GONE);
		keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				if (primaryCode == Keyboard.KEYCODE_DELETE) {
					// Delete on an empty buffer does nothing.
					if (input.length() > 0) {
						input.deleteCharAt(input.length() - 1);
					}
				} else if (primaryCode == Keyboard.KEYCODE_DONE) {
					hideKeyboard();
					if (inputFinishListener != null) {
						inputFinishListener.inputHasOver(input.toString());
					}
				} else if (primaryCode >= '0' && primaryCode <= '9') {
					input.append((char) primaryCode);
				}
				// Redrawing after every key, including done, keeps the dot count equal to the
				// buffer length.
				showInput();
			}

			@Override
			public void onPress(int primaryCode) {
			}

			@Override
			public void onRelease(int primaryCode) {
			}

			@Override
			public void onText(CharSequence text) {
			}

			@Override
			public void swipeLeft() {
			}

			@Override
			public void swipeRight() {
			}

			@Override
			public void swipeDown() {
			}

			@Override
			public void swipeUp() {
			}
		});
		layout.addView(keyboardView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private void showInput() {
		StringBuilder dots = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			dots.append('●');
		}
		inputView.setText(dots);
	}

	/** Shows the pad in place of the system keyboard. */
	public void showKeyboard() {
		// The system keyboard can only be hidden through the window token of the focused view, so
		// nothing is hidden when no view has focus.
		View focus = act.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		keyboardView.setVisibility(View.VISIBLE);
	}

	private void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}
}
