/*
 * Pages a list of prebuilt views in a ViewPager and makes each page open content described by the
 * ad record at the same index. setView supplies the pages, and setData supplies the ads and builds
 * the PhoneUtils used on click. Clicks index ads by page position, so setData must have run, with
 * at least as many ads as views, before a page is tapped.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaralix.mobilemoko.activity.WorkInfoActivity;
import com.quaralix.mobilemoko.bean.MianPageAds;
import com.quaralix.mobilemoko.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class HeadPageAdapter extends PagerAdapter{

	private List<View> mListViews = new ArrayList<View>();
	Context cont;
	ArrayList<MianPageAds> ads;
	PhoneUtils phoneUtils;
	public HeadPageAdapter() {
	}

	/**
	 * Only swaps the list and does not call notifyDataSetChanged, so the pager picks up the new
	 * count only on its next refresh.
	 */
	public void setView(Context act,List<View> mListViews) {
		this.mListViews = mListViews;
		cont=act;
	}
	
	public void setData(Context act,ArrayList<MianPageAds> main){
		ads=main;
		cont=act;
		phoneUtils=new PhoneUtils(act);
		notifyDataSetChanged();
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		if(mListViews!=null && !mListViews.isEmpty())
			container.removeView(mListViews.get(position));
	}

	public Object instantiateItem(ViewGroup container, final int position) {

		// The same view object is both added and returned, which is what lets isViewFromObject
		// match pages by identity.
		container.addView(mListViews.get(position), 0);
		View view = mListViews.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// type "1" opens a web page, type "2" opens a work by id
				if(!TextUtils.isEmpty(ads.get(position).type)){
					if(!TextUtils.isEmpty(ads.get(position).url) && "1".equals(ads.get(position).type))
						phoneUtils.startNewWeb(ads.get(position).url);
					if("2".equals(ads.get(position).type)){
						Intent intt=new Intent(cont, WorkInfoActivity.class);
						// For type "2", the url field holds a numeric id; a non-numeric value
						// makes Long.parseLong throw NumberFormatException.
						intt.putExtra("item", Long.parseLong(ads.get(position).url));
						intt.putExtra("type", 3);
						cont.startActivity(intt);
					}
				}
			}
		});
		return mListViews.get(position);
	}

	public int getCount() {
		// A null or empty view list reports zero pages, so instantiateItem and destroyItem are not
		// asked for any position.
		return mListViews!=null && !mListViews.isEmpty()?mListViews.size():0;
	}

	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
}
