/*
 * Displays the user's QR code image. onCreate reads a saved URL under the "qrcode" key of the
 * private "eim_login_set" preferences. If it is an http or https address, getHttpImage starts an
 * AsynNetworkTask to fetch it as a bitmap. The task's callback passes the outcome to
 * handleGetPhotoHttpImageResult, which sets the image.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

public class MyQrcodeActivity extends Activity implements OnClickListener {
	private LinearLayout btn_back; // 返回
	private ImageView iv_erweima; // 二维码
	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取保存的二维码地址
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// The empty-string default lets the check below skip loading when nothing was saved.
		String qrcode = preferences.getString("qrcode", "");
		setContentView(R.layout.my_qrcode);
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// With no saved URL no request is made, and the image view keeps whatever the layout gives
		// it.
		if (!qrcode.equals("")) {
			getHttpImage(qrcode, iv_erweima);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back: // 返回
			back();
			break;

		default:
			break;
		}
	}

	// 返回
	private void back() {
		finish();
	}

	private void getHttpImage(String url, final ImageView imageView) {
		// Addresses with other schemes, such as a local file path, start no task and are silently
		// skipped.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			AsynNetworkTask.AsyncTaskCallbackInterface callback = new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("moko", "handleMessage.");
					// The target view is captured as final so the callback can pass it on when the
					// task finishes.
					handleGetPhotoHttpImageResult(retCode, contentObj, imageView);
				}
			};

			AsynNetworkTask task = new AsynNetworkTask(callback, this);
			task.setUrl(url);
			task.setOperationName(AsynNetworkTask.operName.asycGetHttpBitmap);
			task.execute();
		}
	}

	private void handleGetPhotoHttpImageResult(int retCode, Object contentObj, ImageView imageView) {
		Log.d("moko", "retCode is " + retCode);
		// Only a return code of 1 with a non-null Bitmap changes the image; any other code or
		// content type leaves it unchanged.
		if (retCode == 1 && contentObj != null) {
			Log.d("moko", "getHttpBitmap is not null.");
			if (contentObj instanceof Bitmap) {
				Bitmap bmp = (Bitmap) contentObj;
				imageView.setImageBitmap(bmp);
			}
		}
	}

}
