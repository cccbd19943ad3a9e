/*
 * A search screen that records keywords in a comma-separated "history" preference and opens
 * WorksActivity with the chosen keyword. Pressing Enter hides the keyboard, saves a new keyword at
 * the front of the history and passes it as "contextKey". Tapping a history row passes it as "key"
 * and closes the screen. The clear button empties the preference. Setup runs through the
 * initContentView, initWeight and initData hooks overridden from MainActivity.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.HistoryAdapter;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;

import java.util.ArrayList;

public class SearchPageActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	HistoryAdapter adapter;
	EditText et_searchView;
	RelativeLayout rl_noValue;
	LinearLayout rl_history;
	ImageView iv_delete;
	ListView lv_list;
	/**
	 * Created empty in initData.
	 */
	ArrayList<String> allValue;
	
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_search);
	}

	@Override
	public void initWeight() {
	
		findViewById(R.id.btn_search).setOnClickListener(this);
		et_searchView = (EditText) findViewById(R.id.et_searchValues);
		et_searchView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				// Reacts only to Enter's ACTION_DOWN, so one key press starts a single search.
				if (arg1 == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager)getSystemService(
						    Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String keyValue = et_searchView.getText().toString();
					if (!TextUtils.isEmpty(keyValue)) {
						String history = PreferencesUtils.getString(SearchPageActivity.this, "history");
						if (keyValue != null && !"".equals(keyValue)) {
							if (history == null || "".equals(history)) {
								history = keyValue;
							}else{
								// A keyword is added only if it is not already a whole entry in
								// the history string. For example, with history "cat,dog", typing
								// "do" is added, while typing "dog" is not.
								if(("," + history + ",").indexOf("," + keyValue + ",")<0){
									// New keywords go to the front, so the newest comes first:
									// "cat,dog" plus "bird" gives "bird,cat,dog".
									history = keyValue + "," + history;
								}
							}
						}
						PreferencesUtils.putString(SearchPageActivity.this, "history",
								history);
						Intent intt = new Intent(SearchPageActivity.this,
								WorksActivity.class);
						intt.putExtra("contextKey", keyValue);
						startOtherView(intt, true);
					}
				}
				// Returning false leaves the key event to the EditText as well.
				return false;
			}
		});
		rl_noValue = (RelativeLayout) findViewById(R.id.rl_norecord);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_delete.setOnClickListener(this);
		lv_list = (ListView) findViewById(R.id.ls_listView);
		lv_list.setOnItemClickListener(this);
		adapter = new HistoryAdapter(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
		String hist = PreferencesUtils.getString(this, "history");
		rl_history = (LinearLayout) findViewById(R.id.rl_history);
		if (TextUtils.isEmpty(hist)) {
			rl_history.setVisibility(View.GONE);
			rl_noValue.setVisibility(View.VISIBLE);
		} else {
			rl_history.setVisibility(View.VISIBLE);
			rl_noValue.setVisibility(View.GONE);
			lv_list.setEmptyView(null);
			// Split order is the row order, which onItemClick relies on to map a position back to
			// its keyword.
			String tempValue[] = hist.split(",");
			adapter.setData(tempValue);
			lv_list.setAdapter(adapter);
			lv_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData() {
		allValue = new ArrayList<String>();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intt = new Intent(this, WorksActivity.class);
		// arg2 indexes the array given to setData, so the tapped row's keyword is sent under
		// "key".
		intt.putExtra("key", adapter.getAllData()[arg2]);
		startOtherView(intt, true);
		finish();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_delete:
			et_searchView.setText("");
			break;
		case R.id.btn_search:
			// The search button closes the screen rather than running a search.
			finish();
			break;
		case R.id.btn_clear:
			// Empties the stored history and swaps the views; the adapter's array is left as it
			// was.
			PreferencesUtils.putString(this, "history", "");
			rl_history.setVisibility(View.GONE);
			rl_noValue.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {}

	@Override
	public void netWorkError(NetWorkMessage message) {}
}
