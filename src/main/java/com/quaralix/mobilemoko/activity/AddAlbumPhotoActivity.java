/*
 * Lets the user collect up to nine images in a grid, upload them, and attach the uploaded URLs to
 * the gallery named by the "galleryId" extra. The grid list always ends up holding a
 * "camera_default" placeholder tile while it has fewer than nine entries. Tapping the placeholder
 * opens the pick popup, and tapping any other tile removes it. The confirm button starts
 * UploadImageUtil, whose onUploadEnd callback builds a CloudPhotoModel and runs an
 * AsynNetworkTask. The task's return code reaches the Handler, which closes the dialog, shows the
 * outcome and clears isUploading so another upload can start.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.GridImageAdapter;
import com.quaralix.mobilemoko.model.CloudPhotoModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.GetPhotoPopuUtil;
import com.quaralix.mobilemoko.util.SystemInfoUtil;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class AddAlbumPhotoActivity extends ActivitySupport implements
		View.OnClickListener, UploadImageUtil.UploadImageListener,
		GetPhotoPopuUtil.GetPhotoClickListener {

	private String galleryId;

	private ArrayList<String> dataList = new ArrayList<String>();

	private GridView gridView;

	private GetPhotoPopuUtil getPhotoPopuUtil;

	private UploadImageUtil uploadImageUtil;

	/**
	 * Set while an upload or its follow-up registration is running, so repeated taps on the upload
	 * button do not start a second upload.
	 */
	private boolean isUploading;

	/**
	 * Kept in fields because the Handler reads them after the registration task reports back.
	 */
	private ArrayList<String> errorFile;
	private ArrayList<String> successUrl;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_album_photo);
		preferences = getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		galleryId = this.getIntent().getStringExtra("galleryId");
		// An absent or empty galleryId ends the screen with RESULT_CANCELED.
		if (galleryId == null || galleryId.equals("")) {
			back();
		}
		uploadImageUtil = new UploadImageUtil(this, preferences.getString(
				"userid", ""), this);
		getPhotoPopuUtil = new GetPhotoPopuUtil(this, this,
				new int[] { R.id.cloudPhoto });
		isUploading = false;
		init();
	}

	@Override
	public void onDestroy() {
		// Closes the popup before the window goes away.
		getPhotoPopuUtil.dismiss();
		super.onDestroy();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPickPicture(position);
			}
		});
		changeData();
	}

	private void startPickPicture(int position) {
		if (position >= 0 && position < dataList.size()) {
			if (dataList.get(position).equals("camera_default")) {
				if (SystemInfoUtil.avaiableSdcard()) {
					getPhotoPopuUtil.show(
							findViewById(R.id.addAlbumLayout),
							Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				} else {
					showToast("SD卡不可用");
				}
			} else {
				// Removing a chosen image lets changeData re-add the placeholder, so from nine
				// real images a tap leaves eight plus the placeholder.
				dataList.remove(position);
				changeData();
			}
		}
	}

	@Override
	public void onClick(int id) {
		switch (id) {
		case R.id.cPhoto:
			getPhotoPopuUtil.goCamera();
			break;
		case R.id.lPhoto:
			// Passes the current list so the album picker starts from what is already chosen.
			getPhotoPopuUtil.goAlbumList(dataList);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The popup helper returns the list to keep, which may be a different instance, so the
		// field is replaced before the grid is rebuilt.
		dataList = getPhotoPopuUtil.onActivityResult(requestCode, resultCode,
				data, dataList);
		changeData();
	}

	private void changeData() {
		if (dataList != null && dataList.size() > 0) {
			// Nine real images get no placeholder, so the grid never grows past nine tiles; three
			// images become four tiles.
			if (dataList.size() < 9 && !dataList.contains("camera_default")) {
				dataList.add("camera_default");
			}
		} else {
			dataList = new ArrayList<String>();
			dataList.add("camera_default");
		}
		// A fresh adapter is set on each change instead of notifying the old one.
		gridView.setAdapter(new GridImageAdapter(this, dataList));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_upload:
			processAddPhoto();
			break;
		default:
			break;
		}
	}

	private void back() {
		this.setResult(RESULT_CANCELED);
		finish();
	}

	private void processAddPhoto() {
		// changeData keeps the list non-empty, so get(0) has an element; a single placeholder
		// entry means nothing was picked.
		if (dataList.size() <= 1 && dataList.get(0).equals("camera_default")) {
			isUploading = false;
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
		} else if (!isUploading) {
			isUploading = true;
			showDialog("正在上传...", true);
			uploadImageUtil.startUpload(dataList);
		}
	}

	@Override
	public void onUploadEnd(ArrayList<String> successUrls,
			ArrayList<String> errorFiles) {
		errorFile = errorFiles;
		successUrl = successUrls;
		if (successUrl != null && successUrl.size() > 0) {
			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {

							@Override
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								// The Handler treats code 1 as success and any other code as
								// failure.
								handler.sendEmptyMessage(retCode);
							}
						}, AddAlbumPhotoActivity.this);
				CloudPhotoModel cloudPhotoModel = new CloudPhotoModel();
				cloudPhotoModel.setGalleryid(galleryId);
				List<CloudPhotoModel.CloudPhotoUnit> items = new ArrayList<CloudPhotoModel.CloudPhotoUnit>();
				for (String url : successUrl) {
					CloudPhotoModel.CloudPhotoUnit cloudPhotoUnit = cloudPhotoModel.new CloudPhotoUnit();
					cloudPhotoUnit.setType("1");
					// Absolute URLs are stored as they are; other values are turned into a full
					// URL by HttpUtils.fileUrl, and thumb and src get the same value.
					if (url.startsWith("http://") || url.startsWith("https://")) {
						cloudPhotoUnit.setThumb(url);
						cloudPhotoUnit.setSrc(url);
					} else {
						cloudPhotoUnit.setThumb(HttpUtils.fileUrl(AddAlbumPhotoActivity.this, url));
						cloudPhotoUnit.setSrc(HttpUtils.fileUrl(AddAlbumPhotoActivity.this, url));
					}
					items.add(cloudPhotoUnit);
				}
				cloudPhotoModel.setItems(items);

				task.setShowDialog(false);
				task.setGalleryid(galleryId);
				task.setCloudPhotoModel(cloudPhotoModel);
				task.setUser(preferences.getString("userid", ""));
				task.setOperationName(AsynNetworkTask.operName.addGallerPhoto);
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
				// Sending 0 through the Handler closes the dialog and clears isUploading, as on
				// any other failure.
				handler.sendEmptyMessage(0);
			}
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("moko", "photo_retCode is " + msg.what);
			cancelDialog();
			if (msg.what == 1) {
				// A partial failure keeps only the failed files in the grid so the user can retry
				// just those.
				if (errorFile != null && errorFile.size() > 0) {
					dataList.clear();
					dataList.addAll(errorFile);
					changeData();
					Toast.makeText(AddAlbumPhotoActivity.this, "这些图片上传失败，请重试！",
							Toast.LENGTH_LONG).show();
				} else {
					// Full success returns the uploaded URLs to the caller under
					// "cloudWorkPhotos".
					setResult(RESULT_OK,
							new Intent().putStringArrayListExtra(
									"cloudWorkPhotos", successUrl));
					finish();
				}
			} else {
				changeData();
				Toast.makeText(AddAlbumPhotoActivity.this, "全部上传失败，请重试！",
						Toast.LENGTH_LONG).show();
			}
			isUploading = false;
		}
	};

}
