/*
 * Final review screen of a multi-step job-notice release flow: it reads the earlier steps' answers
 * and photo URIs from the launching Intent, shows them read-only, and sends them to the server.
 * init looks up the views before dataInitialize runs, because data() both fills those views and
 * writes into mMap, the shared request body. Pressing next sends mMap as JSON with a PUT to
 * "/job", adding a "pics" list first when uploaded image addresses were passed in. netWorkSuccess
 * then shows either a confirmation dialog, whose close button returns to the main screen, or a
 * failure toast.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.util.ColorUtil;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.Tab;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class WorkReleaseStep5Activity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener {
	private TitleBar tb_title;
	private TextView tv_type, et_topic, tv_start, tv_end, tv_place, et_number,
			et_avg, tv_sex, tv_height, cb_travel, tv_label1, tv_label2,
			tv_label3, et_work_content;
	private ImageView iv_getphoto1, iv_getphoto2, iv_getphoto3, iv_getphoto4;
	private Button bt_next, close;
	private SharedPreferences sharedPreferences;
	private Uri pUri, poUri, ptUri, pthreeUri;
	private String type, topic, start, end, number, budget, cityName, cityId,
			jobType, lowest, highest, height, sex, work_content, _label,
			myLable, _mylableOne;
	/**
	 * Request body shared by dataInitialize, data, uploadImage and onClick; values are Strings
	 * except "keywords" (String[]) and "pics" (HashMap[]).
	 */
	private HashMap<String, Object> mMap;
	private Dialog dialog;
	/**
	 * Server-side image addresses from the earlier upload step, not the local URIs held in
	 * pUri..pthreeUri.
	 */
	private ArrayList<String> arrayList;// 存的是网络路地址

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_workrelease_step5);
		init();
	}


	private void init() {
		Intent mintent = getIntent();
		String photoUri = mintent.getStringExtra("photoUri");
		String photoUriOne = mintent.getStringExtra("photoUriOne");
		String photoUriTwo = mintent.getStringExtra("photoUriTwo");
		String photoUriThree = mintent.getStringExtra("photoUriThree");
		// The four local photo URIs are only displayed in the image views and are never sent in
		// the request.
		pUri = Uri.parse(photoUri);
		poUri = Uri.parse(photoUriOne);
		ptUri = Uri.parse(photoUriTwo);
		pthreeUri = Uri.parse(photoUriThree);
		arrayList = mintent.getStringArrayListExtra("arrayList");
		type = mintent.getStringExtra("tv_type");
		topic = mintent.getStringExtra("et_topic");
		start = mintent.getStringExtra("tv_start");
		end = mintent.getStringExtra("tv_end");
		number = mintent.getStringExtra("et_number");
		budget = mintent.getStringExtra("et_avg");
		cityName = mintent.getStringExtra("cityName");
		lowest = mintent.getStringExtra("lowest");
		highest = mintent.getStringExtra("highest");
		height = mintent.getStringExtra("height");
		sex = mintent.getStringExtra("sex");
		cityId = mintent.getStringExtra("cityId");
		work_content = mintent.getStringExtra("work_content");
		// Appending "" turns a missing extra into the text "null" instead of a null reference.
		_label = mintent.getStringExtra("_label") + "";
		tb_title = (TitleBar) this.findViewById(R.id.tb_title);
		tb_title.setTitleValue("发布通告");
		tb_title.getMenuLeft().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						finish();
						return true;
					}
				});
		tv_type = (TextView) super.findViewById(R.id.tv_type);
		et_topic = (TextView) super.findViewById(R.id.et_topic);
		tv_start = (TextView) super.findViewById(R.id.tv_start);
		tv_end = (TextView) super.findViewById(R.id.tv_end);
		tv_place = (TextView) super.findViewById(R.id.tv_place);
		et_number = (TextView) super.findViewById(R.id.et_number);
		et_avg = (TextView) super.findViewById(R.id.et_avg);
		tv_sex = (TextView) super.findViewById(R.id.tv_sex);
		tv_height = (TextView) super.findViewById(R.id.tv_height);
		cb_travel = (TextView) super.findViewById(R.id.cb_travel);
		tv_label1 = (TextView) super.findViewById(R.id.tv_label1);
		tv_label2 = (TextView) super.findViewById(R.id.tv_label2);
		tv_label3 = (TextView) super.findViewById(R.id.tv_label3);
		iv_getphoto1 = (ImageView) super.findViewById(R.id.iv_getphoto1);
		iv_getphoto2 = (ImageView) super.findViewById(R.id.iv_getphoto2);
		iv_getphoto3 = (ImageView) super.findViewById(R.id.iv_getphoto3);
		iv_getphoto4 = (ImageView) super.findViewById(R.id.iv_getphoto4);
		et_work_content = (TextView) super.findViewById(R.id.et_work_content);
		dataInitialize();
		bt_next = (Button) super.findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	// 。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。数据初始化
	private void dataInitialize() {
		// mMap must exist before data() runs, since data() puts place_cityid, height_begin,
		// height_end and provexpense into it.
		mMap = new HashMap<>();
		mMap.put("tag", type);
		data();
		// The branches cover all four combinations of the two stored labels, so "keywords" is
		// always set and type is always first; e.g. myLable "A" with an empty _mylableOne gives
		// {type, "A"}. When both are set, the order is type, _mylableOne, myLable.
		if (TextUtils.isEmpty(myLable) && TextUtils.isEmpty(_mylableOne)) {
			String[] keywords = { type };
			mMap.put("keywords", keywords);
		} else if (!TextUtils.isEmpty(myLable)
				&& TextUtils.isEmpty(_mylableOne)) {
			String[] keywords = { type, myLable };
			mMap.put("keywords", keywords);
		} else if (!TextUtils.isEmpty(_mylableOne)
				&& TextUtils.isEmpty(myLable)) {
			String[] keywords = { type, _mylableOne };
			mMap.put("keywords", keywords);
		} else if (!TextUtils.isEmpty(myLable)
				&& !TextUtils.isEmpty(_mylableOne)) {
			String[] keywords = { type, _mylableOne, myLable };
			mMap.put("keywords", keywords);
		}
		// The values below are read after data() has run, so "gender" holds the converted code and
		// "label" holds the mapped jobType.
		mMap.put("label", jobType);
		mMap.put("title", topic);
		mMap.put("start", start);
		mMap.put("end", end);
		mMap.put("gender", sex);
		mMap.put("desc", work_content);
		mMap.put("pricecount", budget);
		mMap.put("mcount", number);
	}

	private void data() {
		myLable = PreferencesUtils.getString(getApplicationContext(),
				"_myLable", "");
		_mylableOne = PreferencesUtils.getString(getApplicationContext(),
				"_mylableOne", "");
		//获得我的通告ID
		if (type.equals("平面拍摄")) {
			jobType = "1";
		} if (type.equals("会展活动")) {
			jobType = "14";
		} if (type.equals("影视表演")) {
			jobType = "22";
		} if (type.equals("网络宣传")) {
			jobType = "30";
		}
		// A missing lowest or highest bound replaces the displayed height with "不限". The numeric
		// bounds are sent separately as height_begin and height_end further down.
		if (lowest == null) {
			height = "不限";
		}
		if (highest == null) {
			height = "不限";
		}
		if (height == null) {
			height = "不限";
		}
		// "不限" as the city name is sent as city id "0"; any other name sends the cityId extra.
		if (cityName.equals("不限")) {
			mMap.put("place_cityid", "0");
		} else {
			mMap.put("place_cityid", cityId);
		}
		iv_getphoto1.setImageURI(pUri);
		iv_getphoto2.setImageURI(poUri);
		iv_getphoto3.setImageURI(ptUri);
		iv_getphoto4.setImageURI(pthreeUri);
		tv_type.setText(type);
		et_topic.setText(topic);
		tv_start.setText(start);
		tv_end.setText(end);
		tv_place.setText(cityName);
		et_number.setText(number);
		et_avg.setText(budget);
		// sex is shown as received here and only converted to a code afterwards, so the screen
		// keeps the readable text.
		tv_sex.setText(sex);
		tv_height.setText(height);
		tv_label1.setText(type);
		tv_label1.setBackgroundColor(ColorUtil.randomColor());
		if (!TextUtils.isEmpty(myLable)) {
			tv_label2.setText(myLable);
			tv_label2.setBackgroundColor(ColorUtil.randomColor());
		} else {
			tv_label2.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(_mylableOne)) {
			tv_label3.setText(_mylableOne);
			tv_label3.setBackgroundColor(ColorUtil.randomColor());
		} else {
			tv_label3.setVisibility(View.GONE);
		}
		et_work_content.setText(work_content);
		if (sex == null) {
			sex = "2";
		}
		// A missing bound is sent as "0"; for example, lowest null and highest "180" give
		// height_begin "0" and height_end "180".
		if (lowest == null) {
			lowest = "0";
			mMap.put("height_begin", lowest);
		} else {
			mMap.put("height_begin", lowest);
		}
		if (highest == null) {
			highest = "0";
			mMap.put("height_end", highest);
		} else {
			mMap.put("height_end", highest);
		}
		// Maps "男" to "1", "女" to "0" and "不限" to "2"; a null sex was already set to "2" above.
		// Any other text is sent unchanged.
		if (sex.equals("男")) {
			sex = "1";
		} else if (sex.equals("女")) {
			sex = "0";
		} else if (sex.equals("不限")) {
			sex = "2";
		}
		// 判断是否打勾
		boolean isTravel = PreferencesUtils.getBoolean(getApplicationContext(), "is_travel");
		// The flag is cleared after being read, so the next release starts without travel
		// reimbursement unless the earlier step sets it again.
		if (isTravel) {
			cb_travel.setText("报销异地差旅费");
			mMap.put("provexpense", "1");
			PreferencesUtils.putBoolean(getApplicationContext(), "is_travel",
					false);
		} else {
			cb_travel.setText("不报销异地差旅费");
			mMap.put("provexpense", "0");
		}
	}

	// 。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。。点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable after netWorkSuccess has created the dialog and attached this listener to
		// its close button. It simulates a tap on the "me" view of the running main screen and
		// then starts MainActivity.
		case R.id.close:
			dialog.dismiss();
			MainActivity main = MainActivity.getInstance();
			main.getWindow().getDecorView().findViewById(R.id.me).performClick();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_next:// 下一步
			// Clears the labels saved by the earlier steps before sending, so they do not carry
			// over into the next release.
			PreferencesUtils.putString(getApplicationContext(), "_myLable", "");
			PreferencesUtils.putString(getApplicationContext(), "_mylableOne", "");
			Tab.count = 1;
			// Both branches send a PUT to "/job"; the upload branch first adds the "pics" entry to
			// mMap.
			if (arrayList.size() != 0) {
				uploadImage(arrayList);
			} else {
				String uriStr = "/job";
				HttpUtils.doMethodAsyn(this, "PUT", uriStr,
						new JSONObject(mMap).toString());
			}
			break;
		}
	}

	// 图片上传
	protected void uploadImage(ArrayList<String> arrayList) {
		String uriStr = "/job";
		HashMap<String, String> mMapOne;
		// One map per address, using the same URL for both "thumb" and "large"; two addresses give
		// a two-element array.
		HashMap[] mMapThree = new HashMap[arrayList.size()];
		for (int i = 0; i < arrayList.size(); i++) {
			mMapOne = new HashMap<String, String>();
			mMapOne.put("thumb", arrayList.get(i));
			mMapOne.put("large", arrayList.get(i));
			mMapThree[i] = mMapOne;
		}
		mMap.put("pics", mMapThree);
		HttpUtils.doMethodAsyn(this, "PUT", uriStr, new JSONObject(mMap)
				.toString());
	}

	@Override
	public void initWeight() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage netMsg) {
		// An empty second result entry counts as success and opens the confirmation dialog;
		// anything else shows the "发布失败" toast.
		if (netMsg.result[1].equals("")) {
			dialog = new Dialog(this, R.style.CustomDialog);
			View view = View.inflate(this, R.layout.replease_toast, null);
			dialog.setContentView(view);
			close = (Button) view.findViewById(R.id.close);
			close.setOnClickListener(this);
			dialog.show();
		} else {
			Toast.makeText(this, "发布失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void netWorkError(NetWorkMessage netMsg) {
		// Transport errors only show the error text; the screen stays open so the user can press
		// next again.
		Utils.showToast(this, netMsg.error);
	}

}
