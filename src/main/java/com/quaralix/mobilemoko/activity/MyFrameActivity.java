/*
 * Shows the personal home screen: the user's name, account id and avatar, plus rows that open the
 * show, work, shop, money, settings and talent screens. initWeight wires the rows, then calls
 * getMyInfo, which requests "/me/" with the inherited userid. netWorkSuccess decodes the reply
 * into user and fills the header. The talent row needs that user object, so until the profile has
 * loaded it shows a toast instead of opening.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MokoUser;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 个人主界面
 * 
 */
public class MyFrameActivity extends MainActivity implements OnClickListener {

	public LaysActivity fr_lays;

	FragmentManager fm;

	TextView tv_userName;
	TextView tv_userId;
	ImageView iv_userIcon;
	/**
	 * Null until a "/me/" response parses; the talent row checks it before passing it on.
	 */
	MokoUser user;

	/**
	 * Built in initData and used in netWorkSuccess for the avatar: loading, empty-URL and failure
	 * all show ic_launcher, images are cached in memory and on disk, and corners are rounded with
	 * radius 5.
	 */
	DisplayImageOptions options;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_tabview);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.tab_my);
		title.getMenuLeft().setVisibility(View.GONE);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setText("设置");
		findViewById(R.id.rl_show).setOnClickListener(this);
		findViewById(R.id.rl_private_show).setOnClickListener(this);
		findViewById(R.id.rl_mywork).setOnClickListener(this);
		findViewById(R.id.rl_netshop).setOnClickListener(this);
		findViewById(R.id.rl_account).setOnClickListener(this);
		findViewById(R.id.rl_people_lib).setOnClickListener(this);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userId = (TextView) findViewById(R.id.tv_userid);
		iv_userIcon = (ImageView) findViewById(R.id.iv_userIcon);
		// The request goes out as soon as the views are found, so the header fields below exist
		// before any response fills them.
		getMyInfo();
	}

	private void getMyInfo() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The id is wrapped in a JSON object string, and the reply is matched by the same "/me/"
		// tag in netWorkSuccess.
		map.put("id", userid);
		HttpUtils.doMethodAsyn(this, "GET", "/me/", new JSONObject(map).toString());
	}

	@Override
	public void initData() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_show:
			startOtherView(MokoShowActivity.class);
			break;
		case R.id.rl_mywork:
			startOtherView(MyWorkActivity.class);
			break;
		case R.id.rl_netshop:
			startOtherView(MyNetShopActivity.class);
			break;
		case R.id.rl_account:
			startOtherView(MoneyActivity.class);
			break;
		case R.id.tv_right_text:
			startOtherView(SettingActivity.class);
			break;
		case R.id.rl_people_lib:
			// Covers a tap before the profile request succeeds or after it failed.
			if (user == null) {
				Utils.showToast(this, "用户信息获取失败");
			} else {
				Intent intt = new Intent(this, AddTalentActivity.class);
				// Passing MokoUser as an intent extra requires it to be Serializable or
				// Parcelable.
				intt.putExtra("user", user);
				startOtherView(intt);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String result[] = message.result;
		// A first element of "999" marks an error; result[1] is turned into a message by
		// HttpParam.
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		} else if (message.urlTag.equals("/me/")) {
			// Empty text or "[]" counts as no profile and gives the same toast as a missing user.
			if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
				try {
					user = mapper.readValue(result[1], MokoUser.class);
					tv_userName.setText(user.nickname);
					tv_userId.setText("账号：" + user.id);
					// The avatar loads only when a logo with a non-empty thumb URL exists;
					// otherwise the current image stays.
					if (user.logo != null && !TextUtils.isEmpty(user.logo.thumb)) {
						ImageLoader.getInstance().displayImage(user.logo.thumb, iv_userIcon, options);
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Utils.showToast(this, "用户信息获取失败");
			}

		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}
}
