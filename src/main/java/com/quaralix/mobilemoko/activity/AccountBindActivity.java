/*
 * Shows the logged-in account's id and bound mobile number, and sends taps on the mobile, email
 * and password rows to other screens. onCreate opens the "eim_login_set" preferences. init then
 * reads the stored userid from them and starts an asynchronous queryBindInfo request. Its callback
 * fills bMobile and bindMobile, which startBindMobileActivity later reads to choose between the
 * bind screen and the already-bound screen. The password screen is started for a result with
 * request code 2002, which onActivityResult turns into a success or failure toast.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindActivity extends Activity implements
		View.OnClickListener {
	
	private ShareManager shareManager;
	private LinearLayout btn_back;
	private RelativeLayout ll_mobile;
	private RelativeLayout ll_passwd;
	private TextView account_id;
	private TextView mobile;
	private TextView password;
	protected SharedPreferences preferences;
	private String userid = "";
	/**
	 * Stays false until the query reply says the mobile is bound, so a tap on the mobile row
	 * before the reply arrives opens the bind screen.
	 */
	private boolean bMobile;
	private String bindMobile = "";
	private String bindEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_bind);
		// init reads userid from these preferences, so they must be opened before init() runs.
		preferences = this.getSharedPreferences("eim_login_set",
				Context.MODE_PRIVATE);
		shareManager = new ShareManager(this);
		init();
	}

	private void init() {
		PreferencesUtils.getString(getApplicationContext(), "emailNumber");
		
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		ll_mobile = (RelativeLayout) findViewById(R.id.ll_mobile);
		ll_mobile.setOnClickListener(this);
		findViewById(R.id.ll_email).setOnClickListener(this);
		ll_passwd = (RelativeLayout) findViewById(R.id.ll_passwd);
		ll_passwd.setOnClickListener(this);
		account_id = (TextView) findViewById(R.id.account_id);
		mobile = (TextView) findViewById(R.id.mobile);
		password = (TextView) findViewById(R.id.password);
		// With no stored userid this is "", account_id keeps its layout text, and the query below
		// is sent with the empty id.
		userid = preferences.getString("userid", "");
		if (userid != null && !userid.equals(""))
			account_id.setText(userid);
		queryBindInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.ll_mobile:
			startBindMobileActivity();
			break;
		case R.id.ll_email:
			startBindEmailActivity();
			break;
		case R.id.ll_passwd:
			startChangePasswdActivity();
			break;
		}
	}

	private void queryBindInfo() {
		try {
			AsynNetworkTask myTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleQueryBindInfoResult(retCode, contentObj);
						}
					}, this);
			myTask.setUser(userid);
			myTask.setOperationName(AsynNetworkTask.operName.queryBindInfo);
			myTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleQueryBindInfoResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		// Only retCode 1 is treated as success, and anything else shows the failure toast; a
		// non-JSON reply, or a missing "mobile" key (JSONException, caught below), leaves bMobile
		// and bindMobile as they were.
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
				try {
					if (contentObj instanceof JSONObject) {
						JSONObject object = (JSONObject) contentObj;
						bMobile = object.getBoolean("mobile");
						Log.d("moko", "bMobile is " + bMobile);
						if (bMobile) {
							bindMobile = object.getString("bindMobile");
							// An empty bound number leaves the mobile field unchanged, although
							// bMobile is already true.
							if (bindMobile != null && !bindMobile.equals(""))
								mobile.setText(bindMobile);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "获取绑定信息失败!", Toast.LENGTH_SHORT).show();
		}
	}

	private void back() {
		finish();
	}
	
	private void startBindMobileActivity() {
		Intent intent = new Intent();
		Class<?> clazz;
		// For example, after a reply with mobile=true, the already-bound screen opens and receives
		// bindMobile as the "mobile" extra.
		if(bMobile == false){
			clazz = BindMobileActivity.class;
		}
		else {
			clazz = BindMobileSuccessActivity.class;
			intent.putExtra("mobile", bindMobile);
		}
		intent.setClass(this, clazz);
		startActivity(intent);
		// This screen is closed after the next one is launched, unlike the password path, which
		// waits for a result.
		finish();
	}
	
	private void startBindEmailActivity() {
		Intent intent = new Intent();
		Class<?> clazz = BindEmailActivity.class;
		intent.setClass(this, clazz);
		startActivity(intent);
		finish();
	}
	
	private void startChangePasswdActivity() {
		Intent intent = new Intent(this, ChangePasswdActivity.class);
		// The request code 2002 must match the check in onActivityResult, or the result toast is
		// never shown.
		startActivityForResult(intent, 2002);
	}

	/**
	 * The button's tag picks the action: a null tag does nothing, true removes the platform
	 * authorization, and false starts authorization, whose callbacks take no action.
	 */
	private void startAction(View btn, final SHARE_MEDIA share_media) {
		Boolean islock = (Boolean) btn.getTag();
		if (islock != null) {
			if (islock) {
				shareManager.mController.deleteOauth(this, share_media,
						new SocializeListeners.SocializeClientListener() {

							@Override
							public void onStart() {

							}

							@Override
							public void onComplete(int status, SocializeEntity sg) {
								Toast.makeText(AccountBindActivity.this,
										"已取消绑定", 0).show();
								return;
							}
						});
			} else {
				shareManager.mController.doOauthVerify(this, share_media,
						new SocializeListeners.UMAuthListener() {

							@Override
							public void onStart(SHARE_MEDIA arg0) {

							}

							@Override
							public void onError(SocializeException arg0,
									SHARE_MEDIA arg1) {

							}

							@Override
							public void onComplete(Bundle arg0, SHARE_MEDIA arg1) {
								return;
							}

							@Override
							public void onCancel(SHARE_MEDIA arg0) {

							}
						});

			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes other than RESULT_OK and RESULT_CANCELED show nothing.
		if (requestCode == 2002)
			if (resultCode == RESULT_OK) {
				Toast.makeText(AccountBindActivity.this, "重置密码成功!", Toast.LENGTH_SHORT).show();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(AccountBindActivity.this, "重置密码失败!", Toast.LENGTH_SHORT).show();
			}
	}
}
