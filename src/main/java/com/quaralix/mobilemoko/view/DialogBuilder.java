package com.quaralix.mobilemoko.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * AlertDialog builder with a ready-made warning form.
 */
public class DialogBuilder extends AlertDialog.Builder {

	public DialogBuilder(Context context) {
		super(context);
	}

	/**
	 * A builder titled titleRes with the warning icon; message and buttons are added by the caller.
	 */
	public static DialogBuilder warn(Context context, int titleRes) {
		DialogBuilder builder = new DialogBuilder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(titleRes);
		return builder;
	}
}
