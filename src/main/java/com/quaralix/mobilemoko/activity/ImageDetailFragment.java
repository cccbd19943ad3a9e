package com.quaralix.mobilemoko.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.quaralix.mobilemoko.R;

import uk.co.senab.photoview.PhotoView;

/**
 * One zoomable picture of a photo pager (ImagesActionActivity, MokoImageActivity). The progress
 * view shows until the loader has the picture. Taps belong to the pager (HackyViewPager reports
 * them to its screen); a long press on the picture is handed to the pager's own long-click
 * listener, which the zoomable view would otherwise swallow.
 */
public class ImageDetailFragment extends Fragment {
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_WORKS_DELETE_PHOTO = "worksDeletePhoto";

	private PhotoView mImageView;
	private View mProgressBar;

	/**
	 * The URL goes into the arguments so it survives the pager recreating the fragment.
	 */
	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment f = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_URL, url);
		f.setArguments(args);
		return f;
	}

	/**
	 * Marks a page built after the screen deleted photos; kept with the URL in the arguments.
	 */
	public void setWorksDeltePhoto(boolean worksDeletePhoto) {
		getArguments().putBoolean(EXTRA_WORKS_DELETE_PHOTO, worksDeletePhoto);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_photo, container, false);
		mImageView = (PhotoView) v.findViewById(R.id.image_detail_photo);
		mProgressBar = v.findViewById(R.id.image_detail_loading);
		mImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return container != null && container.performLongClick();
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Disk caching is needed: the screens save the current picture from the loader's disk
		// cache.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.cacheInMemory(true).build();
		mProgressBar.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(getArguments().getString(EXTRA_URL), mImageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}
}
