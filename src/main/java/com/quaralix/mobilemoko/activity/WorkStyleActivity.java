/*
 * Lets the user pick work styles from a grid and save them. initWeight binds a WorkStyleAdapter
 * and GETs /me/stypes, whose reply Jackson parses into allItem for the adapter. The title's right
 * text runs putWorkStyle, which reads the selections from the adapter and PUTs their ids to
 * /me/addstype. When that reply body is empty, the chosen names go back to the caller in a
 * MoreInfoActivity intent with result code 12.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.WorkStyleAdapter;
import com.quaralix.mobilemoko.bean.WorkStyleItem;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkStyleActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	GridView gv_styleTab;
	WorkStyleAdapter adapter = null;
	ArrayList<WorkStyleItem> allItem;
	/**
	 * Starts as the "workStyle" extra; putWorkStyle replaces it with the selected names, each
	 * followed by " | ".
	 */
	String allStyle;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	private void putWorkStyle() {
		// Adapter keys are used as indexes into allItem, so allItem must be loaded before a
		// submit.
		HashMap<Integer, Boolean> allValue = adapter.getValue();
		Iterator<Map.Entry<Integer, Boolean>> iter = allValue.entrySet().iterator();
		ArrayList<Integer> tempValue = new ArrayList<Integer>();
		while (iter.hasNext()) {
			Map.Entry<Integer, Boolean> entry = iter.next();
			Integer key = entry.getKey();
			Boolean selected = entry.getValue();
			if (selected)
				tempValue.add(key);
		}
		// Sorting keeps ids and names in grid order: selections 3 and 0 send the id of item 0 then
		// item 3, and the names in that order.
		Collections.sort(tempValue);
		JSONArray array = new JSONArray();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tempValue.size(); i++) {
			array.put(allItem.get(tempValue.get(i)).id);
			String str = allItem.get(tempValue.get(i)).name + " | ";
			sb.append(str);
		}
		allStyle = sb.toString();
		JSONObject obj = new JSONObject();
		try {
			obj.put("worktype", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives in netWorkSuccess under urlTag "/me/addstype".
		HttpUtils.doMethodAsyn(this, "PUT", "/me/addstype", obj
				.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			// 写个方法获取value传给后台
			putWorkStyle();

			break;
		default:
			break;
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_workstyle);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("工作风格");
		title.getMenuLeft().setOnClickListener(this);
		title.getMenuRightText().setText("提交");
		title.getMenuRightText().setOnClickListener(this);
		title.getMenuRightText().setVisibility(View.VISIBLE);
	}

	@Override
	public void initWeight() {
		gv_styleTab = (GridView) findViewById(R.id.gridview);
		adapter = new WorkStyleAdapter(this);
		gv_styleTab.setAdapter(adapter);
		gv_styleTab.setOnItemClickListener(this);
		HttpUtils.doMethodAsyn(this, "GET", "/me/stypes");
	}

	@Override
	public void initData() {
		allStyle = this.getIntent().getStringExtra("workStyle");
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Status 999 shows the error text that HttpParam gives for result[1].
		if (result[0].equals("999"))
			Utils.showToast(WorkStyleActivity.this,
					HttpParam.getInstance().getError(result[1]));
		else if (message.urlTag.equals("/me/addstype")) {
			// Only an empty or [] body counts as success; any other body leaves the screen open
			// with no message.
			if (TextUtils.isEmpty(result[1]) || result[1].equals("[]")) {
				Utils.showToast(WorkStyleActivity.this, "操作成功");
				Intent intt = new Intent(WorkStyleActivity.this,
						MoreInfoActivity.class);

				// When allStyle is empty, the intent carries no workStyle at all.
				if (!TextUtils.isEmpty(allStyle)) {
					// drop the trailing " | " separator
					intt.putExtra("workStyle",
							allStyle.substring(0, allStyle.length() - 3));
				}
				this.setResult(12, intt);
				finish();
			}
		} else if (message.urlTag.equals("/me/stypes")) {
			if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
				try {
					// Parse failures are only printed, which leaves the adapter with its previous
					// items.
					allItem = mapper.readValue(result[1],
							new TypeReference<ArrayList<WorkStyleItem>>() {
							});
					adapter.setAllTag(allItem);
				} catch (JsonParseException e) {
					e.printStackTrace();
				} catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				Utils.showToast(WorkStyleActivity.this, "暂无数据");
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(WorkStyleActivity.this, message.error);
	}
}
