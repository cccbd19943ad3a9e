/*
 * Dialog that inflates my_dialog and attaches a KeyboardUtil to the layout_input container,
 * showing that keyboard whenever the container is touched. The keyboard is built in onCreate with
 * the activity and context passed to the constructor.
 */
package com.quaralix.mobilemoko.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;

public class MyDialog extends Dialog {

	Context context;


	Activity _act;
	LinearLayout layout_input;
	
	public MyDialog(Context context,Activity act) {
		super(context);
		this.context = context;
		this._act = act;
	}

	public MyDialog(Context context, int theme,Activity act) {
		super(context, theme);
		this.context = context;
		this._act = act;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_dialog);
		layout_input = (LinearLayout)findViewById(R.id.layout_input);

		final KeyboardUtil keyBoard = new KeyboardUtil(_act, context,
				layout_input,
				new KeyboardUtil.InputFinishListener() {

					public void inputHasOver(String onText) {

					}
				});

		layout_input.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the view's other touch handling
				// still runs after the keyboard is shown.
				keyBoard.showKeyboard();
				return false;
			}
		});

	}

}
