/*
 * Shows a grid of ShowItem entries, each as a square cover image with its title, recycling views
 * through a SubItem tag. The ScreenUtil built in the constructor gives the screen width used to
 * size each cell. Every cover URL gets the query "?imageView/1/w/188/h/188" appended before it is
 * loaded through the universal image loader, with rounded corners and caching. The same URL is
 * written to the log. setData replaces the list and refreshes.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.quaralix.mobilemoko.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MokoShowAdapter extends BaseAdapter {
	Context cont;
	/**
	 * Starts empty, so getCount returns 0 before setData is called.
	 */
	ArrayList<ShowItem> allItem = new ArrayList<ShowItem>();
	DisplayImageOptions options;

	public MokoShowAdapter(Context _con) {
		cont = _con;
		// getView reads the screen width through sc for every cell, so it has to exist before the
		// first bind.
		sc=new ScreenUtil(_con);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai) // resource or
																// drawable
				.showImageForEmptyUri(R.drawable.anzhuojiazai) // resource or
																// drawable
				.showImageOnFail(R.drawable.anzhuojiazai) // resource or
															// drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	/**
	 * The list is kept by reference; passing null would make the next getCount call fail.
	 */
	public void setData(ArrayList<ShowItem> _allItem) {
		allItem = _allItem;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allItem.size();
	}

	@Override
	public Object getItem(int position) {
		return allItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ScreenUtil sc;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubItem _subItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(cont).inflate(
					R.layout.view_mokoshowitem, null);
			_subItem = new SubItem();
			_subItem.iv_shopImg = (ImageView) convertView
					.findViewById(R.id.iv_shopItem);
			_subItem.tv_imgText = (TextView) convertView
					.findViewById(R.id.tv_msgInfo);
			convertView.setTag(_subItem);
		} else {
			_subItem = (SubItem) convertView.getTag();
		}
		// square cells, three per screen row
		ViewGroup.LayoutParams para;
		para = _subItem.iv_shopImg.getLayoutParams();
		// Width and height share one value, so cells are square; a 720-pixel-wide screen gives
		// (720 - 20) / 3 = 233 pixels.
		para.width = para.height = (sc.getScreenWidth() - 20) / 3;
		_subItem.iv_shopImg.setLayoutParams(para);

		_subItem.iv_shopImg.setAdjustViewBounds(true);

		_subItem.iv_shopImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The suffix is added to every cover unconditionally, so the loader and its caches are
		// keyed by the URL with the suffix.
		ImageLoader.getInstance().displayImage(
				allItem.get(position).cover + "?imageView/1/w/188/h/188",
				_subItem.iv_shopImg, options);
		// Title and image are both reset on every bind, so a recycled cell shows only the current
		// entry.
		_subItem.tv_imgText.setText(allItem.get(position).title);
		// Logs exactly the URL string passed to the loader above, under this adapter's class.
		Utils.logs(getClass(), allItem.get(position).cover
				+ "?imageView/1/w/188/h/188");
		return convertView;
	}

	class SubItem {
		ImageView iv_shopImg;
		TextView tv_imgText;
	}
}
