package com.quaralix.mobilemoko.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * Message dialog with an optional icon, an OK and a close button. Either button closes the dialog
 * after its listener (which may be null) has run; a button without text is not shown.
 */
public class Alert extends Dialog {

	public Alert(Context context) {
		super(context, R.style.DialogAlert);
	}

	public static class Builder {
		private Context context;
		private int iconResId;
		private String message;
		private String okText;
		private String closeText;
		private DialogInterface.OnClickListener okListener;
		private DialogInterface.OnClickListener closeListener;
		private boolean cancelable = true;

		public Builder(Context context) {
			this(context, 0);
		}

		public Builder(Context context, int iconResId) {
			this.context = context;
			this.iconResId = iconResId;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setOkButton(String text, DialogInterface.OnClickListener listener) {
			this.okText = text;
			this.okListener = listener;
			return this;
		}

		public Builder setCloseButton(String text, DialogInterface.OnClickListener listener) {
			this.closeText = text;
			this.closeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Alert create() {
			final Alert alert = new Alert(context);
			alert.setContentView(R.layout.view_alert);
			ImageView icon = (ImageView) alert.findViewById(R.id.iv_alert_icon);
			if (iconResId != 0) {
				icon.setImageResource(iconResId);
				icon.setVisibility(View.VISIBLE);
			}
			((TextView) alert.findViewById(R.id.tv_alert_message)).setText(message);
			bindButton(alert, (Button) alert.findViewById(R.id.btn_alert_ok), okText, okListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(alert, (Button) alert.findViewById(R.id.btn_alert_close), closeText,
					closeListener, DialogInterface.BUTTON_NEGATIVE);
			alert.setCancelable(cancelable);
			return alert;
		}

		public Alert createShow() {
			Alert alert = create();
			alert.show();
			return alert;
		}

		private void bindButton(final Alert alert, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(alert, which);
					}
					alert.dismiss();
				}
			});
		}
	}
}
