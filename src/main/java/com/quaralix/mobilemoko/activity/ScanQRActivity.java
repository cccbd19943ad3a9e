package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;

/**
 * 扫一扫: takes the text of a user's QR code (its link, whose last "/" segment is the user's web
 * key) and returns it as RESULT_OK with "result". No camera decoder is built in, so the code's
 * text is entered here.
 */
public class ScanQRActivity extends Activity implements View.OnClickListener {

	private EditText et_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qr);
		et_result = (EditText) findViewById(R.id.et_result);
		((LinearLayout) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			String result = et_result.getText().toString().trim();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("result", result);
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
