/*
 * Shows a paged, filterable list of work entries fetched from the network, ten per page, with a
 * search box and three filter tabs. Filter changes, Enter in the search box, pull-down refresh and
 * onCreate call addLists for page 1, and load-more asks for the next page. Each response passes
 * through onNetBack, which parses JSON into WorkInfo items, and then onDataSuccess, which merges
 * them into list, updates the pull-down view and adapter, and clears isLoading. isLoading blocks
 * overlapping requests, isclearList picks replace or append, and hasMore gates load-more.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.WorkListItemAdapter;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.ExpandTabView;
import com.quaralix.mobilemoko.view.PullDownListView;
import com.quaralix.mobilemoko.view.TitleBar;
import com.quaralix.mobilemoko.view.ViewLeft;
import com.quaralix.mobilemoko.view.ViewMiddle;
import com.quaralix.mobilemoko.view.ViewRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;

public class WorksActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullDownListView.OnRefreshListioner {
	private WorkListItemAdapter adapter;
	private ListView mListView;

	private EditText et_search;
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewMiddle viewMiddle;
	private ViewRight viewRight;
	/**
	 * Page last requested; reset to 1 on a fresh load and advanced by one on load-more.
	 */
	private int nowPage;
	private Handler mHandler = new Handler();
	/**
	 * Set by addLists for onDataSuccess: true means the response replaces the list instead of
	 * extending it.
	 */
	private boolean isclearList = false;
	/**
	 * True from the start of a request until onDataSuccess runs; addLists returns at once while it
	 * is set.
	 */
	private boolean isLoading = false;
	private boolean hasMore = true;
	private PullDownListView mPullDownView;
	private ArrayList<WorkInfo> list;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * The intent's "key" extra; while it is non-empty it is sent as the search text in place of
	 * the box contents.
	 */
	private String stringKeyExtra;
	private String searchString;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_worklist);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.tab_work);
		title.getMenuLeft().setOnClickListener(this);
		mPullDownView = (PullDownListView) findViewById(R.id.sreach_list);
		mPullDownView.setRefreshListioner(this);
		mListView = mPullDownView.mListView;

		mListView.setOnItemClickListener(this);
		mPullDownView.onRefreshComplete();

		expandTabView = (ExpandTabView) findViewById(R.id.expandtab_view);
		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewMiddle(this);
		viewRight = new ViewRight(this);
		// Initial filter values come from the intent's int "type" (0 when absent) and the
		// "imageTypeKey" preference, which onStop clears.
		viewLeft.setType(String.valueOf(getIntent().getIntExtra("type", 0)));
		viewMiddle.setJobType(preferences.getString("imageTypeKey", ""));
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("智能排序");
		mTextArray.add("工作类型");
		mTextArray.add("筛选");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);
		expandTabView.setTitle(viewRight.getShowText(), 2);

		viewLeft.setOnSelectListener(new viewLeftListener());
		viewMiddle.setOnSelectListener(new viewMiddleListener());
		viewRight.setOnSelectListener(new viewRightListener());

		et_search = (EditText) findViewById(R.id.et_search);
		String contextKey = getIntent().getStringExtra("contextKey");
		stringKeyExtra = getIntent().getStringExtra("key");
		if (contextKey != null && contextKey.trim().length() > 0) {
			// The box gets text only when contextKey is non-blank, and then it shows the "key"
			// extra if present, else contextKey.
			if (TextUtils.isEmpty(getIntent().getStringExtra("key"))) {
				et_search.setText(contextKey);
			} else {
				et_search.setText(getIntent().getStringExtra("key"));
			}
		}
		et_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					String keyValue = et_search.getText().toString();
					if (!TextUtils.isEmpty(keyValue)) {
						// Clearing isLoading lets a submitted search start even while an earlier
						// request is pending, and dropping stringKeyExtra makes the typed text
						// count from now on.
						isLoading = false;
						stringKeyExtra = null;
						addLists(false, true);

					}

				}

				// Returning false leaves the key event to the EditText's normal handling.
				return false;
			}
		});
		isLoading = false;
		addLists(false, true);
	}

	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
	}

	private class viewLeftListener implements ViewLeft.OnSelectListener {

		@Override
		public void getValue(String showText, String typeid) {
			onRefresh(viewLeft, showText);
			// Each filter selection collapses the panel and reloads from page 1, getting past the
			// isLoading guard the same way the search box does.
			isLoading = false;
			addLists(false, true);
		}
	}

	private class viewMiddleListener implements ViewMiddle.OnSelectListener {

		@Override
		public void getValue(String showText, String typeid) {
			onRefresh(viewMiddle, showText);
			isLoading = false;
			addLists(false, true);
		}

	}

	private class viewRightListener implements ViewRight.OnSelectListener {

		@Override
		public void getValue(String showText, HashMap<String, Object> param) {
			onRefresh(viewRight, showText);
			isLoading = false;
			addLists(false, true);
		}
	}

	public void addLists(boolean getMore, boolean isRefresh) {
		if (isLoading) {
			return;
		}
		hasMore = true;
		isLoading = true;
		isclearList = !getMore;
		if (getMore) {
			nowPage++;
		} else {
			nowPage = 1;
			showDialog("正在加载...", true);
		}

		expandTabView.setTitle(viewLeft.getShowText(), 0);
		expandTabView.setTitle(viewMiddle.getShowText(), 1);

		findViewById(android.R.id.empty).setVisibility(View.GONE);
		// A "key" extra from the intent overrides whatever is typed in the search box until the
		// user submits a search.
		String s = TextUtils.isEmpty(stringKeyExtra) ? et_search.getText()
				.toString() : stringKeyExtra;
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							onNetBack(retCode, contentObj);
						}
					}, this);
			// Page size 10 matches the >= 10 check in onDataSuccess that decides whether another
			// page exists.
			task.setPer_page("10");
			task.setShowDialog(false);
			task.setPage("" + nowPage);
			task.setJobParam(viewLeft.getType(), viewMiddle.getJobType(), s,
					viewRight.getParam(),
					preferences.getString("imageTypeKey", ""));
			task.setOperationName(AsynNetworkTask.operName.works);
			task.execute();
		} catch (Exception e) {
			// A failure while building or starting the task is handled like an empty response, so
			// isLoading and the dialog are still reset.
			onNetBack(0, null);
		}
	}

	private void onNetBack(int retCode, Object contentObj) {
		List<WorkInfo> newList = new ArrayList<WorkInfo>();
		if (retCode == 1 && contentObj != null) {
			try {

				// A parse error is swallowed and leaves newList empty, which onDataSuccess reads
				// as the end of the data.
				newList = mapper.readValue(contentObj.toString(),
						new TypeReference<ArrayList<WorkInfo>>() {
						});

			} catch (Exception e) {
			}
		}
		onDataSuccess(newList);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences.Editor e = preferences.edit();
		// The key is cleared on every stop, so a job type placed there is used by one showing of
		// this screen only.
		e.putString("imageTypeKey", "");
		e.commit();
	}

	private void onDataSuccess(List<WorkInfo> newList) {
		if (list == null) {
			list = new ArrayList<WorkInfo>();
		}
		if (isclearList) {
			list.clear();
		}
		if (newList != null && newList.size() > 0) {
			list.addAll(newList);
			// A full page means more may follow; with 23 results, pages bring 10, 10 and 3, and
			// the third sets hasMore to false.
			hasMore = newList.size() >= 10;
		} else {
			hasMore = false;
		}
		if (!hasMore && list.size() > 0) {
			// When paging ends, a WorkInfo with id -110 is appended as the last row, so the list
			// then holds one entry more than the results, 24 in the example above.
			WorkInfo info = new WorkInfo();
			info.id = -110;
			list.add(info);
		}
		mPullDownView.onRefreshComplete();
		mPullDownView.setMore(hasMore);

		if (adapter == null) {
			adapter = new WorkListItemAdapter(this);
			adapter.setAllItem(list);
			mListView.setAdapter(adapter);
		} else {
			adapter.setAllItem(list);
			adapter.notifyDataSetChanged();
		}
		// The empty view hidden in addLists comes back only when nothing at all, not even the -110
		// row, is listed.
		if (list.size() <= 0) {
			findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
		}
		isLoading = false;
		cancelDialog();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel, and the screen handles back normally only when
		// no panel is open.
		if (!expandTabView.onPressBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case 100:
			// This reload leaves isLoading as it is, so it is skipped while a request is still
			// running.
			et_search.setText(data.getStringExtra("key"));
			addLists(false, true);
			break;
		case 1004:
			// A city choice only updates the right filter, and no reload happens until a filter is
			// applied.
			viewRight.setCityId(data.getStringExtra("cityId"));
			viewRight.setCity(data.getStringExtra("cityName"));
			viewRight.setProvinceId(data.getStringExtra("provinceId"));
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List view positions run one ahead of list indices: position 1 maps to list.get(0), and
		// position 0 is ignored.
		if (position <= 0 || position > list.size())
			return;
		Intent intt = new Intent(this, WorkInfoActivity.class);
		intt.putExtra("item", list.get(position - 1).id);
		intt.putExtra("type", list.get(position - 1).type);
		startOtherView(intt);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_workAddress:
			Utils.showToast(this, "性别选择");
			break;
		case R.id.tv_titls_left:
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Posting with zero delay runs the reload after the current callback returns, not inside
		// it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				hasMore = true;
				addLists(false, true);
			}
		}, 0);

	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored once a short page has set hasMore to false.
		if (hasMore) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					addLists(true, true);
				}
			}, 0);
		}
	}
}
