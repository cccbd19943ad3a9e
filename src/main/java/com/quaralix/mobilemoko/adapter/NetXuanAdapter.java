/*
 * Shows a list of Drawables as image tiles, one per entry. The list is read and replaced through
 * getAllDraw and setAllDraw. getView reuses each row's ImageView through a SubView on the tag and
 * sets the drawable for that position.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;

import java.util.ArrayList;

public class NetXuanAdapter extends BaseAdapter {
	ArrayList<Drawable> allDraw = new ArrayList<Drawable>();
	Context cont;

	public NetXuanAdapter(Context _context) {
		cont = _context;
	}

	/**
	 * Returns the held list itself, so items added through it appear once the view redraws.
	 */
	public ArrayList<Drawable> getAllDraw() {
		return allDraw;
	}

	/**
	 * Replaces the list reference; from then on getCount and getView read the new list.
	 */
	public void setAllDraw(ArrayList<Drawable> allDraw) {
		this.allDraw = allDraw;
	}

	@Override
	public int getCount() {
		return allDraw.size();
	}

	@Override
	public Object getItem(int arg0) {
		return allDraw.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubView sbView;
		// A new row inflates view_imageview and caches its ImageView on the tag; recycled rows
		// take it back from the tag.
		if (convertView == null) {
			sbView = new SubView();
			convertView = LayoutInflater.from(cont).inflate(
					R.layout.view_imageview, null);
			sbView.iv_choice = (ImageView) convertView
					.findViewById(R.id.iv_image);
			convertView.setTag(sbView);
		} else {
			sbView = (SubView) convertView.getTag();
		}
		sbView.iv_choice.setImageDrawable(allDraw.get(position));
		return convertView;
	}

	static class SubView {
		ImageView iv_choice;
	}

}
