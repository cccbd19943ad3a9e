package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the hot job labels of the search screen (/mtb/joblabel/hottype): each cell shows a
 * label's "shortname", like the hot types of StyleAdapter. getItem returns the label's JSONObject,
 * whose "id" the search screen reads.
 */
public class MyGridiewAdapter extends BaseAdapter {

	Context context;

	JSONArray jsonArray;

	public MyGridiewAdapter(Context _tempActivity, JSONArray jsonArray) {
		this.context = _tempActivity;
		this.jsonArray = jsonArray;
	}

	public int getCount() {
		return jsonArray.length();
	}

	/**
	 * Returns null when jsonArray.get throws, for example on an out-of-range position.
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
			view = View.inflate(context, R.layout.display_text, null);
			vHolder = new ViewHolder();
			vHolder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) view.getTag();
		}
		// A missing "shortname" key throws here and leaves the cell's previous text.
		try {
			JSONObject object = (JSONObject) jsonArray.get(position);
			vHolder.text.setText(object.getString("shortname"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public final class ViewHolder {
		public TextView text;
	}
}
