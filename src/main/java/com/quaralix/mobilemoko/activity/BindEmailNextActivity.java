/*
 * Completes email binding with a verification code for the address passed in the "email" extra.
 * Once the code field holds exactly six characters, a verifyBindMobileCode request is sent. Its
 * result is applied only if the field still holds that code, and on success it sets isVerfiyCode.
 * bindEmail refuses to send unless that flag is true, and any edit to the field clears it.
 * Resending via btn_send is limited by times, which counts only successful sends. A successful
 * bind opens BindEmailSuccessActivity with the same address.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.regex.Pattern;

public class BindEmailNextActivity extends Activity implements View.OnClickListener {
	private Button btn_commit;
	
	private EditText checkcode;

	private TextView btn_send;
	
	private TextView email;
	
	// 多次连续发送验证码，最多三次连续，然后等待接收验证码
	private int times = 0;
	private String emailNumber = "";
	private boolean isVerfiyCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent, hence the null test below.
		emailNumber = getIntent().getStringExtra("email");
		if(emailNumber == null || emailNumber.equals("")){
			// finish() does not end onCreate, so the layout and listeners below are still set up
			// after back() is called.
			back();
		}
		setContentView(R.layout.bind_email_next);

		// 进行邮箱绑定
		btn_commit = (Button) this.findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		
		// 邮箱号码
		email = (TextView) this.findViewById(R.id.email);
		email.setText(emailNumber);
		
		//重新发送验证码：
		btn_send = (TextView) this.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		// 验证码文本框
		checkcode = (EditText) this.findViewById(R.id.checkcode);
		// Attaches the watcher that drives automatic verification and clears isVerfiyCode on each
		// edit.
		verifyCodeHandler(checkcode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			back();
			break;
		case R.id.btn_send:
			fetchCode();
			break;
		case R.id.btn_commit:
			bindEmail();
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
	
	/**
	 * 邮箱验证码处理
	 * @param et 验证码文本框
	 */
	private void verifyCodeHandler(EditText et) {
		et.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable paramEditable) {
				// The flag is cleared before the length test, so every edit invalidates an earlier
				// verification, even one that leaves six characters.
				isVerfiyCode = false;
				// Verification fires whenever the text length becomes exactly 6. Typing "123456"
				// sends one request; a seventh character sends none; deleting back to six sends
				// another.
				if(paramEditable.length() == 6) {
					String code = paramEditable.toString();
					verifyCode(emailNumber, code);
				}
			}
			
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}

			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
				//nothing to do
			}
		});
	}
	
	/**
	 * 验证输入的验证码是否正确
	 * @param email
	 * @param code
	 */
	private void  verifyCode(String email, final String code) {
		if(!isEmailCorrect(email)) {
			Toast.makeText(BindEmailNextActivity.this, "邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			// 异步后台提交邮箱号码和验证码到服务器
			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
				
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko","handleMessage.");
								// This drops stale responses. If "123456" was sent and the field
								// now reads "123457", the result for "123456" is ignored and the
								// flag stays false.
								if (code.equals(checkcode.getText().toString())) {
									handleVerifyCodeResult(retCode, contentObj);
								}
							}
						}, BindEmailNextActivity.this);
				
				// The address goes in via setMobile, together with the code, for the
				// verifyBindMobileCode operation.
				task.setMobile(email);
				task.setCode(code);
				task.setOperationName(AsynNetworkTask.operName.verifyBindMobileCode);
			
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理异步返回的结果
	 * @param retCode 服务器返回码
	 * @param contentObj 服务器返回的内容
	 */
	private void handleVerifyCodeResult(int retCode, Object contentObj) {
		Log.d("moko","retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko","contentObj is " + contentObj.toString());
			}
			// The flag is set only when a verify response for the current text arrives; editing
			// the code afterwards clears it.
			isVerfiyCode = true;
			Toast.makeText(BindEmailNextActivity.this, "验证码已通过校验!", Toast.LENGTH_SHORT).show();
		} else {
			isVerfiyCode = false;
			// On failure the focus returns to the code field so the user can correct it.
			checkcode.requestFocus();
			Toast.makeText(BindEmailNextActivity.this, "验证码未通过校验!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 邮箱绑定
	 */
	private void bindEmail() {
		if(emailNumber.length() == 0) {
			Toast.makeText(BindEmailNextActivity.this, "邮箱号为空，请返回重新操作!", Toast.LENGTH_SHORT).show();
		} else if(!isEmailCorrect(emailNumber)) {
			Toast.makeText(BindEmailNextActivity.this, "邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		} else if(checkcode.length() == 0) {
			Toast.makeText(BindEmailNextActivity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeypad();	
			// The flag can be true only if a retCode 1 verify response arrived for the text that
			// is in the field now.
			if(!isVerfiyCode)  {
				Toast.makeText(BindEmailNextActivity.this, "验证码信息未通过验证!", Toast.LENGTH_SHORT).show();
			} else {
				// The current field text is sent; any edit after verification clears the flag,
				// so this is the verified code.
				String code = checkcode.getText().toString();
				try {
					AsynNetworkTask task = new AsynNetworkTask(
							new AsynNetworkTask.AsyncTaskCallbackInterface() {
					
								@Override
								public void asyncTaskFinishCallback(int retCode, Object contentObj) {
									Log.d("moko","handleMessage.");
									handleBindEmailResult(retCode, contentObj);
								}
							}, BindEmailNextActivity.this);
					
					// This request sets the email and code but, unlike the first screen, calls no
					// setUser.
					task.setEmail(emailNumber);
					task.setCode(code);
					task.setOperationName(AsynNetworkTask.operName.bindEmail);

					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				hideSoftKeypad();
			}
		}
	}
	
	/**
	 * 处理绑定邮箱返回的结果
	 * @param retCode
	 * @param contentObj
	 */
	private void handleBindEmailResult(int retCode, Object contentObj) {
		Log.d("moko","retCode is " + retCode);
		// Only retCode 1 moves on to the success screen; the user stays here after a failure.
		if (retCode == 1) {
			Toast.makeText(BindEmailNextActivity.this, "绑定邮箱号码成功!", Toast.LENGTH_SHORT).show();
			startBindEmailSuccessActivity();
		} else {
			Toast.makeText(BindEmailNextActivity.this, "绑定邮箱号码失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 启动绑定邮箱成功界面
	 */
	private void startBindEmailSuccessActivity() {
		
		Intent intent = new Intent(BindEmailNextActivity.this, BindEmailSuccessActivity.class);
		// 携带邮箱号码到下一个界面
		intent.putExtra("email", emailNumber);
		startActivity(intent);
	}
	
	/*
	 * 异步后台从服务器获取验证码信息
	 */
	private void fetchCode() {
		// The limit is checked before the address checks. Failed sends do not raise times, so
		// after three successful resends the fourth is refused no matter what.
		if(times >= 3) {
			Toast.makeText(BindEmailNextActivity.this, "已经连续发送三次，请等待接收验证码!", Toast.LENGTH_SHORT).show();
		} else if(emailNumber.length() == 0) {
			Toast.makeText(BindEmailNextActivity.this, "邮箱号为空，请返回重新操作!", Toast.LENGTH_SHORT).show();
		} else if(!isEmailCorrect(emailNumber)) {
			Toast.makeText(BindEmailNextActivity.this, "邮箱格式不正确!", Toast.LENGTH_SHORT).show();
		} else {
			hideSoftKeypad();
		
			// 异步后台提交邮箱号码到服务器
			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
				
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko","handleMessage.");
								handleFetchCodeResult(retCode, contentObj);
							}
						}, BindEmailNextActivity.this);
				
				// The address is sent through setMobile for sendCheckCode, as on the previous
				// screen.
				task.setMobile(emailNumber);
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
			times++;
			Toast.makeText(BindEmailNextActivity.this, "验证码已发送成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(BindEmailNextActivity.this, "验证码已发送失败或此邮箱已经注册过了!", Toast.LENGTH_SHORT).show();
		}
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
  
        // getCurrentFocus() supplies the token, so this depends on some view in the window having
        // focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);   
    }
}
