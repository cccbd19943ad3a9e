/*
 * Shows the user's published recruitment postings, filtered by a status menu and a title search
 * box. A tap on a status cell, Enter in the search box and every onResume all call recruiting,
 * which posts a "/job/list" request built from the current status and search text. netWorkSuccess
 * handles a "/job/list" reply by parsing it and refilling workList in place, then tells
 * WorkInfoAdapter to redraw. workList is the same list the adapter renders and the row-click
 * handler reads, so it is changed in place and never replaced.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.NoScrollGridView;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class WorkPublishedActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener
{

	private NoScrollGridView work_status;
	private ListView lv_workinfo;
	private SimpleAdapter saMenuItem;
	private ArrayList<PublishedWorkInfo> workList;
	private Map<String,Object> allHash;
	private WorkInfoAdapter workInfoAdapter;
	/**
	 * Label of the status cell now shown as selected, so the highlight can move off it when
	 * another cell is tapped; null until the first tap.
	 */
	private TextView lastTV;
	private EditText searchObj;
	private int status = 1;//招工状态，取值为所选菜单序号+1

	View.OnKeyListener onKey = new View.OnKeyListener()
	{
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean rs= false;
			if(keyCode==KeyEvent.KEYCODE_ENTER){
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden and the search runs only while the input method is
				// active, once per key press. Enter is consumed either way.
				if(imm.isActive() && event.getAction()==KeyEvent.ACTION_DOWN){
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					recruiting();
				}
				rs= true;
			};
			return rs;
		}
	};
	
	@Override
	public void initContentView()
	{
		setContentView(R.layout.activity_work_published);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("招募管理");
		title.getMenuLeft().setOnClickListener(this);
		searchObj=(EditText) findViewById(R.id.searchObj);
		searchObj.setOnKeyListener(onKey);
		//初始化数据菜单
        String[] sa_items=getResources().getStringArray(R.array.my_work_published);
        // One icon per menu entry, paired by index, so the my_work_published array must have no
        // more than these four entries or the loop below throws ArrayIndexOutOfBoundsException.
        int[] menuImg = { R.drawable.daimianshi,R.drawable.daihezuo,R.drawable.gongzuozhong,R.drawable.daidianping};
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
        for(int i=0;i<sa_items.length;i++)  
        {  
            HashMap<String, Object> map = new HashMap<String, Object>();  
            map.put("ItemImage", menuImg[i]);//添加图像资源的ID  
            map.put("ItemText", sa_items[i]);//按序号做ItemText  
            meumList.add(map);  
        }  
        saMenuItem = new SimpleAdapter(this,meumList,
                       R.layout.view_meunitem,
                       new String[]{"ItemImage","ItemText"},
                       new int[]{R.id.ItemImage,R.id.ItemText})
                       {};
        work_status = (NoScrollGridView) findViewById(R.id.work_status);
        lv_workinfo=(ListView) findViewById(R.id.lv_workinfo);
        work_status.setAdapter(saMenuItem);
        work_status.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView _tv = ((TextView) view.findViewById(R.id.ItemText));
				// Only the highlight is skipped when the same cell is tapped again; the status is
				// still set and the query still reruns.
				if(lastTV!=_tv){
				    if(lastTV!=null)
						lastTV.setSelected(false);
					_tv.setSelected(true);
					lastTV=_tv;
				}
				// Menu position 0 becomes status 1, position 3 becomes status 4, and the new value
				// is used by the request sent just below.
				status=position+1;
				recruiting();
			}

		});
        
        workList = new ArrayList<PublishedWorkInfo>(); 
		workInfoAdapter = new WorkInfoAdapter(this, R.layout.activity_work_published_item, workList);
		lv_workinfo.setAdapter(workInfoAdapter);
		lv_workinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WorkPublishedActivity.this,
						WorkPublishedStateActivity.class);
				// The clicked posting goes to the detail screen as the "workinfo" extra; the cast
				// fails at runtime unless PublishedWorkInfo is Serializable.
				intent.putExtra("workinfo",
						(Serializable) workList.get(position));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void initWeight()
	{
		
	}

	@Override
	public void initData()
	{
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// 重新获取数据
		recruiting();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_titls_left:
			// 返回按钮
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Since "999" never equals "200", the second test never changes the outcome: a "999"
		// status alone counts as failure and hides the list.
		if ((result[0].equals("999")) && !(result[0].equals("200"))) {
			Utils.showToast(this, "信息获取失败！");
			if (lv_workinfo != null) {
				lv_workinfo.setVisibility(View.INVISIBLE);
			}
		} else {
			if (message.urlTag.equals("/job/list")) {
				if (lv_workinfo != null) {
					lv_workinfo.setVisibility(View.VISIBLE);
				}
				try {
					// An empty body leaves the list as it was rather than clearing it.
					if (!TextUtils.isEmpty(result[1])) {
						// 对象转换
						ArrayList<PublishedWorkInfo> tempList = mapper
								.readValue(
										result[1],
										new TypeReference<ArrayList<PublishedWorkInfo>>() {
										});
						// Removing every element of the list from itself empties it, so the parsed
						// postings replace the old ones instead of being appended.
						workList.removeAll(workList);
						workList.addAll(tempList);
						workInfoAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					Utils.showToast(this, "读取信息失败");
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, message.error);
	}
	
	//已发布招贤面试信息
	private void recruiting(){
		allHash = new HashMap<String, Object>();
		allHash.put("page", "1");
		// The largest int page size asks for every matching posting on page 1, so no paging is
		// done.
		allHash.put("per_page", Integer.MAX_VALUE);
		allHash.put("recruitstatus", status);
		// The current search text, possibly empty, is sent with every request, so changing status
		// keeps filtering by whatever title is typed.
		allHash.put("title", searchObj.getText().toString());
		HttpUtils.doMethodAsyn(WorkPublishedActivity.this, "POST",
				"/job/list",new JSONObject(allHash).toString());
		
	}

	/**
	 * 招聘信息展示适配器
	 * 
	 */
	private class WorkInfoAdapter extends ArrayAdapter<PublishedWorkInfo> {
		private int resourceId;

		public WorkInfoAdapter(Context context, int textViewResourceId,
				List<PublishedWorkInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		/**
		 * Rows are inflated only when no recycled view is offered; a recycled row reuses the
		 * ViewHolder stored in its tag, so every field is set again below to avoid showing a
		 * previous posting's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			PublishedWorkInfo info = getItem(position);// 获取当前工作实例
			View view;
			ViewHolder viewHolder;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
				viewHolder.tv_percent = (TextView) view
						.findViewById(R.id.tv_percent);
				viewHolder.tv_title = (TextView) view
						.findViewById(R.id.tv_title);
				viewHolder.tv_start_end = (TextView) view
						.findViewById(R.id.tv_start_end);
				viewHolder.tv_place = (TextView) view
						.findViewById(R.id.tv_place);
				viewHolder.tv_sum = (TextView) view.findViewById(R.id.tv_sum);
				viewHolder.tv_sex = (TextView) view.findViewById(R.id.tv_sex);
				viewHolder.tv_height = (TextView) view
						.findViewById(R.id.tv_height);
				view.setTag(viewHolder); // 将ViewHolder存储在View中
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag(); // 重获取ViewHolder
			}
			viewHolder.tv_date.setText(info.getPubtime());
			// Shown as applicants over hires wanted, for example 3 and 5 give "3/5".
			viewHolder.tv_percent.setText(info.getApplyCount() + "/"
					+ info.getEmployCount());
			viewHolder.tv_title.setText(info.getTitle());
			viewHolder.tv_start_end.setText(info.getStart() + " ~ "
					+ info.getEnd());
			viewHolder.tv_place
					.setText(("".equals(info.getArea()) || info.getArea() == null) ? "不限"
							: info.getArea());
			viewHolder.tv_sum.setText("" + info.getMcount());
			String sex = "不限";
			// Gender 0 gives "女", 1 gives "男", and 2 or any other value keeps "不限".
			if (info.getGender() == 0)
				sex = "女";
			else if (info.getGender() == 1)
				sex = "男";
			if (info.getGender() == 2)
				sex = "不限";
			viewHolder.tv_sex.setText(sex);
			String height_begin = info.getHeight_begin();
			String height_end = info.getHeight_end();
			String height = "不限";
			// Either bound null leaves "不限"; "-1" and "0" both mean no bound on that side.
			if (height_begin != null && height_end != null) {
				if (!(height_begin.equals("-1") || height_begin.equals("0"))) {
					// For example, begin "160" with end "175" gives "160~175", with end "0" gives
					// "不低于160", and begin "-1" with end "180" gives "不高于180".
					if (!(height_end.equals("-1") || height_end.equals("0")))
						height = height_begin + "~" + height_end;
					else
						height = "不低于" + height_begin;
				} else if (!(height_end.equals("-1") || height_end.equals("0")))
					height = "不高于" + height_end;
			}
			viewHolder.tv_height.setText(height);
			return view;
		}

		class ViewHolder {
			TextView tv_date;
			TextView tv_title;
			TextView tv_sum;
			TextView tv_start_end;
			TextView tv_place;
			TextView tv_sex;
			TextView tv_height;
			TextView tv_percent;
		}
	}

}
