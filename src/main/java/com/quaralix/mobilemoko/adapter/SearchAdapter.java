/*
 * Shows a JSONArray of user objects as rows with a rounded avatar and a centred nickname. Each
 * getView reads "userlogo" and "nickname" from the element at that position and passes the logo
 * path to load. load displays the image through the Universal Image Loader singleton, with one
 * placeholder drawable for the loading, empty and failed states and with memory and disk caching.
 * Rows reuse a ViewHolder stored in the view tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdapter extends BaseAdapter {

	Context context;

	private ImageView image;

	private TextView tv_text;

	/**
	 * This field and userlogo are overwritten on every getView call, so they hold the values of
	 * the last row bound.
	 */
	private JSONObject object; // 当前条目的json对象

	private String userlogo;

	/**
	 * Static, so it is shared by all instances, and every call to load replaces it.
	 */
	private static DisplayImageOptions options; // 加载图片

	/**
	 * Kept by reference. getCount reads its length on each call, so the row count follows the
	 * array.
	 */
	JSONArray jsonArray;

	public SearchAdapter(Context _tempActivity, JSONArray jsonArray) {
		this.context = _tempActivity;
		this.jsonArray = jsonArray;
	}

	public int getCount() {
		return jsonArray.length();
	}

	/**
	 * If the index is out of range, JSONArray.get throws JSONException, which is caught here, so
	 * the method returns null.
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

	public View getView(int position, View view, ViewGroup group) {
		ViewHolder vHolder = null;
		if (view == null) {
			view = View.inflate(context, R.layout.my_search, null);
			vHolder = new ViewHolder();
			vHolder.image = (ImageView) view.findViewById(R.id.image);
			vHolder.tv_text = (TextView) view.findViewById(R.id.tv_text);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		// getString throws if a key is missing. In that case the text is cleared and the image is
		// reset to the placeholder for this row.
		try {
			// 获取对象
			object = (JSONObject) jsonArray.get(position);
			userlogo = object.getString("userlogo");
			String nickname = object.getString("nickname");
			vHolder.tv_text.setText(nickname);
			// Gravity is set on each bind rather than once at inflation, so recycled rows get it
			// too.
			vHolder.tv_text.setGravity(Gravity.CENTER);
			load(userlogo, vHolder.image);

		} catch (JSONException e) {
			e.printStackTrace();
			vHolder.tv_text.setText("");
			load(null, vHolder.image);
		}
		return view;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView tv_text;
	}

	/**
	 * A radius of 5 rounds the bitmap's corners. A null or empty path shows the placeholder
	 * drawable.
	 */
	public static void load(String path, ImageView image) {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai)
				.showImageForEmptyUri(R.drawable.anzhuojiazai)
				.showImageOnFail(R.drawable.anzhuojiazai).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		// The image loads asynchronously. A new request on a recycled ImageView takes the place of
		// the older one for that view.
		ImageLoader.getInstance().displayImage(path, image, options);
	}
}
