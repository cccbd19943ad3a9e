/*
 * Starts mobile binding by sending a verification code to the number typed in mNameEt. Input must
 * be non-empty and match isMobileCorrect. The request carries the userid from the "eim_login_set"
 * preferences. Its callback stores the number in mCodeMobile, and when the result is 1 it opens
 * BindMobileNextActivity with that number in the "mobile" extra. Back, on screen or from the
 * system, simply finishes.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindMobileActivity extends Activity implements View.OnClickListener {
	private LinearLayout btn_back;
	
	private TextView btn_edit;
	
	private Button btn_next;
	
	private EditText mNameEt;

	// Number the most recently answered code request was sent to.
	private String mCodeMobile;

	protected SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);

		// Mode 0 is Context.MODE_PRIVATE; only "userid" is read here.
		preferences = getSharedPreferences("eim_login_set", 0);

		// 返回
		btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	
		// 下一步
		btn_next = (Button) this.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		mNameEt = (EditText) this.findViewById(R.id.mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_next:
			fetchCode();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {

		back();
	}

	private void back() {
		this.finish();
	}

	/*
	 * 异步后台从服务器获取手机验证码
	 */
	private void fetchCode() {
		// Final so the callback sees the number this request actually sent, whatever the field
		// holds later.
		final String account = mNameEt.getText().toString();
		if(account.length() == 0) {
			Toast.makeText(BindMobileActivity.this, "请输入相关的信息!", Toast.LENGTH_SHORT).show();
		} else if(!isMobileCorrect(account)) {
			Toast.makeText(BindMobileActivity.this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeypad();
		
			// 异步后台提交手机号码到服务器
			try {
				// A missing "userid" key gives "", and that is sent unchanged.
				String userid = preferences.getString("userid", "");
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
				
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko","handleMessage.");
								// Set before the result is checked, so it holds the last answered
								// number even after a failure.
								mCodeMobile = account;
								handleFetchCodeResult(retCode, contentObj);
							}
						}, BindMobileActivity.this);
				
				task.setUser(userid);
				task.setMobile(account);
				task.setOperationName(AsynNetworkTask.operName.sendCheckCode);
			
				// Asynchronous; the next screen can open only from the callback, never directly
				// after this call.
				task.execute();
			} catch (Exception e) {
				// Errors from building or starting the task are only printed; no message reaches
				// the user.
				e.printStackTrace();
			}
			hideSoftKeypad();
		}
	}
	
	private void handleFetchCodeResult(int retCode, Object contentObj) {
		Log.d("moko","retCode is " + retCode);
		if (retCode == 1) {
			// The next screen opens only when retCode is 1, and gets the number the code was
			// sent to.
			startBindMobileNextActivity();
			Toast.makeText(BindMobileActivity.this, "验证码已发送成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(BindMobileActivity.this, "验证码已发送失败或此手机已经注册过了!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 启动下一个Activity完成移动电话绑定
	 */
	private void startBindMobileNextActivity() {
		
		Intent intent = new Intent(BindMobileActivity.this, BindMobileNextActivity.class);
		// 携带手机号码到下一个界面
		intent.putExtra("mobile", mCodeMobile);
		startActivity(intent);
	}
	
	/**
	 * 判断手机号码是否正确
	 * 
	 * @param mobiles
	 * @return
	 */
	private boolean isMobileCorrect(String mobiles) {

		// Accepts exactly 11 digits with prefix 13x, 15x other than 154, or 18x. In 15[^4,\D] the
		// class excludes 4, the comma and every non-digit. So "13812345678" passes, while
		// "15412345678" and "17012345678" fail. The pattern is compiled on every call.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		
		return m.matches();
	}
	
	private void hideSoftKeypad()  
    {  
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
  
        // getCurrentFocus() provides the window token, so a focused view is needed for this call.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);   
    }
}
