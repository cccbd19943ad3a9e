package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MokoUser;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 添加人才库界面
 *
 */
public class AddTalentActivity extends MainActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	EditText et_trueName;
	EditText et_weixi;
	EditText et_company;
	EditText et_jinjiPhone;
	TextView tv_sex;
	RadioButton rb_boy;
	RadioButton rb_girl;
	RelativeLayout rl_company;
	RelativeLayout rl_company_phone;
	CheckBox cb_sing;
	CheckBox cb_ask;
	Button btn_next;
	private TextView cb_tv2;

	/**
	 * Gender code sent as "gender". It stays 0 until the dialog or the prefill changes it, which
	 * matches the default label that initWeight shows.
	 */
	int gender;

	MokoUser user = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next:
			updateUserInfo();
			break;

		case R.id.rl_sex:
			final String[] items = getResources().getStringArray(
					R.array.array_sex);
			// The dialog always opens with the first item preselected, whatever gender is
			// currently set.
			new AlertDialog.Builder(this).setTitle("请选择性别")
					.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									tv_sex.setText(items[which]);
									// gender holds the dialog index, so the order of array_sex
									// decides the code that is sent. The prefill below also
									// writes it from the stored application.
									gender = which;
									dialog.dismiss();
								}
							}).show();
			break;
		// Tapping this text closes the screen in the same way as the title bar's back button.
		case R.id.cb_tv2:
			finish();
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
		setContentView(R.layout.fragment_addtalent);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);	
		title.getTitleView().setText(R.string.add_people_lib);
		title.getMenuLeft().setVisibility(View.VISIBLE);
		title.getMenuLeft().setOnClickListener(this);
		
		cb_tv2 = (TextView) findViewById(R.id.cb_tv2);
		cb_tv2.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		cb_sing = (CheckBox) findViewById(R.id.cb_sign);
		cb_sing.setOnCheckedChangeListener(this);
		et_trueName = (EditText) findViewById(R.id.et_turnName);
		findViewById(R.id.rl_sex).setOnClickListener(this);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_sex.setText("女");
		et_weixi = (EditText) findViewById(R.id.et_weixin);
		et_company = (EditText) findViewById(R.id.et_compan);
		et_jinjiPhone = (EditText) findViewById(R.id.et_other_phone);
		cb_ask = (CheckBox) findViewById(R.id.cb_ask);
		cb_ask.setOnCheckedChangeListener(this);
		// Set after the listener is attached, so that when this changes the box's state,
		// onCheckedChanged runs and enables the submit button with the red background.
		cb_ask.setChecked(true);
		rl_company = (RelativeLayout) findViewById(R.id.rl_comman);
		rl_company_phone = (RelativeLayout) findViewById(R.id.rl_comman_phone);

	}

	@Override
	public void initData() {
		Intent intt = getIntent();
		if (intt != null) {
			user = (MokoUser) intt.getSerializableExtra("user");
			AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {

				@Override
				public void asyncTaskFinishCallback(int retCode,
						Object contentObj) {
					handleQueryMtbapplyInfoResult(retCode, contentObj);
				}
			}, this);

			// The user id defaults to "" when no login value is stored, and it is passed to the
			// task as it is.
			SharedPreferences sPreference = getSharedPreferences(
					"eim_login_set", MODE_PRIVATE);
			String userid = sPreference.getString("userid", "");
			task.setUser(userid);
			// When the task finishes, the result goes to handleQueryMtbapplyInfoResult through the
			// callback above.
			task.setOperationName(AsynNetworkTask.operName.mtbapplyInfo);
			task.execute();

		}
	}

	private void handleQueryMtbapplyInfoResult(int retCode, Object contentObj) {
		// Only a retCode of 1 with a JSONObject payload is used; any other result leaves the form
		// as initWeight set it up.
		if (retCode == 1 && contentObj != null) {
			if (contentObj instanceof JSONObject) {

				try {
					JSONObject json = ((JSONObject) contentObj);
					if (json != null) {
						// getString and getInt throw when a key is missing, and the empty catch
						// below swallows that, so prefilling stops at the first missing key. For
						// example, with no "weixin" key the name and gender are filled but the
						// WeChat id, contract box, company and manager phone are not.
						if (isNotNull(json.getString("name")))
							et_trueName.setText(json.getString("name"));
						// Codes 0 and 1 get their own labels; any other value shows the third
						// label and is still kept in gender, so it is sent back unchanged.
						gender = json.getInt("gender");
						if (json.getInt("gender") == 0)
							tv_sex.setText("女");
						else if (json.getInt("gender") == 1)
							tv_sex.setText("男");
						else
							tv_sex.setText("不限");
						
						
						if(isNotNull(json.getString("weixin")))
						et_weixi.setText(json.getString("weixin"));
						// setChecked fires onCheckedChanged, which shows or hides the company rows
						// to match the stored contract flag.
						cb_sing.setChecked(json.getBoolean("iscontract"));
						if(isNotNull(json.getString("company")))
						et_company.setText(json.getString("company"));
						if(isNotNull(json.getString("managermobile")))
						et_jinjiPhone.setText(json.getString("managermobile"));
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Rejects null, blank text and the literal "null", which is what getString returns for a JSON
	 * null, so such values never reach a field.
	 */
	private boolean isNotNull(String str) {
		if (str == null || str.trim().length() <= 0 || str.equals("null"))
			return false;

		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_sign:
			if (isChecked) {
				rl_company.setVisibility(View.VISIBLE);
				rl_company_phone.setVisibility(View.VISIBLE);
			} else {
				rl_company.setVisibility(View.GONE);
				rl_company_phone.setVisibility(View.GONE);
			}
			break;

		case R.id.cb_ask:
			if (isChecked) {
				btn_next.setEnabled(true);
				btn_next.setBackgroundColor(getResources().getColor(
						R.color.red_yang));
			} else {
				btn_next.setEnabled(false);
				btn_next.setBackgroundColor(getResources().getColor(
						R.color.gray_3));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike isNotNull, this also treats the literal "None" as empty; whitespace-only input counts
	 * as empty too.
	 */
	private boolean isNull(String str) {
		return str == null || str.trim().length() <= 0 || str.equals("null")
				|| str.equals("None");
	}

	/**
	 * mobile and cardpic are always sent as empty strings. company and managermobile are read even
	 * when their rows are hidden by an unchecked contract box.
	 */
	private void updateUserInfo() {
		String name = et_trueName.getText().toString();
		String mobile = "";
		String wiexin = et_weixi.getText().toString();
		String cardpic = "";
		boolean iscontract = cb_sing.isChecked();
		String company = et_company.getText().toString();
		String managermobile = et_jinjiPhone.getText().toString();

		// Name is checked before the WeChat id, so only the first missing field is reported.
		if (isNull(name)) {
			Toast.makeText(this, "请填写姓名", Toast.LENGTH_LONG).show();
			return;
		}

		if (isNull(wiexin)) {
			Toast.makeText(this, "请填写微信号", Toast.LENGTH_LONG).show();
			return;
		}

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("gender", gender);
		map.put("mobile", mobile);
		map.put("weixin", wiexin);
		map.put("cardpic", cardpic);
		map.put("iscontract", iscontract);
		map.put("company", company);
		map.put("managermobile", managermobile);
		Utils.logs(getClass(), ">>>>>>>>>>>>>>>>>" + new JSONObject(map));
		// The reply comes back through netWorkSuccess with urlTag "/mtbapply".
		HttpUtils.doMethodAsyn(this, "POST",
				"/mtbapply", new JSONObject(map).toString());
	}

	/**
	 * 选择图片
	 */
	private void pickPic() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");

		startActivityForResult(pickIntent, 1009);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && data.getData() != null) {
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// "999" in result[0] marks an error, and HttpParam turns the code in result[1] into the
		// message to show.
		if (result[0].equals("999")) {// 错误
			Utils.showToast(AddTalentActivity.this, HttpParam.getInstance()
					.getError(result[1]));
		} else {
			// A "/mtbapply" reply counts as success only when result[1] is empty, and only then
			// does the flow move on to MoreInfoActivity.
			if (message.urlTag.equals("/mtbapply")
					&& TextUtils.isEmpty(result[1])) {
				startOtherView(MoreInfoActivity.class, true);
			}else{
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {

				}
			}

		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(AddTalentActivity.this, message.error);
	}
}
