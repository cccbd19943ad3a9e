/*
 * Lays out UploadImage entries as square thumbnails, four to the screen width, and picks a source
 * by path. Paths containing "default" show the add drawable, paths containing "http:" load through
 * Universal Image Loader with rounded, cached options, and all others go to ImageManager2. The
 * constructor prepares the screen helper and display options once, and getView resizes and fills
 * each recycled cell.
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

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.PublishActivity;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;

public class GridBitmapAdapter extends BaseAdapter {

	private Context mContext;
	private List<PublishActivity.UploadImage> dataList;// 引用数据列表

	/**
	 * A value of -1 means the add slot shows R.drawable.upload_thb.
	 */
	private int addDrawableId;// “+”资源ID
	private ScreenUtil sc;
	private DisplayMetrics dm;
	private DisplayImageOptions options;

	public GridBitmapAdapter(Context c,
			LinkedList<PublishActivity.UploadImage> dataList) {
		// Passes -1 so the default upload drawable is used.
		this(c, dataList, -1);
	}

	public GridBitmapAdapter(Context c,
			List<PublishActivity.UploadImage> dataList, int addDrawableId) {
		this.mContext = c;
		this.dataList = dataList;
		this.addDrawableId = addDrawableId;
		dm = new DisplayMetrics();
		sc = new ScreenUtil(this.mContext);
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// These options are used only for the http branch; one drawable serves for loading, empty
		// URI and failure, and corners get radius 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.anzhuojiazai)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.anzhuojiazai)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)
				// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(5))
				// 是否设置为圆角，弧度为多少
				.build();

	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the path string, not the UploadImage itself.
		return dataList.get(position).getPath();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_imageview, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_images);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();

		// Integer division of the screen width minus 20 by four sets both sides; a 1080-pixel
		// width gives (1080 − 20) / 4 = 265 pixels.
		para.height = para.width = (sc.getScreenWidth() - 20) / 4;
		holder.imageView.setLayoutParams(para);
		holder.imageView.setAdjustViewBounds(true);
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		PublishActivity.UploadImage image=dataList.get(position);
		String path=image.getPath();
		Log.i("path", "path:"+path + "::position"+position);
		// The "default" test comes first, so any path containing that word shows the add drawable,
		// even a URL.
		if (path.contains("default")) {
			holder.imageView
					.setImageResource(addDrawableId < 0 ? R.drawable.upload_thb
							: addDrawableId);
		} else if(path.contains("http:")){
			ImageLoader.getInstance().displayImage(path, holder.imageView, options);
		}else{
			// All other paths load through ImageManager2 at 100 by 100 with the loading drawable
			// as placeholder.
			ImageManager2.from(mContext).displayImage(holder.imageView,
					path, R.drawable.anzhuojiazai, 100, 100);
		}
		
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
	}
}
