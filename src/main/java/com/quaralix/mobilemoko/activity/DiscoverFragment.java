/*
 * Discover tab fragment that inflates the discover layout and connects five rows to screens: work
 * search, add friend, phone contacts, scan and endorsement. Each row click goes through onClick to
 * a start method. Each start method builds an explicit Intent from the host activity captured in
 * onCreateView. A static field tracks the newest view-holding instance and is cleared on view
 * destruction.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;

public class DiscoverFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private SharedPreferences preferences;
	/**
	 * Holds the most recently created fragment. It is reassigned on every onCreateView and
	 * cleared in onDestroyView.
	 */
	private static DiscoverFragment instance;
	private LayoutInflater mInflater;
	private View view;
	
	private LinearLayout ll_job;//找工作
	private LinearLayout ll_contactsList;//手机通讯录
	private LinearLayout btn_back;
	private LinearLayout ll_daiyan;//代言
	private LinearLayout ll_addFriend;//添加好友
	private LinearLayout ll_sao;//扫一扫
	private LinearLayout ll_bindmobile;//绑定手机
	private LinearLayout ll_bindemail;//绑定邮箱
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.discover, container, false);
		instance = this;
		// The host activity is captured here, and every start method uses it as the Intent source,
		// so they depend on the view having been created.
		context = getActivity();
		preferences = MainActivity.getInstance().getPreferences();
		init();
		
		return view;
	}

	private void init() {
		// Only these five rows are looked up and given this fragment as their click listener.
		ll_job = (LinearLayout) view.findViewById(R.id.ll_job);
		ll_job.setOnClickListener(this);
		ll_addFriend = (LinearLayout) view.findViewById(R.id.ll_addFriend);
		ll_addFriend.setOnClickListener(this);
		ll_contactsList = (LinearLayout) view.findViewById(R.id.ll_contactsList);
		ll_contactsList.setOnClickListener(this);
		ll_sao = (LinearLayout) view.findViewById(R.id.ll_sao);
		ll_sao.setOnClickListener(this);
		ll_daiyan = (LinearLayout) view.findViewById(R.id.ll_daiyan);
		ll_daiyan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_job:
			startWorkCoilActivity();
			break;
		case R.id.ll_addFriend:
			startFriendAddActivity();
			break;
		case R.id.ll_contactsList:
			startContacterMainActivity();
			break;
		case R.id.ll_sao:
			// The scan row opens FriendInfoActivity.
			startScanQRActivity();
			break;
		case R.id.ll_daiyan:
			startJobLisActivity();
			break;
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// The identity check stops an older fragment's teardown from clearing the reference held
		// by a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroyView();
	}
	
	private void startWorkCoilActivity() {//找工作
		Intent intent = new Intent();
		intent.setClass(context, WorkCoilActivity.class);
		startActivity(intent);		
	}
	
	private void startJobLisActivity() {//代言
		Intent intent = new Intent();
		intent.setClass(context, JobLibActivity.class);
		// A constant "name" extra is passed to the endorsement screen.
		intent.putExtra("name", "cccccc");
		startActivity(intent);		
	}
	
	private void startJobDetailActivity() {
		Intent intent = new Intent();
		intent.setClass(context, JobDetailActivity.class);
		intent.putExtra("name", "cccccc");
		startActivity(intent);		
	}
	
	private void startScanQRActivity() {//扫一扫
		Intent intent = new Intent();
		intent.setClass(context, FriendInfoActivity.class);
		startActivity(intent);	
	}
	
	private void startFriendAddActivity() {//添加好友
		Intent intent = new Intent();
		intent.setClass(context, NewFriendAddActivity.class);
		startActivity(intent);
	}
	
	private void startContacterMainActivity() {//手机通讯录
		Intent intent = new Intent();
		intent.setClass(context, ContactListActivity.class);
		startActivity(intent);
	}
}
