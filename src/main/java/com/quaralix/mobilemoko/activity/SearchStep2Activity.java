/*
 * Shows profile search results in a pull-to-refresh grid. The results are built from filters
 * passed in by the launching screen and can be narrowed with the area and category pickers. Every
 * filter is stored in the shared map mMap, which is sent as a JSON body in a POST to the search
 * endpoint. The asynchronous reply arrives in netWorkSuccess, which fills objs and refreshes
 * areaAdapter. A separate nickname-tips request fills a second grid, and the reply's urlTag
 * decides which grid is shown. The paging fields and the flags set by pull gestures decide whether
 * a reply replaces the list or extends it.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.AreaAdapter;
import com.quaralix.mobilemoko.adapter.SearchAdapter;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStep2Activity extends MainActivity implements
		View.OnClickListener {
	/**
	 * When true, the next non-empty search reply replaces objs, as on first load or pull-down.
	 * Pull-up sets it to false so that replies are appended instead.
	 */
	private boolean flag = true;
	/**
	 * Only pull-up sets this. An empty reply then shows a "no more" toast instead of clearing the
	 * list, and the flag is reset.
	 */
	private boolean searchFlag=false;
	private ImageView iv_button;
	/**
	 * Holds the latest nickname-tips reply in a field so the tips grid's click listener can index
	 * into it at click time.
	 */
	private JSONArray  jsonArray2;
	private TextView tv_area,tv_category,tv_filter;
	private EditText et_searchValues;
	private String searchValues;
	/**
	 * Collects request parameters across calls. Entries are overwritten but never removed, so a
	 * key set by an earlier search is still sent with later ones.
	 */
	private HashMap<String, String> mMap;
    private String cityId ;
    private String cityName ;
	private PullToRefreshGridView myGrid;
	private GridView mySearchGrid;
	private JSONArray jsonArray;
