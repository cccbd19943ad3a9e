/*
 * Shows a pull-to-refresh grid of featured items fetched twelve per page, and opens
 * MokoImageActivity with the tapped model. queryChoiceness resets page to 1 on pull-down or
 * advances it on pull-up, then runs AsynNetworkTask. On completion, handleQueryChoicenessResult
 * parses the JSON array with Gson and either replaces or appends the adapter's data. A failed or
 * unparsable page rolls page back by one, so the next pull-up asks for the same page again.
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
import com.quaralix.mobilemoko.adapter.ChoicenessAdapter;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChoicenessFragment extends Fragment{

	/**
	 * Created on the first getInstance call and reused after that; only instances obtained through
	 * getInstance are stored here.
	 */
	private static ChoicenessFragment instance;
	private View view;
	private Context context;
	private LayoutInflater inflater;
	
	private SharedPreferences preferences;
	private String userid = "";
	
	// 下拉刷新
	private PullToRefreshGridView gridView;
	/**
	 * Survives view recreation, so init reuses an existing adapter and its loaded items instead of
	 * building an empty one.
	 */
	private ChoicenessAdapter adapter;
	/**
	 * Page last requested; it starts at 0 and becomes 1 on the first load.
	 */
	private int page;
	
	
	public ChoicenessFragment() {}
	
	public static ChoicenessFragment getInstance() {
		if (instance == null) {
			synchronized (ChoicenessFragment.class) {
				if (instance == null) {
					instance = new ChoicenessFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.choiceness_fragment, container,
				false);
		context = getActivity();
		this.inflater = inflater;
		// Relies on MainActivity.getInstance() returning the live activity when the view is
		// created.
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
				// adapter is set in init before the listener can fire, so it is non-null here.
				ChoicenessListModel model = (ChoicenessListModel) adapter.getItem(position);
				Intent intent = new Intent(context, MokoImageActivity.class);
				intent.putExtra("timeline", model);
				startActivity(intent);
			}
		});
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				queryChoiceness(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				queryChoiceness(false, true);
			}
		});
		if(adapter == null) {
			adapter = new ChoicenessAdapter(context, new ArrayList<ChoicenessListModel>(), userid);
		}
		gridView.setAdapter(adapter);
		// The first load shows the progress dialog and always requests page 1.
		queryChoiceness(true,false);
	}
	
	private void queryChoiceness(final boolean show, final boolean more) {
		// E.g. after pages 1 and 2 have loaded, a pull-up asks for page 3 and a pull-down goes
		// back to page 1.
		if (more) {
			page++;
		} else {
			page = 1;
		}
		try {
			Log.d("moko", "page is "+page);
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							// Ends the pull animation before the result is handled, for success
							// and failure alike.
							gridView.onRefreshComplete();
							handleQueryChoicenessResult(retCode, contentObj, more);
						}
					}, context);
			task.setUser(userid);
			task.setPage(String.valueOf(page));
			task.setPer_page("12");
			task.setShowDialog(show);
			task.setOperationName(AsynNetworkTask.operName.queryChoiceness);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleQueryChoicenessResult(int retCode, Object conentObj, boolean more) {
		Log.d("moko", "retCode is "+retCode);
		// Only retCode 1 counts as success; a null body then leaves page as it is even though
		// nothing was added.
		if (retCode == 1) {
				if (conentObj != null) {
					try {
						ArrayList<ChoicenessListModel> choiceModes = new ArrayList<ChoicenessListModel>();
						Gson gson = new Gson();
						TypeToken<ArrayList<ChoicenessListModel>> typeToken = new TypeToken<ArrayList<ChoicenessListModel>>() {
						};
						Type type = typeToken.getType();
						choiceModes = gson.fromJson(conentObj.toString(), type);
						getChoiceGridView(choiceModes,more);
					} catch (Exception e) {
						e.printStackTrace();
						// Undoes the page advance: e.g. a failed page 3 leaves page at 2 so the
						// next pull-up retries 3, and page never drops below 1.
						page = (page > 1) ? (page - 1) : page;
					}
				}
		} else {
			page = (page > 1) ? (page - 1) : page;
		}

	}

	/**
	 * With more set, new items are appended and the grid scrolls to the first of them, e.g. with
	 * 12 items already shown it scrolls to position 12; without more, the list is replaced.
	 */
	private void getChoiceGridView(ArrayList<ChoicenessListModel> choiceModes,boolean more) {
		if (choiceModes != null) {
				if (adapter == null) {
					adapter = new ChoicenessAdapter(context, choiceModes, userid);
					gridView.setAdapter(adapter);
				}else {
					int scrollPostion = 0;
					if (more) {
						scrollPostion = adapter.getCount();
						adapter.addAll(choiceModes);
					} else {
						adapter.setDate(choiceModes);
					}
					adapter.notifyDataSetChanged();
					if (more&&scrollPostion>0&&gridView.getRefreshableView()!=null) {
						gridView.getRefreshableView().smoothScrollToPosition(scrollPostion);
					}
				}
		}


	}

	@Override
	public void onResume() {
		if (gridView != null && adapter != null) {
			// Puts the grid into its refreshing state on every resume while both the view and the
			// adapter exist.
			gridView.setRefreshing(true);
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
