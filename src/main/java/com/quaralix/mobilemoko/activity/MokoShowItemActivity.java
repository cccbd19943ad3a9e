/*
 * Shows the pictures of one ShowItem, received as the "item" extra, in a grid. The user can open
 * the pictures in ImagesActionActivity or add more through SelectUploadActivity. initData must run
 * before initWeight, because initWeight reads itemShow for the title and the adapter. Results from
 * the two child screens rebuild itemShow.items from the returned path lists and set isChange,
 * which is sent back when the user leaves with back.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.MokoShowItemAdapter;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.ShowItem.Items;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PhoneUtils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;

public class MokoShowItemActivity extends MainActivity implements OnClickListener, OnItemClickListener {
	
	private ShowItem itemShow;
	private PhoneUtils phoneUtils;
	private MokoShowItemAdapter adapter;
	private PullToRefreshGridView gv_item;
	/**
	 * Holds the thumbnail URLs first, then the path list most recently returned by a child screen.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	private String galleryid;
	/**
	 * Becomes true once either child screen returns a path list; onBackPressed reports it to the
	 * caller.
	 */
	private boolean isChange = false;
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_myshop);
	}

	@Override
	public void initWeight() {
		final TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(itemShow.title);
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("上传");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		gv_item=(PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		adapter=new MokoShowItemAdapter(this);
		// Copies each item's thumbnail into dataList; the adapter itself gets itemShow.items
		// directly.
		for(int i =0;i<itemShow.items.size();i++){
			dataList.add(itemShow.items.get(i).thumb);
		}
		adapter.setData(itemShow.items);
		gv_item.setAdapter(adapter);
		gv_item.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		phoneUtils =new PhoneUtils(this);
		// If the extra is missing, itemShow stays null and galleryid stays null as well.
		itemShow =(ShowItem) getIntent().getSerializableExtra("item");
		if (itemShow!=null) {
			galleryid=itemShow.galleryid;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage backMsg) {
		
	}

	@Override
	public void netWorkError(NetWorkMessage backMsg) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
		Intent intt = new Intent(this, ImagesActionActivity.class);
		ShowItem tempItemShow = itemShow;
		// Builds the share title by putting the show's title into a fixed prefix.
		String title = String.format("[美空展示] %s", itemShow.title);
		String contet = "来自美空展示";
		intt.putExtra("actionType", 2);
		// The whole ShowItem is sent as "allPage" and the clicked position as "index"; request
		// code 1008 brings any returned list back to onActivityResult.
		intt.putExtra("allPage", tempItemShow);
		intt.putExtra("share_content", contet);
		intt.putExtra("index",postion);
		intt.putExtra("showMove", false);
		intt.putExtra("showShare", true);
		intt.putExtra("showSave", true);
		intt.putExtra("share_title", title);
		intt.putExtra("showKill", true);
		startActivityForResult(intt, 1008);
	}
	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity; the title bar's
		// back button also calls this method, so both ways of leaving report isChange.
		setResult(RESULT_OK,new Intent().putExtra("isChange", isChange));
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			onBackPressed();
			break;
		case R.id.tv_right_text:
			Intent intent = new Intent(this, SelectUploadActivity.class);
			intent.putExtra("addDrawableId", R.drawable.addicons);
			intent.putExtra("galleryid", galleryid);
			intent.putExtra("item", itemShow);
			// Request code 0 marks the upload result in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Upload result: each returned path is added to the end of itemShow.items as a new entry
		// of type 1, with the path used as src, thumb and itemid. For example, two paths returned
		// onto three existing items give five items.
		if (requestCode == 0) {
			if(resultCode == Activity.RESULT_OK){
				//这个是从上传回来的
				ArrayList<String> tDataList = data.getStringArrayListExtra("dataList");
				if(tDataList!=null){
					// dataList is replaced by the returned list, not merged with it.
					dataList.clear();
					dataList.addAll(tDataList);
					for(int i = 0;i<dataList.size();i++){
						Items items =new ShowItem.Items();
						items.src=dataList.get(i);
						items.thumb=dataList.get(i);
						items.type=1;
						items.itemid=dataList.get(i);
						itemShow.items.add(items);
					}
					isChange =true;
					adapter.setData(itemShow.items);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (requestCode == 1008) {
			//这个是在切换的图片
			if(data != null){
				// Viewer result: items are cleared first, so the returned list replaces the whole
				// set. For example, three items and a returned list of two leave two items.
				ArrayList<String> tDataList = data.getStringArrayListExtra("dataList");
				if(tDataList!=null){
					dataList.clear();
					dataList.addAll(tDataList);
					itemShow.items.clear();
					for(int i = 0;i<dataList.size();i++){
						Items items =new ShowItem.Items();
						items.src=dataList.get(i);
						items.thumb=dataList.get(i);
						items.type=1;
						items.itemid=dataList.get(i);
						itemShow.items.add(items);
					}
					isChange =true;
					adapter.setData(itemShow.items);
				}
			}
		}
	}

}
