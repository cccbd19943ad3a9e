/*
 * Screen for composing a 网宣 post, with a message box, an image grid fed from allDraw that starts
 * with one cover drawable, and three sharing check boxes. The base class hooks initContentView,
 * initData and initWeight set it up. initWeight adds to allDraw, which only initData creates, so
 * initData has to run first. Tapping a grid cell asks PhoneUtils to pick a photo, and the left
 * title button closes the screen.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.NetXuanAdapter;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PhoneUtils;
import com.quaralix.mobilemoko.view.NoScrollGridView;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

public class NetxuanActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	EditText et_message;
	NoScrollGridView gv_image;
	CheckBox cb_qqkj, cb_qqwb, cb_sina;
	RadioButton rb_type1, rb_type2, rb_type3;
	NetXuanAdapter _adapter;
	/**
	 * Created in initData; holds the images that the grid adapter shows.
	 */
	ArrayList<Drawable> allDraw = null;
	PhoneUtils utils;

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_netxuan);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("网宣");

		title.getMenuLeft().setOnClickListener(this);

		title.getMenuRightText().setText("发布");

		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setOnClickListener(this);

		et_message = (EditText) findViewById(R.id.et_msgInfo);

		gv_image = (NoScrollGridView) findViewById(R.id.gv_netxuan);
		gv_image.setOnItemClickListener(this);
		_adapter = new NetXuanAdapter(this);
		Drawable draw = getResources().getDrawable(R.drawable.fengmian);
		allDraw.add(draw);
		_adapter.setAllDraw(allDraw);
		gv_image.setAdapter(_adapter);

		cb_qqkj = (CheckBox) findViewById(R.id.cb_qqkj);
		cb_qqkj.setOnCheckedChangeListener(this);

		cb_qqwb = (CheckBox) findViewById(R.id.cb_qqwb);
		cb_qqwb.setOnCheckedChangeListener(this);

		cb_sina = (CheckBox) findViewById(R.id.cb_sina);
		cb_sina.setOnCheckedChangeListener(this);
	}

	@Override
	public void initData() {
		allDraw = new ArrayList<Drawable>();
		utils = new PhoneUtils(this);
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every cell, whatever its position, starts the same photo request; 100 is the request
		// code that the result carries back to onActivityResult.
		utils.getPhoto(this, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(requestCode + "  ===  ");

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}

}
