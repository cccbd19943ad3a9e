/*
 * Shows a grid of image paths in square cells, each with an overlay image view. The image and the
 * overlay share one click listener, and both carry the cell's position as their tag. The cell size
 * is computed once in the constructor from the screen width and density. In getView, the
 * "camera_default" entry shows an add-photo drawable with the overlay hidden. Other entries show
 * the overlay and load "http:" URLs through the universal image loader or local paths through
 * ImageManager2 at 100 by 100.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ImageHaveKillAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> dataList;
	private int addDrawableId;
	private AbsListView.LayoutParams params;
	private View.OnClickListener listener;
	private DisplayImageOptions options;

	public ImageHaveKillAdapter(Context c, ArrayList<String> dataList,
			int addDrawableId, View.OnClickListener listener) {
		mContext = c;
		this.listener = listener;
		
		this.dataList = dataList;
		this.addDrawableId = addDrawableId;
		// The side length subtracts 20 dp converted to pixels, then splits the rest into three;
		// for example, 1080 px at density 3 gives (1080 - 60) / 3 = 340. It is fixed at
		// construction, so a later change of screen width does not resize cells.
		int wh = (mContext.getResources().getDisplayMetrics().widthPixels - (int) (1 * 20 * mContext
				.getResources().getDisplayMetrics().density)) / 3;
		params = new AbsListView.LayoutParams(wh, wh);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai) // resource or drawable 
				.showImageForEmptyUri(R.drawable.anzhuojiazai) // resource or drawable 
				.showImageOnFail(R.drawable.anzhuojiazai) // resource or drawable 
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5))
				.build();
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;

		// A supplied view without a tag is not reused; a fresh cell is inflated in its place.
		if ((v != null) && (v.getTag() != null)) {
			holder = (ViewHolder) v.getTag();
		} else {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.comment_photo_view, null);
			holder.imageView = ((ImageView) v.findViewById(R.id.commentImage));
			holder.commentTextView = ((ImageView) v
					.findViewById(R.id.commentTextView));
			v.setTag(holder);
		}

		holder.imageView.setAdjustViewBounds(true);
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String path = dataList.get(position);

		// Both child views carry the Integer position, so the shared listener can read getTag() to
		// find which entry was clicked. These tags sit on the children, so they do not clash with
		// the holder tag on the cell itself.
		holder.commentTextView.setTag(Integer.valueOf(position));
		holder.imageView.setTag(Integer.valueOf(position));
		if (listener != null) {
			holder.imageView.setOnClickListener(listener);
			holder.commentTextView.setOnClickListener(listener);
		}
		// The add-photo slot hides the overlay, and uses addDrawableId when it is zero or above,
		// otherwise upload_thb.
		if (path.equals("camera_default")) {
			holder.commentTextView.setVisibility(View.GONE);
			holder.imageView
					.setImageResource(addDrawableId < 0 ? R.drawable.upload_thb
							: addDrawableId);
		} else {
			// Visibility is set in both branches because recycled cells may arrive with the
			// overlay hidden by an earlier "camera_default" bind.
			holder.commentTextView.setVisibility(View.VISIBLE);
			if (path.contains("http:")) {
				ImageLoader.getInstance().displayImage(path, holder.imageView, options);
			} else {
				ImageManager2.from(mContext).displayImage(holder.imageView,
						path, R.drawable.anzhuojiazai, 100, 100);
			}
		}

		if (params != null) {
			// Applied on every bind, so inflated and recycled cells alike get the square size
			// computed in the constructor.
			v.setLayoutParams(params);
		}
		return v;
	}

	private class ViewHolder {
		ImageView imageView;
		ImageView commentTextView;
	}
}
