/*
 * Lists plain strings and highlights every row whose text equals the current string given to the
 * constructor. Highlighted rows use menu_right_text_color text on tab_bg_color. Other rows use
 * black_2 text on white. Inflated rows are reused through a ViewHolder kept in the view tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {
	private List<String> contents;
	private Context context;
	/**
	 * Compared with each row through equals, so duplicate entries all get the highlight. equals is
	 * called on this value, so it must be non-null for rows to bind.
	 */
	private String content = "";

	public SelectAdapter(Context context, List<String> contents,
			String currentString) {
		this.contents = contents;
		this.content = currentString;
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.contents == null) {
			this.contents = new ArrayList<String>();
		}
	}

	public int getCount() {
		return contents.size();
	}

	public Object getItem(int position) {
		return contents.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.selectlist_layout, null);
			viewHolder.tv = (TextView) convertView
					.findViewById(R.id.select_tv);
			viewHolder.select_layout = (RelativeLayout) convertView
					.findViewById(R.id.select_layout);
			convertView.setTag(viewHolder);
		}
		// Both branches set the text colour and the background, so a recycled row never keeps the
		// previous row's highlight.
		if (content.equals(contents.get(position))) {
			viewHolder.tv.setTextColor(context.getResources().getColor(
					R.color.menu_right_text_color));
			viewHolder.select_layout.setBackgroundColor(context.getResources().getColor(R.color.tab_bg_color));
		} else {
			viewHolder.tv.setTextColor(context.getResources().getColor(
					R.color.black_2));
			viewHolder.select_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		viewHolder.tv.setText(contents.get(position));
		return convertView;
	}

	/**
	 * Caches the row's text view and its container so rebinding skips findViewById.
	 */
	class ViewHolder {
		public TextView tv;
		public RelativeLayout select_layout;
	}
}
