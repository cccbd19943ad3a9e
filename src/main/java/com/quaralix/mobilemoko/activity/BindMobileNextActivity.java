/*
 * Second step of binding a phone number: it takes the number from the launching intent's "mobile"
 * extra, shows it, and runs a 60-second countdown that locks resending. The send button restarts
 * the countdown and asks the server for an SMS code. The commit button checks the number and the
 * entered code, then sends a bind request and opens the success screen when the result is 1. Each
 * request goes through AsynNetworkTask with an anonymous callback that routes to a matching
 * handle*Result method. The countdown state in sendTime and runnable is shared between runSendTime
 * and its Runnable, and onDestroy clears all pending handler callbacks.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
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

public class BindMobileNextActivity extends Activity implements View.OnClickListener{
	private LinearLayout btn_back;
	private Button btn_commit;
	private TextView mobile;
	private TextView btn_send;
	private EditText checkcode;
	/**
	 * Counts successful code sends recorded by handleFetchCodeResult. fetchCode refuses to send
	 * once this reaches 3, and nothing in this activity resets it.
	 */
	private int times = 0;
	private String mobileNumber = "";
	protected SharedPreferences preferences;
	private String userid = "";
	private boolean isVerfiyCode = false;
	/**
	 * Seconds elapsed in the current countdown. 0 means no countdown is running, and that is the
	 * only state in which runSendTime starts a new one.
	 */
	private int sendTime = 0;
	private Handler handler = new Handler();
	private Runnable runnable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mobileNumber = getIntent().getStringExtra("mobile");
		// finish() only schedules closing, so the rest of onCreate still runs with the missing or
		// empty number.
		if(mobileNumber == null || mobileNumber.equals("")) {
			back();
		}
		setContentView(R.layout.bind_mobile_next);
		
		// The same "eim_login_set" preferences are read by ChangePasswdActivity. userid falls back
		// to an empty string when no login has been stored.
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		
		mobile = (TextView) findViewById(R.id.mobile);
		mobile.setText(mobileNumber);
		
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		checkcode = (EditText) findViewById(R.id.checkcode);
		// Starts the countdown without requesting a code, so the send button stays locked for the
		// first minute after the screen opens.
		runSendTime(false);
	}
	
	private void runSendTime(boolean send) {
		// While a countdown is running (sendTime != 0), clicks on send are ignored entirely: the
		// timer is not restarted and no code is requested.
		if(sendTime == 0) {
			if(runnable !=  null) {
				handler.removeCallbacks(runnable);
			}
			// 60 秒倒计时，结束前不能重发
			runnable = new Runnable() {
			
				@Override
				public void run() {
					// Trace: the first run happens at once and sets sendTime to 1, showing 59
					// seconds. Each later run comes one second after the previous one. When the
					// 60th run brings sendTime to 60, the label is reset and sendTime returns to
					// 0, which unlocks runSendTime.
					sendTime++;
					if(sendTime < 60) {
						btn_send.setText((60 - sendTime) + "秒后才能重发");
						handler.postDelayed(runnable, 1000);
					} else {
						handler.removeCallbacks(this);
						btn_send.setText("还没有收到？再次发送");
						sendTime = 0;
					}
				}
			};
			handler.post(runnable);
			if (send) {
				// The countdown has already started before fetchCode runs, so it locks the button
				// even when fetchCode rejects the send (limit reached or bad number).
				fetchCode();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_send:
			runSendTime(true);
			break;
		case R.id.btn_commit:
			bindMobile();
			
			break;

		default:
			break;
		}

	}
	@Override
	public void onResume(){
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Removes the countdown runnable along with any other pending callbacks, so nothing
		// updates btn_send after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void back() {
		finish();
		
	}
	
   /**
    * Every edit clears isVerfiyCode. Once the text is exactly 6 characters long, it is sent to the
    * server, and handleVerifyCodeResult sets the flag again on success.
    */
   private void verifyCodeHandler(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable text) {
				isVerfiyCode = false;
				if (text.length() == 6) {
					verifyCode(mobileNumber, text.toString());
				}
			}

		});
	}
	
    /**
     * Checks the number format locally before any request. The server's answer arrives later in
     * handleVerifyCodeResult through the task callback.
     */
    private void verifyCode(String account, String code) {
        if (!isMobileCorrect(account)) {
            Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
        } else {
            try {
                AsynNetworkTask asyncTadk = new AsynNetworkTask(
                        new AsynNetworkTask.AsyncTaskCallbackInterface() {

                            @Override
                            public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                                Log.d("moko", "handleMessage.");
                                handleVerifyCodeResult(retCode, contentObj);
                            }

                        }, BindMobileNextActivity.this);
                asyncTadk.setUser(userid);
                asyncTadk.setMobile(account);
                asyncTadk.setCode(code);
                asyncTadk.setOperationName(AsynNetworkTask.operName.verifyBindMobileCode);
                asyncTadk.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handleVerifyCodeResult(int retCode, Object contentObj) {
        Log.d("moko", "retCode is " + retCode);
        // retCode 1 means the code passed. On any other value focus returns to the code field so
        // the user can retype it.
        if (retCode == 1) {
            if (null != contentObj) {
                Log.d("moko", "contentObj is " + contentObj.toString());
            }
            isVerfiyCode = true;
            Toast.makeText(this, "验证码已通过校验!", Toast.LENGTH_SHORT).show();
        } else {
            isVerfiyCode = false;
            checkcode.requestFocus();
            Toast.makeText(this, "验证码未通过校验!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order: empty number, number format, empty code. Only when all three pass is
     * the raw code text sent with the number and userid in a bindMobile request.
     */
    private void bindMobile() {
        if (mobileNumber.length() == 0) {
            Toast.makeText(this, "手机号为空，请返回重新操作!", Toast.LENGTH_SHORT).show();
        } else if (!isMobileCorrect(mobileNumber)) {
            Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
        }else if (0 == checkcode.length()) {
               Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
        } else {
            hideSoftKeypad();
            
            String code = checkcode.getText().toString();
            try {
                AsynNetworkTask asyncTadk = new AsynNetworkTask(
                        new AsynNetworkTask.AsyncTaskCallbackInterface() {

                            @Override
                            public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                                Log.d("moko", "handleMessage.");
                                handleBindMobileResult(retCode, contentObj);
                            }

                        }, BindMobileNextActivity.this);
                asyncTadk.setUser(userid);
                asyncTadk.setMobile(mobileNumber);
                asyncTadk.setCode(code);
                asyncTadk.setOperationName(AsynNetworkTask.operName.bindMobile);
                asyncTadk.execute();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            hideSoftKeypad();
            
        }
    }

    private void handleBindMobileResult(int retCode, Object contentObj) {
        Log.d("moko", "retCode is " + retCode);
        if (retCode == 1) {
        	 // The success screen receives the number, and this activity is not finished, so it
        	 // stays on the back stack beneath it.
        	 startBindMobileSuccessActivity();
        	Toast.makeText(this, "绑定手机号码成功!", Toast.LENGTH_SHORT).show();    
        	
        } else {
            Toast.makeText(this, "绑定手机号码失败!", Toast.LENGTH_SHORT).show();
        }
    }
	
   private void fetchCode() {
        // The limit of 3 counts only confirmed sends, so failed requests do not use it up.
        if (times >= 3) {
            Toast.makeText(this, "已经连续发送三次，请等待接收验证码!", Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (mobileNumber.length() == 0) {
                Toast.makeText(this, "手机号为空，请返回重新操作!", Toast.LENGTH_SHORT).show();
            } else if (!isMobileCorrect(mobileNumber)) {
                Toast.makeText(this, "手机格式不正确!", Toast.LENGTH_SHORT).show();
            } else {
                hideSoftKeypad();
                
                try {
                    AsynNetworkTask asyncTadk = new AsynNetworkTask(
                            new AsynNetworkTask.AsyncTaskCallbackInterface() {

                                @Override
                                public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                                    Log.d("moko", "handleMessage.");
                                    handleFetchCodeResult(retCode, contentObj);
                                }

                            }, BindMobileNextActivity.this);
                    asyncTadk.setUser(userid);
                    asyncTadk.setMobile(mobileNumber);
                    asyncTadk.setOperationName(AsynNetworkTask.operName.sendCheckCode);
                    asyncTadk.execute();
                    
                    
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                hideSoftKeypad();
            }
        }
    }

    private void handleFetchCodeResult(int retCode, Object contentObj) {
        Log.d("moko", "retCode is " + retCode);
        if (retCode == 1) {
            // Only a successful send increments times. For example, two failures followed by one
            // success leave times at 1.
            ++times;
            Toast.makeText(this, "验证码已发送成功!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "验证码已发送失败或此手机已经注册过了!", Toast.LENGTH_SHORT).show();
        }
    }
   
	private void startBindMobileSuccessActivity() {
		Intent intent = new Intent(this, BindMobileSuccessActivity.class);
		intent.putExtra("mobile", mobileNumber);
		startActivity(intent);
	}
	
	private boolean isMobileCorrect(String mobiles) {
        // Accepts 11 digits beginning 13x, 15x or 18x, where the third digit after 15 may be any
        // digit except 4. For example, "13812345678" matches and "15412345678" does not.
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
	}
	private void hideSoftKeypad() {
        InputMethodManager inputMethodManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}

}
