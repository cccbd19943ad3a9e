/*
 * Runs a withdrawal: the user picks an account, enters an amount and confirms with a payment
 * password before the amount is posted. Picking the account and entering the password each happen
 * in another activity, whose result comes back through onActivityResult with request code 10 for
 * the account and 11 for the password. Before the password is asked for, a flag in the
 * "eim_login_set" preferences is checked, and the server is asked about an initial payment
 * password only when that flag does not match. A password result immediately triggers the POST to
 * /me/charge/cash.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.NewpassCheck;
import com.quaralix.mobilemoko.bean.WithDrawResult;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class WithDrawActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener
{
	/**
	 * Chosen account id; 0 means none chosen yet and blocks submission.
	 */
	long id;
	String title;
	String name;
	TextView tv_account;
	EditText et_moneyValues;
	protected SharedPreferences preferences;
	/**
	 * Stays null when no usable balance extra was passed, which turns off the over-balance check.
	 */
	private Float balance;//当前账户余额
	String money;
	String password;

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.tv_titls_left:
				finish();
				break;
			
			case R.id.rl_money:
				Intent intt = new Intent(this, MyAccountActivity.class);
				startOtherViewForCode(intt, 10);
				break;
			case R.id.btn_submit:
				money = et_moneyValues.getText().toString();
				if (id == 0)
				{
					Utils.showToast(this, "请选择账户");
				}
				else if (TextUtils.isEmpty(money))
				{
					Utils.showToast(this, "金额不能为空");
				}
				else if (parseAmount(money) <= 0)
				{
					// parseAmount maps non-numeric input to 0, so text like "abc" is rejected here
					// rather than throwing.
					Utils.showToast(this, "提现金额不能少于0元");
				}
				else if (balance != null && Float.valueOf(money) > balance)
				{
					// Float.valueOf cannot throw here because the amount already parsed above;
					// with a balance of 100, an amount of 100.5 is rejected.
					Utils.showToast(this, "提现金额不能大于余额");
				}
				else
				{
					// For userid "42" the flag value is "42_2"; it is stored only after the server
					// reported initial 2, so a match skips the server check.
					String mokoId = preferences.getString("userid", "") + "_2";
					String newpassCheckInitial = preferences.getString("newpassCheckInitial", "");
					if (mokoId.equals(newpassCheckInitial))
					{
						Intent payIntt = new Intent(this, PayActivity.class);
						startOtherViewForCode(payIntt, 11);
					}
					else
					{
						HashMap<String, String> map = new HashMap<String, String>();
						HttpUtils.doMethodAsyn(this, "GET", "/me/charge/newpass/init", new JSONObject(map).toString());
					}
					
				}
				break;

			default:
				break;
		}
		
	}
	
	/**
	 * Returns 0 for unparseable text, so the caller's <= 0 check covers both bad and non-positive
	 * input.
	 */
	private float parseAmount(String value)
	{
		try
		{
			return Float.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
	
	/**
	 * Uses money and id from the last submit and password from the PayActivity result; all three
	 * must be set before this runs.
	 */
	private void withDrawMoney()
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("amount", money);
		map.put("accountid", id);
		map.put("password", password);
		HttpUtils.doMethodAsyn(this, "POST", "/me/charge/cash", new JSONObject(map).toString());
	}
	
	
	@Override
	public void initContentView()
	{
		setContentView(R.layout.fragment_withdraw);
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
	}

	@Override
	public void initWeight()
	{
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.withdraw);
		title.getMenuLeft().setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		et_moneyValues = (EditText) findViewById(R.id.et_moneyValues);
		tv_account = (TextView) findViewById(R.id.tv_paymentAccount);
		findViewById(R.id.rl_money).setOnClickListener(this);
	}

	@Override
	public void initData()
	{
		String balanceStr = getIntent().getStringExtra("balance");
		if(balanceStr!=null && balanceStr.trim().length()>0){
			 try {  
		        	// Parse failures are swallowed, leaving balance null.
		        	balance = Float.parseFloat(balanceStr);  
			    }catch(Exception e) { }  
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message)
	{
		String[] result = message.result;
		// Any 999 reply to the cash request is treated as a wrong password and reopens PayActivity
		// for another try; other 999 replies show the mapped error.
		if (result[0].equals("999"))
		{
			if (message.urlTag.equals("/me/charge/cash"))
			{
				Utils.showToast(this, "您输入的密码有误，请重新输入");
				Intent payIntt = new Intent(this, PayActivity.class);
				startOtherViewForCode(payIntt, 11);
			}
			else
			{
				String error = HttpParam.getInstance().getError(result[1]);
				Utils.showToast(this, error);
			}

		}
		else
		{
			if (message.urlTag.equals("/me/charge/cash"))
			{
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]"))
				{
					try
					{
						WithDrawResult withResult = mapper.readValue(result[1], WithDrawResult.class);
						Utils.showToast(this, withResult.result);
					}
					catch (JsonParseException e)
					{
						e.printStackTrace();
					}
					catch (JsonMappingException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Utils.showToast(this, "暂无数据");
				}
			}
			if (message.urlTag.equals("/me/charge/newpass/init"))
			{
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]"))
				{
					try
					{
						NewpassCheck newpassCheck = mapper.readValue(result[1], NewpassCheck.class);
						// Only initial 2 stores the preference flag and continues to the password
						// screen; any other value asks the user to set a password first.
						if (newpassCheck.initial == 2)
						{
							String mokoId = preferences.getString("userid", "") + "_2";
							preferences.edit().putString("newpassCheckInitial", mokoId).commit();
							Intent payIntt = new Intent(this, PayActivity.class);
							startOtherViewForCode(payIntt, 11);
						}
						else
						{
							Utils.showToast(this, "请您到支付密码修改页面设定初始密码再进行提现");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message)
	{
		Utils.showToast(this, message.error);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent, as when the other screen closes without setting one, changes
		// nothing.
		if (data != null)
		{
			switch (requestCode)
			{
				case 10:
				{
					// A missing id extra defaults to 0, which keeps submission blocked.
					id = data.getLongExtra("id", 0);
					title = data.getStringExtra("title");
					name = data.getStringExtra("name");
					tv_account.setText(title);
					
					break;
				}
				case 11:
				{
					password = data.getStringExtra("password");
					// Receiving a password sends the withdrawal right away.
					withDrawMoney();
					break;
				}
			}
		}
	}
}
