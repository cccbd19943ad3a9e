package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.City;
import com.quaralix.mobilemoko.model.Province;
import com.quaralix.mobilemoko.view.TitleBar;

/**
 * Picks a city from the areas of R.raw.areas: provinces on one list, the cities of the chosen
 * province on the other. Tapping a city returns RESULT_OK with "cityName" and "cityId"; the title's
 * back icon closes without a result.
 */
public class ChooseLocationActivity extends BaseLocationActivity implements
		View.OnClickListener {

	private TitleBar tb_title;
	private ListView lv_province, lv_city;
	private String[] cityNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_location);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue(getString(R.string.work2_choose_location_title));
		tb_title.getMenuLeft().setOnClickListener(this);
		lv_province = (ListView) findViewById(R.id.lv_province);
		lv_city = (ListView) findViewById(R.id.lv_city);

		initProvinceDatas();
		lv_province.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mProvinceDatas));
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showCities(mProvinceDatas[position]);
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentCityName = cityNames[position];
				mCurrentCityId = cityIdOf(mCurrentProviceName, mCurrentCityName);
				Intent data = new Intent();
				data.putExtra("cityName", mCurrentCityName);
				data.putExtra("cityId", mCurrentCityId);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// The first province's cities are listed until another province is tapped.
		showCities(mCurrentProviceName);
	}

	private void showCities(String provinceName) {
		mCurrentProviceName = provinceName;
		cityNames = mCitisDatasMap.get(provinceName);
		if (cityNames == null) {
			cityNames = new String[0];
		}
		lv_city.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cityNames));
	}

	/**
	 * The id of the named city of the named province, or null when the areas have none.
	 */
	private String cityIdOf(String provinceName, String cityName) {
		for (Province p : provinces) {
			if (provinceName.equals(p.getName())) {
				for (City c : p.getCites()) {
					if (cityName.equals(c.getName())) {
						return c.getId();
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		}
	}
}
