/*
 * Horizontally scrolling strip of images built from a list of gallery entries. initView makes one
 * inner horizontal LinearLayout the scroll view's only child and prepares the loader options and
 * size presets. dataChange clears that layout and adds one ImageView for each entry, choosing a
 * loader from each entry's large URL. When a listener is given, each image carries its list index
 * as a tag, so one listener can tell which image was clicked.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.util.ImageManager2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageHorizontalView extends HorizontalScrollView {
	private LinearLayout layout;
	private DisplayImageOptions options;
	private LinearLayout.LayoutParams imageParams1; // 小图的LayoutParams
	private LinearLayout.LayoutParams imageParams2; // 大图的LayoutParams
	private Context context;

	public ImageHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ImageHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ImageHorizontalView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		setFadingEdgeLength(0);
		// 设置图片加载的显示属性
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai) //
				.showImageForEmptyUri(R.drawable.anzhuojiazai) //
				.showImageOnFail(R.drawable.anzhuojiazai) //
				.cacheInMemory(true) //
				.cacheOnDisk(true) //
				.build();

		layout = new LinearLayout(context); // 承载图片的布局容器

		// Sizes are in dp and converted to pixels by density; at density 2.0 the small image is
		// 300×400 px and the wide one 600×400 px.
		int wPic_sl = (int) (150 * getResources().getDisplayMetrics().density); // 小图的宽度
		int wPic_fd = (int) (300 * getResources().getDisplayMetrics().density); // 大图的宽度
		int hPic = (int) (200 * getResources().getDisplayMetrics().density); // 所有图片的高度

		imageParams1 = new LinearLayout.LayoutParams(wPic_sl, hPic); // 设置图片的期望尺寸
		// These margins are raw pixels, not scaled by density like the sizes above.
		imageParams1.setMargins(10, 10, 10, 10); // 设置图片间的间隔

		imageParams2 = new LinearLayout.LayoutParams(wPic_fd, hPic); // 设置图片的期望尺寸
		imageParams2.setMargins(10, 10, 10, 10); // 设置图片间的间隔

		// 必须设置显示的小图片的LayoutParams，这是由HorizontalScrollView的特性决定的
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL); // 设置为水平布局
		layout.removeAllViews(); // 首先清除以前显示的图片
		// A HorizontalScrollView accepts only one direct child, so any existing child is removed
		// before the layout is added.
		this.removeAllViews();
		this.addView(layout);

	}

	/**
	 * 载入图片列表
	 * 
	 * @param pictureList
	 *            图片信息的结合
	 * @param listener
	 *            图片的点击事件，可为null
	 */
	public void dataChange(List<WorksModel.Gallery> pictureList,
			View.OnClickListener listener) {
		// A null list is treated as empty, so the strip is simply cleared.
		if (pictureList == null)
			pictureList = new ArrayList<WorksModel.Gallery>();
		layout.removeAllViews(); // 先清除以前显示的图片
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		for (int j = 0; j < pictureList.size(); j++) {
			ImageView image = new ImageView(context);
			image.setContentDescription("");
			// Every image shares this same small-size LayoutParams instance.
			image.setLayoutParams(imageParams1); // 设置布局参数
			image.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明色
			image.setScaleType(ImageView.ScaleType.FIT_CENTER); // 设置图片的显示缩放类型，建议不要随意改变此参数
			// 下载图片
			if (pictureList.get(j).large.contains("http:")) {
				// A large URL containing "http:" is loaded by ImageLoader with the cached options
				// and placeholder.
				ImageLoader.getInstance().displayImage(
						pictureList.get(j).large, image, options);
			} else {
				// Any other string goes to ImageManager2 with the same placeholder drawable and
				// fixed size arguments.
				ImageManager2
						.from(context)
						.displayImage(image,
								pictureList.get(j).large,
								R.drawable.anzhuojiazai, 100, 100);
			}

			if (listener != null) {
				// The tag is the position in pictureList, which the shared listener can read back
				// from the clicked view.
				image.setTag(j);
				image.setOnClickListener(listener); // 设置图片的点击事件
			}

			layout.addView(image); // 把图片添加到布局容器上
		}
	}

}
