/*
 * Shows MyMoney entries as rows with a title, a formatted time and an amount. setData swaps in a
 * new list and triggers a redraw. getView reuses each row's three text views through a SubView
 * stored on the tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MyMoney;
import com.quaralix.mobilemoko.utils.MyDateUtils;

import java.util.ArrayList;

public class MyAllMoneyAdapter extends BaseAdapter {
	Context _activity;
	/**
	 * Starts as an empty list, so the adapter reports zero rows until setData is called.
	 */
	ArrayList<MyMoney> allMoney = new ArrayList<MyMoney>();

	public MyAllMoneyAdapter(Context temp) {
		_activity = temp;
	}

	public void setData(ArrayList<MyMoney> temp) {
		allMoney = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allMoney.size();
	}

	@Override
	public Object getItem(int position) {
		return allMoney.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubView subView;
		// A new row inflates the layout and caches its views on the tag; a recycled row takes them
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(_activity).inflate(
					R.layout.layout_mymoney, null);
			subView = new SubView();
			subView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_mymoneyTitle);
			subView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_mymoneyTime);
			subView.tv_value = (TextView) convertView
					.findViewById(R.id.tv_mymoneyValue);
			convertView.setTag(subView);
		} else {
			subView = (SubView) convertView.getTag();
		}
		// Only the time goes through MyDateUtils.getDate; name and money are shown as stored.
		subView.tv_time.setText(MyDateUtils.getDate(allMoney.get(position).time));
		subView.tv_title.setText(allMoney.get(position).name);
		subView.tv_value.setText(allMoney.get(position).money);

		return convertView;
	}

	class SubView {
		TextView tv_title;
		TextView tv_time;
		TextView tv_value;
	}
}
