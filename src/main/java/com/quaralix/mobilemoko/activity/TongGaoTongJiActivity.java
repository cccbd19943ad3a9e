/*
 * Shows a user's profile, agent trade totals, paged trade comments and paged job history on one
 * screen. Setup fires four asynchronous GET requests at once, and netWorkSuccess tells the replies
 * apart by the urlTag each comes back with, so they may arrive in any order. The comment and
 * history lists grow downward: tapping their footer text raises cPage or hPage, requests the next
 * page and appends its rows. An empty page changes the footer text and steps the counter back.
 */
package com.quaralix.mobilemoko.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TongGaoTongJiActivity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener {
	/**
	 * 页面名字
	 */
	private String TAG = "TongGaoTongJiActivity";
	/**
	 * 系统参数
	 */
	private int cPage = 1;
	/**
	 * Same paging counter for the job history list.
	 */
	private int hPage = 1;
	/**
	 * 控件
	 */
	private TitleBar tb_title;
	private ImageView iv_person_icon;
	private TextView tv_person_name;
	private TextView tv_place;
	private TextView tv_profession;
	private TextView tv_height;
	private TextView tv_CM;
	private TextView count_release;
	private TextView count_success;
	private TextView money;
	private LinearLayout ll_comments;
	private TextView tv_comments;
	private LinearLayout ll_history;
	private TextView tv_history;
	/**
	 * json object
	 */
	private JSONObject userJ;
	private JSONObject tradeJ;
	private ArrayList<PublishedWorkInfo> workList;

	@Override
	public void initContentView() {
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_tonggaotongji);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		iv_person_icon = (ImageView) findViewById(R.id.iv_person_icon);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_height = (TextView) findViewById(R.id.tv_height);
		tv_CM = (TextView) findViewById(R.id.tv_CM);
		count_release = (TextView) findViewById(R.id.count_release);
		count_success = (TextView) findViewById(R.id.count_success);
		money = (TextView) findViewById(R.id.money);
		ll_comments = (LinearLayout) findViewById(R.id.ll_comments);
		tv_comments = (TextView) findViewById(R.id.tv_comments);
		tv_comments.setOnClickListener(this);
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_history.setOnClickListener(this);

		// Finishes on the first touch event the left menu receives and returns true to consume it,
		// so no click listener is needed there.
		tb_title.getMenuLeft().setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						finish();
						return true;
					}
				});
		// All four requests run asynchronously; the first comment and history pages load here
		// while cPage and hPage are still 1.
		getMyInfoById();
		getMyTradeInfoById();
		getMyCommentInfoById();
		getMyHistoryInfoById();
	}

	@Override
	public void initWeight() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_comments:
			// Example: from page 1 a tap requests page 2; if page 2 comes back empty the success
			// handler sets cPage back to 1, so the next tap asks for page 2 again.
			cPage += 1;
			getMyCommentInfoById();
			break;
		case R.id.tv_history:
			hPage += 1;
			getMyHistoryInfoById();
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Result code "999" with a detail other than "200" is an error reply; the detail is mapped
		// to a message through HttpParam and shown, and no view is updated.
		if (result[0].equals("999") && !result[1].equals("200")) {
			String error = HttpParam.getInstance().getError(result[1]);
			Utils.showToast(this, error);
		} else {
			try {
				if (message.urlTag.equals("/me/")) {// 公用接口/me/
					// An empty body or "[]" means no profile, so the header fields keep their
					// layout values.
					if (!TextUtils.isEmpty(result[1])
							&& !result[1].equals("[]")) {
						userJ = new JSONObject(result[1]);

						JSONObject logo = userJ.getJSONObject("logo");
						String thumb = logo.getString("thumb");
						ImageLoader.getInstance().displayImage(thumb,
								iv_person_icon);
						// The literal string "null" is shown as blank; area and type get a " | "
						// separator only when present.
						tv_person_name
								.setText("null".equals(userJ
										.getString("nickname")) ? "" : userJ
										.getString("nickname"));
						tv_place.setText("null".equals(userJ
								.getString("area")) ? "" : userJ
								.getString("area") + " | ");
						tv_profession.setText("null".equals(userJ
								.getString("type")) ? "" : userJ
								.getString("type") + " | ");
						// A height of 0 leaves the field empty, and the following check then hides
						// the CM unit label.
						tv_height.setText(userJ.getInt("height") == 0 ? ""
								: userJ.getInt("height") + "");
						if (TextUtils.isEmpty(tv_height.getText())) {
							tv_CM.setVisibility(View.GONE);
						}
					}
				}
				// The tag carries the userid, matching the path built in getMyTradeInfoById.
				if (message.urlTag.equals("/mtb/user/agentinfo/" + userid)) {// 个人中介信息
					if (!TextUtils.isEmpty(result[1])
							&& !result[1].equals("[]")) {
						tradeJ = new JSONObject(result[1]);
						count_release.setText(tradeJ.getString("orderCount"));
						count_success.setText(tradeJ.getString("dealCount"));
						money.setText("￥" + tradeJ.getString("dealmoney")
								+ "元");
					}
				}
				if (message.urlTag.equals("/mtb/user/tradeinfo/comment/"
						+ userid)) {// 个人交易中对应的评论
					if (!TextUtils.isEmpty(result[1])) {
						// Each comment inflates one item view appended to ll_comments, so later
						// pages stack below earlier ones.
						JSONArray comments = new JSONArray(result[1]);
						if (comments.length() > 0) {
							JSONObject info = new JSONObject();
							for (int i = 0; i < comments.length(); i++) {
								final View jobdetailComment = LayoutInflater
										.from(this)
										.inflate(
												R.layout.fragment_jobdetail_tab1_comment_item,
												null);
								TextView from = (TextView) jobdetailComment
										.findViewById(R.id.tv_fromUser);
								TextView content = (TextView) jobdetailComment
										.findViewById(R.id.tv_content);
								info = comments.getJSONObject(i);
								from.setText(info.getString("fromuser"));
								content.setText(info.getString("content"));
								ll_comments.addView(jobdetailComment);
							}
						} else {
							// An empty page marks the end of the list; the counter steps back so a
							// later tap retries the same next page rather than skipping further
							// ahead.
							tv_comments.setText("已加载全部评论！");
							if (cPage != 1) {
								cPage -= 1;
							}
						}
					}
				}
				if (message.urlTag.equals("/job/historylist")) {// 个人历史
					if (!TextUtils.isEmpty(result[1])) {
						// Uses the inherited Jackson mapper to turn the array into
						// PublishedWorkInfo beans.
						workList = mapper
								.readValue(
										result[1],
										new TypeReference<ArrayList<PublishedWorkInfo>>() {
										});
						if (workList.size() > 0) {
							PublishedWorkInfo info = new PublishedWorkInfo();
							for (int i = 0; i < workList.size(); i++) {
								View publishedWork = LayoutInflater
										.from(this)
										.inflate(
												R.layout.activity_work_published_item,
												null);
								TextView tv_date = (TextView) publishedWork
										.findViewById(R.id.tv_date);
								TextView tv_percent = (TextView) publishedWork
										.findViewById(R.id.tv_percent);
								TextView tv_title = (TextView) publishedWork
										.findViewById(R.id.tv_title);
								TextView tv_start_end = (TextView) publishedWork
										.findViewById(R.id.tv_start_end);
								TextView tv_place = (TextView) publishedWork
										.findViewById(R.id.tv_place);
								TextView tv_sum = (TextView) publishedWork
										.findViewById(R.id.tv_sum);
								TextView tv_sex = (TextView) publishedWork
										.findViewById(R.id.tv_sex);
								TextView tv_height = (TextView) publishedWork
										.findViewById(R.id.tv_height);

								info = workList.get(i);
								tv_date.setText(info.getPubtime());
								// Shown as applyCount/employCount, so 5 applicants against 2 hired
								// reads "5/2".
								tv_percent.setText(info.getApplyCount() + "/"
										+ info.getEmployCount());
								tv_title.setText(info.getTitle());
								tv_start_end.setText(info.getStart() + " ~ "
										+ info.getEnd());
								// A null or empty area is shown as 不限.
								tv_place.setText("".equals(info.getArea())
										|| info.getArea() == null ? "不限" : info
										.getArea());
								tv_sum.setText(info.getMcount() + "");
								// Gender 0 and 1 map to 女 and 男; 2 and any other value keep the
								// default 不限.
								String sex = "不限";
								if (info.getGender() == 0) {
									sex = "女";
								}
								if (info.getGender() == 1) {
									sex = "男";
								}
								if (info.getGender() == 2) {
									sex = "不限";
								}
								tv_sex.setText(sex);
								String height_begin = info.getHeight_begin();
								String height_end = info.getHeight_end();
								String height;
								// "-1" 或 "0" 表示该端不限
								if ("-1".equals(height_begin)
										&& "-1".equals(height_end)
										|| "0".equals(height_begin)
										&& "0".equals(height_end)) {
									height = "不限";
								} else if ("-1".equals(height_end)
										&& !"-1".equals(height_begin)
										|| "0".equals(height_end)
										&& !"0".equals(height_begin)) {
									// Example: begin "160" with end "-1" gives 不低于160.
									height = "不低于" + height_begin;
								} else if ("-1".equals(height_begin)
										&& !"-1".equals(height_end)
										|| "0".equals(height_begin)
										&& !"0".equals(height_end)) {
									// Example: begin "0" with end "175" gives 不高于175.
									height = "不高于" + height_end;
								} else {
									// Both ends set, for example "165" and "175", gives "165 ~
									// 175".
									height = height_begin + " ~ " + height_end;
								}
								tv_height.setText(height);

								ll_history.addView(publishedWork);
							}
						} else {
							tv_history.setText("已加载全部历史！");
							if (hPage != 1) {
								hPage -= 1;
							}
						}
					}
				}
			} catch (Exception e) {
				// Any parse failure, such as a missing key, ends handling of this reply here; rows
				// already added stay on screen, and the toast is the only feedback.
				Utils.showToast(this, "信息解析失败，请稍后重试！");
				e.printStackTrace();
			}

		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// Transport failures for all four requests share this handler and only show the error
		// text.
		Utils.showToast(this, message.error);
	}

	/**
	 * 获取个人信息
	 */
	private void getMyInfoById() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", userid);
		// The "/me/" tag is what netWorkSuccess matches to find the profile reply.
		HttpUtils.doMethodAsyn(this, "GET", "/me/", new JSONObject(map)
				.toString());
	}

	private void getMyTradeInfoById() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", userid);
		HttpUtils.doMethodAsyn(this, "GET", "/mtb/user/agentinfo/" + userid,
				new JSONObject(map).toString());
	}

	private void getMyCommentInfoById() {
		HashMap<String, Object> tHash = new HashMap<String, Object>();
		// Requests page cPage with three comments per page; the userid is part of the path rather
		// than the parameters.
		tHash.put("page", cPage);
		tHash.put("perpage", "3");
		HttpUtils.doMethodAsyn(this, "GET", "/mtb/user/tradeinfo/comment/"
				+ userid, new JSONObject(tHash).toString());
	}

	private void getMyHistoryInfoById() {
		HashMap<String, Object> hHash = new HashMap<String, Object>();
		hHash.put("page", hPage);
		// History uses the key per_page and passes the user as fromuserid, unlike the comment
		// request.
		hHash.put("per_page", "3");
		hHash.put("fromuserid", userid);
		HttpUtils.doMethodAsyn(this, "GET", "/job/historylist",
				new JSONObject(hHash).toString());
	}
}
