/*
 * Screen titled 发现 with its left title menu hidden. initWeight registers this class as the click
 * listener on five items, but onClick acts only on tv_layslib, which opens LaysActivity through
 * startOtherView.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

public class FindActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {
	

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_find);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("发现");
		title.getMenuLeft().setOnClickListener(this);
		// The left menu's listener is set but the view is GONE, so it cannot be tapped.
		title.getMenuLeft().setVisibility(View.GONE);
	}

	@Override
	public void initWeight() {
		findViewById(R.id.tv_workRound).setOnClickListener(this);
		findViewById(R.id.tv_addfriend).setOnClickListener(this);
		findViewById(R.id.tv_phoneBook).setOnClickListener(this);
		findViewById(R.id.tv_reflash).setOnClickListener(this);
		findViewById(R.id.tv_layslib).setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_layslib:
			startOtherView(LaysActivity.class);
			break;
		}

	}
	

	@Override
	public void netWorkSuccess(NetWorkMessage mess) {

	}

	@Override
	public void netWorkError(NetWorkMessage mess) {

	}

}
