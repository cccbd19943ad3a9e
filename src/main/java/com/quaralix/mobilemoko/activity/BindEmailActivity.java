/*
 * Lets the user bind an email address in one of two ways, both starting from the address typed in
 * mNameEt and checked by isEmailCorrect. btn_next sends a bindEmail request carrying the address
 * and the userid read from the "eim_login_set" preferences, and opens BindEmailSuccessActivity
 * when the result is 1. btn_edit sends a sendCheckCode request. Its callback records the address
 * in mCodeEmail, and on success it opens BindEmailNextActivity with that address. Each request
 * runs as an AsynNetworkTask, and its callback routes the result to a handle…Result method.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.regex.Pattern;

/**
 * Screen where the user enters an email and binds it with a single request (btn_next); no
 * verification code is asked for on this path. btn_edit sends a code instead and opens
 * BindEmailNextActivity.
 */
public class BindEmailActivity extends Activity implements View.OnClickListener {
	private LinearLayout btn_back;
	
	private Button btn_next;
	
	private EditText mNameEt;

	// Address the most recently answered code request was sent to.
	private String mCodeEmail;

	protected SharedPreferences preferences;
	private TextView btn_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_email);

		// Mode 0 is Context.MODE_PRIVATE; this file reads only the "userid" key from this store.
		preferences = getSharedPreferences("eim_login_set", 0);

		// 返回
		btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	
		// 下一步
		btn_next = (Button) this.findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		
		btn_edit = (TextView) this.findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		
		mNameEt = (EditText) this.findViewById(R.id.mobile);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; only btn_back, btn_next and btn_edit get this activity as their
		// listener in onCreate.
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_next:
			bindEmail();
			break;
		case R.id.btn_edit:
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

	private void back() {
		this.finish();
	}

	/*
	 * 邮箱绑定
	 */
	private void bindEmail() {
		String emailNumber = mNameEt.getText().toString();
		// The empty check comes first, so blank input gets its own message instead of the format
		// error.
		if(emailNumber.length() == 0) {
			Toast.makeText(BindEmailActivity.this, "请输入邮箱号!", Toast.LENGTH_SHORT).show();
		} else if(!isEmailCorrect(emailNumber)) {
			Toast.makeText(BindEmailActivity.this, "邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			// The keypad is hidden both before and after the task is started; hideSoftKeypad takes
			// the window token from the currently focused view.
			hideSoftKeypad();
			
			// 异步后台提交绑定邮箱信息
			try {
				// A missing "userid" key yields "", and that value is still sent.
				String userid = preferences.getString("userid", "");
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
				
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko","handleMessage.");
								handleBindEmailResult(retCode, contentObj);
							}
						}, BindEmailActivity.this);
				
				task.setUser(userid);
				task.setEmail(emailNumber);
				task.setOperationName(AsynNetworkTask.operName.bindEmail);

				// execute() returns at once, and the outcome arrives later through
				// asyncTaskFinishCallback. Nothing after this line may rely on the bind result.
				task.execute();
			} catch (Exception e) {
				// A failure while building or starting the task is only printed; the user sees no
				// toast for it.
				e.printStackTrace();
			}
			hideSoftKeypad();
		}
	}
	
	private void handleBindEmailResult(int retCode, Object contentObj) {
		Log.d("moko","retCode is " + retCode);
		// Only retCode 1 counts as success; every other value, 0 or negative included, shows the
		// failure toast.
		if (retCode == 1) {
			Toast.makeText(BindEmailActivity.this, "绑定邮箱号码成功!", Toast.LENGTH_SHORT).show();
			startBindEmailSuccessActivity();
		} else {
			Toast.makeText(BindEmailActivity.this, "绑定邮箱号码失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动绑定邮箱成功界面
	 */
	private void startBindEmailSuccessActivity() {
		
		// The extra is read from the field when the callback runs, not from the emailNumber that
		// was sent.
		Intent intent = new Intent(BindEmailActivity.this, BindEmailSuccessActivity.class);
		// 携带邮箱号码到下一个界面
		intent.putExtra("email", mNameEt.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * 异步后台从服务器获取验证码信息
	 */
	private void fetchCode() {
		// The value is final so the callback can capture the exact address this request used.
		final String account = mNameEt.getText().toString();
		if(account.length() == 0) {
			Toast.makeText(BindEmailActivity.this, "请输入相关的信息!", Toast.LENGTH_SHORT).show();
		} else if(!isEmailCorrect(account)) {
			Toast.makeText(BindEmailActivity.this, "邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeypad();
		
			// 异步后台提交邮箱号码到服务器
			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
				
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko","handleMessage.");
								// The address is stored before the result is checked, so
								// mCodeEmail is set even on failure. Because it comes from the
								// captured value, edits made to the field while the request runs
								// do not change what is passed on.
								mCodeEmail = account;
								handleFetchCodeResult(retCode, contentObj);
							}
						}, BindEmailActivity.this);
				
				// The address is passed through setMobile for the sendCheckCode operation.
				task.setMobile(account);
				task.setOperationName(AsynNetworkTask.operName.sendCheckCode);
			
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideSoftKeypad();
		}
	}
	
	private void handleFetchCodeResult(int retCode, Object contentObj) {
		Log.d("moko","retCode is " + retCode);
		if (retCode == 1) {
			// The next screen is started before the toast is shown.
			startBindEmailNextActivity();
			Toast.makeText(BindEmailActivity.this, "验证码已发送成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(BindEmailActivity.this, "验证码已发送失败或此邮箱已经注册过了!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 启动下一个Activity完成邮箱绑定
	 */
	private void startBindEmailNextActivity() {
		
		Intent intent = new Intent(BindEmailActivity.this, BindEmailNextActivity.class);
		// 携带邮箱号码到下一个界面
		intent.putExtra("email", mCodeEmail);
		startActivity(intent);
	}
	
	/**
	 * 判断邮箱是否正确
	 * 
	 * @param email
	 * @return
	 */
	private boolean isEmailCorrect(String email) {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		
		return emailPattern.matcher(email).matches();
	}
	
	private void hideSoftKeypad()  
    {  
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
  
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);   
    }
}
