/*
 * Obtains a server order id, then sends the payment request and passes the signed reply to the
 * WeChat SDK. When no nonzero "orderid" extra arrives, initData sends GET /getorderid, and
 * netWorkSuccess stores the returned id in the orderid field and in SPUtils. Tapping the WeChat
 * item sets paytype to 2 and calls addOrder, which posts orderid and paytype to /pay only once
 * orderid is nonzero. Both replies come back through netWorkSuccess, which tells them apart by
 * urlTag. The /pay reply is turned into a PayReq for WeChatHelper's IWXAPI.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.quaralix.mobilemoko.wxapi.WXHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DateReleaseOrderPayMethodActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {

	private TitleBar tb_title;
	private int applyreserveid;
	private int orderid;
	private int worktype;
	private final String TAG = "DateReleaseOrderPayMethodActivity";
	/**
	 * Payment number from the /pay reply, saved to SPUtils under "paynum" before WeChat is called.
	 */
	private String paynum;
	/**
	 * Stays 0 until a payment item is tapped; onClick sends a request only for 1 or 2, and the
	 * shown code only ever sets 2.
	 */
	private int paytype = 0; // 2，微信支付

	@Override
	public void initData() {
		Intent intent = getIntent();
		// An absent extra yields 0, which starts the order-creation request below.
		orderid = intent.getIntExtra("orderid", 0);
		if (orderid == 0) {// 说明需要生成订单
			// The "source" extra is sent as worktype and "applyid" as applyreserveid.
			worktype = intent.getIntExtra("source", 0);
			applyreserveid = intent.getIntExtra("applyid", 0);
			getOrderid();
		}
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_date_release_order_paymethod);
		initViews();
	}

	@Override
	public void initWeight() {

	}

	private void initViews() {
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue("通告订单");
		// Any touch event, including the first ACTION_DOWN, closes the screen; returning true
		// consumes it.
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});

		TextView tv_wxpay = (TextView) findViewById(R.id.tv_wxpay);
		tv_wxpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wxpay:
			Log.i(TAG, "tv_wxpay-------------------");
			Toast.makeText(this, "您选择微信支付", Toast.LENGTH_SHORT).show();
			paytype = 2;// 微信支付
			break;
		default:
			break;
		}
		// Every tap on the WeChat item sends a fresh /pay request with the orderid held at that
		// moment, once a nonzero orderid is known.
		if (paytype == 1 || paytype == 2) {
			addOrder(); // 去支付
		}
	}

	/**
	 * 生成订单
	 */
	private void getOrderid() {
		HashMap<String, Object> mMap = new HashMap<String, Object>();
		// For example, source 1 and applyid 35 are sent as worktype 1 and applyreserveid 35 in the
		// GET body.
		mMap.put("worktype", worktype);
		mMap.put("applyreserveid", applyreserveid);
		HttpUtils.doMethodAsyn(DateReleaseOrderPayMethodActivity.this, "GET",
				"/getorderid", new JSONObject(mMap).toString());
	}

	/**
	 * 通告支付
	 */
	private void addOrder() {
		HashMap<String, Object> billHash = new HashMap<String, Object>();
		// Nothing is sent until the /getorderid reply has replaced the initial 0.
		if (orderid == 0) {
			Utils.showToast(DateReleaseOrderPayMethodActivity.this,
					"订单生成中，请稍候重试！");
			return;
		}
		// For example, orderid 57 with WeChat chosen sends orderid 57 and paytype 2.
		billHash.put("orderid", orderid);
		billHash.put("paytype", paytype);
		HttpUtils.doMethodAsyn(DateReleaseOrderPayMethodActivity.this, "POST",
				"/pay", new JSONObject(billHash).toString());
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Result code "999" with a body other than "200" counts as a server failure; anything else
		// is routed below by urlTag.
		if (result[0].equals("999") && !result[1].equals("200")) {
			Utils.showToast(DateReleaseOrderPayMethodActivity.this,
					"服务器正在打盹，请稍候重试！");
		} else {
			if (message.urlTag.equals("/getorderid")) {
				// An empty or "[]" body is ignored, so orderid stays 0 and addOrder keeps showing
				// its wait toast.
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					try {
						JSONObject object = new JSONObject(result[1]);
						// Overwrites the 0 from initData, which unblocks addOrder; the id is also
						// persisted under "orderid".
						orderid = object.getInt("orderid");
						SPUtils.put(this, "orderid", orderid);
					} catch (JSONException e) {
						Utils.showToast(DateReleaseOrderPayMethodActivity.this,
								"JSON解析出错！");
						e.printStackTrace();
					}
				}
			}

			if (message.urlTag.equals("/pay")) {
				if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					try {
						// Only a WeChat selection builds a request; packageValue is the fixed
						// "Sign=WXPay" while the other fields come from the reply.
						if (paytype == 2) {// 微信支付
							JSONObject object = new JSONObject(result[1]);
							paynum = object.getString("paynum");
							PayReq request = new PayReq();
							request.appId = object.getString("appid");
							request.partnerId = object.getString("partnerid");
							request.prepayId = object.getString("prepayid");
							request.packageValue = "Sign=WXPay";
							request.nonceStr = object.getString("noncestr");
							request.timeStamp = object.getString("timestamp");
							request.sign = object.getString("sign");

							// Both values are persisted before the request is handed to WeChat.
							SPUtils.put(this, "paynum", paynum);
							SPUtils.put(this, "paytype", paytype);

							IWXAPI msgApi = WXHelper
									.getInstance(DateReleaseOrderPayMethodActivity.this);
							// The result is only logged; a false return shows nothing to the user.
							boolean flag = msgApi.sendReq(request);
							Log.i(TAG,
									"flag: " + (flag ? "true" : "false"));
						}
					} catch (JSONException e) {
						Utils.showToast(DateReleaseOrderPayMethodActivity.this,
								"JSON解析出错！");
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// Both requests share this handler, and it leaves orderid and paytype unchanged, so the
		// user can tap again.
		Utils.showToast(this, "当前网络状态不好，请稍候重试！");
	}
}
