/*
 * Shows an array of strings as a list, one text row per entry, recycling rows through a SubView
 * tag. setData replaces the array and refreshes the list. getCount reads the array's length, so
 * setData must be called before the list first asks for its count.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

public class HistoryAdapter extends BaseAdapter {
	Context _activity;
	String[] allMoney;

	public HistoryAdapter(Context temp) {
		_activity = temp;
	}

	public void setData(String[] temp) {
		allMoney = temp;
		notifyDataSetChanged();
	}
	/**
	 * Returns the same array reference held by the adapter, so changes made by the caller show up
	 * after the next refresh.
	 */
	public String[] getAllData() {
		return allMoney;
	}
	
	@Override
	public int getCount() {
		return allMoney.length;
	}

	@Override
	public Object getItem(int position) {
		return allMoney[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubView subView;
		if (convertView == null) {
			convertView = LayoutInflater.from(_activity).inflate(
					R.layout.view_history, null);
			subView = new SubView();
			subView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(subView);
		} else {
			subView = (SubView) convertView.getTag();
		}
		// Each row's text is reset on every bind, so a recycled row never keeps the previous
		// entry's text.
		subView.tv_title.setText(allMoney[position]);
		return convertView;
	}

	class SubView {
		TextView tv_title;
	}
}
