/*
 * Shows the large image of each WorkInfo.Pics entry in a row of image cells, recycling views
 * through a static ViewHolder. Images load through the universal image loader with memory and disk
 * caching. The defualt_img drawable is shown while an image is loading, when its URL is empty, and
 * when loading fails. setAllData replaces the list and refreshes, and a null list counts as empty.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {
	private int selectIndex = -1; // ListView中的item的下标
	private Context mContext; // 上下文
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	public HorizontalListViewAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defualt_img) 
				.showImageForEmptyUri(R.drawable.defualt_img) 
				.showImageOnFail(R.drawable.defualt_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	Bitmap iconBitmap;
	/**
	 * Starts as an empty list, so the view shows no cells before setAllData is called.
	 */
	ArrayList<WorkInfo.Pics> allItem = new ArrayList<WorkInfo.Pics>();

	/**
	 * The list is kept by reference rather than copied, so later changes by the caller appear once
	 * the adapter is refreshed.
	 */
	public void setAllData(ArrayList<WorkInfo.Pics> temPics) {
		allItem = temPics;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero cells, so getItem and getView are not asked for any
		// position.
		return allItem != null && !allItem.isEmpty() ? allItem.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_imageview, null);
			holder.mImage = (ImageView) convertView
					.findViewById(R.id.iv_images);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind requests the image for the current position, so a recycled cell is reloaded
		// rather than left showing an earlier image.
		ImageLoader.getInstance().displayImage(allItem.get(position).large, holder.mImage,options);
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter instance.
	 */
	private static class ViewHolder {
		private ImageView mImage;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}
}
