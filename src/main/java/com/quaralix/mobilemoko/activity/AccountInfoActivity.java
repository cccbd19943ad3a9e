/*
 * Shows the account's charge records in a list. It overrides the MainActivity content, widget and
 * data hooks: initWeight installs an empty AccountInfoAdapter and then sends an asynchronous GET
 * for "/me/charge/workouts". The reply comes back through netWorkSuccess or netWorkError. On
 * success the JSON array is turned into MyMoney objects by the inherited mapper and handed to the
 * adapter.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AccountInfoAdapter;
import com.quaralix.mobilemoko.bean.MyMoney;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class AccountInfoActivity extends com.quaralix.mobilemoko.MainActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	ListView ls_accountInfo;
	AccountInfoAdapter adapter;

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_accountinfo);
	}

	@Override
	public void initWeight() {
		TitleBar tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.getTitleView().setText(R.string.account_info1);
		tb_title.getMenuLeft().setOnClickListener(this);
		ls_accountInfo = (ListView) findViewById(R.id.ls_listView);
		ls_accountInfo.setOnItemClickListener(this);
		// The adapter is attached before the request is sent, so a reply always has a list to
		// fill.
		adapter = new AccountInfoAdapter(AccountInfoActivity.this);
		ls_accountInfo.setAdapter(adapter);
		
		// netWorkSuccess handles only replies whose urlTag equals this exact path, so the two
		// strings must change together.
		HttpUtils.doMethodAsyn(AccountInfoActivity.this, "GET",
				"/me/charge/workouts");
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		// result[0] equal to "999" marks a server error, and HttpParam maps the code in result[1]
		// to a message. Otherwise result[1] is treated as the body. An empty body or "[]" shows
		// the no-data toast, and other content is handed to the adapter.
		String[] result = message.result;
		if (result[0].equals("999")) {
			Utils.showToast(AccountInfoActivity.this,
					HttpParam.getInstance().getError(result[1]));
		} else {
			if (message.urlTag.equals("/me/charge/workouts")) {
				if (TextUtils.isEmpty(result[1])||result[1].equals("[]")) {
					Utils.showToast(AccountInfoActivity.this, "暂无数据");
				} else {
					try {
						// The anonymous TypeReference subclass keeps the generic type, so Jackson
						// builds MyMoney elements; malformed JSON throws IOException, which is
						// printed, and the list stays empty.
						adapter.setData(mapper.readValue(result[1], new TypeReference<ArrayList<MyMoney>>() {}));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// The error text from the message is shown unchanged.
		Utils.showToast(AccountInfoActivity.this, message.error);
	}
}
