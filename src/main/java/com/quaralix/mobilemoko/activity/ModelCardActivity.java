/*
 * Shows a model's body measurements and hair and eye colour, lets the user change them, and saves
 * them to the server. The starting values come from a MokoUser passed in the launching intent and
 * are shown with unit suffixes. Each measurement field opens SelectListActivity, and the picked
 * value comes back through onActivityResult. The confirm button strips the suffixes, checks every
 * field and sends a PUT to /me/profile. When the reply signals success, the values are returned to
 * the caller and the screen closes.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MokoUser;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class ModelCardActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {
	private TextView et_height;
	private TextView et_weight;
	private TextView et_bust;
	private TextView et_waistline;
	private TextView et_hip;
	private TextView et_shoeSize;
	private EditText et_hirColor;
	private EditText et_eyeColor;
	/**
	 * Source of the initial values; stays null when the intent has no "mokoUser" extra, in which
	 * case the views keep their layout text.
	 */
	private MokoUser mokoUser;

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_modelinfo);
		mokoUser = (MokoUser) getIntent().getSerializableExtra("mokoUser");
		TitleBar tb = (TitleBar) findViewById(R.id.tb_title);
		tb.getTitleView().setText("模特卡资料");
		tb.getMenuLeft().setOnClickListener(this);
		tb.getMenuRightText().setVisibility(View.VISIBLE);
		tb.getMenuRightText().setOnClickListener(this);
		// The right-hand text acts as the confirm button; its click reaches onClick, which calls
		// saveModelCardInfo.
		tb.getMenuRightText().setText("确定");
	}

	@Override
	public void initWeight() {
		et_height = (TextView) findViewById(R.id.et_height);
		et_height.setOnClickListener(this);
		et_weight = (TextView) findViewById(R.id.et_weight);
		et_weight.setOnClickListener(this);
		et_bust = (TextView) findViewById(R.id.et_bust);
		et_bust.setOnClickListener(this);
		et_waistline = (TextView) findViewById(R.id.et_waistline);
		et_waistline.setOnClickListener(this);
		et_hip = (TextView) findViewById(R.id.et_hip);
		et_hip.setOnClickListener(this);
		et_shoeSize = (TextView) findViewById(R.id.et_shoeSize);
		et_shoeSize.setOnClickListener(this);
		et_hirColor = (EditText) findViewById(R.id.et_hirColor);
		et_eyeColor = (EditText) findViewById(R.id.et_eyeColor);
		// Runs only after every view is found, because initView writes into all of them; it also
		// relies on mokoUser having been read in initContentView.
		initView();
	}
	/**
	 * Adds a unit to each number, for example height 170 becomes "170cm". onClick and
	 * saveModelCardInfo later cut exactly two characters for cm and kg and one for 码, so these
	 * formats must stay in step with that code.
	 */
	private void initView() {
		if (null != mokoUser) {
			et_height.setText(String.valueOf(mokoUser.height) + "cm");
			et_weight.setText(String.valueOf(mokoUser.weight) + "kg");
			et_bust.setText(String.valueOf(mokoUser.bust) + "cm");
			et_waistline.setText(String.valueOf(mokoUser.waist) + "cm");
			et_hip.setText(String.valueOf(mokoUser.hips) + "cm");
			et_shoeSize.setText(String.valueOf(mokoUser.shoe) + "码");
			// A null colour shows as empty text, which saveModelCardInfo then refuses with a
			// toast.
			et_hirColor.setText(mokoUser.hair == null ? "" : String.valueOf(mokoUser.hair));
			et_eyeColor.setText(mokoUser.eye == null ? "" : String.valueOf(mokoUser.eye));
		}
	}

	@Override
	public void initData() {
	}

	public void onClick(View v) {
		// Built on every click, but used only by the six measurement cases.
		Intent i = new Intent(ModelCardActivity.this, SelectListActivity.class);
		String tm = "";
		switch (v.getId()) {

		case R.id.et_height:
			tm = et_height.getText().toString().trim();
			// Cuts the two-character unit, so "170cm" is sent to the picker as "170".
			tm = tm.substring(0, tm.length() - 2);
			i.putExtra("titleName", "身高");
			i.putExtra("content", tm);
			// The type extra and the request code share one value per field (1 to 6), which lets
			// onActivityResult tell which view to update.
			i.putExtra("type", 1);
			startActivityForResult(i, 1);
			break;
		case R.id.et_weight:
			tm = et_weight.getText().toString().trim();
			tm = tm.substring(0, tm.length() - 2);
			i.putExtra("titleName", "体重");
			i.putExtra("content", tm);
			i.putExtra("type", 2);
			startActivityForResult(i, 2);
			break;
		case R.id.et_bust:
			tm = et_bust.getText().toString().trim();
			tm = tm.substring(0, tm.length() - 2);
			i.putExtra("titleName", "胸围");
			i.putExtra("content", tm);
			i.putExtra("type", 3);
			startActivityForResult(i, 3);
			break;
		case R.id.et_waistline:
			tm = et_waistline.getText().toString().trim();
			tm = tm.substring(0, tm.length() - 2);
			i.putExtra("titleName", "腰围");
			i.putExtra("content", tm);
			i.putExtra("type", 4);
			startActivityForResult(i, 4);
			break;
		case R.id.et_hip:
			tm = et_hip.getText().toString().trim();
			tm = tm.substring(0, tm.length() - 2);
			i.putExtra("titleName", "臀围");
			i.putExtra("content", tm);
			i.putExtra("type", 5);
			startActivityForResult(i, 5);
			break;
		case R.id.et_shoeSize:
			tm = et_shoeSize.getText().toString().trim();
			// the shoe size suffix "码" is a single character
			tm = tm.substring(0, tm.length() - 1);
			i.putExtra("titleName", "鞋码");
			i.putExtra("content", tm);
			i.putExtra("type", 6);
			startActivityForResult(i, 6);
			break;
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			saveModelCardInfo();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only confirmed picks change a field; a cancelled picker leaves the old text in place.
		if (resultCode == RESULT_OK) {
			String content = data.getStringExtra("content");
			if (requestCode == 1) {
				// The picked value gets the same unit back, keeping the format the later substring
				// calls expect.
				et_height.setText(content + "cm");
			} else if (requestCode == 2) {
				et_weight.setText(content + "kg");
			} else if (requestCode == 3) {
				et_bust.setText(content + "cm");
			} else if (requestCode == 4) {
				et_waistline.setText(content + "cm");
			} else if (requestCode == 5) {
				et_hip.setText(content + "cm");
			} else if (requestCode == 6) {
				et_shoeSize.setText(content + "码");
			}
		}
	}

	/**
	 * Strips the units with the same lengths as onClick, then checks for empty values in a fixed
	 * order: height, weight, hair, eye, bust, waist, hips, shoe. The first empty one shows its
	 * toast and stops the save. For example, a height field reading only "cm" becomes "" and is
	 * rejected.
	 */
	private void saveModelCardInfo() {
		String height = et_height.getText().toString();
		height = height.substring(0, height.length() - 2);
		String weight = et_weight.getText().toString();
		weight = weight.substring(0, weight.length() - 2);
		String hair = et_hirColor.getText().toString();
		String eye = et_eyeColor.getText().toString();
		String bust = et_bust.getText().toString();
		bust = bust.substring(0, bust.length() - 2);
		String waist = et_waistline.getText().toString();
		waist = waist.substring(0, waist.length() - 2);
		String hips = et_hip.getText().toString();
		hips = hips.substring(0, hips.length() - 2);
		String shoe = et_shoeSize.getText().toString();
		shoe = shoe.substring(0, shoe.length() - 1);
		if (TextUtils.isEmpty(height)) {
			Utils.showToast(ModelCardActivity.this, "身高不能为空");
			return;
		} else if (TextUtils.isEmpty(weight)) {
			Utils.showToast(ModelCardActivity.this, "体重不能为空");
			return;
		} else if (TextUtils.isEmpty(hair)) {
			Utils.showToast(ModelCardActivity.this, "发色不能为空");
			return;
		} else if (TextUtils.isEmpty(eye)) {
			Utils.showToast(ModelCardActivity.this, "眼睛不能为空");
			return;
		} else if (TextUtils.isEmpty(bust)) {
			Utils.showToast(ModelCardActivity.this, "胸围不能为空");
			return;
		} else if (TextUtils.isEmpty(waist)) {
			Utils.showToast(ModelCardActivity.this, "腰围不能为空");
			return;
		} else if (TextUtils.isEmpty(hips)) {
			Utils.showToast(ModelCardActivity.this, "臀围不能为空");
			return;
		} else if (TextUtils.isEmpty(shoe)) {
			Utils.showToast(ModelCardActivity.this, "鞋码不能为空");
			return;
		}  else {
			// Kept in a field rather than a local so netWorkSuccess can hand the same values back
			// to the caller.
			allHash = new HashMap<String, String>();
			// userid is an inherited field; it is not set anywhere in this class.
			allHash.put("id", userid);
			allHash.put("height", height);
			allHash.put("weight", weight);
			allHash.put("hair", hair);
			allHash.put("eye", eye);
			allHash.put("bust", bust);
			allHash.put("waist", waist);
			allHash.put("hips", hips);
			allHash.put("shoe", shoe);
			// The body is the map as a JSON object; netWorkSuccess recognises the reply by this
			// same path in urlTag.
			HttpUtils.doMethodAsyn(ModelCardActivity.this, "PUT",
					"/me/profile", new JSONObject(allHash).toString());
		}
	}

	private HashMap<String, String> allHash;

	/**
	 * A result whose first entry is "999" and second is not "200" counts as an error and shows the
	 * mapped error text. Otherwise, for /me/profile, an empty second entry means success. Any
	 * other reply shows nothing and keeps the screen open.
	 */
	public void netWorkSuccess(NetWorkMessage message) {
		String result[] = message.result;
		if (result[0].equals("999") && !result[1].equals("200")) {
			Utils.showToast(ModelCardActivity.this,
					HttpParam.getInstance().getError(result[1]));
		} else if (message.urlTag.equals("/me/profile")) { // 保存成功
			if (TextUtils.isEmpty(result[1])) {
				Utils.showToast(ModelCardActivity.this, "提交成功");
				 Intent intt = new Intent(ModelCardActivity.this,MoreInfoActivity.class);
			     intt.putExtra("cardInfo", allHash);
			     // Result code 10, not RESULT_OK, is what the caller receives along with the saved
			     // map under "cardInfo".
			     setResult(10, intt);
				finish();
			}
		}
	}

	public void netWorkError(NetWorkMessage message) {
		// Network failures only show the message; the form stays filled so the user can confirm
		// again.
		Utils.showToast(ModelCardActivity.this,
				message.error);
	}
}
