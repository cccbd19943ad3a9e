/*
 * Replaces the user's timeline cover image, picked either from the cloud album or from the device
 * gallery. A cloud pick is already a remote path, so it goes straight to setTimeLineCover. A
 * gallery pick is shrunk if it is large and then cropped in IconShowActivity. The cropped bytes
 * are saved to a cache file, uploaded, and the returned key is turned into a file URL that becomes
 * the cover. The request codes 1002 (gallery), 1003 (cloud) and REQUEST_CODE_CROP route each
 * result, and only a server reply code of 1 closes the screen with RESULT_OK.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.ImageUtils;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ModifyTimelineCoverActivity extends ActivitySupport implements
		View.OnClickListener {
	private LinearLayout btn_back;
	private RelativeLayout btn_pickPic;
	private RelativeLayout btn_yunPic;
	protected SharedPreferences preferences;
	private String userId = "";
	/**
	 * Request code for IconShowActivity; its result is matched with resultCode 200 instead of
	 * RESULT_OK.
	 */
	public static final int REQUEST_CODE_CROP = 500;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		setContentView(R.layout.modify_cover);
		// Sent as the user of both the upload and the set-cover requests.
		userId = preferences.getString("userid", ""); // 账号
		init();
	}

	private void init() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_yunPic = (RelativeLayout) findViewById(R.id.btn_yunPic);
		btn_yunPic.setOnClickListener(this);
		btn_pickPic = (RelativeLayout) findViewById(R.id.btn_pickPic);
		btn_pickPic.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			back();
			break;
		case R.id.btn_pickPic:
			// 从系统选择照片
			pickPic();
			break;
		case R.id.btn_yunPic:
			// 从云端选择照片
			pickPicFromClouds();
			break;
		default:
			break;
		}
	}

	private void back() {
		finish();
	}

	private void success() {
		setResult(RESULT_OK);
		finish();
	}

	// 从系统相册选择照片
	private void pickPic() {

		// 激活系统图库，选择一张图片
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		// Code 1002 sends the picked image to the gallery branch of onActivityResult.
		startActivityForResult(pickIntent, 1002);
	}

	// 从我的云端照片选择
	private void pickPicFromClouds() {
		Intent intent = new Intent(this, SelectAlbumActivity.class);
		intent.putExtra("choice_mode", 1);
		// Code 1003 sends the chosen album paths to the cloud branch of onActivityResult.
		startActivityForResult(intent, 1003);

	}

	/*
	 * 重载接受返回结果的方法
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check guards only the cloud and gallery branches; the crop result below is tested
		// on its own.
		if (resultCode == RESULT_OK) {
			String filePath = "";
			// 从云端选择返回的结果
			if (requestCode == 1003) {
				if (data != null) {
					ArrayList<String> paths = (ArrayList<String>) data
							.getSerializableExtra("paths");
					if (paths != null && paths.size() > 0) {
						// 如果图片网络地址已经存在，那么就不需要再去上传了
						setTimeLineCover(paths.get(0));

					}
				}
			} else if (requestCode == 1002) {
				// 从系统选择照片返回的结果
				if (data != null && data.getData() != null) {
					Uri resultUri = data.getData();
					filePath = Constant.getRealPathFromURI(this, resultUri);
					Log.d("moko", "PICK_PHOTO, filePath is " + filePath);
				}

				// With no data or no resolvable path, the method stops without a message.
				if (filePath.equals("")) {
					return;
				}

				// 从系统相册选择的图片，因为可能尺寸比较大，需要压缩一下，否则OutMemory
				try {

					// The sample size doubles while the longer side divided by twice the sample is
					// still at least 500. For 4000x3000, the tests give 2000, 1000 and 500, so the
					// sample grows to 8; 250 stops the loop, and the decode is 500x375. For
					// 1200x800, the sample stays at 2 and the decode is 600x400, which the scaling
					// below turns into 500x333.
					final int pixelsMax = 500;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// This pass reads only the image size into opts, without building a bitmap.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, opts);
					int sample = 1;
					while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= pixelsMax) {
						sample *= 2;
					}
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = sample;
					Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
					// A sampled-down decode already differs from the file, so it counts as scaled.
					boolean isScaled = sample > 1;
					// The longer side is capped at 500 pixels and the aspect ratio is kept, for
					// example 2000x1000 becomes 500x250. A square image is only sampled down, because
					// both conditions need a strictly longer side.
					if (bm.getWidth() > bm.getHeight()
							&& bm.getWidth() > pixelsMax) {
						bm = Bitmap.createScaledBitmap(
								bm,
								pixelsMax,
								bm.getHeight() * pixelsMax / bm.getWidth(),
								false);
						isScaled = true;
					} else if (bm.getHeight() > bm.getWidth()
							&& bm.getHeight() > pixelsMax) {
						bm = Bitmap.createScaledBitmap(
								bm,
								bm.getWidth() * pixelsMax / bm.getHeight(),
								pixelsMax, false);
						isScaled = true;
					}

					// Only a changed bitmap is written out, as a JPEG at quality 100 named after
					// the current time in Constant.FILE_ROOT_PATH. An image that was small enough
					// keeps its original path.
					if (isScaled) {
						String newPath = System.currentTimeMillis() + ".jpg";
						File path = new File(Constant.FILE_ROOT_PATH);
						if (!path.exists()) {
							path.mkdirs();
						}
						File newBmp = new File(path, newPath);

						OutputStream outStream = new FileOutputStream(newBmp);
						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
						}
						outStream.close();
						filePath = newBmp.getAbsolutePath();
					}
					 Intent intt = new Intent(ModifyTimelineCoverActivity.this, IconShowActivity.class);
				     intt.putExtra("imgData", filePath);
				     // The crop screen sends its result back under REQUEST_CODE_CROP, which the
				     // block below handles.
				     startActivityForResult(intt,REQUEST_CODE_CROP);

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "修改工作圈封面失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// The cropped image arrives as encoded bytes in the "bitmap" extra; a missing array does
		// nothing.
		if (requestCode == REQUEST_CODE_CROP && resultCode == 200) {
				byte[] img = data.getByteArrayExtra("bitmap");
				if (img != null) {
					try {
						// The fixed file name means each crop overwrites the previous cached cover
						// before upload.
						File file = new File(ModifyTimelineCoverActivity.this
								.getCacheDir(), "workcilcover.jpg");
						FileOutputStream fos = new FileOutputStream(file);
						boolean compress;
						try {
							compress = ImageUtils.byteToBitmap(img).compress(
									Bitmap.CompressFormat.JPEG, 100, fos);
						} finally {
							// The stream is closed even if the conversion or compression throws.
							fos.close();
						}
						// The upload runs only when compression reports success; otherwise the
						// failure toast is shown.
						if (compress) {
							uploadImageFile(file.getAbsolutePath());
						} else {
							Toast.makeText(this, "修改工作圈封面失败!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "修改工作圈封面失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
	}

	// 先将图片上传到服务器
	private void uploadImageFile(String filepath) {

		Log.d("moko", "uploadImage 's filepath is" + filepath);

		try {
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						// Left empty because the upload's outcome arrives through the
						// UpCompletionHandler set below.
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
						}

					}, this);

			asynNetworkTask.setUser(userId);
			asynNetworkTask.setFile(filepath);
			asynNetworkTask.setUpCompletionHandler(callback);
			asynNetworkTask.setOperationName(AsynNetworkTask.operName.uploadFile);

			asynNetworkTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 图片上传完成的回调方法
	private UpCompletionHandler callback = new UpCompletionHandler() {

		@Override
		public void complete(String key, ResponseInfo info,
				JSONObject response) {
			Log.i("moko", "key is" + key);
			// A null or empty key means there is no uploaded file to point to, so the cover is not
			// changed.
			if (key == null || key.equals("")) {
				return;
			}

			String imagePath = key;

			Log.i("moko", "imagePath is " + imagePath);
			// The server's file address of the returned key is saved as the cover.
			setTimeLineCover(HttpUtils.fileUrl(ModifyTimelineCoverActivity.this, imagePath));
		}
	};

	// 保存修改工作圈封面的网络操作
	private void setTimeLineCover(String localFileName) {

		try {
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleSetTimeLineCoverResult(retCode, contentObj);
						}

					}, this);

			asynNetworkTask.setUser(userId);
			asynNetworkTask.setCover(localFileName);
			asynNetworkTask.setOperationName(AsynNetworkTask.operName.setTimeLineCover);
			asynNetworkTask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 1 finishes the screen with RESULT_OK; any other code only shows the failure toast and
	 * keeps the screen open.
	 */
	private void handleSetTimeLineCoverResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			success();
			Toast.makeText(this, "修改工作圈封面成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "修改工作圈封面失败!", Toast.LENGTH_SHORT).show();
		}
	}
}
