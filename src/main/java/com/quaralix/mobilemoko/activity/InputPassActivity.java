/*
 * Password-change screen with two panels: the old password first, then the new password twice,
 * switched by visibility. At setup it reads "newpassCheckInitial" from the "eim_login_set"
 * preferences. Unless that value equals the user id plus "_2", it queries
 * "/me/charge/newpass/init", and the reply decides whether the first field asks for the login
 * password. Passwords are sent as JSON bodies of lowercased MD5 strings through
 * HttpUtils.doMethodAsyn. Every reply arrives in netWorkSuccess, which dispatches on
 * message.urlTag.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.NewpassCheck;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class InputPassActivity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener {

	private TextView oldPasswordTitle;
	private EditText oldPasswordView, newPasswordView, newPasswordAginView;

	protected SharedPreferences preferences;

	@Override
	public void initContentView() {
		setContentView(R.layout.layout_keyinput);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.change_pass);
		title.getMenuLeft().setVisibility(View.VISIBLE);
		title.getMenuLeft().setOnClickListener(this);
		oldPasswordTitle = (TextView) findViewById(R.id.input_old_password_title);
		oldPasswordView = (EditText) findViewById(R.id.input_old_password);
		newPasswordView = (EditText) findViewById(R.id.input_new_password);
		newPasswordAginView = (EditText) findViewById(R.id.input_new_password_agin);
		findViewById(R.id.input_old_password_next).setOnClickListener(this);
		findViewById(R.id.input_new_password_submit).setOnClickListener(this);
		findViewById(R.id.input_new_password_layout).setVisibility(View.GONE);
		findViewById(R.id.input_old_password_layout).setVisibility(View.VISIBLE);

		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		// Cached values look like "<userid>_1" or "<userid>_2". For example, user id "42" with
		// "42_2" stored skips the init request.
		String userId2 = preferences.getString("userid", "") + "_2";
		String userId1 = preferences.getString("userid", "") + "_1";
		String userId = preferences.getString("newpassCheckInitial", "");

		if (!userId2.equals(userId)) {
			// When the cache holds "_1", the first field is relabelled for the login password at
			// once, and the init request still runs to refresh the cache.
			if (userId1.equals(userId)) {
				oldPasswordTitle.setText(R.string.login_passwd);
				oldPasswordView.setHint(R.string.check_loginpassword_hint);
			} else {
				findViewById(R.id.input_new_password_layout).setVisibility(
						View.GONE);
				findViewById(R.id.input_old_password_layout).setVisibility(
						View.VISIBLE);
			}
			// The body carries the MD5 of whatever text the new-password field holds at setup
			// time.
			Map<String, String> obj = new HashMap<String, String>();
			obj.put("newpassword",
					Utils.getMD5Str(newPasswordView.getText().toString())
							.toLowerCase());
			HttpUtils.doMethodAsyn(this, "GET",
					"/me/charge/newpass/init", new JSONObject(obj)
							.toString());

		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_titls_left:
			// 返回
			finish();
			break;
		case R.id.input_old_password_next:

			String opassword = oldPasswordView.getText().toString();
			// An empty entry keeps the first panel. Otherwise the screen switches to the second
			// panel before the server answers, and a "999" reply switches it back.
			if (opassword == null || opassword.length() <= 0) {
				Utils.showToast(this, "请输入密码");
				break;
			} else {
				findViewById(R.id.input_new_password_layout).setVisibility(
						View.VISIBLE);
				findViewById(R.id.input_old_password_layout).setVisibility(
						View.GONE);
			}
			Map<String, String> obj = new HashMap<String, String>();
			obj.put("oldpassword", Utils.getMD5Str(opassword).toLowerCase());
			HttpUtils.doMethodAsyn(this, "POST", "/me/charge/checkpaypass",
					new JSONObject(obj).toString());
			break;
		case R.id.input_new_password_submit:
			submitNewPassword();
			break;
		default:
			break;
		}
	}

	private void submitNewPassword() {
		String opassword = oldPasswordView.getText().toString();
		String npassword = newPasswordView.getText().toString();
		String nagainpassword = newPasswordAginView.getText().toString();
		// Re-shows the new-password panel while asking for the old password.
		if (opassword == null || opassword.length() <= 0) {
			Utils.showToast(this, "请输入密码");
			findViewById(R.id.input_new_password_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.input_old_password_layout).setVisibility(
					View.GONE);
			return;
		}
		if (npassword == null || npassword.length() <= 0) {
			Utils.showToast(this, "请输入新密码");
			return;
		}
		if (nagainpassword == null || nagainpassword.length() <= 0) {
			Utils.showToast(this, "请输入重复密码");
			return;
		}
		// A mismatch is caught locally before any request is sent.
		if (!npassword.equals(nagainpassword)) {
			Utils.showToast(this, "新密码不一致");
			return;
		}
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("oldpassword", Utils.getMD5Str(opassword).toLowerCase());
		obj.put("newpassword", Utils.getMD5Str(npassword).toLowerCase());
		HttpUtils.doMethodAsyn(this, "PUT", "/me/charge/newpass",
				new JSONObject(obj).toString());
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// A "999" first element on any reply is treated as a wrong old password: all three fields
		// are cleared and the first panel returns.
		if (result[0].equals("999")) {
			findViewById(R.id.input_old_password_layout).setVisibility(
					View.VISIBLE);
			findViewById(R.id.input_new_password_layout).setVisibility(
					View.GONE);
			Utils.showToast(this, "旧密码不正确");
			newPasswordAginView.setText("");
			newPasswordView.setText("");
			oldPasswordView.setText("");
			return;

		}
		if (message.urlTag.equals("/me/charge/newpass")) {
			// An empty body for the change request is taken as success and closes the screen.
			if (TextUtils.isEmpty(result[1])) {
				Utils.showToast(this, "密码更改成功");
				finish();
			}
		} else if (message.urlTag.equals("/me/charge/newpass/init")) {
			// An empty or "[]" body leaves the cache unchanged. initial 2 caches "_2"; any other
			// value caches "_1" and relabels the first field for the login password.
			if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
				try {
					NewpassCheck newpassCheck = mapper.readValue(result[1],
							NewpassCheck.class);
					if (newpassCheck.initial == 2) {
						String userId = preferences.getString("userid", "")
								+ "_2";
						preferences.edit()
								.putString("newpassCheckInitial", userId)
								.commit();
					} else {
						String userId = preferences.getString("userid", "")
								+ "_1";
						preferences.edit()
								.putString("newpassCheckInitial", userId)
								.commit();
						oldPasswordTitle.setText(R.string.login_passwd);
						oldPasswordView
								.setHint(R.string.check_loginpassword_hint);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// Shows the error text carried by the message.
		Utils.showToast(this, message.error);
	}
}
