/*
 * Shows a WorksModel's gallery images as fixed-size tiles. The display options are built once in
 * the constructor and shared by every bind. Each getView reuses a cached ImageView, resizes it,
 * and picks a loader by whether the image path contains "http:". Paths that contain it go to
 * Universal Image Loader; all others go to ImageManager2.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.quaralix.mobilemoko.utils.PhoneUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class MyGalleryAdapter extends BaseAdapter {

	private Context context;
	/**
	 * One placeholder is shown while loading, for an empty URI and on failure; images are cached
	 * in memory and on disk and drawn with a corner radius of 5.
	 */
	private DisplayImageOptions options;

	/**
	 * Public and held by reference, so a caller can change the list and the count follows it on
	 * the next redraw.
	 */
	public List<WorksModel.Gallery> gallerys;

	public MyGalleryAdapter(Context context, List<WorksModel.Gallery> gallerys) {
		this.context = context;
		this.gallerys = gallerys;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai)
				.showImageForEmptyUri(R.drawable.anzhuojiazai)
				.showImageOnFail(R.drawable.anzhuojiazai).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
	}

	@Override
	public int getCount() {
		return gallerys.size();
	}

	@Override
	public Object getItem(int position) {
		return this.gallerys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_imageview, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_images);
			convertView.setTag(holder);
		}
		// Every bind sizes the tile to 170 by 170 dp, converted to pixels for the device density
		// by PhoneUtils.dip2px.
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(PhoneUtils.dip2px(
				context, 170), PhoneUtils.dip2px(context, 170)));
		holder.image.setScaleType(ImageView.ScaleType.CENTER);
		holder.image.setBackgroundColor(Color.TRANSPARENT);
		// A path beginning with "https:" does not contain "http:", so it takes the ImageManager2
		// branch.
		if (gallerys.get(position).large.contains("http:")) {
			ImageLoader.getInstance().displayImage(
					gallerys.get(position).large, holder.image, options);
		} else {
			ImageManager2.from(context).displayImage(holder.image,
					gallerys.get(position).large, R.drawable.anzhuojiazai, 100,
					100);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView image;
	}

}
