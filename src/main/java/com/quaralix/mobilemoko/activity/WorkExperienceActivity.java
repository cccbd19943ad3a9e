/*
 * Edits the user's work-experience text. initData takes the current text from the "jingli" intent
 * extra, and initWeight puts it into the edit box, so initWeight depends on initData having run
 * first. The title bar's back view closes the screen and its "提交" view submits the text through a
 * PUT to "/me/jingli". A successful reply returns the new text to the caller and closes the
 * screen.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class WorkExperienceActivity extends MainActivity implements View.OnClickListener {
	EditText et_workInfo;
	String jingli;
	
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_experience);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("工作经验");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("提交");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		et_workInfo = (EditText) findViewById(R.id.et_workInfo);
		et_workInfo.setText(jingli);
	}

	/**
	 * Blank input only shows a toast and sends nothing. userid is inherited from MainActivity.
	 */
	private void addWorkExperience() {
		jingli = et_workInfo.getText().toString();
		if(TextUtils.isEmpty(jingli)){
			Utils.showToast(this, "工作经历不能为空");
		}else{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", userid);
			map.put("jingli", jingli);
			HttpUtils.doMethodAsyn(this, "PUT",
					"/me/jingli", new JSONObject(map).toString());
		}
	}
	
	@Override
	public void initData() {
		 jingli = getIntent().getStringExtra("jingli");
	}

	@Override
	public void onClick(View arg0) {
		// Both title-bar views share this listener and are told apart by their ids.
		switch (arg0.getId()) {
			case R.id.tv_titls_left:
				this.finish();
				break;
			case R.id.tv_right_text:
				addWorkExperience();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Status "999" shows the error text that HttpParam maps from the body.
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		} else if (message.urlTag.equals("/me/jingli")) {
			// Success is signalled by an empty body, and a non-empty body does nothing. The caller
			// receives result code 9 with the text under the key "jinli".
			if(TextUtils.isEmpty(result[1])){
				Utils.showToast(this,"操作成功");
				Intent intt = new Intent();
				intt.putExtra("jinli",jingli);
				setResult(9,intt);
				finish();
			}
		}
	}
	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

}
