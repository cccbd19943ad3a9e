/*
 * Shows a list of WorkInfo job posts as rows with a title, a work time range, the publish time,
 * area, gender, height range, head count and pay. setAllItem swaps in a new list and refreshes at
 * once, and getAllItem returns that same list object.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.util.DateUtil;

import java.util.ArrayList;

public class WorkItemAdapter extends BaseAdapter {

	/**
	 * setAllItem stores the caller's list itself, so changes made through getAllItem are seen on
	 * the next refresh.
	 */
	ArrayList<WorkInfo> _allItem=new ArrayList<WorkInfo>();
	Context activity;
	
	public WorkItemAdapter(Context activity) {
		this.activity=activity;
	}
	/**
	 * 更新适配器数据
	 * @param allItem
	 */
	public void setAllItem(ArrayList<WorkInfo> allItem) {
		this._allItem = allItem;
		this.notifyDataSetChanged();
	}
	/**
	 * 获取适配器数据
	 * @return
	 */
	public ArrayList<WorkInfo> getAllItem() {
		return _allItem;
	}
	@Override
	public int getCount() {
		return _allItem.size();
	}

	@Override
	public Object getItem(int position) {
		return _allItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Logs every call; the id returned is just the row position.
		Log.i("WorkItemAdapter", ">>>>>>>>>>>>>>>"+position);
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("WorkItemAdapter", "进入adapter");
		SubItem item=null;
		// The first inflation stores the looked-up views in a SubItem tag, and recycled rows reuse
		// it.
		if(convertView == null){
			convertView = LinearLayout.inflate(activity, R.layout.view_workitem, null);
			item=new SubItem();
			
			item.tv_itemTitle = (TextView) convertView.findViewById(R.id.tv_itemTitle);
			item.tv_sendTime = (TextView) convertView.findViewById(R.id.tv_sendTime);
			item.tv_workTime = (TextView) convertView.findViewById(R.id.tv_workTime);
			item.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			item.tv_numpeople = (TextView) convertView.findViewById(R.id.tv_numpeople);
			item.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			item.tv_height = (TextView) convertView.findViewById(R.id.tv_height);
			item.tv_money = (TextView) convertView.findViewById(R.id.tv_paysum);
			
			item.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
			item.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
			item.tv_tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);
			convertView.setTag(item);
		}else{
			item=(SubItem)convertView.getTag();
		}
		WorkInfo info=_allItem.get(position);
		item.tv_itemTitle.setText(info.title.trim());
		// The work_time string resource is formatted with start and end as its two arguments.
		String workTime = parent.getContext().getResources().getString(R.string.work_time, info.start, info.end);
		item.tv_workTime.setText(workTime);
		item.tv_sendTime.setText(DateUtil.dateTransfer(info.pubtime));
		item.tv_address.setText(info.area);
		// A gender of 0 gets one label, and any other value gets the other.
		item.tv_sex.setText(info.gender==0?"女":"男");
		// Example: height_begin 165 and height_end 175 give "165-175cm".
		item.tv_height.setText(info.height_begin+"-"+info.height_end+"cm");
		item.tv_numpeople.setText(info.mcount+"人");
		// The pay text spans two lines, the daily rate and then the total; payday 500 and paysum
		// 1500 give "500元/日" followed by "共¥1500".
		item.tv_money.setText(info.payday +"元/日"+"\n共¥"+info.paysum);
		item.tv_tag1.setText(info.tag);
		return convertView;
	}
	
	
	
	
	
	/**
	 * Row holder; every field is filled once when the row is inflated.
	 */
	class SubItem{
		TextView tv_itemTitle;
		TextView tv_sendTime;
		TextView tv_workTime;
		TextView tv_address;
		TextView tv_workInfo;
		TextView tv_tag1;
		TextView tv_tag2;
		TextView tv_tag3;
		TextView tv_numpeople;
		TextView tv_sex;
		TextView tv_height;
		TextView tv_money;
	}

}
