/*
 * Shows a grid of shop items through ShopItemAdapter under a titled bar: initContentView sets the
 * layout, initWeight binds the title and grid and fills it, and tapping any cell opens
 * LaysInfoActivity.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ShopItemAdapter;
import com.quaralix.mobilemoko.bean.ShopItem;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

public class LaysActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	GridView gv_item;
	ShopItemAdapter adapter;
	ArrayList<ShopItem> allItem = new ArrayList<ShopItem>();

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Position and id are ignored, so every cell opens the same detail screen and passes no
		// data.
		startOtherView(LaysInfoActivity.class);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// Id of the left title menu; finishing returns to the previous screen.
		case R.id.tv_titls_left:
			finish();
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_lays);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) this.findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.lays);
		title.getMenuLeft().setOnClickListener(this);
		
		gv_item = (GridView) this.findViewById(R.id.gridview);
		adapter = new ShopItemAdapter(this);
		gv_item.setAdapter(adapter);
		gv_item.setOnItemClickListener(this);
		// Ten default-constructed ShopItem objects fill the grid before the whole list is handed
		// to the adapter.
		for(int i = 0;i<10;i++){
			ShopItem item = new ShopItem();
			allItem.add(item);
		}
		adapter.setData(allItem);
	}


	@Override
	public void initData() {
	}

	/**
	 * This screen sends no requests, so both network callbacks stay empty.
	 */
	@Override
	public void netWorkSuccess(NetWorkMessage message) {
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
	}
}
