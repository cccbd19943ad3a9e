/*
 * Shows a read-only preview of an album being created, built from a parameter map passed in the
 * launching intent's "body" extra, then hands that same map to SelectUploadActivity. initData
 * fills requestHash and initWeight reads from it, so the map must be in place before the views are
 * bound. The map carries the cover bytes under "img", three Boolean share flags, a JSON string
 * under "body" and an optional "choiceType" label.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.ImageUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddShowIconActivity extends MainActivity implements View.OnClickListener {
	private ImageView iv_show;
	private TextView tv_choiceType;
	private TextView tv_open;
	private TextView tv_original;
	private CheckBox cb_sina;
	private CheckBox cb_kongjian;
	private CheckBox cb_qqWeibo;
	private TextView et_sendTime;
	private TextView et_title;
	/**
	 * Map received from the caller; it is only read for display here and is passed on as it is
	 * when moving to the next screen.
	 */
	private HashMap<String, Object> requestHash;
	private int itemStr;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// The next screen gets the same map under "body", plus a create flag set to true and
			// the drawable id to show for adding.
			Intent intt = new Intent(AddShowIconActivity.this,
					SelectUploadActivity.class);
			intt.putExtra("addDrawableId", R.drawable.addicons);
			intt.putExtra("create", true);
			intt.putExtra("body", requestHash);
			startOtherView(intt);
			break;
		case R.id.tv_titls_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_addshow_icon);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("新建展示相册");
		title.getMenuLeft().setOnClickListener(this);

	}

	@Override
	public void initWeight() {
		iv_show = (ImageView) findViewById(R.id.iv_show);
		iv_show.setOnClickListener(this);
		tv_open = (TextView) findViewById(R.id.tv_open);
		tv_original = (TextView) findViewById(R.id.tv_original);
		cb_sina = (CheckBox) findViewById(R.id.cb_sina);
		cb_kongjian = (CheckBox) findViewById(R.id.cb_kongjian);
		cb_qqWeibo = (CheckBox) findViewById(R.id.cb_qqWeibo);
		et_sendTime = (TextView) findViewById(R.id.et_sendTime);
		et_title = (TextView) findViewById(R.id.tv_dirTitle);

		tv_choiceType = (TextView) findViewById(R.id.tv_choiceType);

		findViewById(R.id.btn_next).setOnClickListener(this);

		byte[] imgData = (byte[]) requestHash.get("img");
		Bitmap showBitmap = ImageUtils.byteToBitmap(imgData);
		iv_show.setImageBitmap(showBitmap);
		// The keys map to boxes as "qq" to cb_kongjian, "weixin" to cb_qqWeibo and "weibo" to
		// cb_sina. Each value is unboxed from Boolean, so a missing key throws
		// NullPointerException here.
		cb_kongjian.setChecked((Boolean)requestHash.get("qq"));
		cb_qqWeibo.setChecked((Boolean)requestHash.get("weixin"));
		cb_sina.setChecked((Boolean)requestHash.get("weibo"));
		// toString is called directly, so "body" must be present; a malformed JSON string jumps to
		// the catch and leaves the title, privacy, source, date and choiceType views unset.
		String body=requestHash.get("body").toString();
		try {
			JSONObject obj=new JSONObject(body);
			et_title.setText(obj.optString("title"));
			// optString gives "" for a missing key, so anything other than "T" shows the second
			// label; in the same way only a source of "3" shows the first source label.
			tv_open.setText(obj.optString("priv").equals("T")?"公开":"不开公");
			tv_original.setText(obj.optString("source").equals("3")?"原创":"非原创");
			et_sendTime.setText(obj.optString("happendate"));
			
			String str=(String) requestHash.get("choiceType");
			// choiceType is optional and an absent value shows as empty text.
			tv_choiceType.setText(str!=null?str.toString():"");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void initData() {
		requestHash = (HashMap) getIntent()
				.getSerializableExtra("body");
		System.out.println();
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

}
