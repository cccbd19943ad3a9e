/*
 * Presents the settings screen and sends each tapped row to another screen: account binding,
 * notification settings, two web pages shown through CommonWebViewActivity, or the exit flow.
 * onCreate registers the activity with eimApplication and then calls init, which wires every row
 * and button to the single onClick dispatcher. However the screen closes, through the back button
 * or any other destroy, the me view in MainActivity's window is marked selected.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralix.mobilemoko.R;

/**
 * Setting Page
 */
public class SettingActivity extends ActivitySupport implements View.OnClickListener {
	
	private LinearLayout  btn_back;	
	private RelativeLayout  ll_bind;
	private RelativeLayout  ll_notify_setting;
	private RelativeLayout  ll_about;
	private Button btn_exit;		
	private RelativeLayout  ll_relation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.setting_activty );
		eimApplication.addActivity(this);
		init();
	}

	/**
	 * Initialize the controls
	 */
	private void init() {	
		btn_back = (LinearLayout) findViewById( R.id.btn_back );
		btn_back.setOnClickListener( this );
		ll_bind = (RelativeLayout) findViewById( R.id.ll_bind );
		ll_bind.setOnClickListener( this );		
		ll_notify_setting = (RelativeLayout) findViewById( R.id.ll_notify_setting );
		ll_notify_setting.setOnClickListener( this );
		ll_about = (RelativeLayout) findViewById( R.id.ll_about );
		ll_about.setOnClickListener( this );
		btn_exit = (Button) findViewById( R.id.btn_exit );				
		ll_relation = (RelativeLayout) findViewById( R.id.ll_relation );
		ll_relation.setOnClickListener( this );
		btn_exit.setOnClickListener( this );
	}

	/**
	 * OnClick Event
	 * */
	@Override
	public void onClick(View view) {
		Intent intent;
		// Declared once above the switch because two branches build an intent with it.
		switch (view.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_exit:
			// detect() reports only whether an active, available network exists, so this branch
			// turns on connectivity rather than on any login record: with a network MainActivity
			// handles the exit, and without one the login screen opens and this screen closes.
			boolean isLogin = detect(this);
			
			if (isLogin) {
				MainActivity.getInstance().isExitInLogin(this);
				
			} else {
				intent = new Intent( this, LoginActivity.class);
				startActivity( intent );
				// Finishing removes this screen, so going back from the login screen does not
				// return here.
				this.finish();
			}			
			break;
		case R.id.ll_bind:
			startBindActivity();
			break;
		case R.id.ll_notify_setting:
			startNotifySettingActivity();
			break;
		case R.id.ll_about:
			startAboutActivity();
			break;
		case R.id.ll_relation:			
			// Uses the same web-view screen as startAboutActivity and differs only in the url and
			// title extras.
			intent = new Intent(this, CommonWebViewActivity.class);
			intent.putExtra("url", "http://html.vendor.example/html/appmb/about/app.html");
			intent.putExtra("title", "联系我们");
			startActivity( intent );
			break;
			
		default:			
			break;
		}
	}

	/**
	 * Whether an active network is available
	 * */
	private boolean detect(Activity activity) {
		boolean netStatus = false;
		// The null check on the manager matters because getSystemService can return null; a null
		// manager, a null active network info or an unavailable network all leave the result
		// false.
		ConnectivityManager cwjManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if(info != null && info.isAvailable()){
				netStatus = true; 
	        }
		}
		return netStatus;
	}

	/**
	 *  Return to me page
	 * */
	private void back() {
		// Reaches into MainActivity's view tree through its static getInstance before finishing;
		// onDestroy runs the same selection again when finish destroys this activity.
		MainActivity.getInstance().getWindow().getDecorView().findViewById(R.id.me).setSelected(true);
		finish();
	}	
	
	/**
	 * Start AccountBindActivity
	 * */
	private void startBindActivity() {
		Intent intent = new Intent( this, AccountBindActivity.class );
		startActivity( intent );
	}
	
	
	/**
	 * Start NotifySettingActivity
	 * */
	private void startNotifySettingActivity() {
		Intent intent = new Intent( this, NotifySettingActivity.class );
		startActivity( intent );
	}	
	
	/**
	 * Open the about page
	 * */
	private void startAboutActivity() {
		Intent intent = new Intent(this, CommonWebViewActivity.class);
		intent.putExtra("url", "http://html.vendor.example/html/appmb/introduce/mbintroduce.html");
		intent.putExtra("title", "关于应用");
		startActivity( intent );
	}

	/**
	 * Destroy the screen
	 * */
	public void onDestroy() {
		// Runs on every destroy, including ones not started by back(), so the me view is selected
		// however this screen closes.
		MainActivity.getInstance().getWindow().getDecorView().findViewById(R.id.me).setSelected(true);
		super.onDestroy();
	}
	
}
