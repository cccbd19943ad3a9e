/*
 * Shows a grid of shop items through ShopItemAdapter under a title bar whose left control closes
 * the screen and whose right text opens LaysActivity. initContentView sets up the title bar right
 * after inflating the layout, and initWeight attaches the adapter and item click listener to the
 * grid.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ShopItemAdapter;
import com.quaralix.mobilemoko.bean.ShopItem;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

/**
 * 我的网络小铺
 * 
 * 
 */
public class MyNetShopActivity extends MainActivity implements OnClickListener, OnItemClickListener {

	GridView gv_item;
	/**
	 * Starts as an empty list, so it is never null.
	 */
	ArrayList<ShopItem> allItem = new ArrayList<ShopItem>();
	ShopItemAdapter adapter;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			startOtherView(LaysActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_myshop);
		// The title bar can be looked up only after setContentView, which is why it is configured
		// here.
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.myshop);
		// The left control is made visible explicitly, and its click is routed to onClick to close
		// the screen.
		title.getMenuLeft().setVisibility(View.VISIBLE);
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setText(R.string.layslib);

	}

	@Override
	public void initWeight() {
		gv_item = (GridView) findViewById(R.id.gridview);
		adapter = new ShopItemAdapter(this);
		gv_item.setAdapter(adapter);
		gv_item.setOnItemClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
