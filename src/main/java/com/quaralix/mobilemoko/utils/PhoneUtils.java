package com.quaralix.mobilemoko.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the phone's own pickers, cropper and browser.
 */
public class PhoneUtils {

	private Context context;

	public PhoneUtils(Context context) {
		this.context = context;
	}

	/**
	 * Lets the user pick an image or take one; the result comes back under requestCode, as a
	 * Uri (picked) or as the "data" bitmap extra (camera).
	 */
	public void getPhoto(Activity activity, int requestCode) {
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pick.setType("image/*");
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Intent chooser = Intent.createChooser(pick, "选择图片");
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { camera });
		activity.startActivityForResult(chooser, requestCode);
	}

	/**
	 * Asks the system cropper for a width x height crop of the image; the cropped bitmap comes
	 * back in the "data" extra.
	 */
	public void cropImage(Activity activity, Uri uri, int width, int height, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Lets the user pick a video file.
	 */
	public void getVideoForPhone(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the url in the browser.
	 */
	public void startNewWeb(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
