package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.view.Tab;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布通告第四步: the job's description, up to four pictures and up to two extra keywords (the Tab
 * strip keeps them in preferences under "_myLable" and "_mylableOne", where step 5 and the editor
 * read them). Next uploads the picked pictures one after another, then goes on to step 5 with the
 * values of the earlier steps, or, when WorkReleaseUpdateActivity edits a job ("isUpdate"), returns
 * the description as "details" and the uploaded picture URLs as "arrayList".
 */
public class WorkReleaseStep4Activity extends MainActivity implements View.OnClickListener {

	private TitleBar tb_title;
	private EditText et_work_content;
	private ImageView[] photos;
	private Button bt_next;
	/**
	 * Per picture slot: the picked image's Uri text ("" while the slot is empty, as step 5 parses
	 * every slot) and its file path (null while empty).
	 */
	private String[] photoUris = { "", "", "", "" };
	private String[] photoPaths = new String[4];
	/** URLs of the pictures uploaded by the current Next, in slot order. */
	private ArrayList<String> arrayList;
	private String work_content;
	private boolean isUpdate = false;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_workrelease_step4);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		et_work_content = (EditText) findViewById(R.id.et_work_content);
		photos = new ImageView[] { (ImageView) findViewById(R.id.iv_getphoto1),
				(ImageView) findViewById(R.id.iv_getphoto2),
				(ImageView) findViewById(R.id.iv_getphoto3),
				(ImageView) findViewById(R.id.iv_getphoto4) };
		bt_next = (Button) findViewById(R.id.bt_next);

		tb_title.setTitleValue("发布通告");
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		for (ImageView photo : photos) {
			photo.setOnClickListener(this);
		}
		bt_next.setOnClickListener(this);

		Intent intent = getIntent();
		isUpdate = intent.getBooleanExtra("isUpdate", false);
		// The keyword strip starts empty, so the two slots it fills start empty too; when editing,
		// they start with the job's own keywords after its type ("[type, a, b]"), which the editor
		// shows again behind the type.
		String myLable = "";
		String mylableOne = "";
		if (isUpdate) {
			et_work_content.setText(intent.getStringExtra("update_recruit_workdetails"));
			String tags = intent.getStringExtra("tags");
			String[] words = tags.substring(1, tags.length() - 1).split(", ");
			if (words.length > 1) {
				myLable = words[1];
			}
			if (words.length > 2) {
				mylableOne = words[2];
			}
		}
		PreferencesUtils.putString(getApplicationContext(), "_myLable", myLable);
		PreferencesUtils.putString(getApplicationContext(), "_mylableOne", mylableOne);
		Tab.count = 1 + (myLable.length() > 0 ? 1 : 0) + (mylableOne.length() > 0 ? 1 : 0);
	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_getphoto1:
			pickPhoto(0);
			break;
		case R.id.iv_getphoto2:
			pickPhoto(1);
			break;
		case R.id.iv_getphoto3:
			pickPhoto(2);
			break;
		case R.id.iv_getphoto4:
			pickPhoto(3);
			break;
		case R.id.bt_next:
			work_content = et_work_content.getText().toString().trim();
			if (TextUtils.isEmpty(work_content)) {
				Toast.makeText(this, "请输入工作描述", Toast.LENGTH_SHORT).show();
				break;
			}
			arrayList = new ArrayList<String>();
			showHud("图片上传中...", false);
			uploadFrom(0);
			break;
		default:
			break;
		}
	}

	/** Opens the gallery; the picked image comes back with the slot as request code. */
	private void pickPhoto(int slot) {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pickIntent, slot);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode < photos.length && data != null && data.getData() != null) {
			Uri uri = data.getData();
			String path = Constant.getRealPathFromURI(this, uri);
			// An image that has no file behind it cannot be uploaded, so the slot stays as it was.
			if (path == null) {
				Toast.makeText(this, "无法读取该图片", Toast.LENGTH_SHORT).show();
				return;
			}
			photoUris[requestCode] = uri.toString();
			photoPaths[requestCode] = path;
			ImageLoader.getInstance().displayImage(uri.toString(), photos[requestCode]);
		}
	}

	/**
	 * Uploads the picture of the first filled slot from this one on; the upload's handler goes on
	 * with the next slot, and after the last one the step is done.
	 */
	private void uploadFrom(int slot) {
		while (slot < photoPaths.length && photoPaths[slot] == null) {
			slot++;
		}
		if (slot == photoPaths.length) {
			hideDialog();
			done();
			return;
		}
		final int next = slot + 1;
		AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
			@Override
			public void asyncTaskFinishCallback(int retCode, Object contentObj) {
				// 1 only says an upload ticket was given; the upload itself reports to the handler.
				if (retCode != 1) {
					uploadFailed();
				}
			}
		}, this);
		task.setUser(userid);
		task.setFile(photoPaths[slot]);
		task.setUpCompletionHandler(new UpCompletionHandler() {
			@Override
			public void complete(final String key, ResponseInfo info, final JSONObject response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (key == null) {
							uploadFailed();
							return;
						}
						try {
							arrayList.add(response.getString("url"));
						} catch (JSONException e) {
							e.printStackTrace();
							uploadFailed();
							return;
						}
						uploadFrom(next);
					}
				});
			}
		});
		task.setOperationName(AsynNetworkTask.operName.uploadFile);
		task.execute();
	}

	private void uploadFailed() {
		hideDialog();
		Toast.makeText(this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
	}

	private void done() {
		if (isUpdate) {
			Intent data = new Intent();
			data.putExtra("details", work_content);
			data.putStringArrayListExtra("arrayList", arrayList);
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		Intent myIntent = getIntent();
		Intent intent = new Intent(this, WorkReleaseStep5Activity.class);
		intent.putExtra("photoUri", photoUris[0]);
		intent.putExtra("photoUriOne", photoUris[1]);
		intent.putExtra("photoUriTwo", photoUris[2]);
		intent.putExtra("photoUriThree", photoUris[3]);
		intent.putStringArrayListExtra("arrayList", arrayList);
		intent.putExtra("tv_type", myIntent.getStringExtra("tv_type"));
		intent.putExtra("et_topic", myIntent.getStringExtra("et_topic"));
		intent.putExtra("tv_start", myIntent.getStringExtra("tv_start"));
		intent.putExtra("tv_end", myIntent.getStringExtra("tv_end"));
		intent.putExtra("et_number", myIntent.getStringExtra("et_number"));
		intent.putExtra("et_avg", myIntent.getStringExtra("et_avg"));
		intent.putExtra("cityName", myIntent.getStringExtra("cityName"));
		intent.putExtra("cityId", myIntent.getStringExtra("cityId"));
		intent.putExtra("lowest", myIntent.getStringExtra("lowest"));
		intent.putExtra("highest", myIntent.getStringExtra("highest"));
		intent.putExtra("sex", myIntent.getStringExtra("sex"));
		// Step 3 sends the height text as "tv_height"; step 5 reads it as "height".
		intent.putExtra("height", myIntent.getStringExtra("tv_height"));
		intent.putExtra("work_content", work_content);
		// The keyword the strip added last.
		intent.putExtra("_label", PreferencesUtils.getString(getApplicationContext(), "_label"));
		startActivity(intent);
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}
}
