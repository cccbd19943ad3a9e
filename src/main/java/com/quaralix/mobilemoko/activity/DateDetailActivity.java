/*
 * Shows one reservation's start date, end date, city, price and introduction. initContentView
 * finds the text views, reads the reservation id from the "id" intent extra and fires an
 * asynchronous GET for /reserve/<id>. netWorkSuccess takes the first object of the returned JSON
 * array into reserveinfo, and fillText copies its fields into the views. Failures are reported as
 * toasts.
 */
package com.quaralix.mobilemoko.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateDetailActivity extends com.quaralix.mobilemoko.MainActivity {
	private TextView start; //开始时间
	private TextView end;
	private TextView place;
	private TextView cost;
	private TextView info;
	private TitleBar tb_title;
	private String reserveid;
	private JSONObject reserveinfo; //预约对象
	
	@Override
	public void initContentView() {
		setContentView(R.layout.fragment_jobdetail_tab3_datedetails);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setVisibility(View.VISIBLE);
		tb_title.getTitleView().setText("预约信息");
		// Any touch event on the left menu closes the screen; returning true consumes the event.
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				DateDetailActivity.this.finish();
				return true;
			}
		});
		start = (TextView) findViewById(R.id.start);
		end = (TextView) findViewById(R.id.end);
		place = (TextView) findViewById(R.id.place);
		cost = (TextView) findViewById(R.id.cost);
		info = (TextView) findViewById(R.id.info);
		reserveid = getIntent().getStringExtra("id");
		// Runs after the text views are found, since the reply is written into them.
		getReserverInfoById(reserveid);
	}

	@Override
	public void initWeight() {
		
	}

	@Override
	public void initData() {
	}

	@Override
	public void netWorkSuccess(NetWorkMessage msg) {
		String[] urlArray = msg.result;
		// Only code "999" takes the error branch; urlArray[1] is then passed to HttpParam's
		// getError to get the message shown.
		if (urlArray[0].equals("999") && !urlArray[0].equals("200")) {
			Utils.showToast(this, HttpParam.getInstance().getError(urlArray[1]));
		} else {
			try {
				// Replies whose tag is not the path requested in getReserverInfoById are ignored.
				if (msg.urlTag.equals("/reserve/" + reserveid)) {
					// Expects a JSON array with at least one object; a non-array body or an empty
					// array throws, and the catch below shows msg.error.
					reserveinfo = new JSONArray(urlArray[1]).getJSONObject(0);
					fillText();
				}
			} catch (Exception e) {
				Utils.showToast(this, msg.error);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage msg) {
		Utils.showToast(this, msg.error);
	}

	private void getReserverInfoById(String reserveid) {
		HashMap<String, String> rHashIn = new HashMap<String, String>();
		rHashIn.put("reserveid", reserveid);
		// The id is sent both in the path and as "reserveid" in the JSON body.
		HttpUtils.doMethodAsyn(this, "GET", "/reserve/"+reserveid, new JSONObject(rHashIn)
				.toString());
	}
	/**
	 * getString throws JSONException on a missing key, which stops filling at that field and
	 * leaves the later views unchanged.
	 */
	private void fillText() throws JSONException {
		start.setText(reserveinfo.getString("startdate"));
		end.setText(reserveinfo.getString("enddate"));
		place.setText(reserveinfo.getString("city"));
		cost.setText(reserveinfo.getString("price"));
		info.setText(reserveinfo.getString("intro"));
	}
}
