/*
 * A screen for adding, editing or deleting one payout account. initWeight reads the "isAdd" extra,
 * and when editing it fills the fields from the "type", "bank", "username" and "name" extras and
 * shows the delete button. Two choice dialogs set the bank and the account type, and
 * setAccountType switches the bank row and the keyboard to match. uploadAccount checks the form
 * and then sends PUT for an add or POST for an edit to /me/charge/accounts, and deleteAccount
 * sends DELETE to the same path. The shared requestType tells netWorkSuccess which of the three
 * requests finished, so it can pick the toast before closing the screen.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.MyAccountAdapter;
import com.quaralix.mobilemoko.util.RegexUtil;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class AddMyAccountActivity extends MainActivity implements View.OnClickListener{

	private ListView lv_account;
	private MyAccountAdapter adapter = null;
	private RelativeLayout rl_bankKhh;
	private View v_bankKhhh;
	private Button btn_deleteAccount;
	private TextView tv_accountType;
	private EditText et_account;
	private EditText et_userName;
	private TextView et_bankName;
	private RelativeLayout rl_bankAdd;
	private View v_bankKhhf;
	/**
	 * Label of the chosen bank; uploadAccount treats an empty value as "no bank chosen" for every
	 * type except the first.
	 */
	protected String bankName;
	/**
	 * Defaults to adding; initWeight overwrites it from the intent, and uploadAccount uses it to
	 * choose between PUT and POST.
	 */
	private boolean isAdd = true;
	private String accountType;
	/**
	 * Bank code sent as "bank": dialog index plus 2, forced to 1 for the first account type, or
	 * the "bank" extra when editing.
	 */
	private int bankType;
	/**
	 * 0 = add, 1 = edit, 2 = delete; set just before each request and read back in netWorkSuccess.
	 */
	private int requestType = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bankAdd:
			final String[] bankItems = this.getResources().getStringArray(R.array.account_info);
			 new AlertDialog.Builder(this).setTitle("请选择开户行").setSingleChoiceItems(bankItems,0,
	                  new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	  bankName = bankItems[which];
	                    	  et_bankName.setText(bankItems[which]);
	                    	  // Codes start at 2 because uploadAccount uses 1 for the first
	                    	  // account type; for example, picking the third item (which = 2)
	                    	  // stores 4, and initWeight subtracts 2 to find the label again.
	                    	  bankType = which+2;
	                      	dialog.dismiss();
	                      }
	                  }).show();
			break;
		case R.id.rl_accountType:
			final String[] accountItems = this.getResources().getStringArray(R.array.account_type);
			 new AlertDialog.Builder(this).setTitle("请选择账户类别").setSingleChoiceItems(accountItems, 0, 
	                  new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                    	  // Besides the label, this shows or hides the bank row and changes
	                    	  // the account field's input type.
	                    	  setAccountType(accountItems,which);
	                      	dialog.dismiss();
	                      }
	                  }).show();
			break;
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			uploadAccount();
			break;
		case R.id.btn_deleteAccount:
			deleteAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request map first, then checks in order: account present, account format, name
	 * present, bank chosen. It returns with a toast at the first failure, so no request is sent.
	 */
	private void uploadAccount() {
		String account = et_account.getText().toString();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// "accounttitle" and "type" both get 1 when the type label equals the compared literal,
		// and 2 otherwise.
		map.put("accounttitle", tv_accountType.getText().toString().equals("支付宝")?1:2);
		map.put("accountname", et_account.getText().toString());
		map.put("username", et_userName.getText().toString());
		// This must run before "bank" is put into the map, so that the first type always sends
		// bank code 1 even if a bank was picked earlier.
		if(tv_accountType.getText().toString().equals("支付宝")){
			bankType = 1;
		}
		map.put("bank", bankType);
		map.put("type", tv_accountType.getText().toString().equals("支付宝")?1:2);
		if(TextUtils.isEmpty(et_account.getText().toString())){
			Utils.showToast(getApplicationContext(), "请输入账号");
			return ;
		}if(tv_accountType.getText().toString().equals("支付宝")){
			// For the first type, a mobile number or an e-mail address is accepted.
			if(!(Utils.isMobileNO(account)||Utils.checkEmail(account))){
				Utils.showToast(getApplicationContext(), "请输入正确的支付宝账号");
				return ;
			}
		}else{
			if(!RegexUtil.isAccountNumber(account)){
				Utils.showToast(getApplicationContext(), "请输入正确的银行卡号");
				return;
			}
		}if(TextUtils.isEmpty(et_userName.getText().toString())){
			Utils.showToast(getApplicationContext(), "请输入姓名");
			return ;
		}if(!tv_accountType.getText().toString().equals("支付宝") && TextUtils.isEmpty(bankName)){
			Utils.showToast(getApplicationContext(), "请选择银行");
			return;
		}if(!isAdd){
			map.put("accountid", getIntent().getLongExtra("id", 0));
			requestType = 1;
			HttpUtils.doMethodAsyn(this, "POST", "/me/charge/accounts", new JSONObject(map).toString());
		}else{
			requestType = 0;
			HttpUtils.doMethodAsyn(this, "PUT", "/me/charge/accounts", new JSONObject(map).toString());
		}
		
	}

	/**
	 * Sends the delete at once, with no confirmation, carrying only the account id from the
	 * intent.
	 */
	private void deleteAccount() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("accountid", getIntent().getLongExtra("id", 0));
		requestType = 2;
		HttpUtils.doMethodAsyn(this, "DELETE", "/me/charge/accounts", new JSONObject(map).toString());
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_addmyaccount);
	}

	@Override
	public void initWeight() {
		// Must be read before the title is set and before the fields are prefilled, since both
		// depend on it.
		isAdd = getIntent().getBooleanExtra("isAdd", true);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.addaccount);
		if (!isAdd)
			title.getTitleView().setText(R.string.updateaccount);
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setText(R.string.sure);
		title.getMenuRightText().setOnClickListener(this);
		// These views must be bound before the edit branch calls setAccountType, which changes
		// rl_bankAdd, v_bankKhhf and et_account.
		tv_accountType=((TextView)findViewById(R.id.tv_accountType));
		et_account=(EditText)findViewById(R.id.et_account);
		et_userName=(EditText)findViewById(R.id.et_userName);
		et_bankName=(TextView)findViewById(R.id.tv_bankName);
		rl_bankAdd = (RelativeLayout)findViewById(R.id.rl_bankAdd);
		v_bankKhhf = findViewById(R.id.v_bankKhhf);
		
		findViewById(R.id.rl_bankAdd).setOnClickListener(this);
		findViewById(R.id.rl_accountType).setOnClickListener(this);
			
		if (!isAdd) {
			final String[] accountItems = this.getResources()
					.getStringArray(R.array.account_type);
			// Editing needs the "type" extra (1 or 2). The default 0 gives index -1 and throws.
			// An account without a bank (bank code 1) has no bank name to show.
			setAccountType(accountItems,(int)getIntent().getIntExtra("type", 0)-1);
			final String[] bankItems = this.getResources().getStringArray(R.array.account_info);
			// Reverses the dialog mapping: bank code 4 shows bankItems[2].
			if (getIntent().getIntExtra("bank", 0) >= 2)
			et_bankName.setText(bankItems[getIntent().getIntExtra("bank", 0)-2]);
			// Copying the shown label lets an edit pass the bank check without picking the bank
			// again.
			bankName = et_bankName.getText().toString();
			// Keeps the existing bank code, so an unchanged edit sends the same bank back.
			bankType=getIntent().getIntExtra("bank", 0);
			et_userName.setText(getIntent().getStringExtra("username"));
			et_account.setText(getIntent().getStringExtra("name"));
			btn_deleteAccount = (Button)findViewById(R.id.btn_deleteAccount);
			btn_deleteAccount.setVisibility(View.VISIBLE);
			btn_deleteAccount.setOnClickListener(this);
		
		}	
	}

	/**
	 * Index 0 hides the bank row (INVISIBLE keeps its space) and allows text input; any other
	 * index shows it and gives a numeric keyboard. uploadAccount decides the type by comparing the
	 * text set here, so the index-0 label only counts as the first type if its trimmed value
	 * equals that literal.
	 */
	public void setAccountType(String[] accountItems, int which) {
		// Clears the hint so only the chosen label is shown.
		tv_accountType.setHint("");
		accountType = accountItems[which].trim();
		tv_accountType.setText(accountItems[which].trim());
		System.out.println("accountItems[which].trim()"+accountItems[which].trim()+"9878787878787878787878787878787878787");
		tv_accountType.requestLayout();
		if(which==0){
			rl_bankAdd.setVisibility(View.INVISIBLE);
			v_bankKhhf.setVisibility(View.INVISIBLE);
			et_account.setInputType(InputType.TYPE_CLASS_TEXT);
		}else{
			rl_bankAdd.setVisibility(View.VISIBLE);
			v_bankKhhf.setVisibility(View.VISIBLE);
			et_account.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public void initData() {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// "999" in result[0] means result[1] holds an error code, which HttpParam turns into a
		// message.
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		} else {
			if (message.urlTag.equals("/me/charge/accounts")) {
				// Only an empty body counts as success; a non-empty body gives no toast and leaves
				// the screen open.
				if(TextUtils.isEmpty(result[1])){
					if(requestType==1){
						Utils.showToast(this, "修改成功");
					}else if(requestType==2){
						Utils.showToast(this, "删除成功");
					}else{
						Utils.showToast(this, "添加成功");
					}
					finish();
				}
			}

		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// The screen stays open with its fields intact, so the user can retry.
		Utils.showToast(this, message.error);
	}

}
