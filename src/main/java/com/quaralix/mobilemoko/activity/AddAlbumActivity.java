/*
 * Lets the user choose images, give an album a title, upload the images and then register the
 * album on the server. dataList holds the chosen image paths plus a "camera_default" placeholder
 * cell that opens the photo popup. changeData restores that placeholder and rebuilds the grid
 * after every change. The upload button runs processUpload, which checks the title and selection
 * and then starts UploadImageUtil. Its onUploadEnd callback builds a CloudModel from the uploaded
 * URLs and sends an addCloudWork task. The task's return code goes through handler, which closes
 * the dialog, finishes with RESULT_OK on 1 or shows a retry toast, and clears isUploading.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.GridImageAdapter;
import com.quaralix.mobilemoko.model.CloudModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.GetPhotoPopuUtil;
import com.quaralix.mobilemoko.util.SystemInfoUtil;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddAlbumActivity extends ActivitySupport implements
		View.OnClickListener, UploadImageUtil.UploadImageListener, GetPhotoPopuUtil.GetPhotoClickListener {

	/**
	 * Grid positions match this list's indexes one to one, including the "camera_default"
	 * placeholder entry.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private ArrayList<String> successUrl;
	private SharedPreferences preferences;
	private UploadImageUtil uploadImageUtil;

	private GetPhotoPopuUtil getPhotoPopuUtil;
	private GridView gridView;
	private EditText title;
	/**
	 * Blocks a second upload while one is running; it is cleared by handler once the album request
	 * ends.
	 */
	private boolean isUploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_album);
		preferences = this.getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		uploadImageUtil = new UploadImageUtil(this,
				preferences.getString("userid", ""), this);
		getPhotoPopuUtil = new GetPhotoPopuUtil(this, this, new int[] { R.id.cloudPhoto });
		isUploading = false;
		init();
	}

	private void init() {
		title = (EditText) findViewById(R.id.title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startPickPicture(position);
			}
		});
		changeData();
	}

	private void startPickPicture(int position) {
		// A tap on the placeholder opens the photo popup (only when the SD card is available), and
		// a tap on any other cell removes that image.
		if (position >= 0 && position < dataList.size()) {
			if (dataList.get(position).equals("camera_default")) {
				boolean state = SystemInfoUtil.avaiableSdcard();
				if (state) {
					getPhotoPopuUtil.show(findViewById(R.id.addAlbumLayout), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
				} else {
					showToast("SD卡不可用");
				}
			} else {
				// After a removal, changeData adds the placeholder back if it is missing; for
				// example, 9 images become 8 images plus the placeholder.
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
			getPhotoPopuUtil.goAlbumList(dataList);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The popup helper returns the list to use from now on; if it is null or empty, changeData
		// resets it to just the placeholder.
		dataList = getPhotoPopuUtil.onActivityResult(requestCode, resultCode,
				data, dataList);
		changeData();
	}
	
	private void changeData() {
		if (dataList != null && dataList.size() > 0) {
			// The placeholder is added only when it is absent and there are fewer than 9 entries:
			// 8 images gain it (9 cells), while 9 images get none.
			if (!(dataList.size() >= 9 || dataList
					.contains("camera_default"))) {
				dataList.add("camera_default");
			}
		} else {
			dataList = new ArrayList<String>();
			dataList.add("camera_default");
		}

		// 1.所绑定的数据,行为,布局
		gridView.setAdapter(new GridImageAdapter(this, dataList));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_upload:
			processUpload();
			break;
		}
	}

	private void back() {
		finish();
	}

	private void processUpload() {
		if (title != null && !title.getText().toString().equals("")) {
			// changeData always leaves at least one entry, so get(0) has an element;
			// ["camera_default"] alone fails this check, while ["a.jpg","camera_default"] passes.
			if (dataList.size() > 1 || !dataList.get(0).equals("camera_default")) {
				if (!isUploading) {
					hideSoftPad();
					isUploading = true;
					// This dialog covers both the image upload and the album request, which is why
					// the task below is told not to show its own.
					showDialog("正在上传...", true);
					uploadImageUtil.startUpload(dataList);
				}
			} else {
				hideSoftPad();
				isUploading = false;
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
			}
		} else {
			isUploading = false;
			title.requestFocus();
			Toast.makeText(this, "请输入相册名称", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onUploadEnd(ArrayList<String> successUrls,
			ArrayList<String> errorFiles) {
		successUrl = successUrls;
		if (successUrl != null && successUrl.size() > 0) {
			try {
				AsynNetworkTask myTask = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								// Results go through handler so that cancelDialog and the finish
								// or toast run on the main thread, where handler was created.
								handler.sendEmptyMessage(retCode);
							}
						}, this);
				CloudModel cloudModel = new CloudModel();
				cloudModel.setTitle(title.getText().toString());
				List<CloudModel.CloudUnit> items = new ArrayList<CloudModel.CloudUnit>();
				for (String item : successUrl) {
					CloudModel.CloudUnit cloudUnit = cloudModel.new CloudUnit();
					cloudUnit.setType("1");
					// Absolute http URLs are used as they are. Other entries become the
					// server's file address. Thumb and src always get the same URL.
					if (item.startsWith("http://") || item.startsWith("https://")) {
						cloudUnit.setThumb(item);
						cloudUnit.setSrc(item);
					} else {
						cloudUnit.setThumb(HttpUtils.fileUrl(this, item));
						cloudUnit.setSrc(HttpUtils.fileUrl(this, item));
					}
					items.add(cloudUnit);
				}
				cloudModel.setItems(items);
				myTask.setShowDialog(false);
				myTask.setCloudModel(cloudModel);
				myTask.setCloudworktitle(title.getText().toString());
				myTask.setUser(preferences.getString("userid", ""));
				myTask.setOperationName(AsynNetworkTask.operName.addCloudWork);
				myTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while building or sending the request is reported as 0, which
				// handler treats as a failed album.
				handler.sendEmptyMessage(0);
			}
		} else {
			// When no image uploaded successfully, no album request is sent and the failure path
			// runs.
			handler.sendEmptyMessage(0);
		}
	}

	public String mapJsonToString(JSONObject map) {
		return map.toString().replace("=", "\":\"").replace(", ", "\",\"")
				.replace("\"[{", "[{\"").replace("}]\"", "\"}]");
	}
	
	private void hideSoftPad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("moko", "photo_retCode is " + msg.what);
			// The upload dialog is closed for every outcome, success or failure.
			cancelDialog();
			if(msg.what == 1){
				AddAlbumActivity.this.setResult(RESULT_OK);
				AddAlbumActivity.this.finish();
			}else{
				// On failure the chosen images are kept and the grid is rebuilt, so the user can
				// press upload again.
				changeData();
				Toast.makeText(AddAlbumActivity.this, "新建相册失败，请重试！", Toast.LENGTH_LONG).show();
			}
			// Cleared last so the upload button works again after a failure.
			isUploading = false;
		};
	};
}
