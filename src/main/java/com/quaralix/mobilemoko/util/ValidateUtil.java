package com.quaralix.mobilemoko.util;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Form field checks that tell the user what is missing.
 */
public class ValidateUtil {

	/**
	 * true, with the toast "<fieldName>不能为空" and focus on the field, when it holds only
	 * blanks.
	 */
	public static boolean isEmpty(EditText editText, String fieldName) {
		String value = editText.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			Toast.makeText(editText.getContext(), fieldName + "不能为空", Toast.LENGTH_SHORT).show();
			editText.requestFocus();
			return true;
		}
		return false;
	}
}
