/*
 * Backs a list with ShopItem entries, one row each, inflated from view_shopitem with an image, a
 * delete button and a publicity button. The data arrives through setData, and rows reuse a SubItem
 * holder stored in the view tag. Each bind attaches new click listeners to both buttons.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ShopItem;

import java.util.ArrayList;

public class ShopItemAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before setData is called.
	 */
	ArrayList<ShopItem> allItem = new ArrayList<ShopItem>();
	Context cont;
	
	public ShopItemAdapter(Context _con) {
		cont=_con;
	}
	
	/**
	 * Swaps the list by reference and sends no change notice. A visible list redraws only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<ShopItem> _allItem){
		allItem=_allItem;
	}
	@Override
	public int getCount() {
		return allItem.size();
	}

	@Override
	public Object getItem(int arg0) {
		return allItem.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Holds one row's image view and its two buttons, found once at inflation.
	 */
	class SubItem{
		ImageView iv_shopImg;
		Button btn_delete;
		Button btn_publicity;
	}
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		SubItem _subItem;
		// Inflates only when no recycled view is given. Otherwise the holder comes from the tag.
		if(arg1==null){
			LayoutInflater mInflater=LayoutInflater.from(cont);
			arg1=mInflater.inflate(R.layout.view_shopitem, null);
			_subItem=new SubItem();
			_subItem.iv_shopImg=(ImageView) arg1.findViewById(R.id.iv_shopItem);
			_subItem.btn_delete=(Button) arg1.findViewById(R.id.btn_delete);
			_subItem.btn_publicity=(Button) arg1.findViewById(R.id.btn_publicity);
			arg1.setTag(_subItem);
		}else{
			_subItem=(SubItem) arg1.getTag();
		}
		// Listeners are replaced on every bind because the row's buttons are reused for different
		// positions.
		_subItem.btn_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}});
		_subItem.btn_publicity.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}});
		return arg1;
	}

}
