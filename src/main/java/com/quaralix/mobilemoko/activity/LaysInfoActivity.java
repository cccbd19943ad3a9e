/*
 * Shows the detail screen for one shop item. initWeight binds the image, title, price and
 * description views and wires the left title menu and two buttons to onClick, which finishes on
 * the title menu and opens TryApplyActivity for the apply button.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

public class LaysInfoActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {
	/**
	 * Bound in initWeight but given no content here, so they show what the fragment_laysinfo
	 * layout holds.
	 */
	ImageView iv_laysImg;
	TextView tv_laysTitle,tv_laysMoney,tv_laysInfo;
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.btn_apply:
			startOtherView(TryApplyActivity.class);
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_laysinfo);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) this.findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.info);
		title.getMenuLeft().setOnClickListener(this);
		
		iv_laysImg = (ImageView) this.findViewById(R.id.iv_laysImg);
		tv_laysTitle = (TextView) this.findViewById(R.id.tv_laysTitle);
		tv_laysMoney = (TextView) this.findViewById(R.id.tv_money);
		tv_laysInfo = (TextView) this.findViewById(R.id.tv_lays_info);
		// btn_publicity shares this listener, but onClick has no case for its id, so its taps have
		// no effect.
		findViewById(R.id.btn_publicity).setOnClickListener(this);
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}


	@Override
	public void initData() {
		
	}

	/**
	 * No requests are sent from this screen, so the network callbacks do nothing.
	 */
	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		
	}
}
