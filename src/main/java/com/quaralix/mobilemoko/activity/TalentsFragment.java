/*
 * Shows a pull-to-refresh grid of talent entries loaded page by page through AsynNetworkTask, and
 * opens TalentsActivity for the tapped entry. onCreateView reads the stored user id and calls
 * init, which wires the listeners, attaches the adapter and requests page 1. A pull-down reloads
 * page 1 and a pull-up asks for the next page. Each reply comes back in the task callback, is
 * parsed from JSON in handleQueryChoicenessResult and is handed to getTalentsGridView, which
 * replaces or extends the adapter's list. The page field is shared by these steps and is stepped
 * back when a later page fails.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.TalentsAdapter;
import com.quaralix.mobilemoko.model.TalentsListModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TalentsFragment extends Fragment {

	/**
	 * Shared instance built on first use; getInstance tests it both outside and inside the lock,
	 * so two racing callers still get the same fragment.
	 */
	private static TalentsFragment instance;
	private Context context = null;
	private LayoutInflater inflater;
	private View view;
	private PullToRefreshGridView gridView;
	private TalentsAdapter adapter;
	/**
	 * Last page requested: reset to 1 on reload, raised by one on pull-up, lowered by one on
	 * failure but never below 1.
	 */
	private int page;

	private String userid = "";
	private SharedPreferences preferences;

	public TalentsFragment() {

	}

	public static TalentsFragment getInstance() {
		if (instance == null) {
			synchronized (ChoicenessFragment.class) {
				if (instance == null) {
					instance = new TalentsFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.choiceness_fragment, container, false);
		context = this.getActivity();
		this.inflater = inflater;
		// Preferences come from MainActivity's shared instance, so that activity must exist before
		// this view is built.
		preferences = MainActivity.getInstance().getPreferences();
		userid = preferences.getString("userid", "");
		init();
		return view;
	}

	private void init() {
		gridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes the adapter's current list, which getTalentsGridView may have
				// replaced or extended since the grid was set up.
				TalentsListModel talentsListModel = (TalentsListModel) adapter.getItem(position);

				Intent intent = new Intent(getActivity(), TalentsActivity.class);
				intent.putExtra("userid", talentsListModel.userid);
				startActivity(intent);
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				queryChoiceness(false, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				queryChoiceness(false, true);
			}
		});
		// Because the fragment instance is shared, the adapter can outlive a recreated view; it is
		// built only once, and the new grid reuses it.
		if (adapter == null) {
			adapter = new TalentsAdapter(context, new ArrayList<TalentsListModel>(), userid);
		}
		gridView.setAdapter(adapter);
		// Only this first load asks for a progress dialog; both pull directions pass false.
		queryChoiceness(true, false);
	}

	private void queryChoiceness(boolean showDialog, final boolean more) {
		// Example: after pages 1 and 2 are loaded, a pull-up sets page to 3, and a pull-down sets
		// it back to 1.
		if (more) {
			page++;
		} else {
			page = 1;
		}
		try {
			AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {

				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					// The pull indicator is stopped before the result is handled, so it ends even
					// when parsing throws.
					gridView.onRefreshComplete();
					handleQueryChoicenessResult(retCode, contentObj, more);
				}
			}, context);
			task.setUser(userid);
			task.setPage(String.valueOf(page));
			task.setPer_page("12");
			task.setShowDialog(showDialog);
			task.setOperationName(AsynNetworkTask.operName.queryTalents);
			task.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleQueryChoicenessResult(int retCode, Object contentObj, boolean more) {
		Log.d("moko", "retCode is " + retCode);
		// A retCode of 1 is success; any other code only rolls the page counter back.
		if (retCode == 1) {
			if (contentObj != null) {
				try {
					ArrayList<TalentsListModel> choiceModes = new ArrayList<TalentsListModel>();
					Gson gson = new Gson();
					TypeToken<ArrayList<TalentsListModel>> typeToken = new TypeToken<ArrayList<TalentsListModel>>() {
					};
					Type type = typeToken.getType();
					// The TypeToken keeps the generic list type that erasure would drop;
					// contentObj's text must be a JSON array of talent entries.
					choiceModes = gson.fromJson(contentObj.toString(), type);
					getTalentsGridView(choiceModes, more);
				} catch (Exception e) {
					e.printStackTrace();
					// the page could not be read, so step back
					if (page > 1) {
						page--;
					}
				}
			}
		} else {
			// the failed page was not loaded, so step back
			if (page > 1) {
				page--;
			}
		}
	}

	private void getTalentsGridView(ArrayList<TalentsListModel> talentsModes, boolean more) {
		if (talentsModes == null) {
			return;
		}
		int scrollPostion = 0;
		if (adapter == null) {
			adapter = new TalentsAdapter(context, talentsModes, userid);
			gridView.setAdapter(adapter);
		} else {
			if (more) {
				// Example: 12 items are shown and a pull-up brings 12 more; scrollPostion is 12,
				// so the grid scrolls to the first new item.
				scrollPostion = adapter.getCount();
				adapter.addAll(talentsModes);
			} else {
				// A reload swaps in the new list instead of appending.
				adapter.setDate(talentsModes);
			}
			adapter.notifyDataSetChanged();

			if (more) {
				if (scrollPostion > 0 && gridView.getRefreshableView() != null) {
					gridView.getRefreshableView().smoothScrollToPosition(scrollPostion);
				}
			}
		}
	}

}
