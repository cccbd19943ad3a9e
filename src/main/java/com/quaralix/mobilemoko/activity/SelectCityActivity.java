/*
 * Shows a list of cities that the caller passes in as two parallel extras, ids and names, and
 * returns the tapped city's id and name as the activity result. onCreate checks the names, then
 * init pairs the two lists by index into City objects that feed the inner adapter. Tapping a row
 * with a non-empty id ends the activity with RESULT_OK and the city in the result intent. The back
 * button and the system back key both just finish without result data.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.City;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends Activity implements View.OnClickListener {

    private LayoutInflater mInflater;
    private LinearLayout btn_back;
    private ListView lv_cities;

    private ListViewAdapter listViewAdapter;

    private List<City> cities = new ArrayList<City>();

    ArrayList<Integer> cityIds = new ArrayList<Integer>();

    ArrayList<String> cityNames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cityNames = getIntent().getStringArrayListExtra("cityNames");
        // Without names the screen never sets a content view or builds the list, so it stays open
        // but empty.
        if(cityNames == null || cityNames.isEmpty()){
            return;
        }
        // Ids and names are matched by index; names must have at least as many entries as ids,
        // because the loop in init runs over cityIds.size().
        cityIds = getIntent().getIntegerArrayListExtra("cityIds");
        Log.d("moko", "cityIds.size  is " + cityIds.size());
        Log.d("moko", "cityNames.size  is " + cityNames.size());

        setContentView(R.layout.select_city);
        mInflater = this.getLayoutInflater();

        init();

    }

    private void init() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        lv_cities = (ListView) findViewById(R.id.lv_cities);
        lv_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int i, long l) {
                // The adapter's list is the same cities list built in init, so position i maps
                // straight to a City.
                City city = (City) listViewAdapter.getItem(i);
                Log.d("moko", "name is " + city.getName());
                String id = city.getId();
                // A row whose id is "" is ignored and the screen stays open.
                if (!id.equals("")) {
                    success(id, city.getName());
                }
            }
        });
        for (int i = 0; i < cityIds.size(); i++) {
            // Integer ids become strings, e.g. 12 becomes "12", so the returned "cityId" extra is
            // a String.
            City city = new City(String.valueOf(cityIds.get(i)),
                    cityNames.get(i));
            cities.add(city);
        }
        listViewAdapter = new ListViewAdapter(this, cities);
        lv_cities.setAdapter(listViewAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            back();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void success(String cityid, String cityName) {
        Intent intent = new Intent();
        intent.putExtra("cityId", cityid);
        intent.putExtra("cityName", cityName);
        // The caller reads "cityId" and "cityName" from the returned intent.
        setResult(RESULT_OK, intent);
        finish();
    }

    private void back() {
        // Finishing without setResult gives the caller RESULT_CANCELED and no data.
        this.finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    class ListViewAdapter extends BaseAdapter {

        private Context context;

        private List<City> list;

        public ListViewAdapter(Context context, List<City> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city = (City) getItem(position);
            View rowView = convertView;
            // Reuses a recycled row when one is offered and otherwise inflates list_text_item; the
            // name is set on every call, so a recycled row never shows a stale city.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.list_text_item, parent,
                        false);
            }
            // 城市名称
            TextView name = (TextView) rowView.findViewById(R.id.name);
            name.setText(city.getName());
            return rowView;
        }
    }

}
