package com.quaralix.mobilemoko.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * Grid of the hot job labels of the search screen (/mtb/joblabel/hottype): each cell shows a
 * label's "shortname", as StyleAdapter shows the hot types, with no item selected. getItem returns
 * the label's JSONObject, whose "id" the search screen reads.
 */
public class MyGridiewAdapter extends StyleAdapter {

	public MyGridiewAdapter(Context _tempActivity, JSONArray jsonArray) {
		super(_tempActivity, jsonArray);
	}
}
