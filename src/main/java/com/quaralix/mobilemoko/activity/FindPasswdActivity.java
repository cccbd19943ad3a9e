/*
 * Runs the forgotten-password screen, with two modes picked by a pair of check boxes: by mobile
 * number or by email. In mobile mode the user asks for an SMS code, which starts a once-a-second
 * countdown that blocks resending. Typing a six-character code sends it to the server for
 * verification, and a reset request goes out only while isVerfiyCode holds that verification.
 * Edits to the number or the code clear the flag. A successful reset then connects to the XMPP
 * server on a background thread, logs in, disconnects and opens the login screen. In email mode
 * the reset button only posts the address as JSON to a check endpoint.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONObject;

public class FindPasswdActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener{
	private LinearLayout validateLayout, passwordLayout,
			rePasswordLayout, btn_back;
	
	//Mobile
	private EditText mobile, mob_chkcode, mPasswd, mPasswd2;
	private TextView btn_mobcode, btn_emailcode;
	private Button btnResetPsd;
	//Email
	private EditText email;
	
	/**
	 * These act as a radio pair. Checking one calls showLinearLayout, which unchecks the other,
	 * and the listeners ignore that unchecked event because they act only on true.
	 */
	private CheckBox cb_mobile, cb_email; 
	
	private LinearLayout ll_findbymobile, ll_findbyemail;
	
	/**
	 * 1 for mobile and 2 for email, set only by showLinearLayout. resetPasswd treats any value
	 * other than 1 as email mode.
	 */
	private int findType; 
	/**
	 * Set by the server's answer to verifyCode and cleared when the mobile or code field changes;
	 * resetPasswd refuses a mobile reset while it is false.
	 */
	private boolean isVerfiyCode = false;
	
	/**
	 * Counts ticks since the last successful code send. handleMobileFetchCodeResult resets it to 0
	 * before the timer starts.
	 */
	private int waitRethCodeTime = 0;
	private final int maxWaitRetchCodeTime = 60;
    /**
     * Gates fetchMobileCode. It is cleared while a request is pending and during the countdown;
     * a failed send makes sending possible again.
     */
    private boolean isCanSendRethCode;
    private Handler retchCodeHander = new Handler();
	/**
	 * Posted once per successful send, then reposts itself every second. With the count reset to
	 * 0, the first run shows 59, the next 58, and so on. The 60th run, about 59 seconds after the
	 * first, restores the label and sets isCanSendRethCode again.
	 */
	private Runnable retchCodeTimer = new Runnable() {
		@Override
		public void run() {
			waitRethCodeTime++;
			if(waitRethCodeTime < maxWaitRetchCodeTime) {
				// Kept false on every tick, so no send can start while the countdown is visible.
				isCanSendRethCode = false;
				btn_mobcode.setTextColor(Color.parseColor("#a5a5a5"));
				btn_mobcode.setText("已发送(" + (maxWaitRetchCodeTime-waitRethCodeTime) + ")");
				retchCodeHander.postDelayed(retchCodeTimer, 1000);
			} else {
				btn_mobcode.setTextColor(Color.parseColor("#383838"));
				retchCodeHander.removeCallbacks(retchCodeTimer);
				btn_mobcode.setText("获取验证码");
				isCanSendRethCode = true;
			}
		}
	};
	/**
	 * Request body for the email check. fetchEmailCode rebuilds it on each call and turns it into
	 * a JSON object string.
	 */
	private HashMap<String, String> mMap;
	/**
	 * Login settings store. changePasswdOnOFServer reads its saved "password" entry.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_passwd);
		
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		
		validateLayout = (LinearLayout)findViewById(R.id.validateLayout);
		passwordLayout = (LinearLayout)findViewById(R.id.passwordLayout);
		rePasswordLayout = (LinearLayout)findViewById(R.id.rePasswordLayout);
		btn_back = (LinearLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		ll_findbymobile = (LinearLayout)findViewById(R.id.ll_findbymobile);
		ll_findbyemail = (LinearLayout)findViewById(R.id.ll_findbyemail);
		cb_mobile = (CheckBox)findViewById(R.id.cb_mobile);
		cb_email = (CheckBox)findViewById(R.id.cb_email);
		
		cb_mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					showLinearLayout(1);
				} 
			}
		});
		
		cb_email.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					showLinearLayout(2);
				} 
			}
		});
		// Must come after both check boxes and layouts are found. The listener fires synchronously
		// here, and showLinearLayout touches cb_email and both layouts. This makes mobile mode the
		// default.
		cb_mobile.setChecked(true);
		mobile = (EditText)findViewById(R.id.mobile);
		mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit to the number invalidates an earlier verification. A reset then needs
				// the code verified again, which happens only when the code field next reaches six
				// characters.
				isVerfiyCode = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		email = (EditText)findViewById(R.id.email);
		
		mob_chkcode = (EditText)findViewById(R.id.mob_checkcode);
		// Attached after mobile is found, because this watcher reads the mobile field.
		verifyCodeHandler(mob_chkcode);
		mPasswd = (EditText)findViewById(R.id.password);
		mPasswd2 = (EditText)findViewById(R.id.password2);
		btnResetPsd = (Button)findViewById(R.id.btn_resetPsd);
		btnResetPsd.setOnClickListener(this);
		btn_mobcode = (TextView)findViewById(R.id.btn_mobcode);
		btn_mobcode.setOnClickListener(this);
		isCanSendRethCode = true;
		
		btn_emailcode =(TextView)findViewById(R.id.btn_emailcode);
        btn_emailcode.setOnClickListener(this);
	}

	/**
	 * Each edit of the code clears isVerfiyCode. When the text is exactly six characters and the
	 * mobile field is not empty, verifyCode sends both to the server. For example, typing the
	 * sixth digit sends one request, while a seventh character only clears the flag.
	 */
	private void verifyCodeHandler(EditText aVerifyCodeEditText) {
		aVerifyCodeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable codeText) {
				isVerfiyCode = false;
				// verify automatically once a full 6-digit code is entered
				if(codeText.length() == 6) {
					Editable userNameECode = mobile.getText();
					String userName = "";
					if(userNameECode.length() > 0) {
						userName = userNameECode.toString();
					}
					if(userName.length() > 0) {
						verifyCode(userName, codeText.toString());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	/**
	 * Checks the number format locally first and focuses the mobile field if it fails. Otherwise
	 * it starts an AsynNetworkTask with the verifyCode operation, whose callback passes the
	 * outcome to handleVerifyCodeResult.
	 */
	private void verifyCode(String userName, String validateCode) {
		boolean isMobileRigth = isMobileCorrect(userName);
		if(!isMobileRigth) {
			Toast.makeText(FindPasswdActivity.this, "手机格式不正确!",
					Toast.LENGTH_SHORT).show();
			mobile.requestFocus();
		} else {
			try {
				AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode, Object contentObj) {
						Log.d("moko", "handleMessage.");
						handleVerifyCodeResult(retCode, contentObj);
					}
				}, FindPasswdActivity.this);
				asyncTask.setMobile(userName);
				asyncTask.setCode(validateCode);
				asyncTask.setOperationName(AsynNetworkTask.operName.verifyCode);
				asyncTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * retCode 1 means the code passed. Any other value clears the flag and returns focus to the
	 * code field. contentObj is only logged.
	 */
	private void handleVerifyCodeResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(retCode == 1) {
			if(contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			isVerfiyCode = true;
			Toast.makeText(FindPasswdActivity.this, "验证码已通过校验!",
					Toast.LENGTH_SHORT).show();
		} else {
			isVerfiyCode = false;
			mob_chkcode.requestFocus();
			Toast.makeText(FindPasswdActivity.this, "验证码未通过校验!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_mobcode:
			fetchMobileCode();
			break;
		case R.id.btn_emailcode:
			fetchEmailCode();
			break;
		case R.id.btn_resetPsd:
			resetPasswd();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stops the countdown so no tick runs against the views of a destroyed activity.
		retchCodeHander.removeCallbacks(retchCodeTimer);
		super.onDestroy();
	}
	
	/**
	 * Records the mode and swaps which input block is visible; unchecking the other box keeps a
	 * single mode selected. A value other than 1 or 2 is stored but changes no views.
	 */
	private void showLinearLayout(int findType) {
		this.findType = findType;
		switch(findType) {
		case 1: //mobile
			ll_findbymobile.setVisibility(View.VISIBLE);
			ll_findbyemail.setVisibility(View.GONE);
			cb_email.setChecked(false);
			break;
		case 2: //email 
			ll_findbymobile.setVisibility(View.GONE);
			ll_findbyemail.setVisibility(View.VISIBLE);
			cb_mobile.setChecked(false);
			break;
		}
	}

	private void back() {
		this.finish();
	}
	
	/**
     * 验证手机格式
     */
    private boolean isMobileCorrect(String aMobiles) {
        // 第一位必定为1，第二位必定为3或5或8，其他位置为数字
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$";
        //“\\d”表示数字, {8}表示前面的 "\\d" 重复8遍 , "^"表示开头, "$"表示结尾
        Pattern p = Pattern.compile(telRegex);
        // Accepts exactly 11 digits starting with 13, 15 or 18, and after 15 the third digit may
        // be any digit except 4. For example, an 11-digit number starting 138 matches, while one
        // starting 154 or 14 fails, as does any 10- or 12-digit input.
        Matcher m = p.matcher(aMobiles);
        return m.matches();
    }
    
    /**
     * 验证邮箱格式
     */
    private boolean isEmailCorrect(String aEmail) {
        // Uses Android's built-in email pattern, and matches() requires the whole string to fit,
        // not just a part of it.
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(aEmail);
        return m.matches();
    }
    
    private void addCheckEmailHandler(final EditText aEmailEditText) {
        
        aEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable aStr) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String tEmailECodeStr = aEmailEditText.getText().toString();
                boolean tEmailRight = isEmailCorrect(tEmailECodeStr);
            }
            
        });
    }
	
	/**
	 * Does nothing when the mobile field is empty, and a badly formatted number only shows a
	 * toast. Otherwise the flag is cleared before the request so a second tap cannot start another
	 * send. It is set again if building or starting the task throws, on a failed send, or when the
	 * countdown ends.
	 */
	private void fetchMobileCode() {
		Editable userNameECode = mobile.getText();
		if(userNameECode.length() > 0) {
			String userName = userNameECode.toString();
			boolean isMobileRigth = isMobileCorrect(userName);
			if(!isMobileRigth) {
				Toast.makeText(FindPasswdActivity.this, "手机格式不正确!",
						Toast.LENGTH_SHORT).show();
			} else {
				if(isCanSendRethCode) {
					isCanSendRethCode = false;
					try {
						AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
							@Override
							public void asyncTaskFinishCallback(int retCode, Object contentObj) {
								Log.d("moko", "handleMessage.");
								handleMobileFetchCodeResult(retCode, contentObj);
							}
						}, FindPasswdActivity.this);
						asyncTask.setMobile(userName);
						asyncTask.setOperationName(AsynNetworkTask.operName.findPsdSendCode);
						asyncTask.execute();
					} catch (Exception e) {
						isCanSendRethCode = true;
						e.printStackTrace();
					}
				}
				// Runs for every well-formed number, even when the countdown blocks the send.
				hideSoftKeypad() ;
			}
		}
	}

	/**
	 * On retCode 1 the countdown restarts from 0 and posts its first tick at once. On any other
	 * value sending is re-enabled, so the user can correct the number and retry.
	 */
	protected void handleMobileFetchCodeResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(retCode == 1) {
			if(contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			waitRethCodeTime = 0;
			retchCodeHander.post(retchCodeTimer);
			Toast.makeText(FindPasswdActivity.this, "验证码发送成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(FindPasswdActivity.this, "验证码发送失败请检查手机号是否已经注册!",
					Toast.LENGTH_SHORT).show();
			mobile.requestFocus();
			isCanSendRethCode = true;
		}
	}

	/**
	 * Empty input is ignored and a bad format shows a toast. A valid address is sent by POST to
	 * the check path as a JSON body with a single "email" key, with this activity passed to
	 * HttpUtils.
	 */
	private void fetchEmailCode() {
		Editable emailECode = email.getText();
		if(emailECode.length() > 0) {
			String strEmail = emailECode.toString();
			boolean isRigth = isEmailCorrect(strEmail);
			if(!isRigth) {
				Toast.makeText(FindPasswdActivity.this, "邮箱格式不正确!",
						Toast.LENGTH_SHORT).show();
			} else {
				mMap = new HashMap<String, String>();
				mMap.put("email", strEmail);
				String emailUrl = "/findpass/mail/check";
				HttpUtils.doMethodAsyn(this, "POST", emailUrl,
						new JSONObject(mMap).toString());
			}
		}
	}

	private void handleFetchCodeResult(int retCode, Object contentObj) {
		System.out.println(retCode+"777777777777777777777777777777");
		Log.d("moko", "retCode is " + retCode);
		if(retCode == 1) {
			if(contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			Toast.makeText(FindPasswdActivity.this, "发送成功!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(FindPasswdActivity.this, "邮箱不存在，发送失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * In mobile mode the checks run in this order: number format, no empty field, both passwords
	 * equal, code verified. Only after all four pass is the reset sent. Because the format check
	 * comes first, an empty number shows the format toast rather than the fill-in toast. Any other
	 * mode only sends the email check again.
	 */
	private void resetPasswd() {
		if(findType == 1) {
			String userName = mobile.getText().toString();
			String password = mPasswd.getText().toString();
			String rePsd = mPasswd2.getText().toString();
			boolean isMobileRigth = isMobileCorrect(userName);
			if(!isMobileRigth) {
				Toast.makeText(FindPasswdActivity.this, "手机格式不正确!",
						Toast.LENGTH_SHORT).show();
			} else {
				String code = mob_chkcode.getText().toString();
				if(userName.length() == 0 || password.length() == 0 || code.length() == 0 || rePsd.length() == 0) {
					Toast.makeText(FindPasswdActivity.this, "请输入相关的信息!",
							Toast.LENGTH_SHORT).show();
				} else {
					if(!password.equals(rePsd)) {
						Toast.makeText(FindPasswdActivity.this, "两次输入的密码不一致!",
								Toast.LENGTH_SHORT).show();
					} else {
						if(!isVerfiyCode) {
							Toast.makeText(FindPasswdActivity.this, "验证码信息未通过验证!",
									Toast.LENGTH_SHORT).show();
							mob_chkcode.requestFocus();
						} else {
							processResetPasswd(userName, password, code);
						}
					}
				}
			}
		} else {
			String strEmail = email.getText().toString();
			boolean isRigth = isEmailCorrect(strEmail);
			if(!isRigth) {
				Toast.makeText(FindPasswdActivity.this, "邮箱格式不正确!",
						Toast.LENGTH_SHORT).show();
			} else {
				fetchEmailCode();
			}
		}
	}
	
	/**
	 * Sends the number, new password and code with the resetPasswd operation. The final copies of
	 * the number and password are carried into the callback for the XMPP step.
	 */
	private void processResetPasswd(final String userName, final String password,
			String validateCode) {
		try {
			AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("moko", "handleMessage.");
					handleRestCodeResult(userName, password, retCode, contentObj);
				}
			}, FindPasswdActivity.this);
			asyncTask.setMobile(userName);
			asyncTask.setPasswd(password);
			asyncTask.setCode(validateCode);
			asyncTask.setOperationName(AsynNetworkTask.operName.resetPasswd);
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only retCode 1 goes on to the XMPP step. Every other value ends with a failure toast and
	 * leaves the screen open.
	 */
	private void handleRestCodeResult(String userName, String password, int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(retCode == 1) {
			// Modify openfire users's password
			if(contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString());
			}
			changePasswdOnOFServer(userName, password);
		} else {
			Toast.makeText(FindPasswdActivity.this, "重置密码失败!",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Connect and login are network calls, so they run on a new thread. The UI work is posted back
	 * with runOnUiThread, because toasts, setResult and startActivity belong on the main thread.
	 */
	private void changePasswdOnOFServer(final String account, final String password) {
		new Thread() {
			@Override
			public void run() {
				final XMPPConnection connection = XmppConnectionManager.getInstance()
						.getConnection();
				Log.d("moko", "connection.isConnected() is " + connection.isConnected());
				// Stays false if connect throws, and login and disconnect are then skipped.
				boolean connected = connection.isConnected();
				if (!connected) {
					try {
						connection.connect();
						connected = true;
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
				if (connected) {
					try {
						// Logs in with the value saved under "password" in eim_login_set and
						// then disconnects. Success is reported even if the login throws.
						connection.login(account, preferences.getString("password",""));
					} catch (XMPPException e) {
						e.printStackTrace();
					}
					connection.disconnect();
				}
				
				// Sets RESULT_OK and opens LoginActivity; this activity is not finished here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FindPasswdActivity.this.setResult(RESULT_OK);
						Toast.makeText(getApplicationContext(), "重置密码成功!", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(FindPasswdActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				});
			}
		}.start();
	}
	
	private void changePsswdOnOFServerSuccessed() {
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				FindPasswdActivity.this.setResult(RESULT_OK);
				FindPasswdActivity.this.finish();
			}
		});
	}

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
	public void netWorkSuccess(NetWorkMessage netWorkMessage) {
		// An empty second entry of result counts as a successful send. Any other value shows the
		// email-not-found toast.
		if(netWorkMessage.result[1].equals("")) {
			Toast.makeText(FindPasswdActivity.this, "发送成功!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(FindPasswdActivity.this, "邮箱不存在，发送失败",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void netWorkError(NetWorkMessage netWorkMessage) {
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeypad() {
		// Hides the keyboard using the window token of the view that currently has focus.
		InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
