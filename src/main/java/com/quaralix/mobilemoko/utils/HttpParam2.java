package com.quaralix.mobilemoko.utils;

import com.quaralix.mobilemoko.activity.HomeActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests of the home tab; replies come back to the fragment tagged with their path.
 */
public class HttpParam2 {
	private static HttpParam2 instance;

	public static synchronized HttpParam2 getInstance() {
		if (instance == null) {
			instance = new HttpParam2();
		}
		return instance;
	}

	/** Page page of the hot jobs, perPage to a page; replies as "/main/hotjob". */
	public void getMainWorkList(HomeActivity frag, int perPage, int page) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("per_page", perPage);
		map.put("page", page);
		HttpUtils2.doMethodAsyn(frag, "GET", "/main/hotjob", new JSONObject(map).toString());
	}
}
