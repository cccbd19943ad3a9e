/*
 * Screen for finding a new friend by keyword. The text in the field is sent as a network request,
 * and a single user returned by the server opens that user's info screen. All results come back
 * through the task callback, which passes them to handleResult. The title bar's left menu closes
 * the screen, and two buttons lead instead to the phone-contact list and the friend list.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.activity.FriendInfoActivity;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;

/**
 * 加好友界面
 */
public class NewFriendAddActivity extends ActivitySupport implements View.OnClickListener{
	private EditText mEditText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend_add);
		initViews();
	}
	
	private void initViews() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.setTitleValue("邀请好友");
		mEditText = (EditText) findViewById(R.id.editText1);
		// Only the keyboard's search action starts a search; returning false lets the default
		// handling run as well.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					startSearch();
				}
				return false;
			}
		});
		findViewById(R.id.btn_add_contact).setOnClickListener(this);
		findViewById(R.id.btn_add_meikong).setOnClickListener(this);
	}

	private void startSearch() {
		// The text is sent as typed, spaces included; only null or zero-length text is stopped by
		// the check below.
		String key = mEditText.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(this, "请输入关键词", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("key", key);
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage." + contentObj);
							handleResult(retCode, contentObj);
						}
					}, this);
			task.setParam(param);
			// The sender is the stored user id, or an empty string if none has been saved.
			task.setUser(preferences.getString("userid", ""));
			task.setOperationName(AsynNetworkTask.operName.buddyGet);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void handleResult(int retCode, Object contentObj){
		// Success needs retCode 1 and a non-null body, whose text is parsed as one user object. A
		// failed parse and any other code show the same not-found toast.
		if(retCode == 1 && contentObj != null){
			try {
				Gson mGson = new Gson();
				TimeLine.User user = mGson.fromJson(contentObj.toString(), TimeLine.User.class);
				Intent intent = new Intent(this, FriendInfoActivity.class);
				intent.putExtra("user", user);
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "未查询到", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			Toast.makeText(this, "未查询到", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.btn_add_contact:
			Intent intent = new Intent(this, PhoneContactListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_add_meikong:
			// This reuses the intent variable declared in the previous case, since all cases share
			// the switch's scope.
			intent = new Intent(this, FriedListActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
