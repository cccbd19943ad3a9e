/*
 * Password-management entry screen that fills in MainActivity's setup hooks: initContentView sets
 * the layout and initWeight wires the title bar and the change-password row. The title bar's left
 * menu closes the screen, and the change-password row opens InputPassActivity through
 * startOtherView. Request outcomes arrive through netWorkSuccess and netWorkError; the success
 * path handles a server-error status and one URL tag.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import org.apache.http.util.TextUtils;

/**
 * 修改密码
 */
public class ChangePassActivity extends MainActivity implements View.OnClickListener {

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_changepass);
	}

	@Override
	public void initWeight() {
		TitleBar tb_title = (TitleBar) findViewById(R.id.tb_title);
		// The left title menu is hidden unless made visible here. Its clicks arrive in onClick
		// with the id tv_titls_left.
		tb_title.getTitleView().setText(R.string.manager_pass);
		tb_title.getMenuLeft().setVisibility(View.VISIBLE);
		tb_title.getMenuLeft().setOnClickListener(this);
		findViewById(R.id.rl_changePass).setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.rl_changePass:
			startOtherView(InputPassActivity.class, true);
			break;

		default:
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		// result[0] carries a status code and result[1] the payload. "999" marks a server error,
		// and result[1] is then passed to HttpParam.getError to get the message shown.
		String[] result = message.result;
		if (result[0].equals("999")) {// 服务器异常
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		} else {

			// Only the "/me/charge/bills" tag is examined. An empty payload or "[]" produces the
			// no-data toast, and any other tag or payload is ignored.
			if (message.urlTag.equals("/me/charge/bills")) {

				if (TextUtils.isEmpty(result[1]) || result[1].equals("[]")) { // 成功了，但无数据
					Utils.showToast(this, "暂无数据");
					return;
				}
				
			}

		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

}
