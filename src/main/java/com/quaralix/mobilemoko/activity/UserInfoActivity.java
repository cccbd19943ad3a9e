/*
 * Profile values move through one store: onCreate fills the rows from preferences, each editor row
 * starts a child screen with the current value and the shared request code, and a RESULT_OK reply
 * calls queryUserInfo. queryUserInfo fetches the profile in the background; on success saveProfile
 * writes the returned fields into the same preferences and showProfile refreshes the rows from
 * them. queryUserInfo and the preferences field are protected, so a subclass can trigger a fetch
 * after setup.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own profile as stored at login in "eim_login_set": avatar, id, nickname, gender,
 * vocation and area, each row opening its editor, and the QR code. The editors hand back no data,
 * so after a change the profile is read again from the server (queryUserInfo), stored and shown.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * All editors share this one request code, so an OK from any of them triggers the same full
	 * reread; the result never says which field changed.
	 */
	private static final int EDIT_PROFILE = 1;

	/**
	 * Holds the keys "userid", "nickname", "gender", "description", "vocationId", "area" and
	 * "thumb", read by showProfile and the editor extras and written by saveProfile.
	 */
	protected SharedPreferences preferences;
	private LinearLayout btn_back;
	private ImageView face;
	private TextView tv_userid;
	private TextView tv_nickname;
	private TextView tv_gender;
	private TextView tv_vocation;
	private TextView tv_area;
	private RelativeLayout ll_nickname;
	private RelativeLayout ll_gender;
	private RelativeLayout ll_vocation;
	private RelativeLayout ll_area;
	private RelativeLayout ll_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before showProfile, and init must run before it too, since showProfile
		// writes into the views that init looks up.
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		setContentView(R.layout.user_info);
		init();
		showProfile();
	}

	private void init() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		face = (ImageView) findViewById(R.id.face);
		tv_userid = (TextView) findViewById(R.id.tv_userid);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_vocation = (TextView) findViewById(R.id.tv_vocation);
		tv_area = (TextView) findViewById(R.id.tv_area);
		ll_nickname = (RelativeLayout) findViewById(R.id.ll_nickname);
		ll_nickname.setOnClickListener(this);
		ll_gender = (RelativeLayout) findViewById(R.id.ll_gender);
		ll_gender.setOnClickListener(this);
		ll_vocation = (RelativeLayout) findViewById(R.id.ll_vocation);
		ll_vocation.setOnClickListener(this);
		ll_area = (RelativeLayout) findViewById(R.id.ll_area);
		ll_area.setOnClickListener(this);
		ll_qrcode = (RelativeLayout) findViewById(R.id.ll_qrcode);
		ll_qrcode.setOnClickListener(this);
	}

	private void showProfile() {
		// A missing key shows as empty text rather than failing.
		tv_userid.setText(preferences.getString("userid", ""));
		tv_nickname.setText(preferences.getString("nickname", ""));
		tv_gender.setText(getGenderText());
		tv_vocation.setText(preferences.getString("description", ""));
		tv_area.setText(preferences.getString("area", ""));
		String thumb = preferences.getString("thumb", "");
		// With no stored thumb, ImageLoader is not called and the avatar keeps whatever the layout
		// shows.
		if (!thumb.equals("")) {
			ImageLoader.getInstance().displayImage(thumb, face);
		}
	}

	/**
	 * The stored gender is the server's value: "1" male, "0" female.
	 */
	private String getGenderText() {
		String gender = preferences.getString("gender", "");
		if (gender.equals("1")) {
			return getString(R.string.male);
		} else if (gender.equals("0")) {
			return getString(R.string.female);
		}
		// Any other stored value, such as "" or "2", gives a blank gender row.
		return "";
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_nickname:
			intent = new Intent(this, ModifyNicknameActivity.class);
			intent.putExtra("name", preferences.getString("nickname", ""));
			startActivityForResult(intent, EDIT_PROFILE);
			break;
		case R.id.ll_gender:
			intent = new Intent(this, SelectGenderActivity.class);
			// The gender editor receives the localized label from R.string.male or
			// R.string.female, not the stored "1" or "0"; it is "" when the gender is unknown.
			intent.putExtra("gender", getGenderText());
			startActivityForResult(intent, EDIT_PROFILE);
			break;
		case R.id.ll_vocation:
			intent = new Intent(this, SelectVocationActivity.class);
			intent.putExtra("vocationDesc", preferences.getString("description", ""));
			startActivityForResult(intent, EDIT_PROFILE);
			break;
		case R.id.ll_area:
			// without a "code" the picker saves the area itself (modifyArea)
			startActivityForResult(new Intent(this, SelectProvinceActivity.class), EDIT_PROFILE);
			break;
		case R.id.ll_qrcode:
			// Started without a request code, so returning from the QR screen never triggers a
			// reread.
			startActivity(new Intent(this, MyQrcodeActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor leaves both the stored profile and the rows unchanged.
		if (requestCode == EDIT_PROFILE && resultCode == RESULT_OK) {
			queryUserInfo();
		}
	}

	/**
	 * Reads the profile from the server, stores what this screen shows and shows it.
	 */
	protected void queryUserInfo() {
		AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
			@Override
			public void asyncTaskFinishCallback(int retCode, Object contentObj) {
				Log.d("moko", "queryUserInfo retCode is " + retCode);
				// Only retCode 1 with a JSONObject counts; any other reply is just logged and the
				// old values stay on screen.
				if (retCode == 1 && contentObj instanceof JSONObject) {
					saveProfile((JSONObject) contentObj);
					showProfile();
				}
			}
		}, this);
		task.setShowDialog(false);
		// The request names the user by the stored "userid"; if none is stored, "" is sent.
		task.setUser(preferences.getString("userid", ""));
		task.setOperationName(AsynNetworkTask.operName.queryUserInfo);
		task.execute();
	}

	private void saveProfile(JSONObject profile) {
		SharedPreferences.Editor editor = preferences.edit();
		try {
			// getString throws when a key is missing, which stops the remaining puts, but the ones
			// already made are still committed at the end. For example, with no "area", nickname
			// and gender are saved while area and vocation keep their old values.
			editor.putString("nickname", profile.getString("nickname"));
			// String.valueOf accepts a gender sent as either a number or a string, so 1 and "1"
			// both become "1", which getGenderText expects.
			editor.putString("gender", String.valueOf(profile.get("gender")));
			editor.putString("area", profile.getString("area"));
			JSONArray vocation = profile.getJSONArray("vocation");
			// Only the first vocation is kept; an empty array leaves the old vocationId and
			// description in place.
			if (vocation.length() > 0) {
				JSONObject vocation0 = vocation.getJSONObject(0);
				editor.putString("vocationId", vocation0.getInt("vocationId") + "");
				editor.putString("description", vocation0.getString("description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so partial updates persist; showProfile then reads them
		// back.
		editor.commit();
	}
}
