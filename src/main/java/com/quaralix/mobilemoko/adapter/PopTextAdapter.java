/*
 * Shows a fixed String array as one text row per element, using the array length as the count and
 * the index as the id. Rows reuse their TextView through a SubView kept on the tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

public class PopTextAdapter extends BaseAdapter {
	String[] values;
	Context _context;

	public PopTextAdapter(Context context, String[] val) {
		_context = context;
		// The array is kept by reference and never replaced, so the row count is its length.
		values = val;
	}

	@Override
	public int getCount() {
		return values.length;
	}

	@Override
	public Object getItem(int position) {
		return values[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubView subView;
		if (convertView == null) {
			convertView = LinearLayout.inflate(_context, R.layout.view_text,
					null);
			subView = new SubView();
			subView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(subView);
		} else {
			subView = (SubView) convertView.getTag();
		}
		// Every bind overwrites the text, so a recycled row never shows its previous string.
		subView.tv_title.setText(values[position]);

		return convertView;
	}

	class SubView {
		TextView tv_title;
	}
}
