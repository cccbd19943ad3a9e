/*
 * A dialog in the OFHud style that uses the view_hud layout; setMessage works only because that
 * layout provides tv_hud_message.
 */
package com.quaralix.mobilemoko.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * Loading dialog: a spinner with a short message.
 */
public class OFHud extends Dialog {
	private TextView tv_message;

	public OFHud(Context context) {
		super(context, R.style.OFHud);
		setContentView(R.layout.view_hud);
		tv_message = (TextView) findViewById(R.id.tv_hud_message);
	}

	public void setMessage(String message) {
		tv_message.setText(message);
	}
}
