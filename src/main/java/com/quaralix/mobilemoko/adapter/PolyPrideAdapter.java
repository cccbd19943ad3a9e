/*
 * Holds the list given at construction and fills each cell through a cached holder, drawing the
 * picture through ImageDisplayUtil. setDate replaces the list and addAll appends to it. Neither
 * calls notifyDataSetChanged, so the caller calls it after changing data.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.PolyPrideModel;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.ArrayList;

/**
 * Grid of the gatherings (发现 → 聚众): picture, title and intro of each.
 */
public class PolyPrideAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PolyPrideModel> list;

	public PolyPrideAdapter(Context context, ArrayList<PolyPrideModel> list, String userid) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Swaps the reference, so later addAll calls go into this list.
	 */
	public void setDate(ArrayList<PolyPrideModel> list) {
		this.list = list;
	}

	/**
	 * Appends in place; more must be non-null.
	 */
	public void addAll(ArrayList<PolyPrideModel> more) {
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root's layout size in polypride_item is not applied;
			// the grid gives the cell its own params.
			convertView = View.inflate(context, R.layout.polypride_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.intro = (TextView) convertView.findViewById(R.id.tv_intro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Title, intro and picture are all set on each bind, so a recycled cell keeps nothing of
		// its earlier model.
		PolyPrideModel model = list.get(position);
		holder.title.setText(model.title);
		holder.intro.setText(model.intro);
		ImageDisplayUtil.display(holder.pic, model.pic);
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView title;
		TextView intro;
	}
}
