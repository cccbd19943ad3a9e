/*
 * Shows the user's saved charge accounts in a list and returns the tapped one to the caller. Each
 * onResume requests "/me/charge/accounts". netWorkSuccess decodes the JSON array into allAccount
 * and hands it to MyAccountAdapter, and onItemClick reads that same list by position. The right
 * title text opens AddMyAccountActivity, and the list is fetched again when the screen comes back
 * to the front.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.MyAccountAdapter;
import com.quaralix.mobilemoko.bean.AccountInfo;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * 我的账户
 */
public class MyAccountActivity extends MainActivity implements OnClickListener,OnItemClickListener {
	MyAccountAdapter adapter = null;
	ListView lv_account;
	/**
	 * Filled only by a successful, non-empty accounts response; list positions map straight to
	 * indexes here.
	 */
	ArrayList<AccountInfo> allAccount;

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_myaccount);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.myaccount);
		title.getMenuLeft().setOnClickListener(this);
		
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setText(R.string.addaccount);
		title.getMenuRightText().setOnClickListener(this);
		lv_account = (ListView) findViewById(R.id.ls_listView);
		adapter = new MyAccountAdapter(this);
		lv_account.setAdapter(adapter);
		lv_account.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String result[] = message.result;
		// Set on every response so the empty placeholder appears whenever the adapter holds no
		// rows.
		lv_account.setEmptyView(findViewById(android.R.id.empty));
		// A first element of "999" marks an error; result[1] is then passed to HttpParam to get
		// the message shown.
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		}else if (message.urlTag.equals("/me/charge/accounts")) {
			// An empty body or a literal "[]" gives a toast instead of parsing, and the adapter
			// keeps its previous data.
			if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
				try {
					// A parse failure only prints the stack trace, so allAccount and the adapter
					// keep their earlier contents.
					allAccount = mapper.readValue(result[1], new TypeReference<ArrayList<AccountInfo>>() {});
					adapter.setAllData(allAccount);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				Utils.showToast(this, "暂无数据");
			}
		}

		
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

	/**
	 * 返回或添加账户
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			startOtherView(AddMyAccountActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Sending the request here reloads the list each time the screen returns to the front, for
		// example after an account is added.
		HttpUtils.doMethodAsyn(this, "GET", "/me/charge/accounts");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intt = new Intent();
		// The position indexes allAccount directly, so the list rows and allAccount must stay in
		// the same order.
		intt.putExtra("id", allAccount.get(position).accountid);
		// Accounts whose title contains this text are refused with a toast; no result is set and
		// the screen stays open.
		if (allAccount.get(position).accounttitle.contains("支付宝")) {
			Utils.showToast(getApplicationContext(), "暂时不支持支付宝，请使用银行卡");
		}else{
			intt.putExtra("title", allAccount.get(position).accounttitle);
			intt.putExtra("name", allAccount.get(position).accountname);
			// Callers must check for result code 10 and read the "id", "title" and "name" extras.
			setResult(10, intt);
			finish();
		}
	}

}
