/*
 * Shows three checkboxes for notifications, sound and vibration. They are loaded from and saved to
 * the "eim_login_set" preferences under the keys notify, nt_voice and nt_vibrate, and each
 * defaults to false when absent. The master notify box enables the other two boxes, or disables
 * them and dims them to 0.4 alpha. Each toggle is committed immediately.
 */
package com.quaralix.mobilemoko.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;

/**
 * 消息提示设置界面
 */

public class NotifySettingActivity extends ActivitySupport implements View.OnClickListener{

	protected SharedPreferences preferences;

	private CheckBox cb_notify;
	private CheckBox cb_voice;
	private CheckBox cb_vibrate;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

   		// Must be assigned before init, which reads the stored values from it.
   		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
   		setContentView(R.layout.notify_setting);
 	 	init();
   	};

	private LinearLayout btn_back;

   	private boolean bNotice,bVoice,bVibrate;

   	private void init(){

   		btn_back = (LinearLayout)findViewById(R.id.btn_back);
   		btn_back.setOnClickListener(this);

   		// cb_voice and cb_vibrate are looked up twice; the second lookup assigns the same views
   		// again.
   		cb_notify=(CheckBox)findViewById(R.id.cb_notify);
    	cb_voice=(CheckBox)findViewById(R.id.cb_voice);
    	cb_vibrate=(CheckBox)findViewById(R.id.cb_vibrate);
   		cb_voice=(CheckBox)findViewById(R.id.cb_voice);
		cb_vibrate=(CheckBox)findViewById(R.id.cb_vibrate);

   		// With notify off, the voice and vibrate boxes still show their stored state but are
   		// disabled and dimmed.
   		bNotice = preferences.getBoolean("notify", false);
   		if (bNotice) {
   			cb_notify.setChecked(true);
   			cb_voice.setEnabled(true);
   			cb_vibrate.setEnabled(true);
			cb_voice.setAlpha(1.0f);
			cb_vibrate.setAlpha(1.0f);
   		}else{
   			cb_notify.setChecked(false);
   			cb_voice.setEnabled(false);
   			cb_vibrate.setEnabled(false);
			cb_voice.setAlpha(0.4f);
			cb_vibrate.setAlpha(0.4f);
   		}

   		bVoice = preferences.getBoolean("nt_voice", false);
   		if (bVoice) {
 			cb_voice.setChecked(true);
  		}else{
 			cb_voice.setChecked(false);
  		}

   		bVibrate = preferences.getBoolean("nt_vibrate", false);
 		if(bVibrate){
	        	cb_vibrate.setChecked(true);
   		}else{
   			cb_vibrate.setChecked(false);
   		}

   		// Listeners are attached only after the initial setChecked calls, so loading the screen
   		// writes nothing back to preferences.
   		cb_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 监听check状态并保存至SharedPreferences
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked == true) {
					cb_voice.setEnabled(true);
					cb_vibrate.setEnabled(true);
					cb_voice.setAlpha(1.0f);
					cb_vibrate.setAlpha(1.0f);
				} else{
					cb_voice.setEnabled(false);
					cb_vibrate.setEnabled(false);
					cb_voice.setAlpha(0.4f);
					cb_vibrate.setAlpha(0.4f);
				}
	            // Only the notify key is written here; nt_voice and nt_vibrate keep their stored
	            // values while their boxes are disabled.
	            preferences.edit().putBoolean("notify", isChecked).commit();
			}
        });

          cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 监听check状态并保存至SharedPreferences
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				preferences.edit().putBoolean("nt_voice", isChecked).commit();
			}
        });

        cb_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// 监听check状态并保存至SharedPreferences
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				preferences.edit().putBoolean("nt_vibrate", isChecked).commit();
			}
        });
 	}

	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
			 case R.id.btn_back:
				 back();
				 break;
		 }
	 }

   	/**
   	 * Finishes without setting a result for the caller.
   	 */
   	private void back(){
   		finish();
   	}

}
