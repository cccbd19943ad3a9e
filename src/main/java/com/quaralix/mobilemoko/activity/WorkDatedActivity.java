/*
 * Lists appointment records grouped by status. A grid of four status tabs drives a GET to
 * /reserve/list, and the JSON array that comes back fills a list of rows. initContentView builds
 * the title bar, the image options, the tab grid and the list, then loads status 1; each tab tap
 * calls ordering with its position plus one. netWorkSuccess refills the shared objs list in place
 * and notifies InfoAdapter, which renders from that same list. Tapping a row opens
 * JobOrderActivity with ids taken from that row's JSON.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.NoScrollGridView;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDatedActivity extends com.quaralix.mobilemoko.MainActivity{
	HashMap<String, String> allHash;//详情参数
	private NoScrollGridView work_status;//当前工作状态
	private TextView tempTv;//目前选中的状态文本框
	private TextView lastTV;//上次工作状态文本框
	private ListView lv_workinfo;//详情列表
	/**
	 * Backing list shared with infoAdapter; it is cleared and refilled in place so the adapter
	 * sees the new rows.
	 */
	private List<JSONObject> objs = new ArrayList<JSONObject>();
	DisplayImageOptions options;
	private InfoAdapter infoAdapter;
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_work_dated);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("预约通告");
		title.getMenuLeft().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(5))//设置图片圆角
		.build();
		String[] sa_items = getResources().getStringArray(R.array.my_work_dated);
		// Icons pair with sa_items by index, so the string array must have at most four entries or
		// menuImg[i] throws.
		int[] menuImg = new int[] {R.drawable.daimianshi,R.drawable.daihezuo,
				R.drawable.gongzuozhong,R.drawable.daidianping}; // 待面试 待合作 工作中 待点评
		
		List<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<sa_items.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", menuImg[i]);
			map.put("ItemText", sa_items[i]);
			meumList.add(map);
		}
		SimpleAdapter saMenuItem = new SimpleAdapter(this, 
				meumList,
				R.layout.view_meunitem, 
				new String[] { "ItemImage", "ItemText" }, 
				new int[] { R.id.ItemImage, R.id.ItemText }){
		};
		work_status = (NoScrollGridView) findViewById(R.id.work_status);
		work_status.setAdapter(saMenuItem);
		work_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView _tv = (TextView) view.findViewById(R.id.ItemText);
				if(tempTv==_tv)
					Utils.showToast(WorkDatedActivity.this, "fuck!");
				//当前选择的不等于之前选择
				if(lastTV != _tv){
					if(lastTV!=null)
					lastTV.setSelected(false);
					_tv.setSelected(true);
					lastTV = _tv;		
				}
				// Grid position 0 maps to status 1, so the third tab (position 2) requests status
				// 3.
				ordering(position+1);	
			}
		});
		lv_workinfo = (ListView) findViewById(R.id.lv_workinfo);
		infoAdapter = new InfoAdapter(WorkDatedActivity.this, R.layout.activity_work_dated_item, objs);
		lv_workinfo.setAdapter(infoAdapter);
		lv_workinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject yuyueinfo=objs.get(position);
					int modelid = yuyueinfo.getInt("modelid");
					int objid = yuyueinfo.getInt("orderid");
					int type=0;
					// A nonzero orderid selects type 2 and is used as the id; otherwise type stays
					// 0 and the record's own id is used. A missing key makes getInt throw, the
					// error is printed and nothing opens.
					if(objid!=0)
						type=2;//有合作或者待合作
					else  objid = yuyueinfo.getInt("id");
					JobOrderActivity.actionStart(WorkDatedActivity.this, modelid, objid, type, 0, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ordering(1);//默认点开是待面试
	}
	
	/**
	 * Returns the on-screen child when pos is visible, and otherwise asks the adapter for a fresh
	 * view that is not attached. Example: first visible position 3 with 4 children gives the range
	 * 3–6, so pos 5 returns child 2.
	 */
	public View getViewByPosition(int pos, NoScrollGridView gridView) {
		final int firstListItemPosition = gridView
				.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ gridView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return gridView.getAdapter().getView(pos, null, gridView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return gridView.getChildAt(childIndex);
		}
	}
	@Override
	public void initWeight() {
		
	}
	
	
	@Override
	public void initData() {
		
	}

	@Override
	public void netWorkSuccess(NetWorkMessage busMessage) {
		String[] result = busMessage.result;
		// A "999" status code shows the failure toast; any other code goes on to the url check.
		if (result[0].equals("999")
				&& !result[0].equals("200")) {
			Utils.showToast(this, "信息获取失败！");
		} else if (busMessage.urlTag.equals("/reserve/list")) {
			// An empty body leaves the current rows as they are.
			if (!TextUtils.isEmpty(result[1])) {
				objs.removeAll(objs);
				try {
					// If the body is not valid JSON, the list stays empty after the clear, and the
					// "no data" toast follows.
					JSONArray arr = new JSONArray(result[1]);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject objtmp = (JSONObject) arr.get(i);
						objs.add(objtmp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				infoAdapter.notifyDataSetChanged();
				if(objs.size()==0)
					Utils.showToast(this, "没有更多的数据！");
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage msg) {
		Utils.showToast(this, msg.error);
	}
	
	private void ordering(int index) {
		allHash = new HashMap<String, String>();
		allHash.put("page", "1");
		// Uses Integer.MAX_VALUE as the page size, so a single request for page 1 returns every
		// record with the status.
		allHash.put("per_page", "2147483647");
		allHash.put("status", index+"");
		// The parameters go out as one JSON string, and netWorkSuccess picks up the reply by
		// matching urlTag against this same path.
		HttpUtils.doMethodAsyn(this, "GET", "/reserve/list",
				new JSONObject(allHash).toString());	
	}
	
	/**
	 * 工作详情适配器
	 *
	 */
	private class InfoAdapter extends ArrayAdapter<JSONObject> {

		private int resourceId;
		

		public InfoAdapter(Context context, int textViewResourceId,
				List<JSONObject> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject info = getItem(position);// 获取当前项的实例
			View view;
			ViewHolder viewHolder;

			// A row is inflated only when no recycled view is offered; the holder kept in the tag
			// caches the five child views.
			if (convertView == null) {
				// 通过LayoutInflater来加载一个布局
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
				viewHolder.tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
				viewHolder.tv_intro = (TextView) view.findViewById(R.id.tv_intro);
				viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.tv_result = (TextView) view.findViewById(R.id.tv_result);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// A missing key throws and leaves the remaining fields of this row blank. Fields set
			// before it keep their new values.
			ImageLoader.getInstance().displayImage(null, viewHolder.iv_logo, options);
			// Clearing every field first keeps a recycled row from showing the previous record's
			// text, and the null image load shows the empty-uri placeholder set in options.
			viewHolder.tv_nickname.setText("");
			viewHolder.tv_intro.setText("");
			viewHolder.tv_date.setText("");
			viewHolder.tv_result.setText("");
			try{
				final String url = info.getString("logourl");
				ImageLoader.getInstance().displayImage(url, viewHolder.iv_logo, options);
				viewHolder.tv_nickname.setText(info.getString("realname"));
				// getString would turn a JSON null intro into the text "null", so a null intro is
				// shown as empty instead.
				viewHolder.tv_intro.setText(info.isNull("intro") ? "":info.getString("intro"));
				viewHolder.tv_date.setText(info.getString("apply_time"));
				viewHolder.tv_result.setText(info.getString("result"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			ImageView iv_logo;
			TextView tv_nickname;
			TextView tv_intro;
			TextView tv_date;
			TextView tv_result;
		}

	}
	
}
