/*
 * Shows group settings: three toggles, back and exit controls, and a grid of member avatars where
 * tapping one opens a chat with that member. The grid is filled from the six placeholder avatars
 * in pictureArray, and the tapped position indexes userNames, so both arrays must keep the same
 * length and order. Toggle states are only written into fields; nothing in this screen reads or
 * saves them.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends ActivitySupport implements View.OnClickListener{

	private GridView pictureGridView;
	private boolean bSetTop;
	private boolean bNotice;
	private boolean bSaveContact;
	private CheckBox cb_setTop;
	private CheckBox cb_notice;
	private CheckBox cb_savecontact;
	private LinearLayout btn_back;
	private TextView btn_exit;
	private LinearLayout ll_clearHistory;
	private LinearLayout ll_complain;
	
	/**
	 * Member names matched to grid cells by position; each one becomes the local part of the chat
	 * JID.
	 */
	String[] userNames = {"cccccc", "bbbbbb", "eeeeee", "ffffff", "qqqqqq", "rrrrrr"};
	
	/**
	 * One grid cell per entry; every entry is the default avatar.
	 */
	private final static int[] pictureArray = new int[]{
		R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar,
		R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);
		
		init();
	}

	private void init() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_exit = (TextView) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
		ll_clearHistory = (LinearLayout) findViewById(R.id.ll_clearHistory);
		ll_clearHistory.setOnClickListener(this);
		
		ll_complain = (LinearLayout) findViewById(R.id.ll_complain);
		ll_complain.setOnClickListener(this);
		
		cb_setTop = (CheckBox) findViewById(R.id.cb_setTop);
		cb_setTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bSetTop = isChecked;
			}
		});
		
		cb_notice = (CheckBox) findViewById(R.id.cb_notice);
		cb_notice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bNotice = isChecked;
			}
		});
		
		cb_savecontact = (CheckBox) findViewById(R.id.cb_savecontact);
		cb_savecontact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				bSaveContact = isChecked;
			}
		});
		
		//头像图片适配器
		SimpleAdapter saImageItems = new SimpleAdapter(this, getAllItemsForListView(), R.layout.group_grid_item, new String[]{ "ImageView" }, 
				new int[]{ R.id.gridItem_imgView });
		
		pictureGridView = (GridView) findViewById(R.id.picture_gridView);
		//点击头像与该成员聊天
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
				// Position is the grid index, valid only while userNames has at least as many
				// entries as pictureArray.
				String userName = userNames[position];
				Log.d("TAG",  "userName is "+ userName);
				
				createChat(userName);
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		// Three columns share the width left after 20 px on each side: a 1080 px wide screen gives
		// (1080 - 40) / 3 = 346 px after integer division.
		pictureGridView.setColumnWidth((dm.widthPixels-20*2)/3);//修改GridView每列的宽度
		pictureGridView.setAdapter(saImageItems);
	}
	
	/**
	* 生成适配器所需的记录
	*/
	public List<Map<String, Object>> getAllItemsForListView() {
		// Each map holds one picture under the "ImageView" key, the same key the SimpleAdapter
		// binds to the grid item's image view.
		List<Map<String, Object>> imageItem = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pictureArray.length; i++) {
			HashMap<String, Object> tempMap = new HashMap<String, Object>();
			tempMap.put("ImageView", pictureArray[i]);
			imageItem.add(tempMap);
		}
		return imageItem;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
			
		// Exit does the same as back and just closes the screen.
		case R.id.btn_exit:
			back();
			break;

		default:
			break;
		}
	}
	
	private void back(){
		this.finish();
	}

	protected void createChat(String userName) {
		Intent intent = new Intent(context, ChatActivity.class);
		// Builds a bare JID, e.g. "cccccc@" plus the connection's service name, and passes it as
		// "toUser"; the connection manager must already hold a connection for getServiceName to be
		// reached.
		intent.putExtra("toUser",
				userName + "@" + XmppConnectionManager.getInstance().getConnection().getServiceName()); // 跟谁聊天，相当于username
		startActivity(intent);
	}
}
