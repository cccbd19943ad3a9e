package com.quaralix.mobilemoko.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.zhy.view.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture given as the intent's data Uri. Extras: "width" and "height" (the crop size),
 * "isFixed" (the crop keeps the width:height ratio) and "isCanRotation" (a rotate button shows).
 * "确定" writes the crop as a JPEG into the app's cache folder and returns its file path as "path"
 * with RESULT_OK; the crop is never larger than width x height, never enlarged, so the caller can
 * still reject a picture that is too small. Leaving any other way returns nothing.
 */
public class ClipActivity extends Activity implements View.OnClickListener {
	private ClipImageLayout mClipImageLayout;
	private Bitmap bitmap;
	private int width;
	private int height;
	private boolean isFixed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height", 0);
		isFixed = intent.getBooleanExtra("isFixed", false);
		boolean isCanRotation = intent.getBooleanExtra("isCanRotation", false);
		bitmap = decode(intent.getData());
		if (bitmap == null) {
			Toast.makeText(this, R.string.clip_load_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setContentView(R.layout.activity_clip);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		mClipImageLayout.backImage(bitmap);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
		findViewById(R.id.clip_ok).setOnClickListener(this);
		View rotate = findViewById(R.id.clip_rotate);
		if (isCanRotation) {
			rotate.setOnClickListener(this);
		} else {
			rotate.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_cancel:
			finish();
			break;
		case R.id.clip_rotate:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			mClipImageLayout.backImage(bitmap);
			break;
		case R.id.clip_ok:
			String path = save(crop(mClipImageLayout.clip()));
			if (path == null) {
				Toast.makeText(this, R.string.clip_save_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("path", path));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With isFixed, the centred width:height part of the clip; then scaled down to fit width x
	 * height. For 518 x 673 a 1000 px clip gives 769 x 1000, scaled to 518 x 673.
	 */
	private Bitmap crop(Bitmap clip) {
		int w = clip.getWidth();
		int h = clip.getHeight();
		if (isFixed && width > 0 && height > 0) {
			if (w * height > h * width) {
				w = h * width / height;
			} else {
				h = w * height / width;
			}
			clip = Bitmap.createBitmap(clip, (clip.getWidth() - w) / 2, (clip.getHeight() - h) / 2, w, h);
		}
		if (width > 0 && height > 0 && (w > width || h > height)) {
			float scale = Math.min((float) width / w, (float) height / h);
			clip = Bitmap.createScaledBitmap(clip, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		return clip;
	}

	/**
	 * The JPEG's path, or null when it could not be written.
	 */
	private String save(Bitmap crop) {
		File file = new File(EimApplication.mSdcardDataDir + "/cache/" + System.currentTimeMillis() + ".jpg");
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the picture, halving it while its shorter side stays at least the larger crop side
	 * (1024 when no size is given). Null when the Uri is missing or unreadable.
	 */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int target = Math.max(width, height) > 0 ? Math.max(width, height) : 1024;
			int shorter = Math.min(options.outWidth, options.outHeight);
			int sample = 1;
			while (shorter / (sample * 2) >= target) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
