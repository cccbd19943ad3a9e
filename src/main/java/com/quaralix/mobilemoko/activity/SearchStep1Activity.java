/*
 * Runs the first search screen, which collects a query and then opens SearchStep2Activity with one
 * kind of filter attached. init() sends an asynchronous GET for hot labels and wires the views.
 * When the reply arrives in netWorkSuccess, its JSON array fills the grid. A grid tap, an editor
 * action in the search field, or a result from the location or category picker each start step 2
 * with a different extra: id, searchValues, cityName/cityId, or Tag. Only the filter label opens
 * SelectActivity without waiting for a result.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.MyGridiewAdapter;
import com.quaralix.mobilemoko.bean.LabelInfo;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStep1Activity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {
	
	private ImageView iv_button;
	private EditText et_searchValues;
	private TextView tv_area;
	private TextView tv_category;
	private TextView tv_filter;
	private GridView myGrid;
	private String searchValues;
	private String cityName;
	private String cityId;
	/**
	 * Parsed hot-label array from the GET reply. It is replaced on each response and handed to the
	 * grid adapter.
	 */
	private JSONArray jsonArray;
	private JSONObject modelinfo;
	private LabelInfo Info;
	private JSONArray jsonArray2;
	/**
	 * Serialized as the JSON body of the tips POST. It is created empty in init().
	 */
	private HashMap<String, String> mMap;
	private Spinner spinner;
	
	@Override
	public void initContentView() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_step1);
		init();
	}

	private void init(){
		mMap = new HashMap<String, String>();
		// netWorkSuccess compares the reply's urlTag with this exact path, so both strings must
		// change together.
		String uriStr = "/mtb/joblabel/hottype";
		HttpUtils.doMethodAsyn(this, "GET",
		uriStr );
		iv_button = (ImageView) findViewById(R.id.iv_button);
		iv_button.setOnClickListener(this);
		et_searchValues = (EditText) findViewById(R.id.et_searchValues);
		et_searchValues.setOnClickListener(this);
		// Runs the et_searchValues case directly, so the editor action listener is attached before
		// the field is ever tapped.
		onClick(et_searchValues);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_filter = (TextView) findViewById(R.id.tv_filter);
		myGrid = (GridView) findViewById(R.id.myGrid);
		// A transparent selector stops the grid from drawing its default highlight behind a
		// pressed cell.
		myGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tv_area.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		tv_filter.setOnClickListener(this);
	}
	
	@Override
	public void initWeight() {
	}
	
	@Override
	public void initData() {}
	
	/**
	 * The reply reaches netWorkSuccess tagged with this path, which the handler there does not
	 * match, so it is not displayed.
	 */
	public void sendServiceData() {
		String uriStr = "/mtb/search/nickname/tips";
		HttpUtils.doMethodAsyn(this, "POST",
				uriStr,new JSONObject(mMap).toString());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_button:
			finish();
			break;
		case R.id.et_searchValues:
				// The editor action listener is attached here, and init() also calls this case. Any
				// action ID then opens step 2 with the trimmed text, which may be empty.
				et_searchValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						searchValues = et_searchValues.getText().toString().trim();
						Intent intent = new Intent(SearchStep1Activity.this,
								SearchStep2Activity.class);
						intent.putExtra("searchValues", searchValues);
						startActivity(intent);
						return true;
					}
				});
			
			break;
		case R.id.tv_area:
			Intent placeIntent = new Intent(SearchStep1Activity.this,
					ChooseLocationActivity.class);
			// The location and category pickers both use request code 0. The two are told apart
			// only by the result code and extras they return in onActivityResult.
			startActivityForResult(placeIntent, 0);
			break;
		case R.id.tv_category:
			Intent intent = new Intent(SearchStep1Activity.this,
					SelectTypeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tv_filter:
			Intent intent2 = new Intent(SearchStep1Activity.this,
					SelectActivity.class);
			startActivity(intent2);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A null data intent is ignored whatever the codes are. Any branch below may run, and each
		// starts its own step 2 activity.
		if (data != null) {
			// RESULT_OK is -1, so it never overlaps the category codes 0 to 6 checked below. This
			// branch handles the location picker and also saves the city name in preferences.
			if (resultCode == Activity.RESULT_OK) {
				cityName = data.getStringExtra("cityName");
				cityId = data.getStringExtra("cityId");
				tv_area.setText(cityName);
				PreferencesUtils.putString(getApplication(), "cityName",
						cityName);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("cityName", cityName);
				mIntent.putExtra("cityId", cityId);
				startActivity(mIntent);
			}
			// Result codes 0 to 6 each select a different extra key. For example, code 3 reads
			// "NetworkMessage" and code 6 reads "NetworkMessage4". The chosen text is shown on the
			// category label and sent to step 2 as "Tag".
			if (requestCode == 0 && resultCode == 0) {
				String result = data.getExtras().getString("PlaneMessage");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 1) {
				String result = data.getExtras().getString("ExpositionMessage");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 2) {
				String result = data.getExtras().getString("FilmMessage");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 3) {
				String result = data.getExtras().getString("NetworkMessage");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 4) {
				String result = data.getExtras().getString("NetworkMessage2");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 5) {
				String result = data.getExtras().getString("NetworkMessage3");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
			if (requestCode == 0 && resultCode == 6) {
				String result = data.getExtras().getString("NetworkMessage4");
				tv_category.setText(result);
				Intent mIntent = new Intent(SearchStep1Activity.this,
						SearchStep2Activity.class);
				mIntent.putExtra("Tag", result);
				startActivity(mIntent);
			}
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		// result[0] holds the status code. result[1] holds either the response body or, for status
		// 999, the key passed to HttpParam.getError for the toast text.
		String[] result = message.result;
		// 所有接口异常的统一判定
		if (result[0].equals("999") && !result[0].equals("200")) {
			Utils.showToast(SearchStep1Activity.this,
					HttpParam.getInstance().getError(result[1]));
		} else if (!TextUtils.isEmpty(result[1])) {
			String urlTag = message.urlTag;
			try {
				if (urlTag.equals("/mtb/joblabel/hottype")) {
					// A body that is not a JSON array throws here. The exception is caught below,
					// so the grid keeps its previous adapter.
					jsonArray = new JSONArray(result[1]);
					myGrid.setAdapter(new MyGridiewAdapter(SearchStep1Activity.this, jsonArray));
					myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long rowId) {
							try {
									// The cast relies on MyGridiewAdapter returning JSONObject
									// items. If the item lacks an integer "id", the JSONException
									// is printed and no screen opens.
									int id  = ((JSONObject) myGrid.getItemAtPosition(position)).getInt("id");
								    Intent mIntent = new Intent(SearchStep1Activity.this, SearchStep2Activity.class);
								    mIntent.putExtra("id",id);
								    startActivity(mIntent);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {}
}
