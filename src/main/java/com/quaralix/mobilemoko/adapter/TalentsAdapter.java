/*
 * Holds the list given at construction and shows one picture per cell. setDate replaces the list
 * and addAll appends to it. The caller calls notifyDataSetChanged afterwards, since neither does.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.TalentsListModel;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.ArrayList;

/**
 * Grid of the talent pool (发现 → 人才库): one picture a talent.
 */
public class TalentsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TalentsListModel> list;

	public TalentsAdapter(Context context, ArrayList<TalentsListModel> list, String userid) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the reference, so later addAll calls go into this list.
	 */
	public void setDate(ArrayList<TalentsListModel> list) {
		this.list = list;
	}

	public void addAll(ArrayList<TalentsListModel> more) {
		list.addAll(more);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when there is no view to reuse; a recycled cell keeps its layout.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.talents_item, null);
		}
		// Looked up on every bind, as there is no holder; the picture is then drawn again for the
		// current position.
		ImageView pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		ImageDisplayUtil.display(pic, list.get(position).pic);
		return convertView;
	}
}
