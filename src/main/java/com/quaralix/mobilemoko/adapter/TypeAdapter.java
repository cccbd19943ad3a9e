/*
 * Shows a JSONArray as text cells labelled with the "name" of each object. The position set
 * through setSeclection is drawn with the gridbackground drawable and white text, and every other
 * cell uses gradient_box with black text. Selection is read only inside getView, so a new choice
 * shows after the next redraw. A static load helper displays images through the Universal Image
 * Loader singleton, with the launcher icon for empty and failed loads.
 */
package com.quaralix.mobilemoko.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class TypeAdapter extends BaseAdapter {
	
	Context context;

	/**
	 * Kept by reference. getCount reads its length on each call, so the cell count follows the
	 * array.
	 */
	JSONArray jsonArray;

	private String shortname;

	/**
	 * This field, name and layout are overwritten on every getView call and hold the values from
	 * the last cell bound.
	 */
	private JSONObject object;

	private ImageView image; //图片
	
	private TextView text;

	private String userlogo;

	private static DisplayImageOptions options; //加载图片
	
	private String name;
	
	private LinearLayout layout;

	
	/**
	 * -1 matches no position, because positions start at 0, so no cell is highlighted at first.
	 */
	private int clickTemp = -1;//标识选择的Item 
	
	/**
	 * Only records the index. Cells are recoloured on their next bind, so the caller must refresh
	 * the view.
	 */
	public void setSeclection(int position) { 
		clickTemp = position; 
		
		}
		
	public TypeAdapter(Context _tempActivity, JSONArray jsonArray) {
		this.context = _tempActivity;
		this.jsonArray = jsonArray;
	}

	public int getCount() {
		return jsonArray.length();
	}

	/**
	 * Returns null when JSONArray.get throws for an index out of range.
	 */
	public Object getItem(int position) {
		Object obj = null;
		try {
			obj = jsonArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup group) {
		ViewHolder vHolder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.display_text, null);
			vHolder = new ViewHolder();
			vHolder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		// The container is found on every bind because the holder stores only the text view.
		layout =(LinearLayout) view.findViewById(R.id.rl_layout);	
		// Both branches set background and colour, so a recycled cell never shows the highlight of
		// an earlier position.
		if(clickTemp == position) 
		{ 
			//当前选中的Item改变背景颜色
			layout.setBackgroundResource(R.drawable.gridbackground);
			vHolder.text.setTextColor(Color.WHITE);
			}
			else 
			{  
			layout.setBackgroundResource(R.drawable.gradient_box);
			vHolder.text.setTextColor(Color.BLACK);
			}
			
		// A missing "name" key or a non-object element at this position is handled differently:
		// the JSONException is logged and the old text stays, while a failed cast is not caught.
		try {
			// 获取对象
			object = (JSONObject) jsonArray.get(position);
			name = object.getString("name");
			vHolder.text.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public final class ViewHolder {
		public TextView text;
	}

	/**
	 * Builds new shared options on each call, with rounded corners of radius 5 and memory and disk
	 * caching, then starts an asynchronous load into the view.
	 */
	public static void load(String path, ImageView image) {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build(); // 设置图片的缓存策略等
		// 使用第三方框架Universal-Image-Loader实现异步加载
		ImageLoader.getInstance().displayImage(path, image, options);
	}
}
