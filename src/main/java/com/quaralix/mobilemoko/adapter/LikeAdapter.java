/*
 * Shows each TimeLine.Like as a single image loaded from its logourl, recycling views through a
 * LikeHolder tag. The list is given once to the constructor and kept by reference. A caller that
 * changes the list afterwards must call notifyDataSetChanged itself. getCount calls size() on the
 * list, so a null list cannot be used.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.List;

public class LikeAdapter extends BaseAdapter {
	private List<TimeLine.Like> likes;
	private Context context;
	public LikeAdapter(Context context,List<TimeLine.Like> likes){
		this.likes = likes;
		this.context = context;
	}
	@Override
	public int getCount() {
		return likes.size();
	}

	@Override
	public Object getItem(int position) {
		return likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			LikeHolder holder ;
			if(convertView==null){
				holder = new LikeHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.like_item_layout, null);
				holder.image = (ImageView) convertView.findViewById(R.id.like_images);
				convertView.setTag(holder);
			}
			else{
				holder = (LikeHolder) convertView.getTag();
			}
			// Loads the like's logourl into the cell using the shared USER_OPTIONS settings from
			// ImageDisplayUtil.
			ImageDisplayUtil.display(holder.image,
					(likes.get(position).logourl), ImageDisplayUtil.USER_OPTIONS);
		
		return convertView;
	}
	
	class LikeHolder{
		public ImageView image;
	}

}
