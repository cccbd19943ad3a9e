/*
 * Collects a trial application's name, phone, postal code and address and checks them when the
 * title bar's right-hand 提交 text is tapped. Setup wires both title bar ends to onClick, which
 * either finishes the screen or runs the checks.
 */
package com.quaralix.mobilemoko.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

public class TryApplyActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener
{
	/**
	 * Fields read by upLoadInfo; they are null until initWeight binds them.
	 */
	EditText et_userName;
	EditText et_phone;
	EditText et_post;
	EditText et_moreAddress;
	
	@Override
	public void initContentView()
	{
		setContentView(R.layout.fragment_tryapply);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("试用申请");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("提交");
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setOnClickListener(this);
	}

	@Override
	public void initWeight()
	{
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_post = (EditText) findViewById(R.id.et_post);
		et_moreAddress = (EditText) findViewById(R.id.et_moreAddress);
	}

	@Override
	public void initData()
	{
		
	}

	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
			case R.id.tv_titls_left:
				finish();
				break;
				
			case R.id.tv_right_text:
				upLoadInfo();
				break;
				
			default:
				break;
		}
		
	}
	
	private void upLoadInfo()
	{
		String name = et_userName.getText().toString();
		String phone = et_phone.getText().toString();
		String post = et_post.getText().toString();
		String address = et_moreAddress.getText().toString();
		
		// Checks stop at the first failing field and show one toast, in the order: name, phone
		// present, phone format via Utils.isMobileNO, postal code present, postal code length,
		// address.
		if (TextUtils.isEmpty(name))
		{
			Utils.showToast(this, "申请人名不能为空");
		}
		else if (TextUtils.isEmpty(phone))
		{
			Utils.showToast(this, "申请人手机号不能为空");
		}
		else if (!Utils.isMobileNO(phone))
		{
			Utils.showToast(this, "申请人手机号格式不正确");
		}
		else if (TextUtils.isEmpty(post))
		{
			Utils.showToast(this, "邮编不能为空");
		}
		else if (post.length() != 6)
		{
			// Only the length is checked, so any six characters, such as "100000", pass this step.
			Utils.showToast(this, "邮编不正确");
		}
		else if (TextUtils.isEmpty(address))
		{
			Utils.showToast(this, "详细地址不能为空");
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message)
	{
		
	}

	@Override
	public void netWorkError(NetWorkMessage message)
	{
		
	}

}
