/*
 * Supplies a grid of square image cells from a list of path strings, recycling each cell's views
 * through a ViewHolder stored as the view's tag. The constructor casts the context to Activity to
 * read display metrics, so it must be given an Activity. It also creates the ScreenUtil that
 * getView uses to size every cell. In getView, the literal entry "camera_default" shows a
 * placeholder drawable. Strings containing "http:" load through the universal image loader, with
 * rounded corners and memory and disk caching. Any other string is handed to ImageManager2 as a
 * local path.
 */
package com.quaralix.mobilemoko.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> dataList;
	private int addDrawableId;
	private DisplayMetrics dm;
	private DisplayImageOptions options;

	public GridImageAdapter(Context c, ArrayList<String> dataList) {
		// Passing -1 as addDrawableId makes getView fall back to R.drawable.upload_thb for the
		// "camera_default" entry.
		this(c, dataList, -1);
	}

	public GridImageAdapter(Context c, ArrayList<String> dataList,
			int addDrawableId) {
		mContext = c;
		this.dataList = dataList;
		this.addDrawableId = addDrawableId;
		dm = new DisplayMetrics();
		// sc is declared further down the class but must be set here, because getView reads the
		// screen width from it for every cell.
		sc = new ScreenUtil(mContext);
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai)
				.showImageForEmptyUri(R.drawable.anzhuojiazai)
				.showImageOnFail(R.drawable.anzhuojiazai).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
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

	ScreenUtil sc;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = ((RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.comment_photo_view, null));
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.commentImage);
			holder.commentTextView = (ImageView) convertView
					.findViewById(R.id.commentTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// square cells, three per screen row
		ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
		// Width and height get the same value, so cells stay square; for example, a
		// 1080-pixel-wide screen gives (1080 - 20) / 3 = 353 pixels, with integer division
		// dropping the remainder.
		para.width = para.height = (sc.getScreenWidth() - 20) / 3;
		holder.imageView.setLayoutParams(para);

		holder.imageView.setAdjustViewBounds(true);

		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String path = dataList.get(position);
		// Only an exact match of "camera_default" counts as the add-photo slot; any other string
		// is treated as an image source.
		if (path.equals("camera_default")) {
			holder.imageView
					.setImageResource(addDrawableId < 0 ? R.drawable.upload_thb
							: addDrawableId);
		} else {
			Log.e("path", "path:" + path + "::position" + position);
			if (path.contains("http:")) {

				ImageLoader.getInstance().displayImage(path, holder.imageView,options);
			} else {
				// Local paths go through ImageManager2, with anzhuojiazai shown as the
				// placeholder.
				ImageManager2.from(mContext).displayImage(holder.imageView,
						path, R.drawable.anzhuojiazai, 518, 673
				);
			}
		}
		// The overlay view is hidden on every bind, including reused cells, so this grid never
		// shows it.
		holder.commentTextView.setVisibility(View.GONE);

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		ImageView commentTextView;
	}

	public int dipToPx(int dip) {
		// Adding 0.5f before the int cast rounds to the nearest pixel; at density 2.0, 10 dip
		// gives 20.5, which becomes 20.
		return (int) (dip * dm.density + 0.5f);
	}
}
