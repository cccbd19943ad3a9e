/*
 * Creates a new show entry from a cover image, a date, a category, privacy and origin flags, and
 * share targets. At start, initWeight asks /me/moko/weblogtype for the categories, and
 * netWorkSuccess parses them into allItem for the category dialog. The cover comes from the local
 * gallery (request 1004) or a cloud album (1005, downloaded first). Either way it passes through
 * cropping (1003) before uploadPath is set. The next button uploads that file through
 * UploadImageUtil. onUploadEnd posts to the handler, which builds the entry's JSON in
 * updateMokoShow, stores it in requestHash and opens SelectUploadActivity with that map.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.AddShowItem;
import com.quaralix.mobilemoko.util.GetPhotoPopuUtil;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.squareup.timessquare.CalendarPickerView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddShowActivity extends MainActivity implements
		View.OnClickListener, UploadImageUtil.UploadImageListener,
		GetPhotoPopuUtil.GetPhotoClickListener {
	private ImageView iv_show;
	private CheckBox cb_open, cb_original, cb_sina, cb_kongjian, cb_qqWeibo;
	private TextView et_sendTime, tv_choiceType;
	private EditText et_title;
	private UploadImageUtil uploadImageUtil;
	private String uploadPath;
	/**
	 * Blocks a second submit while an upload is running; the handler clears it once the result
	 * arrives.
	 */
	private boolean isUploading;
	private String uploadUrl;
	private ArrayList<AddShowItem> allItem;
	/**
	 * Map handed to SelectUploadActivity as the "body" extra; it holds choiceType, the share flags
	 * and the built JSON string under "body".
	 */
	private HashMap<String, Object> requestHash = new HashMap<String, Object>();
	private GetPhotoPopuUtil getPhotoPopuUtil;
	/**
	 * typeid of the chosen category, sent as "type"; it stays 0 if no category was picked.
	 */
	private int itemStr;
	private AlertDialog theDialog;
	private CalendarPickerView dialogView;
	private SimpleDateFormat format;
	/**
	 * A downloaded cloud image goes to the same 325x350 crop as a gallery image, so both paths end
	 * in request 1003.
	 */
	private UploadImageUtil.DownImageListener downImageListener = new UploadImageUtil.DownImageListener() {

		@Override
		public void onDownEnd(Bitmap downBitmap) {
			if (downBitmap != null) {
				getPhotoPopuUtil.goCropImage(
						getPhotoPopuUtil.getImageUri(downBitmap),
						325, 350);
			} else {
				Toast.makeText(AddShowActivity.this, "下载作品云图片失败，请重试!",
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Routing the upload result through this Handler puts the dialog, toast and navigation work on
	 * the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelDialog();
			// Counts as success only for message 1 with a non-blank URL; anything else gives the
			// failure toast.
			if (msg.what == 1&&uploadUrl!=null&&uploadUrl.trim().length()>0) {
				if(!uploadUrl.startsWith("http://"))
				uploadUrl=HttpUtils.fileUrl(AddShowActivity.this, uploadUrl);
				// Must run before the intent is built, because it fills requestHash's "body" entry
				// that the intent carries.
				updateMokoShow(uploadUrl);
				Utils.showToast(AddShowActivity.this, "提交成功,请上传作品完成创建");
				Intent intt = new Intent(AddShowActivity.this,
						SelectUploadActivity.class);
				intt.putExtra("addDrawableId", R.drawable.addicons);
				intt.putExtra("body", requestHash);
				intt.putExtra("create", true);
				startOtherView(intt);
			} else {
				Utils.showToast(AddShowActivity.this, "提交失败，请重试！");
			}
			// Cleared on both success and failure so the button works again.
			isUploading = false;
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// With no cropped cover yet, nothing is uploaded.
			if (TextUtils.isEmpty(uploadPath)) {
				isUploading = false;
				Utils.showToast(this, "请选择封面");
				return;
			}
			// Taps made while an upload is in flight are ignored.
			if (!isUploading) {
				isUploading = true;
				showDialog("正在提交...", true);
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(uploadPath);
				uploadImageUtil.startUpload(paths);
			}
			break;
		case R.id.rl_occurTime:
			showChoiceData();
			break;
		case R.id.rl_showType:
			// allItem stays null until the category response has been parsed, so an early tap only
			// shows a toast.
			if (allItem != null && !allItem.isEmpty()) {
				final String[] typeMitems = new String[allItem.size()];
				for (int i = 0; i < allItem.size(); i++) {
					typeMitems[i] = allItem.get(i).classname;
				}
				new AlertDialog.Builder(this).setTitle("请选择分类类别")
						.setSingleChoiceItems(typeMitems, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										requestHash.put("choiceType",
												typeMitems[which]);
										tv_choiceType.setText(typeMitems[which]);
										// Dialog items were built in allItem's order, so the same
										// index gives the matching typeid.
										itemStr = allItem.get(which).typeid;
										dialog.dismiss();
									}
								}).show();
			} else {
				Utils.showToast(this, "暂无分类");
			}
			break;
		case R.id.iv_show:
			getPhotoPopuUtil.show(
					findViewById(R.id.fragment_addshow_layout),
					Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
			break;
		case R.id.tv_titls_left:
			requestHash.clear();
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the entry JSON from the form: priv is "T" when open is checked, and source is "3" for
	 * original or "5" otherwise. mytype is always empty, and shareto lists the checked targets.
	 */
	private void updateMokoShow(String upurl) {
		HashMap<String, Object> hash=new HashMap<String, Object>();
		hash.put("happendate", et_sendTime.getText().toString());
		hash.put("title", et_title.getText().toString());
		hash.put("priv", cb_open.isChecked()?"T":"F");
		hash.put("source", cb_original.isChecked()?"3":"5");
		hash.put("type", itemStr);
		hash.put("mytype", "");
		hash.put("cover",upurl);
		JSONArray shareArra = new JSONArray();
		// Removes the flags left by an earlier attempt, so a retry reflects only the current
		// checkboxes.
		requestHash.remove("weibo");
		requestHash.remove("qq");
		requestHash.remove("weixin");
		if (cb_sina.isChecked()) {
			shareArra.put("weibo");
			requestHash.put("weibo", true);
		}if (cb_kongjian.isChecked()) {
			shareArra.put("qq");
			requestHash.put("qq", true);
		}if (cb_qqWeibo.isChecked()) {
			shareArra.put("weixin");
			requestHash.put("weixin", true);
		}
		hash.put("shareto",shareArra);
		JSONObject obj = new JSONObject(hash);
		try {
			// Puts the array straight onto the JSONObject, so shareto is written as the JSONArray
			// built above.
			obj.put("shareto", shareArra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String value = obj.toString();
		// Stored as a string, so the next screen receives the finished JSON inside the map.
		requestHash.put("body", value);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_addshow);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.add_show);
		title.getMenuLeft().setOnClickListener(this);
	}

	@Override
	public void initWeight() {
		iv_show = (ImageView) findViewById(R.id.iv_show);
		iv_show.setOnClickListener(this);
		cb_open = (CheckBox) findViewById(R.id.cb_open);
		cb_original = (CheckBox) findViewById(R.id.cb_original);
		cb_sina = (CheckBox) findViewById(R.id.cb_sina);
		cb_kongjian = (CheckBox) findViewById(R.id.cb_kongjian);
		cb_qqWeibo = (CheckBox) findViewById(R.id.cb_qqWeibo);
		et_sendTime = (TextView) findViewById(R.id.et_sendTime);
		Date curr=new Date();
		// The same format serves the default date and the picked date, so happendate is always
		// like 2024-05-09.
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		et_sendTime.setText(format.format(curr));
		et_title = (EditText) findViewById(R.id.et_title);
		tv_choiceType = (TextView) findViewById(R.id.tv_choiceType);
		findViewById(R.id.btn_next).setOnClickListener(this);

		findViewById(R.id.rl_showType).setOnClickListener(this);
		findViewById(R.id.rl_occurTime).setOnClickListener(this);
		// Category fetch; its answer fills allItem in netWorkSuccess.
		HttpUtils.doMethodAsyn(this, "GET", "/me/moko/weblogtype");
	}

	private void showChoiceData() {
		// The picker allows dates from one year before today to one year after.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);

		dialogView = (CalendarPickerView) LayoutInflater.from(this).inflate(
				R.layout.mokoshow_date_dialog, null, false);
		dialogView
				.init(lastYear.getTime(), nextYear.getTime())
				.inMode(
						com.squareup.timessquare.CalendarPickerView.SelectionMode.SINGLE)
				.withSelectedDate(new Date());

		theDialog = new AlertDialog.Builder(this).setTitle("请选择日期")
				.setView(dialogView)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Date date = dialogView.getSelectedDate();
						et_sendTime.setText(format.format(date));
					}
				}).create();
		theDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Called once the dialog is shown, so the calendar is sized inside the real
				// dialog.
				dialogView.fixDialogDimens();
			}
		});
		theDialog.show();
	}

	@Override
	public void initData() {
		// The user id comes from the "eim_login_set" preferences, or "" if it is not stored.
		uploadImageUtil = new UploadImageUtil(this,
				getSharedPreferences("eim_login_set", 0)
						.getString("userid", ""), this);
		getPhotoPopuUtil = new GetPhotoPopuUtil(this, this, new int[] { R.id.cPhoto });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored, so the earlier cover stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1004) {
				if (data != null && data.getData() != null) {
					getPhotoPopuUtil.goCropImage(data.getData(),
							325, 350);
				}
			} else if (requestCode == 1005) {
				if (data != null && data.getStringArrayListExtra("paths") != null) {
					// Only the first chosen path is used; an empty list still passes "" to the
					// download.
					ArrayList<String> cloudPhotoPths = data.getStringArrayListExtra("paths");
					String cloudPath = "";
					if (cloudPhotoPths != null && cloudPhotoPths.size() > 0) {
						cloudPath = cloudPhotoPths.get(0);
					}
					uploadImageUtil.startDownBitmap(cloudPath, downImageListener);
				}
			} else if (requestCode == 1003) {
				// A failed crop keeps any earlier uploadPath and preview.
				String cutPath = getPhotoPopuUtil.onCropImageBack(data);
				if (cutPath != null && cutPath.trim().length() > 0) {
					uploadPath = cutPath;
					iv_show.setImageBitmap(BitmapFactory.decodeFile(uploadPath));
				} else {
					Toast.makeText(this, "裁剪失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onClick(int id) {
		switch (id) {
		case R.id.lPhoto:
			getPhotoPopuUtil.goPhonePhoto();
			break;
		case R.id.cloudPhoto:
			getPhotoPopuUtil.goSelectAlbum();
			break;
		}
	}

	@Override
	public void onUploadEnd(ArrayList<String> successUrl,
			ArrayList<String> errorFile) {
		// Only one path is ever uploaded, so only the first returned URL is used.
		if (successUrl != null && successUrl.size() > 0) {
			uploadUrl = successUrl.get(0);
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		} else {
			// An empty or "[]" body ends here with a "no data" toast, so an empty category list
			// leaves allItem unset.
			if (TextUtils.isEmpty(result[1])||result[1].equals("[]")) {
				Utils.showToast(this, "暂无数据");
				return;
			}
			// A body of "200" is passed to the error lookup and shown, and nothing else happens.
			if (result[1].equals("200")){
				Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
			}else if (message.urlTag.equals("/me/moko/weblogtype")) {
				try {
					// A parse failure is only printed, and allItem keeps its previous value.
					allItem = mapper.readValue(
							result[1],
							new TypeReference<ArrayList<AddShowItem>>() {
							});
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			} else if (message.urlTag.equals("/me/moko/weblog")) {
				Utils.showToast(this, "提交成功,请上传作品完成创建");
				Intent intt=new Intent(this,SelectUploadActivity.class);
				intt.putExtra("addDrawableId", R.drawable.addicons);
				intt.putExtra("create", true);
				intt.putExtra("body",requestHash);
				startOtherView(intt);
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// The form is kept, so the user can try again.
		Utils.showToast(this, message.error);
	}

}
