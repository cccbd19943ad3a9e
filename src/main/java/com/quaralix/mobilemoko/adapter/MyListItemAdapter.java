/*
 * Shows WorkInfo jobs for a MyWorkActivity as rows with title, send time, formatted work period,
 * area, gender, height range, head count, pay and a tag. setAllItem swaps the list and triggers a
 * redraw. getView reuses row views through a SubItem stored on the tag and writes each field from
 * the row's WorkInfo without branching.
 */
package com.quaralix.mobilemoko.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.MyWorkActivity;
import com.quaralix.mobilemoko.bean.WorkInfo;

import java.util.ArrayList;

public class MyListItemAdapter extends BaseAdapter {
	/**
	 * An empty list until setAllItem is called, so no rows show at first.
	 */
	ArrayList<WorkInfo> _allItem = new ArrayList<WorkInfo>();
	MyWorkActivity activity;

	public MyListItemAdapter(MyWorkActivity _tempActivity){
		activity = _tempActivity;
	}

	public void setAllItem(ArrayList<WorkInfo> tempItem) {
		_allItem = tempItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _allItem.size();
	}

	@Override
	public Object getItem(int arg0) {
		return _allItem.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		SubItem item;
		// A new row inflates view_workitem and caches its child views in a SubItem on the tag;
		// recycled rows take them back from the tag.
		if (convertView == null) {
			convertView = LinearLayout.inflate(activity, R.layout.view_workitem,
					null);
			item = new SubItem();
			item.tv_itemTitle = (TextView) convertView
					.findViewById(R.id.tv_itemTitle);
			item.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_sendTime);
			item.tv_workTime = (TextView) convertView
					.findViewById(R.id.tv_workTime);
			item.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			item.tv_numpeople = (TextView) convertView
					.findViewById(R.id.tv_numpeople);
			item.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			item.tv_height = (TextView) convertView
					.findViewById(R.id.tv_height);
			item.tv_workInfo = (TextView) convertView
					.findViewById(R.id.tv_workInfo);
			item.tv_money = (TextView) convertView.findViewById(R.id.tv_paysum);
			item.tv_tag1 = (TextView) convertView.findViewById(R.id.tv_tag1);
			item.tv_tag2 = (TextView) convertView.findViewById(R.id.tv_tag2);
			item.tv_tag3 = (TextView) convertView.findViewById(R.id.tv_tag3);
			// keep the layout's format text, the view's own text is replaced below
			item.workTimeFormat = item.tv_workTime.getText().toString();
			convertView.setTag(item);
		} else {
			item = (SubItem) convertView.getTag();
		}

		WorkInfo info = _allItem.get(position);
		item.tv_itemTitle.setText(info.title);

		// The layout's format receives start, end and days in that order; with more than three
		// specifiers, String.format would throw.
		String workTime = String.format( item.workTimeFormat, info.start, info.end,info.days);
		item.tv_workTime.setText(workTime);
		item.tv_sendTime.setText(info.pubtime);
		item.tv_address.setText(info.area);
		// Gender, height and head count are shown as raw values turned into text by concatenation,
		// so a gender of 0 shows as "0" and heights 160 and 180 show as "160-180".
		item.tv_sex.setText(""+info.gender);
		item.tv_height.setText(""+info.height_begin+"-"+""+info.height_end);
		item.tv_numpeople.setText(""+info.mcount);
		// Trace: payday 200 and paysum 1000 give two lines, "200元/日" and then "共¥1000".
		item.tv_money.setText(info.payday+"元/日\n共¥"+info.paysum);

		item.tv_tag1.setText(info.tag);


		return convertView;
	}

	class SubItem {
		TextView tv_itemTitle;
		TextView tv_sendTime;
		TextView tv_workTime;
		TextView tv_address;
		TextView tv_numpeople;
		TextView tv_sex;
		TextView tv_height;
		TextView tv_workInfo;
		TextView tv_money;//工资
		TextView tv_tag1,tv_tag2,tv_tag3;
		/**
		 * Format text taken from the layout when the row is inflated, so later binds still have it
		 * after tv_workTime's text is replaced.
		 */
		String workTimeFormat;
	}

}
