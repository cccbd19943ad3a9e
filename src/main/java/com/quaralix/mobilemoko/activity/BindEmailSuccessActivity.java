/*
 * Shows the email address passed in the "email" extra and saves it under "emailNumber" through
 * PreferencesUtils. The back button in the layout and the system back key both go to
 * AccountBindActivity and finish this screen. btn_chgEmail restarts the binding flow at
 * BindEmailActivity and also finishes this screen, so the success screen is not kept behind the
 * next one.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.PreferencesUtils;

public class BindEmailSuccessActivity extends Activity implements View.OnClickListener {

	private LinearLayout btn_back;
	
	private Button btn_chgEmail;
	
	private TextView email;				//绑定的邮箱号码
	private String emailNumber = "";	//邮箱号码	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		emailNumber = getIntent().getStringExtra("email");
		// This runs before the null/empty check, so whatever the extra holds is written before any
		// redirect.
		PreferencesUtils.putString(BindEmailSuccessActivity.this, "emailNumber", emailNumber);
		if(emailNumber == null || emailNumber.equals("")){
			// back() starts AccountBindActivity and finishes, but onCreate continues, so the
			// layout is still set and filled.
			back();
		}
		
		setContentView(R.layout.bind_email_success);

		// 返回
		btn_back = (LinearLayout) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		email = (TextView) this.findViewById(R.id.email);
		
		// 邮箱号码
		email.setText(emailNumber);
	
		// 更改邮箱
		btn_chgEmail = (Button) this.findViewById(R.id.btn_chgEmail);
		btn_chgEmail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			Intent intent = new Intent(BindEmailSuccessActivity.this, AccountBindActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// 更改邮箱
		case R.id.btn_chgEmail:
			startBindEmailActivity();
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
		// Overridden so the system back key takes the same path as the on-screen back button
		// instead of only closing this activity.
		back();
	}
	
	private void back() {
		Intent intent = new Intent(BindEmailSuccessActivity.this, AccountBindActivity.class);
		startActivity(intent);
		this.finish();
	}

	/*
	 * 开始修改邮箱号码
	 */
	private void startBindEmailActivity() {
		/*
		 * 进行邮箱绑定确认环节
		 */
		Intent intent = new Intent(BindEmailSuccessActivity.this, BindEmailActivity.class);
		startActivity(intent);
		this.finish();
	}
}
