/*
 * Shows a fixed list of four sort entries and reports each tap to the OnSelectListener as its
 * label and a sort id. The first entry has no fixed id and sends defaultType, which setType
 * derives from the id the panel is opened with. So type, showText and defaultType are state shared
 * by the click handler and setType, and the getters return whichever of the two wrote last.
 */
package com.quaralix.mobilemoko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Sort panel of the job list. The first entry, 智能排序, sends the type the list was opened with
 * (setType); the others send their own sort id.
 */
public class ViewLeft extends RelativeLayout {
	private final String[] items = { "智能排序", "最新发布", "酬劳最高", "人数最多" };
	/**
	 * Parallel to items: index i of one array matches index i of the other.
	 */
	private final String[] itemIds = { "0", "1", "2", "3" };
	private String defaultType = "0";
	private String type = "0";
	private String showText = items[0];
	private OnSelectListener mOnSelectListener;

	public interface OnSelectListener {
		void getValue(String showText, String typeid);
	}

	public ViewLeft(Context context) {
		super(context);
		init(context);
	}

	public ViewLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showText = items[position];
				// Example: after setType("5") a tap on the first entry sends "5"; after
				// setType("2") it sends "0".
				type = position == 0 ? defaultType : itemIds[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(showText, type);
				}
			}
		});
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public String getShowText() {
		return showText;
	}

	/**
	 * Selects the entry with this sort id; any other id becomes the id of 智能排序.
	 */
	public void setType(String type) {
		// Trace for "2": showText becomes items[2] and defaultType "0". For "5" no entry matches,
		// so showText stays items[0] and defaultType stays "5". The loop starts at index 1, so "0"
		// takes the no-match path and gives the same result.
		this.type = type;
		showText = items[0];
		defaultType = type;
		for (int i = 1; i < itemIds.length; i++) {
			if (itemIds[i].equals(type)) {
				showText = items[i];
				defaultType = itemIds[0];
			}
		}
	}

	public String getType() {
		return type;
	}
}
