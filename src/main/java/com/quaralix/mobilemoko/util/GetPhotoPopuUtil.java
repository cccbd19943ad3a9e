/*
 * Shows a popup of photo-source buttons, passes the clicked button's id to the caller's listener,
 * and offers methods that start the camera, gallery, album, cloud-works, system crop and in-app
 * clip screens for a result using the request codes declared here. The host activity must pass its
 * own onActivityResult data to onActivityResult or onCropImageBack to turn results into paths.
 * goCamera records the output path in imageFilePath, and a later CODE_goCamera result appends that
 * path to the caller's list. Entries equal to "camera_default" are placeholders and are removed
 * before lists are sent out or merged.
 */
package com.quaralix.mobilemoko.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.AlbumListActivity;
import com.quaralix.mobilemoko.activity.CloudWorksActivity;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.crop.ClipActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class GetPhotoPopuUtil {
	/**
	 * Request codes passed to startActivityForResult, which the host compares against in its own
	 * onActivityResult; goCloudWorks also uses CODE_goAlbumList.
	 */
	public static final int CODE_goCamera = 1001;
	public static final int CODE_goAlbumList = 1002;
	public static final int CODE_goCropImage = 1003;

	public static final int CODE_goPhonePhoto = 1004;
	public static final int CODE_goSelectAlbum = 1005;
	public static final int CODE_goMySelfCropper = 1006;

	private Activity activity;
	private PopupWindow cameraPop;
	private GetPhotoClickListener listener;

	/**
	 * Null until goCamera runs; read back when a CODE_goCamera result is merged and by
	 * getCameraFilePath.
	 */
	private String imageFilePath;// 摄像头拍摄后的文件路径

	public interface GetPhotoClickListener {
		void onClick(int id);
	};

	/**
	 * Throws IllegalStateException when activity or listener is null; gone_BTID lists button ids
	 * to hide, and ids not present in the inflated layout are ignored.
	 */
	public GetPhotoPopuUtil(final Activity activity,
			GetPhotoClickListener listener, int[] gone_BTID) {
		if (activity == null || listener == null) {
			throw new IllegalStateException("重要参数不能为空!");
		}
		this.activity = activity;
		this.listener = listener;
		View popWindow = View.inflate(activity, R.layout.comment_pop_view,
				null);
		cameraPop = new PopupWindow(popWindow,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.findViewById(R.id.cloudPhoto).setOnClickListener(
				clickListener);
		popWindow.findViewById(R.id.cPhoto).setOnClickListener(clickListener);
		popWindow.findViewById(R.id.lPhoto).setOnClickListener(clickListener);
		popWindow.findViewById(R.id.cancle).setOnClickListener(clickListener);
		popWindow.findViewById(R.id.delete).setOnClickListener(clickListener);

		if (gone_BTID != null && gone_BTID.length > 0) {
			for (int i = 0; i < gone_BTID.length; i++) {
				if (popWindow.findViewById(gone_BTID[i]) != null) {
					popWindow.findViewById(gone_BTID[i]).setVisibility(
							View.GONE);
				}
			}
		}

		// Focusable lets the popup take touches and the back key, while outside touches are not
		// treated as dismissing it.
		cameraPop.setFocusable(true);
		cameraPop.setTouchable(true);
		cameraPop.setOutsideTouchable(false);
		cameraPop.setAnimationStyle(R.style.popwin_anim_style);
		cameraPop.setBackgroundDrawable(activity.getResources().getDrawable(
				R.color.translucent_bg));
		cameraPop.update();
	}

	/**
	 * Each show overload does nothing when the popup is already showing, so repeated calls never
	 * stack popups.
	 */
	public void show(View anchor) {
		if (cameraPop != null && !cameraPop.isShowing()) {
			cameraPop.showAsDropDown(anchor);
		}
	}

	public void show(View anchor, int xoff, int yoff) {
		if (cameraPop != null && !cameraPop.isShowing()) {
			cameraPop.showAsDropDown(anchor, xoff, yoff);
		}
	}

	public void show(final View parent, int gravity, int x, int y) {
		if (cameraPop != null && !cameraPop.isShowing()) {
			cameraPop.showAtLocation(parent, gravity, x, y);
		}
	}

	public void dismiss() {
		if (cameraPop != null && cameraPop.isShowing()) {
			cameraPop.dismiss();
		}
	}

	/**
	 * dataList must not be null, because getIntentArrayList iterates it directly.
	 */
	public void goAlbumList(ArrayList<String> dataList) {
		Intent intent = new Intent(activity, AlbumListActivity.class);
		intent.putStringArrayListExtra("dataList",
				getIntentArrayList(dataList));
		activity.startActivityForResult(intent, CODE_goAlbumList);
	}

	public void goCamera() {
		// The file name comes from the current time in milliseconds, and the parent directory is
		// created so the camera app can write into it.
		imageFilePath = EimApplication.mSdcardDataDir + "/cache/"
				+ System.currentTimeMillis() + ".jpg";
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File imageFile = new File(imageFilePath);
		imageFile.getParentFile().mkdirs();
		// EXTRA_OUTPUT makes the camera write the full photo to imageFilePath, and
		// onActivityResult reads that stored path rather than anything in the result intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile))
				.putExtra("return-data", true)
				.putExtra("autofocus", true);
		activity.startActivityForResult(cameraIntent, CODE_goCamera);
		dismiss();
	}

	public void goCloudWorks(ArrayList<String> dataList) {
		Intent intent = new Intent(activity, CloudWorksActivity.class);
		intent.putStringArrayListExtra("dataList",
				getIntentArrayList(dataList));
		intent.putExtra("isNeedBack", true);
		// Reusing CODE_goAlbumList means the returned list is merged by the same album branch in
		// onActivityResult.
		activity.startActivityForResult(intent, CODE_goAlbumList);
	}

	public void goPhonePhoto() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");

		// onActivityResult here does not handle CODE_goPhonePhoto, so the caller must read the
		// picked image URI from the result itself.
		activity.startActivityForResult(pickIntent, CODE_goPhonePhoto);
	}

	public void goSelectAlbum() {
		Intent intent = new Intent(activity, SelectAlbumActivity.class);
		intent.putExtra("choice_mode", 1);
		// CODE_goSelectAlbum results are also left to the caller.
		activity.startActivityForResult(intent, CODE_goSelectAlbum);
	}

	public void goCropImage(Uri uri, int X, int Y) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output size are set only when both values are positive; for example 300 and
		// 300 ask for a square 300×300 result, while 0 leaves the crop free.
		if (X > 0 && Y > 0) {
			intent.putExtra("aspectX", X);
			intent.putExtra("aspectY", Y);
			intent.putExtra("outputX", X);
			intent.putExtra("outputY", Y);
		}
		// Asks for the cropped bitmap in the result extras, which onCropImageBack then reads under
		// the key "data".
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, CODE_goCropImage);
	}

	public void goMySelfCropper(Uri uri, boolean isFixed,
			boolean isCanRotation, int width, int height) {
		Intent intent = new Intent(activity, ClipActivity.class);
		intent.setData(uri);
		intent.putExtra("width", width);// 裁剪宽度
		intent.putExtra("height", height);// 裁剪高度
		intent.putExtra("isFixed", isFixed);// 锁死比列
		intent.putExtra("isCanRotation", isCanRotation);// 可以旋转
		activity.startActivityForResult(intent, CODE_goMySelfCropper);
	}

	/**
	 * 
	 * @param data
	 * @return 返回裁剪后的文件路径
	 */
	public String onCropImageBack(Intent data) {
		// Stays empty when there is no data, no "data" bitmap or the write throws, so callers
		// should test for an empty string.
		String newImageFilePath = "";
		if (null != data && data.getExtras() != null) {
			Bundle extras = data.getExtras();
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				try {
					newImageFilePath = EimApplication.mSdcardDataDir
							+ "/cache/" + System.currentTimeMillis() + ".jpg";
					File newBmp = new File(newImageFilePath);
					newBmp.getParentFile().mkdirs();
					OutputStream outStream = new FileOutputStream(newBmp);
					// The bitmap is saved at JPEG quality 100 to a new time-named file in the
					// cache directory.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.close();
					newImageFilePath = newBmp.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
					newImageFilePath = "";
				}

			}
		}
		return newImageFilePath;
	}

	/**
	 * 
	 * @param dataList
	 * @return 返回去掉 camera_default 占位项后的照片路径列表
	 */
	public ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		// Returns a new list and leaves the input untouched; for example
		// ["a","camera_default","b"] becomes ["a","b"].
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String uri : dataList) {
			if (!uri.equals("camera_default")) {
				tDataList.add(uri);
			}
		}
		return tDataList;
	}

	public String getCameraFilePath() {
		return imageFilePath;
	}

	public Uri getImageUri(Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(CompressFormat.JPEG, 100, bytes);
		// Inserts the bitmap into the media store under the title "Title" and returns null when no
		// path comes back.
		String path = MediaStore.Images.Media.insertImage(
				activity.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

	public ArrayList<String> onActivityResult(int requestCode, int resultCode,
			Intent data, ArrayList<String> dataList) {

		// The list is changed in place and also returned, and a null list is replaced by a new
		// empty one; other request codes or a non-OK result return it unchanged.
		if (dataList == null)
			dataList = new ArrayList<String>();

		// data must be non-null whenever the code and result match, because getExtras is called on
		// it here.
		if (requestCode == CODE_goAlbumList
				&& resultCode == Activity.RESULT_OK
				&& data.getExtras() != null) {
			ArrayList<String> tDataList = data.getExtras().getStringArrayList(
					"dataList");

			// An album result replaces the whole list, but only when the extras carry "dataList".
			if (tDataList != null) {
				dataList.clear();
				dataList.addAll(tDataList);
			}
		} else if (requestCode == CODE_goCamera
				&& resultCode == Activity.RESULT_OK) {
			// A camera result removes the placeholder and appends the new photo path, so
			// ["a","camera_default"] becomes ["a", imageFilePath].
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < dataList.size(); i++) {
				if (!dataList.get(i).equals("camera_default")) {
					list.add(dataList.get(i));
				}
			}
			list.add(imageFilePath);
			dataList.clear();
			dataList.addAll(list);
		}
		return dataList;
	}

	/**
	 * Every button, cancel and delete included, reports its view id first and then closes the
	 * popup.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onClick(v.getId());
			}
			dismiss();
		}
	};
}