//	筛选条件：性别、等级、身高最小值、身高最大值、三围最小值、三围最大值、workstyle 等
    private String gender ,level,begin,end,shapeBegin,shapeEnd,styleId,type,typeId,index_type,jsonArrayString;
	private  int id;
	private AreaAdapter areaAdapter;
	private SearchAdapter searchAdapter;
	/**
	 * Backing list shared with areaAdapter. It is changed in place, so the adapter sees new items
	 * after notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> objs = new ArrayList<JSONObject>(); 
	/**
	 * Counts from 1. Pull-up increments it, while pull-down and a new area or category reset it to
	 * 1.
	 */
	private int page = 1;
	private int per_page = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_step2);
		init();
	}

	/**
	 * Category label taken from the "Tag" extra or from the latest category pick. indexTypeInfo
	 * turns it into an index_type value.
	 */
	private String result;
	private boolean isSearchFlag;
	private void init() {
		mMap = new HashMap<String, String>();
// 读取上一页传过来的信息
		Intent intent=getIntent();
		begin= intent.getStringExtra("height_begin");
		end=intent.getStringExtra("height_end");
		shapeBegin=intent.getStringExtra("shape1_begin");
		shapeEnd=intent.getStringExtra("shape1_end");
		styleId=intent.getStringExtra("workstyle");
		gender=intent.getStringExtra("gender");
		level= intent.getStringExtra("level");
		typeId= intent.getStringExtra("index_type");
		isSearchFlag=intent.getBooleanExtra("isSearchFlag", false);
		
		// Defaults to 0 when the extra is absent, and search sends hotlabel only when the value is
		// greater than 0.
		id=intent.getIntExtra("id", 0);
		searchValues=intent.getStringExtra("searchValues");
		jsonArrayString=intent.getStringExtra("jsonArray3");
		result=intent.getStringExtra("Tag");
		cityName=intent.getStringExtra("cityName");
		cityId= intent.getStringExtra("cityId");
		myGrid = (PullToRefreshGridView) findViewById(R.id.myGrid);
		mySearchGrid=(GridView) findViewById(R.id.mySearchGrid);
		mySearchGrid.setSelector(new ColorDrawable(0));
		et_searchValues=(EditText) findViewById(R.id.et_searchValues);
		et_searchValues.setOnClickListener(this);
		iv_button=(ImageView) findViewById(R.id.iv_button);
		iv_button.setOnClickListener(this);
		tv_area=(TextView) findViewById(R.id.tv_area);
		tv_category=(TextView) findViewById(R.id.tv_category);
		tv_filter= (TextView) findViewById(R.id.tv_filter);
		tv_area.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		tv_filter.setOnClickListener(this);
		// Runs last because it reads the extras and writes to the views looked up above.
		search();
	}

	/**
	 * Each source that is present adds its keys to the map, and a single request is then sent
	 * carrying the keys of all sources.
	 */
	private void search() {
		// Records whether any filter source applied. If none did, no search request is sent and
		// the main grid stays empty.
		boolean send = false;
		if (id>0) {
				mMap.put("hotlabel", id+"");
				send = true;
		}
		if (TextUtils.isEmpty(cityName)) {
			tv_area.setText("地区");
		}else{
			tv_area.setText(cityName);
			// A city name without a cityId still sets send, so the request can go out without a
			// cityid key.
			if (cityId != null) {
				mMap.put("cityid", cityId);
			}
			send = true;
		}
		if (TextUtils.isEmpty(result)) {
			tv_category.setText("类别");
		}else{
			tv_category.setText(result);
			indexTypeInfo(result);
			// An unrecognised label makes indexTypeInfo set an empty string, and that empty value
			// is what gets put here.
			mMap.put("index_type", index_type);
			send = true;
		}
		if (!TextUtils.isEmpty(searchValues)) {
			HashMap<String, String> tipsMap=new HashMap<String, String>();
			String uriStr="/mtb/search/nickname/tips";
			tipsMap.put("nickname", searchValues);
			// The tips request does not depend on send, and its reply switches the view to the
			// tips grid.
			HttpUtils.doMethodAsyn(this, "POST", uriStr,new JSONObject(tipsMap).toString());
		}
		if (isSearchFlag) {
			// An empty typeId or "0" leaves in place any index_type already derived from the
			// category label above.
			if (!TextUtils.isEmpty(typeId) && !typeId.equals("0")) {
				mMap.put("index_type", typeId);
			}
			searchInfo();
			send = true;
		}
		if (send) {
			sendServiceData();
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * 发送信息到服务器进行操作
	 */
	public void sendServiceData() {
		String uriStr = "/mtb/search";
		// Paging values are rewritten on every call, so the body always carries the current page.
		// For example, after two pull-ups page is 3, but an area pick resets it to 1 before
		// calling here.
		mMap.put("page", page + "");
		mMap.put("per_page", per_page + "");
		HttpUtils.doMethodAsyn(this, "POST", uriStr,
				new JSONObject(mMap).toString());
        // A new adapter is made over the same objs list on each call. The reply arrives later, so
        // this adapter is in place when netWorkSuccess calls notifyDataSetChanged.
        areaAdapter = new AreaAdapter(SearchStep2Activity.this, objs);
        myGrid.setAdapter(areaAdapter);
		// The refresh and click listeners are registered again on each call, replacing the earlier
		// ones.
		pullToRefresh();
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try {
					// The grid position is used directly as an index into objs, because the grid's
					// adapter is backed by that list.
					String id=objs.get(arg2).getString("userid");
					Intent intent=new Intent(SearchStep2Activity.this, TalentsActivity.class);
					intent.putExtra("userid", id);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_searchValues:
			// The first tap on the field only installs this listener. Later editor actions send
			// the trimmed text as a nickname-tips request, and returning true consumes the action.
			et_searchValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					String nickname=et_searchValues.getText().toString().trim();
					HashMap<String, String> tipsMap=new HashMap<String, String>();
					tipsMap.put("nickname", nickname);
					String uriStr="/mtb/search/nickname/tips";
					HttpUtils.doMethodAsyn(SearchStep2Activity.this, "POST", uriStr,new JSONObject(tipsMap).toString());
					return true;
				}
			});
			break;
		case R.id.iv_button:
			finish();
			break;

		case R.id.tv_area:
			Intent placeIntent=new Intent(this, ChooseLocationActivity.class);
			startActivityForResult(placeIntent, 0);
			break;
			
		case R.id.tv_category:
			Intent intent=new Intent(this, SelectTypeActivity.class);
			startActivityForResult(intent, 0);
			break;
			
		case R.id.tv_filter:
			Intent intent2 = new Intent(this, SelectActivity.class);
			final String areaString = tv_area.getText().toString().trim();
			// finish() below removes this screen right after the filter screen starts, so nothing
			// comes back through onActivityResult.
			intent2.putExtra("cityid", cityId+"");
			intent2.putExtra("index_type", index_type +"");
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initContentView() {

	}

	@Override
	public void initWeight() {

	}

	/**
	 * Maps the seven category labels, in the order listed, to "1" through "7". A null is treated
	 * as empty, and any other text gives "". For example, the third label yields "3".
	 */
	private void indexTypeInfo(String reString) {
		if (reString==null) {
			reString="";
		}
		if (reString.equals("样片麻豆")) { 
			index_type="1";
		}else if (reString.equals("商拍模特")) {
			index_type="2";
		}else if (reString.equals("会展美女")) {
			index_type="3";
		}else if (reString.equals("影视艺人")) {
			index_type="4";
		}else if (reString.equals("网络红人")) {
			index_type="5";
		}else if (reString.equals("外籍模特")) {
			index_type="6";
		}else if (reString.equals("时尚型男")) {
			index_type="7";
		}else {
			index_type="";
		}
	}
	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		// result[0] holds the status code and result[1] the body text. This local hides the field
		// of the same name.
		String [] result=message.result;
		if (result[0].equals("999")
				&& !result[0].equals("200")) {
			Utils.showToast(this,
					HttpParam.getInstance().getError(result[1]));
		} else if (!TextUtils.isEmpty(result[1])) {
			// Each branch shows its own grid and hides the other, so the view always matches
			// whichever request replied last.
			if (message.urlTag.equals("/mtb/search")) {
				try {
					 jsonArray = new JSONArray(result[1]);
					 mySearchGrid.setVisibility(View.GONE);
					 myGrid.setVisibility(View.VISIBLE);
					// An empty reply after a pull-up keeps the list and says there is no more. Any
					// other empty reply clears objs and says nothing matched.
					if (jsonArray.length() == 0) {
						if (searchFlag) {
							Toast.makeText(SearchStep2Activity.this, "没有更多信息", Toast.LENGTH_SHORT).show();
							searchFlag=false;
						}else{
							objs.removeAll(objs);
							Toast.makeText(SearchStep2Activity.this, "未匹配到相应的信息", Toast.LENGTH_SHORT).show();
						}
					}
					// Worked case: page 1 returns 10 items, which replace the list. A pull-up then
					// fetches page 2 with flag false, and its 10 items are appended, making 20.
					if (flag==true&&jsonArray.length()!=0) {
						objs.removeAll(objs);
					}
					// Each element is cast to JSONObject, and the click handler later reads its
					// "userid".
					for (int i = 0; i < jsonArray.length(); i++) {
						objs.add((JSONObject) jsonArray.get(i));
					}
					areaAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (message.urlTag.equals("/mtb/search/nickname/tips")) {
				try {
					jsonArray2 = new JSONArray(result[1]);
					mySearchGrid.setVisibility(View.VISIBLE);
					myGrid.setVisibility(View.GONE);
					if (jsonArray2.length()==0) {
						Toast.makeText(SearchStep2Activity.this, "未匹配到相应的信息", Toast.LENGTH_SHORT).show();
					}
					// The tips adapter is rebuilt for every tips reply over the new array.
					searchAdapter = new SearchAdapter(this, jsonArray2);
			        mySearchGrid.setAdapter(searchAdapter);
			        mySearchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,  View arg1,int arg2, long arg3) {
							try {
								String id=((JSONObject) jsonArray2.get(arg2)).getString("userid");
								Intent intent=new Intent(SearchStep2Activity.this, TalentsActivity.class);
								intent.putExtra("userid", id);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			         
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 下拉刷新，上拉加载
	private void pullToRefresh() {

		myGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullD ownToRefresh");

				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// flag and searchFlag are set after execute(). onPostExecute runs later on the
				// main thread, so it sees these values.
				new GetDataTask().execute();
				flag = true;
				searchFlag = false;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				Log.e("TAG", "onPullUpToRefresh");
				new GetDataTask().execute();
				flag = false;
				searchFlag = true;
			}
		});

	}

	/**
	 * Waits about 200 ms off the main thread, then sends the request on the main thread, chosen by
	 * flag.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {

			try {
				// Simulates a background job.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			// The return value is not used, because onPostExecute decides by reading flag.
			return null;

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (flag == true) {
				/**
				 * 下拉刷新服务操作
				 */
				String uriStr = "/mtb/search";
				// Pull-down goes back to page 1 with 10 per page. The other keys in mMap are kept,
				// so the current filters still apply.
				per_page=10;
				 page = 1;
				mMap.put("per_page", per_page + "");
				mMap.put("page", page + "");
				HttpUtils.doMethodAsyn(SearchStep2Activity.this, "POST", uriStr, new JSONObject(mMap)
						.toString());
				// The spinner stops as soon as the request is sent. The grid itself updates later,
				// in netWorkSuccess.
				myGrid.onRefreshComplete();

			} else if (flag == false) {
				/**
				 * 上拉加载服务
				 */
				String uriStr = "/mtb/search";
				// The page is advanced before sending, so the first pull-up asks for page 2.
				page = page + 1;
				mMap.put("page", page+"");
				HttpUtils.doMethodAsyn(SearchStep2Activity.this, "POST", uriStr, new JSONObject(mMap)
						.toString());
				// This runs before the reply arrives. The new items appear when netWorkSuccess
				// adds them and notifies again.
				areaAdapter.notifyDataSetChanged();
				myGrid.onRefreshComplete();
			}
		}

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 为 -1 时是地区选择返回，0~6 时是类别选择返回
		if (data != null) {
			// A new area resets paging and clears objs, so the reply starts a fresh list with the
			// city and the other filters in mMap.
			if (resultCode == RESULT_OK) {
				String cityName = data.getStringExtra("cityName");
				cityId= data.getStringExtra("cityId");
				tv_area.setText(cityName);
				final String category = tv_category.getText().toString().trim();
				page=1;
				objs.removeAll(objs);
				if (cityId != null) {
					mMap.put("cityid", cityId);
				}
				if (isSearchFlag) {
					searchInfo();
				}
				// A typeId from the launching screen takes precedence over the category label.
				// Without one, the label text is mapped through indexTypeInfo.
				if ( TextUtils.isEmpty(typeId)||typeId.equals("0")) {
					if (!TextUtils.isEmpty(category)) {
						indexTypeInfo(category);
						mMap.put("index_type", index_type);
					}
				}else{
						mMap.put("index_type", typeId);
				}
				sendServiceData();
			}
			// Area and category picks share requestCode 0, so only resultCode tells them apart.
			// Codes 0 to 6 each read their own extra key and map to index_type "1" to "7"; for
			// example, code 2 reads "FilmMessage" and gives "3".
			if (requestCode == 0 && resultCode == 0) {
				result = data.getExtras().getString("PlaneMessage");
				categorySearch(result,"1");
			}
			if (requestCode == 0 && resultCode == 1) {
				result = data.getExtras().getString("ExpositionMessage");
				categorySearch( result,"2");
			}
			if (requestCode == 0 && resultCode == 2) {
				 result = data.getExtras().getString("FilmMessage");
				categorySearch( result,"3");
			}
			if (requestCode == 0 && resultCode == 3) {
				 result = data.getExtras().getString("NetworkMessage");
				categorySearch( result,"4");
			}
			if (requestCode == 0 && resultCode == 4) {
				 result = data.getExtras().getString("NetworkMessage2");
				categorySearch( result,"5");
			}
			if (requestCode == 0 && resultCode == 5) {
				 result = data.getExtras().getString("NetworkMessage3");
				categorySearch( result,"6");
			}
			if (requestCode == 0 && resultCode == 6) {
				 result = data.getExtras().getString("NetworkMessage4");
				categorySearch( result,"7");
			}
		}
	}

	/**
	 * Shows the new label, resets paging and clears the list, then sends. With isSearchFlag set,
	 * index_type and the filter extras are added only when the area text is non-empty; otherwise
	 * index_type is always added.
	 */
	private void categorySearch(String result,String type) {
		tv_category.setText(result);
		String areaString =  tv_area.getText().toString().trim();
		page=1;
		objs.removeAll(objs);
		if (isSearchFlag) {
			if (!TextUtils.isEmpty(areaString)) {
				if (cityId != null) {
					mMap.put("cityid", cityId);
				}
				mMap.put("index_type", type);
				searchInfo();
			}
			sendServiceData();
		}else{
			if (!TextUtils.isEmpty(areaString)) {
				if (cityId != null) {
					mMap.put("cityid", cityId);
				}
			}
			mMap.put("index_type", type);
			sendServiceData();
		}
	}
	/**
	 * Copies the filters passed in by the launching screen into mMap. cityId, gender and level are
	 * added when not null, and the height, shape and workstyle values only when they are not the
	 * empty string.
	 */
	private void searchInfo() {
		if (cityId != null) {
			mMap.put("cityid", cityId);
		}
		if (gender != null) {
			mMap.put("gender", gender);
		}
		if (level != null) {
			mMap.put("level", level);
		}
		if (!begin.equals("")) {
			mMap.put("height_begin", begin);
		}
		if (!end.equals("")) {
			mMap.put("height_end", end);
		}
		if (!shapeBegin.equals("")) {
			mMap.put("shape1_begin", shapeBegin);
		}
		if (!shapeEnd.equals("")) {
			mMap.put("shape1_end", shapeEnd);
		}
		if (!styleId.equals("")) {
			mMap.put("workstyle", styleId);
		}
	}
}
