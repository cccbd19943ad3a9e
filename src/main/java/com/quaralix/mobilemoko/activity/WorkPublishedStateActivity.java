/*
 * Shows a published job's details and manages its applicants by status for the employer.
 * initContentView fills the job fields from the "workinfo" extra. Each onResume asks the server
 * for per-status counts, and that reply clicks the "报名" tab, which fetches that status's applicant
 * list into objs for PersonInfoAdapter. The field status holds the selected tab (1 to 4) between
 * the click in onClick and the list reply, because netWorkSuccess matches the reply by a path that
 * includes it. A popup from the title bar's right button offers details, update, end and share
 * actions, which also go through onClick.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我们发布的工作的相信信息
 */
public class WorkPublishedStateActivity extends MainActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PopupWindow popupWindow;
	private TitleBar title;
	private TextView topic, tv_date, tv_percent, tv_start_end;
	private TextView tv_place, tv_sum, tv_sex, tv_height, tv_baoming, tv_daiding, tv_taotai, tv_luyong;
	private PublishedWorkInfo info;// 传递的值
	private Map<String, String> allHash;
	private int status = 0;
	private LinearLayout ll_status;
	private ListView lv_personinfo;
	private List<JSONObject> objs;
	private PersonInfoAdapter personInfoAdapter;

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_workpublishedstate);
		title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText("招募管理");

		title.getMenuLeft().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		title.getMenuRight().setVisibility(View.VISIBLE);
		title.getMenuRight().setImageResource(R.drawable.more_info);
		// 变换大小及位置
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(55, 55);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, 30, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		title.getMenuRight().setLayoutParams(params);
		title.getMenuRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
				// The icon swaps to a close icon while the popup is open; poponDismissListener
				// swaps it back.
				title.getMenuRight().setImageResource(R.drawable.close_more);
			}
		});
		objs = new ArrayList<>();
		tv_baoming = (TextView) findViewById(R.id.tv_baoming);
		tv_daiding = (TextView) findViewById(R.id.tv_daiding);
		tv_taotai = (TextView) findViewById(R.id.tv_taotai);
		tv_luyong = (TextView) findViewById(R.id.tv_luyong);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		lv_personinfo = (ListView) findViewById(R.id.lv_personinfo);
		tv_baoming.setOnClickListener(this);
		tv_daiding.setOnClickListener(this);
		tv_taotai.setOnClickListener(this);
		tv_luyong.setOnClickListener(this);
		// Every view that shows job fields, and the list adapter, is set up only when the extra is
		// present.
		info = (PublishedWorkInfo) getIntent().getSerializableExtra("workinfo");
		if (info != null) {
			tv_date = (TextView) findViewById(R.id.tv_date);
			tv_percent = (TextView) findViewById(R.id.tv_percent);
			topic = (TextView) findViewById(R.id.topic);
			tv_start_end = (TextView) findViewById(R.id.tv_start_end);
			tv_place = (TextView) findViewById(R.id.tv_place);
			tv_sum = (TextView) findViewById(R.id.tv_sum);
			tv_sex = (TextView) findViewById(R.id.tv_sex);
			tv_height = (TextView) findViewById(R.id.tv_height);

			tv_date.setText(info.getPubtime());
			tv_percent.setText(info.getApplyCount() + "/" + info.getEmployCount());
			topic.setText(info.getTitle());
			tv_start_end.setText(info.getStart() + " ~ " + info.getEnd());
			// Both an empty and a null area display as "不限".
			tv_place.setText(("").equals(info.getArea()) || info.getArea() == null ? "不限" : info.getArea());
			tv_sum.setText(info.getMcount() + "");
			String sex = "不限";
			// Gender codes: 0 shows "女", 1 shows "男", and 2 or any other value keeps "不限".
			if (info.getGender() == 0) {
				sex = "女";
			} else if (info.getGender() == 1) {
				sex = "男";
			}
			if (info.getGender() == 2) {
				sex = "不限";
			}
			tv_sex.setText(sex);

			String height = null;
			String height_begin = info.getHeight_begin();
			String height_end = info.getHeight_end();
			// Either bound at "-1" or "0" makes the range show "不限"; otherwise, for example, begin
			// "160" and end "175" show "160-175cm".
			if ("-1".equals(info.getHeight_begin()) || "-1".equals(info.getHeight_end())) {
				height = "不限";
			}
			if ("0".equals(info.getHeight_begin()) || "0".equals(info.getHeight_end())) {
				height = "不限";
			}
			if (height == null) {
				tv_height.setText(height_begin + "-" + height_end + "cm");
			} else {
				tv_height.setText(height);
			}
			tv_height.setVisibility(View.VISIBLE);

			// The adapter is backed by objs itself, so netWorkSuccess refills that list in place
			// and then calls notifyDataSetChanged.
			personInfoAdapter = new PersonInfoAdapter(this, R.layout.activity_workpublishedstate_item, objs);
			lv_personinfo.setAdapter(personInfoAdapter);
			lv_personinfo.setOnItemClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取数量
		getSumByStatus();
	}

	/**
	 * The reply arrives in netWorkSuccess under the same "/apply/number/" path, where it sets the
	 * tab counts and selects the first tab.
	 */
	private void getSumByStatus() {
		HashMap<String, Object> nmap = new HashMap<String, Object>();
		nmap.put("jobid", info.getId());
		HttpUtils.doMethodAsyn(this, "GET", "/apply/number/" + info.getId(), new JSONObject(nmap).toString());
	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// status keeps its last value, so once a tab has been chosen, popup actions also repeat
		// the highlight and the list fetch below.
		switch (v.getId()) {
			case R.id.tv_baoming:
				status = 1;
				break;
			case R.id.tv_daiding:
				status = 2;
				break;
			case R.id.tv_taotai:
				status = 3;
				break;
			case R.id.tv_luyong:
				status = 4;
				break;
			case R.id.details:
				jobDetails();
				break;
			case R.id.update:
				jobUpdate();
				break;
			case R.id.cancel:
				jobCancel();
				break;
			case R.id.share:
				jobShare();
				break;
			default:
				break;
		}
		// status stays 0 until a tab is clicked, so popup actions before that point fetch nothing.
		if (status != 0) {
			changeTextColor(status);
			getInfoByStatus(status);
		}
	}

	private void jobShare() {
		ShareManager shareManager = new ShareManager( this );

		String title = info.getTitle();
		int expectCount = info.getMcount();
		// With mcount 3 and pricecount 200, the share title becomes the job title followed by "
		// 酬劳200元   需要3人"; with mcount 0 it is the bare title.
		if (expectCount >0) {
			title = title + " 酬劳"+info.getPricecount()+"元   需要"+expectCount+"人";
		}

		String content = "来自示例展示";

		shareManager.share(title, content, null, "http://www.jobs.example/job/jobList|info.action?jobid=" + info.getId());
	}

	/**
	 * netWorkSuccess handles the "/job/end" reply by opening WorkPublishedActivity and closing
	 * this screen.
	 */
	private void jobCancel() {
		allHash = new HashMap<String, String>();
		allHash.put("id", info.getId() + "");
		HttpUtils.doMethodAsyn(this, "POST", "/job/end", new JSONObject(allHash).toString());
	}

	private void jobUpdate() {
		// 发布更新
		finish();
		Intent intent = new Intent(this, WorkReleaseUpdateActivity.class);
		intent.putExtra("info", info);
		startActivity(intent);
	}

	private void jobDetails() {
		Intent intent = new Intent(this, WorkDetailActivity.class);
		intent.putExtra("id", info.getId() + "");
		startActivity(intent);
	}

	private void showPopupWindow(View v) {
		// With a null root, the layout's own size attributes are dropped; the width and height
		// come from the PopupWindow constructor instead.
		View contentView = LayoutInflater.from(this).inflate(R.layout.workpublishedstateactivity_popupwindow, null);
		LinearLayout details = (LinearLayout) contentView.findViewById(R.id.details);
		LinearLayout update = (LinearLayout) contentView.findViewById(R.id.update);
		LinearLayout cancel = (LinearLayout) contentView.findViewById(R.id.cancel);
		LinearLayout share = (LinearLayout) contentView.findViewById(R.id.share);
		details.setOnClickListener(this);
		update.setOnClickListener(this);
		cancel.setOnClickListener(this);
		share.setOnClickListener(this);
		// The last argument makes the popup focusable, so it takes key input such as back while
		// shown.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置PopupWindow是否可触摸
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's normal handling.
				return false;
			}
		});
		// 设置弹窗背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		// 调节背景灰度
		backgroundAlpha(0.5f);
		// 弹窗消失时屏幕恢复最亮
		popupWindow.setOnDismissListener(new poponDismissListener());
		popupWindow.showAsDropDown(v);
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		try {
			if (result[0].equals("999") && !result[0].equals("200")) {
				Utils.showToast(this, "信息获取失败！");
			}
			// Counts are applied only when the JSON has key "1". A missing "2", "3" or "4" throws
			// into the catch below, and the catch shows a toast.
			if (message.urlTag.equals("/apply/number/" + info.getId()) && !TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
				JSONObject obj = new JSONObject(result[1]);
				if (obj.has("1")) {
					tv_baoming.setText("报名(" + obj.getInt("1") + ")");
					tv_daiding.setText("待定(" + obj.getInt("2") + ")");
					tv_taotai.setText("淘汰(" + obj.getInt("3") + ")");
					tv_luyong.setText("录用(" + obj.getInt("4") + ")");
					// performClick runs onClick, which sets status to 1, highlights the tab and
					// requests the status-1 list, so each resume reloads the first tab.
					tv_baoming.performClick();
				}
			}

			// Matched with the current status, so only the reply for the tab now selected can
			// refill the list.
			if (message.urlTag.equals("/apply/list/" + info.getId() + "/" + status)) {
				// The list is emptied first, so a "[]" or empty reply leaves the view showing no
				// applicants.
				objs.removeAll(objs);
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					JSONArray arr = new JSONArray(result[1]);
					for (int i = 0; i < arr.length(); i++) {
						objs.add((JSONObject) arr.get(i));
					}
				}
				personInfoAdapter.notifyDataSetChanged();
			}
			if (message.urlTag.equals("/job/end")) {
				Intent intent = new Intent(this, WorkPublishedActivity.class);
				startActivity(intent);
				finish();
			}
		} catch (Exception e) {
			Utils.showToast(this,"读取信息失败");
			e.printStackTrace();
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this,message.error);
	}

	/**
	 * The child at index status - 1 in ll_status must be the TextView for that status, for example
	 * status 3 turns index 2 red.
	 */
	private void changeTextColor(int status) {
		tv_baoming.setTextColor(Color.BLACK);
		tv_daiding.setTextColor(Color.BLACK);
		tv_taotai.setTextColor(Color.BLACK);
		tv_luyong.setTextColor(Color.BLACK);
		((TextView) ll_status.getChildAt(status - 1)).setTextColor(Color.RED);
	}

	/**
	 * Description:根据状态获取相应的信息
	 */
	private void getInfoByStatus(int status) {
		allHash = new HashMap<String, String>();
		allHash.put("page", "1");
		// Page 1 with per_page at Integer.MAX_VALUE asks for every applicant of the status in a
		// single page.
		allHash.put("per_page", "2147483647");
		HttpUtils.doMethodAsyn(this, "GET", "/apply/list/" + info.getId() + "/" + status, new JSONObject(allHash).toString());
	}

	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Runs on each dismiss, whether from a menu action or an outside touch, and undoes the
			// icon swap and the dimming.
			title.getMenuRight().setImageResource(R.drawable.more_info);
			backgroundAlpha(1f);
		}
	}

	private class PersonInfoAdapter extends ArrayAdapter<JSONObject> {
		private int resourceId;

		public PersonInfoAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// This local info is the applicant's JSON row and shadows the activity's job field.
			JSONObject info = getItem(position);
			View view;
			ViewHolder viewHolder;
			// Rows are inflated only when no recycled view is given; the ViewHolder in the tag
			// saves the findViewById lookups on reuse.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
				viewHolder.tv_userid = (TextView) view.findViewById(R.id.tv_userid);
				viewHolder.tv_userplace = (TextView) view.findViewById(R.id.tv_userplace);
				viewHolder.tv_pubdate = (TextView) view.findViewById(R.id.tv_pubdate);
				viewHolder.tv_height = (TextView) view.findViewById(R.id.tv_height);
				viewHolder.tv_weight = (TextView) view.findViewById(R.id.tv_weight);
				viewHolder.tv_sanwei = (TextView) view.findViewById(R.id.tv_sanwei);
				viewHolder.tv_jiedanliang = (TextView) view.findViewById(R.id.tv_jiedanliang);
				viewHolder.tv_fuwupingjia = (TextView) view.findViewById(R.id.tv_fuwupingjia);
				viewHolder.tv_zhuanyepingjia = (TextView) view.findViewById(R.id.tv_zhuanyepingjia);
				view.setTag(viewHolder);
			} else {// 如果之前已经加载过了，就不必刷新了屏
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			// A missing key throws at that field. Fields after it stay blank, as the row is
			// cleared first.
			ImageLoader.getInstance().displayImage(null, viewHolder.iv_thumb);
			viewHolder.tv_userid.setText("");
			viewHolder.tv_userplace.setText("");
			viewHolder.tv_pubdate.setText("");
			viewHolder.tv_height.setText("");
			viewHolder.tv_weight.setText("");
			viewHolder.tv_sanwei.setText("");
			viewHolder.tv_jiedanliang.setText("");
			viewHolder.tv_fuwupingjia.setText("");
			viewHolder.tv_zhuanyepingjia.setText("");
			try {
				String url = info.getString("logo");
				ImageLoader.getInstance().displayImage(url, viewHolder.iv_thumb);
				viewHolder.tv_userid.setText(info.getString("nickname"));
				// A JSON null work_place shows as an empty string instead of the text "null".
				viewHolder.tv_userplace.setText(info.isNull("work_place") ? "" : info.getString("work_place"));
				viewHolder.tv_pubdate.setText(info.getString("time"));
				viewHolder.tv_height.setText(info.getString("height") + "cm");
				viewHolder.tv_weight.setText(info.getString("weight") + "kg");
				viewHolder.tv_sanwei.setText(info.getString("bust") + "-" + info.getString("waist") + "-" + info.getString("hips"));
				viewHolder.tv_jiedanliang.setText("接单量：" + info.getInt("orderCount"));
				viewHolder.tv_fuwupingjia.setText("服务评价：" + info.getDouble("servicePercentage"));
				viewHolder.tv_zhuanyepingjia.setText("专业评价：" + info.getDouble("proPercentage"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			ImageView iv_thumb;
			TextView tv_userid, tv_pubdate, tv_userplace, tv_height, tv_weight, tv_sanwei, tv_jiedanliang, tv_fuwupingjia, tv_zhuanyepingjia;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes objs directly, matching the adapter's order because both use the same
		// list.
		JSONObject obj = objs.get(position);
		try {
			int opponentid = obj.getInt("userid");
			int objid = obj.getInt("orderid");
			int type = 2;
			// An orderid of 0 means no order yet, so the job id is passed with type 1; otherwise
			// the order id goes with type 2.
			if (objid ==0) {
				objid =  obj.getInt("jobid");
				type = 1;
			}

			int applyid = obj.getInt("applyid");
			JobOrderActivity.actionStart(this, opponentid, objid, type, applyid, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param bgAlpha 背景灰度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// This changes the alpha of the whole activity window: 0.5 dims it while the popup shows,
		// and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

}
