/*
 * Pages zoomable PhotoView images, one per ShowItem.Items entry, loading each page's src through
 * the universal image loader. Each page gets a new PhotoView that fills the container and is
 * removed again in destroyItem. Pages are matched to their views by identity. setAllData swaps the
 * list and refreshes the pager.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaralix.mobilemoko.bean.ShowItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class MokoPagerAdapter extends PagerAdapter {

    ArrayList<ShowItem.Items> sDrawables;
    DisplayImageOptions options;
    Context cont;


    public MokoPagerAdapter(Context context) {
        cont=context;
    }

    public void setAllData(ArrayList<ShowItem.Items> temp){
        sDrawables = temp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem is never asked for a position
        // before setAllData supplies data.
        return sDrawables!=null && !sDrawables.isEmpty()?sDrawables.size():0;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // A new PhotoView is built for every page; views are not recycled between positions.
        PhotoView photoView = new PhotoView(cont);

        ImageLoader.getInstance().displayImage(sDrawables.get(position).src, photoView, options);
        // Now just add PhotoView to ViewPager and return it
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object removed is the PhotoView returned by instantiateItem for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
