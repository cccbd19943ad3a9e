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

/**
 * Grid of the pictures of a timeline entry, each drawn from its url with the default picture
 * options.
 */
public class PhotosAdapter extends BaseAdapter {
	private Context context;
	private List<TimeLine.Photos> photos;

	/**
	 * photos must be non-null. The list is held by reference, so changes to it show after
	 * notifyDataSetChanged.
	 */
	public PhotosAdapter(Context context, List<TimeLine.Photos> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photos_item, parent, false);
			image = (ImageView) convertView.findViewById(R.id.photos_image);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageDisplayUtil.display(image, photos.get(position).url);
		return convertView;
	}
}
