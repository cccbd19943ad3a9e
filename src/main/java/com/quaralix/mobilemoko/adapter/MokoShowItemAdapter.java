/*
 * Shows a grid of ShowItem.Items thumbnails as square cells, recycling views through a SubItem
 * tag. The constructor casts the context to Activity to read display metrics and builds the
 * ScreenUtil used for cell size. In getView, each thumb gets a 150 by 150 query suffix. Entries
 * containing "default" show the upload_thb drawable. "http:" URLs load with the suffix through the
 * universal image loader. Anything else goes to ImageManager2 without the suffix at 100 by 100.
 */
package com.quaralix.mobilemoko.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MokoShowItemAdapter extends BaseAdapter {
	private ArrayList<ShowItem.Items> allItem = new ArrayList<ShowItem.Items>();
	private Context cont;
	private DisplayMetrics dm;
	ScreenUtil sc;
	private DisplayImageOptions options;
	
	/**
	 * The cast below throws ClassCastException unless the context is an Activity.
	 */
	public MokoShowItemAdapter(Context _con) {
		dm = new DisplayMetrics();
		cont = _con;
		sc=new ScreenUtil(_con);
		((Activity) _con).getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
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
	 * Replaces the list by reference and refreshes; a null list would make the next getCount call
	 * fail.
	 */
	public void setData(ArrayList<ShowItem.Items> _allItem) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubItem _subItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(cont).inflate(
					R.layout.view_imageview, null);
			_subItem = new SubItem();
			_subItem.iv_shopImg = (ImageView) convertView
					.findViewById(R.id.iv_images);

			convertView.setTag(_subItem);
		} else {
			_subItem = (SubItem) convertView.getTag();
		}
		// square cells, three per screen row
		ViewGroup.LayoutParams para;
		para = _subItem.iv_shopImg.getLayoutParams();
		// Square side from the screen width; for example, 1440 pixels gives (1440 - 20) / 3 = 473.
		para.width = para.height = (sc.getScreenWidth() - 20) / 3;
		_subItem.iv_shopImg.setLayoutParams(para);

		_subItem.iv_shopImg.setAdjustViewBounds(true);

		_subItem.iv_shopImg.setScaleType(ImageView.ScaleType.FIT_XY);
		// The suffix is appended before every check, so the "default" and "http:" tests below see
		// the thumb value with the suffix. Local paths are passed on without it.
		String path = allItem.get(position).thumb+"?imageView/1/w/150/h/150";
		// A null thumb becomes "null?imageView/1/w/150/h/150" through concatenation, which
		// contains neither "default" nor "http:". It therefore falls through to the ImageManager2
		// branch with a null path.
		if (path.contains("default")) {
			_subItem.iv_shopImg.setImageResource(R.drawable.upload_thb);
		} else {
			if (path.contains("http:")) {
				ImageLoader.getInstance().displayImage(path,_subItem.iv_shopImg,options);
			} else {
				// anzhuojiazai is the placeholder for local images, and 100 by 100 is the size
				// requested from ImageManager2.
				ImageManager2.from(cont).displayImage(_subItem.iv_shopImg,
						allItem.get(position).thumb, R.drawable.anzhuojiazai, 100, 100);
			}
		}
		return convertView;
	}

	class SubItem {
		ImageView iv_shopImg;
	}
}
