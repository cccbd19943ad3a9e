/*
 * Confirmation screen shown after a number is bound; it displays the number from the "mobile"
 * extra. The on-screen back button and the system back key both open AccountBindActivity and
 * finish this screen. The change button opens BindMobileActivity and also finishes, so this screen
 * never stays on the back stack.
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

public class BindMobileSuccessActivity extends Activity implements View.OnClickListener{
	private LinearLayout btn_back;
	private Button btn_chgMobile;
	private TextView mobile;
	private String mobileNumber = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mobileNumber = getIntent().getStringExtra("mobile");
		if(mobileNumber == null || mobileNumber.equals("")) {
			// back() starts AccountBindActivity and finishes, but onCreate still continues and
			// inflates the layout.
			back();
		}
		setContentView(R.layout.bind_mobile_success);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		mobile = (TextView) findViewById(R.id.mobile);
		mobile.setText(mobileNumber);
		
		btn_chgMobile = (Button) findViewById(R.id.btn_chgMobile);
		btn_chgMobile.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_chgMobile:
			startBindMobilActivity();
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
	public void onBackPressed() {
		back();
        return;
	}
	
	private void back() {
		Intent intent = new Intent(this, AccountBindActivity.class);
		startActivity(intent);
		finish();
	}
	private void startBindMobilActivity() {
		Intent intent = new Intent(this, BindMobileActivity.class);
		startActivity(intent);
		finish();
	}
	
}
