/*
 * Runs phone-number sign-up in three server round trips, then creates a chat-server account.
 * Requesting a code sends it to the number and starts a 60-tick countdown; isCanSendRethCode
 * blocks repeat requests until the countdown ends. Typing a six-digit code verifies it at once and
 * sets isVerfiyCode, and any edit to the number or the code clears that flag again. The register
 * button checks the fields locally, requires isVerfiyCode, and posts the account to the API
 * server. Its callback saves mobile, userid and nickname in preferences, then registers an XMPP
 * account on a background thread; a result, a 409 conflict or no reply at all opens
 * RegisterInfoActivity.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.NetWorkMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MainActivity implements View.OnClickListener {

	private EditText checkcode;
	private Button mBtnRegister;
	private EditText mNameEt;
	private EditText mPasswdEt;
	private EditText mPasswdEt2;
	private Dialog dialog;
	private TextView btn_fetchcode;
	private TextView btn_login;
	/**
	 * Upper bound on password length, enforced in register(); a 51-character password is rejected
	 * before any network call.
	 */
	private final int maxPassWordLength = 50;
	/**
	 * True only after the server accepted the current code for the current phone number; any edit
	 * to either field clears it, so register() cannot reuse an approval for changed input.
	 */
	private boolean isVerfiyCode = false;
	/**
	 * Number of timer ticks since the last successful code request; it is reset to 0 before the
	 * countdown starts.
	 */
	private int waitRethCodeTime = 0;
	private final int maxWaitRetchCodeTime = 60;
	/**
	 * Gate for fetchCode: cleared when a request is sent, and restored on send failure, on an
	 * exception, or when the countdown ends.
	 */
	private boolean isCanSendRethCode;
	/**
	 * Created with the activity, so the countdown runs on the activity's thread and may touch
	 * views directly.
	 */
	private Handler retchCodeHander = new Handler();
	/**
	 * Besides the login settings, this also holds the mobile, userid and nickname written after
	 * registration.
	 */
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
    	preferences = getSharedPreferences("eim_login_set",MODE_PRIVATE);
		mBtnRegister = (Button) findViewById(R.id.btn_registation);
		mBtnRegister.setOnClickListener(this);
		btn_login = (TextView) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		btn_fetchcode = (TextView) findViewById(R.id.btn_fetchcode);
		btn_fetchcode.setOnClickListener(this);
		checkcode = (EditText) findViewById(R.id.checkcode);
		// Auto-verification is wired to the code field only; the name watcher below just clears
		// the verified flag.
		verifyCodeHandler(checkcode);

		mNameEt = (EditText) findViewById(R.id.reg_name);
		mNameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A changed phone number invalidates any earlier code approval.
				isVerfiyCode = false;
			}
		});
		mPasswdEt = (EditText) findViewById(R.id.reg_password);
		mPasswdEt2 = (EditText) findViewById(R.id.reg_password2);
		findViewById(R.id.register_show_guize).setOnClickListener(this);
		// Allows the first code request; the field's declaration leaves it false.
		isCanSendRethCode = true;

	}

	/**
	 * These base-class hooks stay empty; all setup happens in onCreate.
	 */
	@Override
	public void initContentView() {

	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_registation:
			register();
			break;
		case R.id.btn_login:

			back();

			break;
		case R.id.btn_fetchcode:
			fetchCode();
			break;
		// Opens the terms page in the app's web view, passing its address and title as extras.
		case R.id.register_show_guize:
			Intent intent = new Intent(RegisterActivity.this,
					CommonWebViewActivity.class);
			intent.putExtra("url", "http://html.company.example/html/appmb/about/protocol.html");
			intent.putExtra("title", "美空通告");
			startActivity(intent);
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

	private void verifyCodeHandler(EditText field) {
		field.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isVerfiyCode = false;
				// Verification fires only when the code is exactly six characters. For example,
				// typing the sixth digit while the number field holds 13812345678 sends one verify
				// request, and deleting a digit clears the flag again.
				if (s.length() == 6) {
					Editable accountEditable = mNameEt.getText();
					String account = "";
					if (accountEditable.length() > 0) {
						account = accountEditable.toString();
					}
					if (account.length() > 0) {
						verifyCode(account, s.toString());
					}
				}
			}
		});
	}

	private void fetchCode() {
		String account = mNameEt.getText().toString();
		// The trim means a number made only of spaces counts as empty.
		if (account == null || account.trim().length() <= 0) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			mNameEt.requestFocus();
			return;
		} else {

			if (!isMobileCorrect(account)) {
				Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
				mNameEt.requestFocus();
				return;
			}
			// While a countdown runs or a request is pending, a tap does nothing beyond hiding the
			// keypad.
			if (isCanSendRethCode) {
				// Cleared before the task starts, so a second tap cannot send a second request
				// while the first is in flight.
				isCanSendRethCode = false;
				try {
					AsynNetworkTask task = new AsynNetworkTask(
							new AsynNetworkTask.AsyncTaskCallbackInterface() {

								@Override
								public void asyncTaskFinishCallback(
										int retCode, Object contentObj) {
									Log.d("moko", "handleMessage.");
									handleFetchCodeResult(retCode, contentObj);
								}
							}, this);

					task.setMobile(account);
					task.setOperationName(AsynNetworkTask.operName.sendCheckCode);
					task.execute();
				} catch (Exception e) {
					e.printStackTrace();
					isCanSendRethCode = true;
				}
			}
			// Runs whether or not a request was sent.
			hideSoftKeypad();
			return;
		}
	}

	private void handleFetchCodeResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		// Code 1 means the code was sent; any other code re-enables the button at once, without a
		// countdown.
		if (1 == retCode) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			waitRethCodeTime = 0;
			// Posting starts the first tick immediately; the timer handles the count from there.
			retchCodeHander.post(retchCodeTimer);
			Toast.makeText(this, "验证码发送成功!", Toast.LENGTH_SHORT).show();
		} else {
			isCanSendRethCode = true;
			Toast.makeText(this, "验证码发送失败或此手机已经注册过了!", Toast.LENGTH_SHORT)
					.show();
			mNameEt.requestFocus();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer does not update this activity's views after it is
		// destroyed.
		if (retchCodeTimer != null && retchCodeHander != null) {
			retchCodeHander.removeCallbacks(retchCodeTimer);
		}
		super.onDestroy();
	}

	// Counts down once a second until a new code may be requested.
	private Runnable retchCodeTimer = new Runnable() {

		@Override
		public void run() {
			// Worked count: the first tick makes this 1 and shows 59, and each tick reposts itself
			// 1000 ms later. The 60th tick reaches 60, restores the label and colour, and allows a
			// new request, so the label counts from 59 down to 1.
			waitRethCodeTime++;

			if (waitRethCodeTime < maxWaitRetchCodeTime) {
				isCanSendRethCode = false;
				btn_fetchcode.setTextColor(Color.parseColor("#a5a5a5"));
				btn_fetchcode.setText("已发送("
						+ (maxWaitRetchCodeTime - waitRethCodeTime) + ")");
				retchCodeHander.postDelayed(retchCodeTimer, 1000);
			} else {
				btn_fetchcode.setTextColor(Color.parseColor("#383838"));
				retchCodeHander.removeCallbacks(retchCodeTimer);
				btn_fetchcode.setText("获取验证码");
				isCanSendRethCode = true;
			}
		}
	};

	private void verifyCode(String account, String code) {
		// Checked again here because the number can be edited after a code is typed.
		if (!isMobileCorrect(account)) {
			Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
			mNameEt.requestFocus();
			return;
		} else {

			try {
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
							@Override
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								Log.d("moko", "handleMessage.");
								handleVerifyCodeResult(retCode, contentObj);
							}
						}, this);

				task.setMobile(account);
				task.setCode(code);
				task.setOperationName(AsynNetworkTask.operName.verifyCode);
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private void handleVerifyCodeResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if (1 == retCode) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			// Only this branch sets the flag that register() requires.
			isVerfiyCode = true;
			Toast.makeText(this, "验证码已通过校验!", Toast.LENGTH_SHORT).show();
		} else {
			isVerfiyCode = false;
			checkcode.requestFocus();
			Toast.makeText(this, "验证码未通过校验!", Toast.LENGTH_SHORT).show();
		}
	}

	private void register() {
		String account = mNameEt.getText().toString();
		String password = mPasswdEt.getText().toString();
		String rePsd = mPasswdEt2.getText().toString();
		String code = checkcode.getText().toString();
		// Lengths are checked untrimmed, so spaces count as input here.
		if (account.length() == 0 || password.length() == 0
				|| code.length() == 0 || rePsd.length() == 0) {
			Toast.makeText(this, "请输入相关的信息!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isMobileCorrect(account)) {
			Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
			mNameEt.requestFocus();
			return;
		}

		if (password.length() > maxPassWordLength) {
			Toast.makeText(this, "密码超长，密码最多可输入50位!", Toast.LENGTH_SHORT).show();
			mPasswdEt.requestFocus();
			return;
		}

		if (!password.equals(rePsd)) {
			Toast.makeText(this, "两次输入的密码不一致!", Toast.LENGTH_SHORT).show();
			mPasswdEt2.requestFocus();
			return;
		}

		// Last check: a form that passes every local test still stops here until the server has
		// approved the six-digit code.
		if (!isVerfiyCode) {
			Toast.makeText(this, "验证码信息未通过验证!", Toast.LENGTH_SHORT).show();
			checkcode.requestFocus();
			return;
		}

		// The code is sent again with the registration request.
		registerOnAPIServer(account, password, code);
	}

	/**
	 * Runs the register operation asynchronously. The account and password are captured for the
	 * callback, which passes them on to the chat-server step; an exception while building or
	 * starting the task is only logged.
	 */
	private void registerOnAPIServer(final String account, final String password, String code) {
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleRegisterResult(retCode, contentObj,account,password);
						}
					}, this);

			task.setMobile(account);
			task.setPasswd(password);
			task.setCode(code);
			task.setOperationName(AsynNetworkTask.operName.register);

			task.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleRegisterResult(int retCode, Object contentObj,final String account, final String password) {
		Log.d("moko", "retCode is " + retCode);
		// With no content object nothing is stored, so the chat account below uses whatever userid
		// preferences already hold, or the phone number when none is stored.
		if (1 == retCode) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
				try {
					// The mobile number is stored before the JSON is read, so it is kept even if
					// "id" or "nickname" is missing and getJSONObject throws. If either is missing,
					// registration stops before the XMPP step.
					preferences.edit().putString("mobile", account).commit();
					JSONObject jsonObject = (JSONObject) contentObj;
					System.out.println("=============="+jsonObject);
					// The id is read as a number and turned into text before it is stored.
					String userid = jsonObject.getInt("id")+""; 
					
					System.out.println("注册成功userid"+userid);
					String nickname = jsonObject.getString("nickname");
					if(userid!=null){
						preferences.edit().putString("userid",userid).commit();
					}
					if(nickname!=null){
						preferences.edit().putString("nickname",nickname).commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("注册失败");
					return;
				}
			}
			// the chat account is named by the user id: chat addresses everyone as <userid>@moko
			registerOnOFServer(preferences.getString("userid", account), password);

		}else if(retCode==201){
			// This code skips storing the response and names the chat account by the phone number.
			registerOnOFServer(account, password);
		}else {
			// Any other code ends the flow with an error toast.
			Toast.makeText(this, "注册失败，验证码输入错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Network work must stay off the UI thread, so the XMPP registration runs on a new thread. It
	 * reports back through handleIQ, or through an error toast posted to the UI thread.
	 */
	private void registerOnOFServer(final String account, final String password) {
		new Thread() {
			@Override
			public void run() {
				try {

					XMPPConnection connection = XmppConnectionManager
							.getInstance().getConnection();
					Log.d("moko", "connection.isConnected() is "
							+ connection.isConnected());

					// Reuses the shared connection from XmppConnectionManager and connects it only
					// when needed.
					if (!connection.isConnected()) {
						connection.connect();
					}

					// An IQ of type set, addressed to the server's service name, asks the server
					// to create the account; an extra "android" attribute goes along with the
					// username and password.
					Registration reg = new Registration();
					reg.setType(IQ.Type.SET);
					reg.setTo(connection.getServiceName());
					Map<String, String> attributes = new HashMap<String, String>();
					attributes.put("username", account);
					attributes.put("password", password);
					attributes.put("android", "geolo_createUser_android");
					reg.setAttributes(attributes);
					// The collector matches only IQ replies carrying this request's packet id. It
					// is created before sending, so a fast reply is not missed.
					PacketFilter filter = new AndFilter(new PacketIDFilter(
							reg.getPacketID()), new PacketTypeFilter(IQ.class));

					PacketCollector collector = connection
							.createPacketCollector(filter);
					connection.sendPacket(reg);

					// Waits at most Smack's configured reply timeout, and null means no reply came
					// in time; cancel then releases the collector.
					IQ result = (IQ) collector.nextResult(SmackConfiguration
							.getPacketReplyTimeout());
					collector.cancel();
					handleIQ(result);

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("连接openfire服务器失败！");
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Maps the reply to an outcome on the UI thread. No reply, a result, or an error whose text is
	 * conflict(409) all lead to success(); any other error shows a failure toast, and other types
	 * do nothing.
	 */
	private void handleIQ(final IQ result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							success();

						}
					});
				} else if (result.getType() == IQ.Type.ERROR) {
					if (result.getError().toString()
							.equalsIgnoreCase("conflict(409)")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								success();

							}
						});
					} else {
						showToast("注册失败");
					}
				} else if (result.getType() == IQ.Type.RESULT) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							success();

						}
					});
				}
			}
		});

	}

	private void success() {
		// RESULT_OK is set for the caller, but this activity is not finished, so it stays beneath
		// RegisterInfoActivity.
		setResult(RESULT_OK);
		showToast("注册成功,请填写基本资料");
		Intent intent = new Intent(this,RegisterInfoActivity.class);
		startActivity(intent);
	}

	private void showToast(String content) {
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 17 or 18, or with 15 followed by any digit
	 * except 4. For example, 13812345678 matches, while 15412345678 and a 10-digit number do not.
	 * The pattern is compiled on every call.
	 */
	private boolean isMobileCorrect(String mobiles) {
		Pattern p = Pattern
				.compile("^((17[0-9])|(13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$"); // 验证手机号
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
       
	/**
	 * Hides the keyboard for whichever view currently has focus in this window.
	 */
	private void  hideSoftKeypad(){
		   InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	                             imm.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus().getWindowToken(),0);
	}
}
