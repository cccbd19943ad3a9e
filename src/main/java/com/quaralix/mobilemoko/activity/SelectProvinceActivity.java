/*
 * Shows provinces held by MainActivity and, after a province is picked, opens SelectCityActivity
 * with that province's city ids and names. The "code" extra chooses both the source list and what
 * happens once a city comes back. With 1004 or 1005, the chosen city id and name and the province
 * id are returned to the caller. With any other code, a modifyArea network task runs for the
 * stored user, and the screen closes with RESULT_OK only if the server reports success. The
 * provinceId field links the row tap to the later result handling.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.Province;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceActivity extends Activity implements View.OnClickListener
{

	private LinearLayout btn_back;
	/**
	 * Replaced in genListView by MainActivity's list, so this initial empty list is only a
	 * placeholder.
	 */
	private List<Province> provinces = new ArrayList<Province>();
	private ListView lv_Provinces;
	private ListViewAdapter listViewAdapter;
	private LayoutInflater mInflater;
	protected SharedPreferences preferences;
	/**
	 * Filled from the "eim_login_set" preferences key "userid" (empty when absent) and sent as the
	 * user of the modifyArea request.
	 */
	private String mokoId = "";
	/**
	 * Set on each row tap and read again after the city screen returns, so the province choice
	 * outlives the round trip to SelectCityActivity.
	 */
	private String provinceId = "";
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eim_login_set", 0);
		mokoId = preferences.getString("userid", "");
		setContentView(R.layout.select_province);
		// Used by the inner adapter's getView, so it must be set before init builds the list.
		mInflater = getLayoutInflater();
		init();
	}

	private void init()
	{
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		lv_Provinces = (ListView) findViewById(R.id.lv_provinces);

		lv_Provinces.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id)
			{
				Province p = (Province) listViewAdapter.getItem(position);
				provinceId = p.getId();
				// Id "99999" is a special entry: with code 1004 it returns "不限" at once without a
				// city step; with any other code, tapping it does nothing.
				if ("99999".equals(provinceId))
				{
					int code = getIntent().getIntExtra("code", 0);
					if (code == 1004)
					{
						Log.d("moko", "provinceId  99999  " + "不限");
						Intent intent = new Intent();
						intent.putExtra("cityName", "不限");
						intent.putExtra("provinceId", "99999");
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				else
				{

					startSelectCityActivity(p);
				}
			}
		});

		genListView();
	}

	private void genListView()
	{
		// Code 1004 swaps in the getProvinces2 list; if the chosen list is null or empty, no
		// adapter is set and the list stays blank.
		provinces = MainActivity.getInstance().getProvinces();
		int code = getIntent().getIntExtra("code", 0);
		if (code == 1004)
		{
			provinces = MainActivity.getInstance().getProvinces2();
		}
		if (provinces != null && !provinces.isEmpty())
		{
			listViewAdapter = new ListViewAdapter(this, provinces);
			lv_Provinces.setAdapter(listViewAdapter);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			back();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void back()
	{
		finish();
	}

	private void success()
	{
		// Success carries no data intent, so the caller learns only that the area was changed.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Routed through back(), so leaving this way sets no result and the caller receives
		// RESULT_CANCELED.
		back();
	}

	private void startSelectCityActivity(Province p)
	{
		Intent intent = new Intent(SelectProvinceActivity.this,
				SelectCityActivity.class);
		// City ids travel as an integer list and names as a string list, so the city screen
		// receives both in matching order.
		intent.putIntegerArrayListExtra("cityIds", p.getCityIds());
		intent.putStringArrayListExtra("cityNames", p.getCityNames());
		// Codes 1004 and 1005 are reused as the request code; any other value, including the 0
		// default, uses 2005, which leads to the server update.
		int code = getIntent().getIntExtra("code", 0);
		if (code == 1004)
		{
			startActivityForResult(intent, 1004);
		}
		else if (code == 1005)
		{
			startActivityForResult(intent, 1005);

		}
		else
		{
			startActivityForResult(intent, 2005);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled city picks are ignored, leaving the user on the province list to choose again.
		if (resultCode == Activity.RESULT_OK)
		{

			// Profile-edit path: the new area is sent to the server instead of being returned
			// directly.
			if (requestCode == 2005)
			{
				String cityId = data.getStringExtra("cityId");
				Log.d("moko", "cityId is " + cityId);
				confirmModifiedArea(cityId);
			}

			// Picker path: hands the city and the remembered province back to whoever launched
			// this screen.
			if (requestCode == 1004 || requestCode == 1005)
			{
				String cityId = data.getStringExtra("cityId");
				String cityName = data.getStringExtra("cityName");
				Log.d("moko", "cityId is " + cityId);
				Log.d("moko", "provinceId is " + provinceId);
				Intent intent = new Intent();
				intent.putExtra("cityId", cityId);
				intent.putExtra("cityName", cityName);
				intent.putExtra("provinceId", provinceId);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	/**
	 * Runs in the background; the outcome arrives later in the callback, which forwards it to
	 * handleModifiedAreaResult.
	 */
	private void confirmModifiedArea(String cityId)
	{
		Log.d("moko", "provinceId is " + provinceId);
		AsynNetworkTask task = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface()
				{
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj)
					{
						Log.d("moko", "handleMessage.");
						handleModifiedAreaResult(retCode, contentObj);
					}
				}, SelectProvinceActivity.this);
		task.setUser(mokoId);
		task.setProvinceId(provinceId);
		task.setCityId(cityId);
		// All request fields are set before execute, since the task is started right after.
		task.setOperationName(AsynNetworkTask.operName.modifyArea);
		task.execute();
	}

	private void handleModifiedAreaResult(int retCode, Object contentObj)
	{
		// Only retCode 1 closes the screen via success(); on failure the toast is shown and the
		// user stays here to retry.
		if (retCode == 1)// 修改地区成功
		{
			Toast.makeText(SelectProvinceActivity.this, "修改地区成功！",
					Toast.LENGTH_SHORT).show();
			success();
		}
		else
		// 修改地区失败
		{
			Toast.makeText(SelectProvinceActivity.this, "修改地区失败！",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Inner class so getView can use the outer activity's mInflater.
	 */
	class ListViewAdapter extends BaseAdapter
	{

		private Context context;
		private List<Province> list;

		public ListViewAdapter(Context context, List<Province> list)
		{
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return this.list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are plain positions, not province ids.
			return position;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View listItem = null;
			Province p = (Province) getItem(position);
			// Reuses a recycled row view when one is offered, inflating a new one only when
			// convertView is null.
			if (convertView != null)
			{
				listItem = convertView;
			}
			else
			{
				listItem = mInflater.inflate(R.layout.list_text_item, parent,
						false);
			}
			TextView name = (TextView) (listItem.findViewById(R.id.name));
			String desc = p.getName();
			name.setText(desc);
			return listItem;
		}

	}
}
