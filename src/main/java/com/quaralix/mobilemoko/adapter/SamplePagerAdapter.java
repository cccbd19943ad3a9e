/*
 * setAllData swaps in the list and refreshes. Each page is a new PhotoView built in
 * instantiateItem and removed in destroyItem. The view itself is the page key, so isViewFromObject
 * compares by identity. Until setAllData is called the pager has no pages.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaralix.mobilemoko.bean.ArtWorkItem;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen zoomable pager over the work images being added: one page per ArtWorkItem, showing
 * the bitmap it holds.
 */
public class SamplePagerAdapter extends PagerAdapter {

	ArrayList<ArtWorkItem> allItem;
	Context cont;

	public SamplePagerAdapter(Context context) {
		cont = context;
	}

	public void setAllData(ArrayList<ArtWorkItem> temp) {
		allItem = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allItem != null ? allItem.size() : 0;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(cont);
		// Shows the bitmap the item already holds; nothing is decoded or scaled here.
		photoView.setImageBitmap(allItem.get(position).showBit);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages leaving the pager's range are removed and never reused; a return brings a fresh
		// PhotoView.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
