/*
 * Shows another user's profile and lets the viewer add them as a friend or, if they already are
 * one, open a chat. The user comes from the first available of three sources: a serialized
 * TimeLine.User extra, a "name" extra whose part before "@" is queried from the server, or a QR
 * scan whose last path segment is queried. A query result is parsed with Gson into the user field.
 * bindData then fills the views and reveals the layout, which init keeps hidden until then.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.view.Alert;

import org.apache.http.util.TextUtils;

public class FriendInfoActivity extends ActivitySupport implements View.OnClickListener {
	public static final String EXTRA_USER = "user";
	
	private LinearLayout btn_back;
	private Button btn_add;
	/**
	 * Null until passed in or fetched; onClick ignores the button while it is null.
	 */
	private TimeLine.User user;
	private ImageView face;
	private TextView nickname, mokoName, gender, area;
	private View mLayoutArea;
	private ImageView typeIcon;
	private Resources resources;
	private String friendName = "";
	private View mLayout;
	private String userwebkey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_info);
		init();
		resources = getResources();

		user = (TimeLine.User) getIntent().getSerializableExtra(EXTRA_USER);
		
		if(user != null) {
			bindData();
		} else if(getIntent().getStringExtra("name") != null) {
			// a chat passes the peer's JID: its user id is the key to look up
			queryFriend(getIntent().getStringExtra("name").split("@")[0]);
		} else {
			// no user passed in: scan a QR code to find one
			Intent intent = new Intent(this, ScanQRActivity.class);
			// onActivityResult matches request code 3000.
			startActivityForResult(intent, 3000);
		}
	}
	
	private void init() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		face = (ImageView) findViewById(R.id.face);
		nickname = (TextView) findViewById(R.id.nickname);
		typeIcon = (ImageView) findViewById(R.id.typeIcon);
		mokoName = (TextView) findViewById(R.id.mokoName);
		area = (TextView) findViewById(R.id.area);
		gender = (TextView) findViewById(R.id.gender);
		btn_add = (Button) findViewById(R.id.btn_add);
		mLayoutArea = findViewById(R.id.layout_area);
		btn_add.setOnClickListener(this);
		mLayout = findViewById(R.id.layout);
		// Hidden until bindData runs, so a pending or failed lookup never shows an empty profile.
		mLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_add:
			if(user != null) {
				// 2 marks an existing friend: the chat opens with the user id plus "@moko" as the
				// address, and this screen closes. Any other value sends a friend request instead.
				if(user.getIsbuddy() == 2) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("toUser", user.getUserid() + "@moko");
					startActivity(intent);
					finish();
				} else {
					addFirend();
				}
			}
			break;
		}
	}

	private void back() {
		this.finish();
	}
	
	/**
	 * Sends the viewer's stored user id and the shown user's id with the buddy operation. Success
	 * shows an alert and failure a toast, and the screen stays open either way.
	 */
	private void addFirend() {
		try {
			AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					handleAddFriendResult(retCode, contentObj);
				}
			}, FriendInfoActivity.this);
			asyncTask.setUser(preferences.getString("userid", ""));
			asyncTask.setUserwebkey(user.getUserid());
			asyncTask.setOperationName(AsynNetworkTask.operName.buddy);
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleAddFriendResult(int retCode, Object contentObj) {
		if(retCode == 1) {
			new Alert.Builder(this, R.drawable.alert_club_icon_ok).setMessage("添加成功,等待验证").setCloseButton("确定", null).createShow();
		} else {
			Toast.makeText(this, "添加失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The parameter is the key of the user to look up, and the viewer's own stored id is sent with
	 * it.
	 */
	private void queryFriend(String userwebkey) {
		String userid = preferences.getString("userid", "");
		try {
			AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("moko", "handleMessage.");
					handleQueryFriendResult(retCode, contentObj);
				}
			}, FriendInfoActivity.this);
			asyncTask.setUser(userid);
			asyncTask.setUserwebkey(userwebkey);
			asyncTask.setOperationName(AsynNetworkTask.operName.queryFriend);
			asyncTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A failed call or a null content object shows a toast and closes the screen. If the JSON
	 * cannot be parsed, the exception is only printed and the layout stays hidden.
	 */
	private void handleQueryFriendResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(retCode == 1 && contentObj != null) {
			Log.d("moko", "contentObj is " + contentObj.toString());
			try {
				user = new Gson().fromJson(contentObj.toString(), TimeLine.User.class);
				bindData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			back();
		}
	}
	
	private void bindData() {
		mLayout.setVisibility(View.VISIBLE);
		
		nickname.setText(user.getNickname());
		mokoName.setText(user.getUserid());
		ImageDisplayUtil.display(face, user.getLogourl());
		String areaStr = user.getArea();
		if(TextUtils.isEmpty(areaStr)) {
			mLayoutArea.setVisibility(View.GONE);
		} else {
			mLayoutArea.setVisibility(View.VISIBLE);
			area.setText(areaStr);
		}
		 
		// Any gender value other than 1 shows the female label.
		if (user.getGender() == 1) {
			gender.setText(resources.getString(R.string.male));
		} else {
			gender.setText(resources.getString(R.string.female));
		}
		if(user.getIsbuddy() == 2) {
			btn_add.setText("发送消息");
		} else {
			btn_add.setText("添加好友");
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 3000) {
			if (resultCode == RESULT_OK) {
				String result = intent.getStringExtra("result");
				
				Log.d("TAG", "result is " + result);
				
				// Java's split drops trailing empty strings, so a result such as "a/b/" gives "b",
				// and a result without "/" is used whole.
				if(result != null && !result.equals("")) {
					// the user key is the last path segment of the scanned result
					String[] strArray = result.split("/");
					userwebkey = strArray[strArray.length-1];
					Log.d("TAG", "userwebkey is " + userwebkey);
					if(userwebkey != null && !userwebkey.equals("")) {
						queryFriend(userwebkey);
					}
				}
			} else {
				// Any result other than OK, such as a cancelled scan, closes the screen because
				// there is no user to show.
				back();
			}
		}
	}
}
