/*
 * Shows a pull-to-refresh grid of PolyPrideModel items loaded page by page from the network,
 * twelve per page, for the user id stored in preferences. Pulling down reloads page 1 and replaces
 * the grid; pulling up fetches the next page and appends it. A failed request or a parse error
 * steps the page counter back. Tapping an item opens PolyPrideDetail with that model.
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
import com.quaralix.mobilemoko.adapter.PolyPrideAdapter;
import com.quaralix.mobilemoko.model.PolyPrideModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PolyPrideFragment extends Fragment {
	/**
	 * One shared instance, created lazily by getInstance with a double check under a lock.
	 */
	private static PolyPrideFragment instance;
	private View view;
	private Context context;

	private PullToRefreshGridView gridView;
	private PolyPrideAdapter adapter;
	private LayoutInflater inflater;

	private SharedPreferences preferences;
	private String userid = "";
	/**
	 * Current page, counted from 1: reset to 1 on reload, increased before a load-more request and
	 * decreased again when it fails.
	 */
	private int page;

	public PolyPrideFragment() {
	}

	public static PolyPrideFragment getInstance() {
		if (instance == null) {
			synchronized (ChoicenessFragment.class) {
				if (instance == null) {
					instance = new PolyPrideFragment();
				}
			}
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.choiceness_fragment, container, false);
		context = getActivity();
		this.inflater = inflater;
		// Needs MainActivity's instance to exist already; userid falls back to an empty string
		// when none is stored.
		preferences = MainActivity.getInstance().getPreferences();
		userid = preferences.getString("userid", "");
		init();
		return view;
	}

	private void init() {
		gridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				PolyPrideModel model = (PolyPrideModel) adapter.getItem(position);
				Intent intent = new Intent(context, PolyPrideDetail.class);
				// The model is sent as a serializable extra under the key PolyPrideDetail reads.
				intent.putExtra("polypride", model);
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
		// The adapter survives view recreation, so earlier data is attached to the new grid
		// instead of being rebuilt.
		if (adapter == null) {
			adapter = new PolyPrideAdapter(context,
					new ArrayList<PolyPrideModel>(), userid);
		}
		gridView.setAdapter(adapter);
		// Only the first load shows a progress dialog; pulls rely on the grid's own indicator.
		queryChoiceness(true, false);
	}

	private void queryChoiceness(boolean show, final boolean more) {
		if (more) {
			page++;
		} else {
			page = 1;
		}
		try {
			AsynNetworkTask asynTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							// The pull indicator is stopped before the result is handled, so it
							// also stops when the request fails.
							gridView.onRefreshComplete();
							handleQueryChoicenessResult(retCode, contentObj,
									more);
						}
					}, context);
			asynTask.setUser(userid);
			asynTask.setPage(String.valueOf(page));
			asynTask.setPer_page("12");
			asynTask.setShowDialog(show);
			asynTask.setOperationName(AsynNetworkTask.operName.queryPolyPride);
			asynTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleQueryChoicenessResult(int retCode, Object contentObj,
			boolean more) {
		Log.d("moko", "retCode is " + retCode);
		// retCode 1 means success. A JSON parse error leaves the grid unchanged and steps the
		// page back.
		if (retCode == 1) {
			if (contentObj != null) {
				try {
					ArrayList<PolyPrideModel> polyPrideModel = new ArrayList<PolyPrideModel>();
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<PolyPrideModel>>() {
					}.getType();
					polyPrideModel = gson.fromJson(contentObj.toString(), type);
					getPolyPrideGridView(polyPrideModel, more);

				} catch (Exception e) {
					e.printStackTrace();
					// Example: a bad page 3 response returns page to 2, while page 1 stays at 1.
					page = page > 1 ? page - 1 : page;
				}
			}
		} else {
			// Roll back the page counter after a failed request
			page = page > 1 ? page - 1 : page;
		}
	}

	private void getPolyPrideGridView(ArrayList<PolyPrideModel> polyPrideModel,
			boolean more) {
		// A null list leaves the grid unchanged.
		if (polyPrideModel != null) {
			if (adapter == null) {
				adapter = new PolyPrideAdapter(context, polyPrideModel, userid);
				gridView.setAdapter(adapter);
			} else {
				int scrollPostion = 0;
				if (more) {
					// Example: with 12 items shown, 12 more are appended and the grid scrolls to
					// position 12, the first new item.
					scrollPostion = adapter.getCount();
					adapter.addAll(polyPrideModel);
				} else {
					adapter.setDate(polyPrideModel);
				}
				adapter.notifyDataSetChanged();
				if (more && scrollPostion > 0
						&& gridView.getRefreshableView() != null) {
					gridView.getRefreshableView().smoothScrollToPosition(
							scrollPostion);
				}
			}
		}

	}
}
