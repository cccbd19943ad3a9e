package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the talents found by /mtb/search: each cell shows the user's "userlogo" and "nickname",
 * like SearchAdapter. The list is the caller's own: it changes it and calls notifyDataSetChanged.
 */
public class AreaAdapter extends BaseAdapter {

	Context context;

	ArrayList<JSONObject> objs;

	public AreaAdapter(Context _tempActivity, ArrayList<JSONObject> objs) {
		this.context = _tempActivity;
		this.objs = objs;
	}

	public int getCount() {
		return objs.size();
	}

	public Object getItem(int position) {
		return objs.get(position);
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
		// "userlogo" is read first; the text is cleared beforehand and the image reset on a missing
		// key, so a recycled cell never shows the previous user.
		vHolder.tv_text.setText("");
		try {
			JSONObject object = objs.get(position);
			String userlogo = object.getString("userlogo");
			vHolder.tv_text.setText(object.getString("nickname"));
			vHolder.tv_text.setGravity(Gravity.CENTER);
			SearchAdapter.load(userlogo, vHolder.image);
		} catch (JSONException e) {
			e.printStackTrace();
			SearchAdapter.load(null, vHolder.image);
		}
		return view;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView tv_text;
	}
}
