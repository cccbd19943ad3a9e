/*
 * Shows each string of a fixed array as a text row, reusing rows through a holder kept in the view
 * tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

public class CitytIemAdapter extends BaseAdapter {

	Context activity;
	String[] _allItem;

	public CitytIemAdapter(Context context, String[] items) {
		activity = context;
		// Keeps the array itself; the row count is its length.
		_allItem = items;
	}

	@Override
	public int getCount() {
		return _allItem.length;
	}

	@Override
	public Object getItem(int pos) {
		return _allItem[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		SubItem item = null;
		// Inflates fragment_text once per recycled row and caches its TextView.
		if (convertView == null) {
			convertView = LinearLayout.inflate(activity,
					R.layout.fragment_text, null);
			item = new SubItem();
			item.tv_itemTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			convertView.setTag(item);
		} else {
			item = (SubItem) convertView.getTag();
		}

		item.tv_itemTitle.setText(_allItem[pos]);
		return convertView;
	}

	class SubItem {
		TextView tv_itemTitle;
	}
}
