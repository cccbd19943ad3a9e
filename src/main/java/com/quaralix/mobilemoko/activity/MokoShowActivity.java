/*
 * Shows the user's show entries in a pull-to-refresh grid, loaded from "/me/moko/weblog" as page 1
 * with 10 items per page. initWeight sets up the title bar and grid and sends the first request. A
 * pull-to-refresh, or a detail screen that reports a change, sends the same request again. Replies
 * come to netWorkSuccess or netWorkError, which both end the refresh animation. netWorkSuccess
 * parses a usable body into allItem and gives it to the adapter, and item clicks read from that
 * same list by position.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.MokoShowAdapter;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class MokoShowActivity extends MainActivity implements OnClickListener, OnItemClickListener{
	
	/**
	 * The list parsed from the last successful reply, or an empty list after an empty reply;
	 * onItemClick reads entries from it by the clicked position.
	 */
	private ArrayList<ShowItem>allItem;
	private MokoShowAdapter adapter;
	private PullToRefreshGridView gv_item;
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_myshop);
	}

	@Override
	public void initWeight() {
		final TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("美空展示");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
		title.getMenuRightText().setOnClickListener(this);
		// The right-hand title text opens AddShowActivity through onClick.
		title.getMenuRightText().setText(R.string.add_show);
		gv_item=(PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		adapter=new MokoShowAdapter(this);
		gv_item.setAdapter(adapter);
		gv_item.setOnItemClickListener(this);
		gv_item.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Each pull sets the last-updated label to the current date and time before
				// fetching again.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getShowInfo();
			}
		});
		// First load; until its reply arrives, allItem is still null.
		getShowInfo();
	}

	@Override
	public void initData() {
		
	}

	/**
	 * The request always asks for page 1 with 10 per page, so each reply replaces the list rather
	 * than adding to it.
	 */
	private void getShowInfo(){
		HashMap<String, Object>map=new HashMap<String, Object>();
		map.put("page", 1);
		map.put("per_page", 10);
		// The map is sent as a JSON string, and netWorkSuccess picks out this reply by comparing
		// urlTag with the same path.
		HttpUtils.doMethodAsyn(this,"GET","/me/moko/weblog", new JSONObject(map).toString());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			startOtherView(AddShowActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	public void netWorkSuccess(NetWorkMessage backMsg) {
		// Called first so the refresh animation stops on every reply, including error and empty
		// ones.
		gv_item.onRefreshComplete();
		String[] result = backMsg.result;
		// When result[0] is "999", result[1] is passed to HttpParam's getError to build the toast
		// text; any other code means result[1] is treated as the body.
		if (result[0].equals("999")) {
			Utils.showToast(this,HttpParam.getInstance().getError(result[1]));
		} else {
			// An empty body or "[]" returns early; for the show list, allItem and the grid are
			// emptied first.
			if(TextUtils.isEmpty(result[1]) || result[1].equals("[]")){
				if (backMsg.urlTag.equals("/me/moko/weblog")) {
					allItem = new ArrayList<ShowItem>();
					adapter.setData(allItem);
					gv_item.setAdapter(adapter);
				}
				Utils.showToast(this,"暂无数据");
				return;
			}
			if (backMsg.urlTag.equals("/me/moko/weblogtype")) {
				
			} else if (backMsg.urlTag.equals("/me/moko/weblog")){
				try {
					// Jackson maps the JSON array to a list of ShowItem; if parsing fails, the
					// stack trace is printed and allItem and the grid keep their previous
					// contents.
					allItem = mapper.readValue(result[1], new TypeReference<ArrayList<ShowItem>>(){});
					adapter.setData(allItem);
					gv_item.setAdapter(adapter);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage backMsg) {
		gv_item.onRefreshComplete();
		Utils.showToast(this,backMsg.error);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		Intent intt=new Intent(this,MokoShowItemActivity.class);
		// The clicked ShowItem is sent as a Serializable extra; request code 110 links the answer
		// back to onActivityResult.
		intt.putExtra("item", allItem.get(position));
		startOtherViewForCode(intt, 110);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 110 with isChange set to true triggers a reload;
		// MokoShowItemActivity sets this result when back is pressed.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode==110&&data!=null) {
				boolean isChang=data.getBooleanExtra("isChange", false);
				if (isChang) {
					getShowInfo();
				}
			}
		}
	}
}
