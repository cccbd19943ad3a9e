package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First tab of JobOrderActivity for the publisher (usertype other than 1): the model's profile,
 * trade stats and comments, as the host loaded them. For an applicant of a recruitment
 * (ll_button) the publisher moves the application to pending, out or hired (POST /job/status);
 * a hired applicant or a reservation the model accepted can then be drawn up as an order
 * (button, DateReleaseOrderActivity). It must be hosted by JobOrderActivity.
 */
public class JobDetailTab1Fragment extends Fragment implements View.OnClickListener {
	/** 生成订单; hidden unless an order can be drawn up. */
	public Button button;
	/** The applicant's status buttons; hidden unless the applicant has applied or is pending. */
	public LinearLayout ll_button;
	private JobOrderActivity act;
	private View mView;
	private Handler uiHandler;
	private ImageView iv_person_icon;
	private TextView tv_person_name, tv_amounts, tv_fuwupingjia, tv_zhuanyepingjia, loadmorecomments;
	private LinearLayout ll_comments;
	/**
	 * The application's status (1 报名, 2 待定, 3 淘汰, 4 录用): the host's until this tab sets it,
	 * then the one set, as the host does not hear of the change.
	 */
	private int applystatus;
	private boolean statusSet = false;
	private int sentStatus;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NetWorkMessage message = (NetWorkMessage) msg.obj;
				if (msg.what == 0) {
					netWorkSuccess(message);
				} else {
					Utils.showToast(getActivity(), "当前网络状态不佳！");
				}
			}
		};
		mView = inflater.inflate(R.layout.fragment_jobdetail_tab1, container, false);
		iv_person_icon = (ImageView) mView.findViewById(R.id.iv_person_icon);
		tv_person_name = (TextView) mView.findViewById(R.id.tv_person_name);
		tv_amounts = (TextView) mView.findViewById(R.id.tv_amounts);
		tv_fuwupingjia = (TextView) mView.findViewById(R.id.tv_fuwupingjia);
		tv_zhuanyepingjia = (TextView) mView.findViewById(R.id.tv_zhuanyepingjia);
		ll_comments = (LinearLayout) mView.findViewById(R.id.ll_comments);
		loadmorecomments = (TextView) mView.findViewById(R.id.loadmorecomments);
		ll_button = (LinearLayout) mView.findViewById(R.id.ll_button);
		button = (Button) mView.findViewById(R.id.bt_order);
		loadmorecomments.setOnClickListener(this);
		mView.findViewById(R.id.bt_daiding).setOnClickListener(this);
		mView.findViewById(R.id.bt_taotai).setOnClickListener(this);
		mView.findViewById(R.id.bt_luyong).setOnClickListener(this);
		button.setOnClickListener(this);
		initData();
		return mView;
	}

	/**
	 * Fills the profile and the first three comments once both the profile and the trade info
	 * have arrived; a missing key stops the filling there.
	 */
	private void initData() {
		act = (JobOrderActivity) getActivity();
		if (!statusSet) {
			applystatus = act.getApplyStatus();
		}
		showButtons();
		JSONObject model = act.getOpponentInfo();
		JSONObject trade = act.getOpponentTradeInfo();
		if (model != null && trade != null) {
			try {
				tv_person_name.setText(model.getString("nickname"));
				ImageLoader.getInstance().displayImage(model.getJSONObject("logo").getString("thumb"), iv_person_icon);
				tv_amounts.setText("接单量：" + trade.getInt("orderCount"));
				tv_fuwupingjia.setText("服务评价：" + trade.getDouble("servicePercentage"));
				tv_zhuanyepingjia.setText("专业评价：" + trade.getDouble("proPercentage"));
				showComments(3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showButtons() {
		int type = act.getType();
		// An accepted reservation (result 4) or a hired applicant can be drawn up as an order.
		boolean canOrder = (type == JobOrderActivity.YUYUE && act.getStatus() == 4)
				|| (type == JobOrderActivity.ZHAOMU && applystatus == 4);
		button.setVisibility(canOrder ? View.VISIBLE : View.GONE);
		ll_button.setVisibility(type == JobOrderActivity.ZHAOMU && (applystatus == 1 || applystatus == 2) ? View.VISIBLE
				: View.GONE);
	}

	/** Shows up to max comments of the host's list, or a note when there are none. */
	private void showComments(int max) throws JSONException {
		ll_comments.removeAllViews();
		JSONArray comments = act.getOpponentCommentInfo();
		if (comments.length() == 0) {
			TextView tv = new TextView(getActivity());
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setGravity(Gravity.CENTER);
			tv.setText("暂无评价信息！");
			ll_comments.addView(tv);
			return;
		}
		for (int i = 0; i < comments.length() && i < max; i++) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jobdetail_tab1_comment_item, null);
			TextView tv_fromUser = (TextView) view.findViewById(R.id.tv_fromUser);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			JSONObject info = comments.getJSONObject(i);
			tv_fromUser.setText(info.getString("fromuser"));
			tv_content.setText(info.getString("content"));
			ll_comments.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadmorecomments:
			try {
				showComments(Integer.MAX_VALUE);
				loadmorecomments.setText("已加载全部评论！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_daiding:
			setApplyStatus(2);
			break;
		case R.id.bt_taotai:
			setApplyStatus(3);
			break;
		case R.id.bt_luyong:
			setApplyStatus(4);
			break;
		case R.id.bt_order:
			try {
				Intent intent = new Intent(getActivity(), DateReleaseOrderActivity.class);
				intent.putExtra("objid", act.getObjId());
				intent.putExtra("type", act.getType());
				intent.putExtra("modelid", act.getOpponentInfo().getString("id"));
				intent.putExtra("applyid", act.getApplyId());
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/** 修改应聘状态 POST /job/status: 2 待定, 3 淘汰, 4 录用. */
	private void setApplyStatus(int status) {
		sentStatus = status;
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("worktype", "1");
		mHash.put("applyreserveid", act.getApplyId());
		mHash.put("status", status);
		doMethodAsyn("POST", "/job/status", new JSONObject(mHash).toString());
	}

	private void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		if (result[0].equals("999")) {
			Utils.showToast(getActivity(), HttpParam.getInstance().getError(result[1]));
		} else if (message.urlTag.equals("/job/status")) {
			applystatus = sentStatus;
			statusSet = true;
			showButtons();
			Utils.showToast(getActivity(), "操作成功！");
		}
	}

	/** Sends the request off the main thread; the reply comes back through uiHandler. */
	private void doMethodAsyn(final String method, final String uriStr, final String params) {
		final String udid = getActivity().getSharedPreferences("eim_login_set", 0).getString("deviceId", "");
		final String userid = getActivity().getSharedPreferences("eim_login_set", 0).getString("userid", "");
		final Handler handler = uiHandler;
		new Thread() {
			@Override
			public void run() {
				NetWorkMessage msg = new NetWorkMessage();
				msg.urlTag = uriStr;
				try {
					msg.result = HttpUtils.doMethod(method, uriStr, params, udid, userid);
					handler.sendMessage(handler.obtainMessage(0, msg));
				} catch (Exception e) {
					msg.error = HttpUtils.exceptionValue(e);
					handler.sendMessage(handler.obtainMessage(-1, msg));
				}
			}
		}.start();
	}
}
