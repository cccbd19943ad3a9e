/*
 * Shows the ready-made bitmap of each ArtWorkItem in a single image cell and reuses cells through
 * the SubItem holder kept in the view tag. setData swaps in a new list and refreshes, and
 * getAllItem hands back that same list.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ArtWorkItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ArtWorkAdapter extends BaseAdapter {

    DisplayImageOptions options;
    Context cont;
    ArrayList<ArtWorkItem> allItem = new ArrayList<ArtWorkItem>();

    
    public ArtWorkAdapter(Context context) {
    	cont=context;
    }

    public void setData(ArrayList<ArtWorkItem> work) {
        // Keeps the passed list itself, not a copy.
        allItem = work;
        notifyDataSetChanged();
    }

    public ArrayList<ArtWorkItem> getAllItem() {
        // Returns the live list; changes to it appear only after notifyDataSetChanged.
        return allItem;
    }

    @Override
    public int getCount() {
        return allItem.size();
    }

    @Override
    public Object getItem(int pos) {
        return allItem.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        SubItem _subItem;
        // Inflates the cell once and caches its ImageView in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(cont).inflate(R.layout.view_imageview, null);
            _subItem = new SubItem();
            _subItem.iv_shopImg = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(_subItem);

        } else {
            _subItem = (SubItem) convertView.getTag();
        }
        // The bitmap is already decoded on the item; nothing is loaded here.
        _subItem.iv_shopImg.setImageBitmap(allItem.get(pos).showBit);
        return convertView;
    }

    class SubItem {
        ImageView iv_shopImg;
    }
}
