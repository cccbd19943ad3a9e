/*
 * Shows the account balance and links to the balance details, withdrawal, account info and
 * password screens. The balance is fetched from "/me/charge/balance" in initWeight and again in
 * every onResume, so it refreshes when the user comes back from a child screen. netWorkSuccess
 * parses the reply and stores the balance string, and onClick passes that string to
 * WithDrawActivity.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyActivity extends MainActivity implements OnClickListener{
	TextView tv_allMoney;
	/**
	 * Stays null until the first balance reply arrives, so the withdraw screen gets null if it is
	 * opened before then.
	 */
	private String balance;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_money:
			startOtherView(MyAllMoneyActivity.class);
			break;
		case R.id.rl_withdraw:
			Intent intent = new Intent(this, WithDrawActivity.class);
			// Passes the balance as text, the same string shown in tv_allMoney without the unit.
			intent.putExtra("balance", balance);
			startActivity(intent);
			break;
		case R.id.rl_accountInfo:
			startOtherView(AccountInfoActivity.class);
			break;
		case R.id.rl_pass_manager:
			startOtherView(ChangePassActivity.class);
			break;
		case R.id.tv_titls_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_moneyaccount);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.money_account);
		title.getMenuLeft().setOnClickListener(this);
		tv_allMoney =(TextView) findViewById(R.id.tv_moneyAccount);
		findViewById(R.id.rl_money).setOnClickListener(this);
		findViewById(R.id.rl_withdraw).setOnClickListener(this);
		findViewById(R.id.rl_accountInfo).setOnClickListener(this);
		findViewById(R.id.rl_pass_manager).setOnClickListener(this);
		HttpUtils.doMethodAsyn(this,"GET","/me/charge/balance");
	}

	@Override
	public void initData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so the balance is requested twice when the screen first opens.
		HttpUtils.doMethodAsyn(this,"GET","/me/charge/balance");
	}

	@Override
	public void netWorkSuccess(NetWorkMessage backMsg) {
		String[] result = backMsg.result;
		// When result[0] is "999", result[1] goes through HttpParam's getError to build the toast
		// text.
		if (result[0].equals("999")) {
			Utils.showToast(this,HttpParam.getInstance().getError(result[1]));
		} else {
			if (backMsg.urlTag.equals("/me/charge/balance")) {
				// An empty body or "[]" shows a no-data toast and leaves the displayed balance
				// unchanged.
				if(TextUtils.isEmpty(result[1]) || result[1].equals("[]")){
					Utils.showToast(this,"暂无数据");
				}else{
					try {
						JSONObject obj = new JSONObject(result[1]);
						// For a JSON null balance, optString returns the text "null", which is
						// replaced by "0.0". For example, {"balance":null} shows "0.0元" and
						// {"balance":12.5} shows "12.5元".
						balance = "null".equals(obj.optString("balance"))?"0.0":obj.optString("balance");
						tv_allMoney.setText(balance+"元");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	@Override
	public void netWorkError(NetWorkMessage backMsg) {
		Utils.showToast(this, backMsg.error);
	}

}
