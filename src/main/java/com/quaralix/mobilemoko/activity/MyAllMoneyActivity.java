/*
 * Lists the user's billing records. initWeight sets up the list and AccountInfoAdapter, then at
 * once requests "/me/charge/bills" for page 1 with 10 rows. netWorkSuccess decodes the JSON array
 * into MyMoney objects and gives them to the adapter, so only that first page is loaded.
 */
package com.quaralix.mobilemoko.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AccountInfoAdapter;
import com.quaralix.mobilemoko.bean.MyMoney;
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

/**
 * 全部账务
 *
 */
public class MyAllMoneyActivity extends MainActivity implements OnItemClickListener,OnClickListener{
	ListView ls_allMoney;
	/**
	 * Holds the last successfully parsed page; it stays unchanged when a later response is empty
	 * or fails to parse.
	 */
	ArrayList<MyMoney> allMoney;
	AccountInfoAdapter adapter;
	
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_myallmoney);
	}

	@Override
	public void initWeight() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.my_allmoney);
		title.getMenuLeft().setOnClickListener(this);
		ls_allMoney = (ListView) findViewById(R.id.ls_listView);
		ls_allMoney.setOnItemClickListener(this);
		adapter = new AccountInfoAdapter(this);
		ls_allMoney.setAdapter(adapter);
		// Page and size are sent as a JSON body string. The handler below matches on the same
		// path, so both strings must change together.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("page", 1);
		map.put("size", 10);
		HttpUtils.doMethodAsyn(this, "GET", "/me/charge/bills", new JSONObject(map).toString());
	}

	@Override
	public void initData() {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String result[] = message.result;
		if (result[0].equals("999")) {
			Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
		}else{
			// Unlike the error branch, this attaches the empty view only on a non-error response.
			ls_allMoney.setEmptyView(findViewById(android.R.id.empty));
			if (message.urlTag.equals("/me/charge/bills")) {
				// Empty text or "[]" shows a toast and leaves the list as it was.
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					try {
						// Parse errors are printed and otherwise ignored, so the list keeps any
						// earlier rows.
						allMoney = mapper.readValue(result[1], new TypeReference<ArrayList<MyMoney>>() {});
						adapter.setData(allMoney);
					} catch (JsonParseException e) {
						e.printStackTrace();
					} catch (JsonMappingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else{
					Utils.showToast(this, "暂无数据");
				}
			}	
		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}

	/**
	 * 暂时点击没有效果
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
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

}
