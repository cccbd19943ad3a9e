/*
 * Receives WeChat payment results and reconciles them with the server. WeChat's intent reaches
 * onResp through handleIntent, which reads the payment number and type saved in preferences before
 * the payment began. On success it asks the server for the order status and, if paid, settles the
 * order and opens the job order screen or, failing the ids, the main screen. On cancel it asks the
 * server to cancel the order, and on error it shows a toast and closes. Most ending paths clear
 * the saved "paynum" and "paytype" keys through removeCache before finishing.
 */
package com.quaralix.mobilemoko.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.JobDetailTab1Fragment;
import com.quaralix.mobilemoko.activity.JobOrderActivity;
import com.quaralix.mobilemoko.activity.MainActivity;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private final String TAG = "WXPayEntryActivity";
	/**
	 * Set in onCreate; onNewIntent relies on it being non-null.
	 */
	private IWXAPI api;
	/**
	 * Both are loaded from preferences in onResp; getPay's parameters shadow these fields.
	 */
	private int type;
	private String paynum;


	/**
	 * Names the order status codes, each giving its number through getStatus: None 1, Success 2,
	 * Failure 3.
	 */
	public enum MOKOGetPayStatus {
		None {
			@Override
			public int getStatus() {
				return 1;
			}
		},
		Success {
			@Override
			public int getStatus() {
				return 2;
			}
		},
		Failure {
			@Override
			public int getStatus() {
				return 3;
			}
		};
		public abstract int getStatus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_wxpay);
		// handleIntent parses the WeChat result and calls back onReq or onResp on this activity.
		api = WXHelper.getInstance(this);
		Intent intent = getIntent();
		api.handleIntent(intent, this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity may be reused, so the new intent is stored and parsed again.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {
			// 5: 微信支付的回调类型
			paynum = (String) SPUtils.get(this, "paynum", "");
			type = (Integer) SPUtils.get(this, "paytype", 0);
			Log.i("paynum", paynum + "**********");
			// Codes other than 0, -1 and -2 do nothing, leaving the activity open.
			switch (resp.errCode) {
			case 0:
				Log.i(TAG, "支付成功！");
				getPay(paynum, type);// 查询是否付款成功
				break;
			case -1:
				Log.i(TAG, "支付错误！");
				payFailure();// 支付失败
				// Closes at once, leaving the saved paynum and paytype in place.
				finish();
				break;
			case -2:
				Log.i(TAG, "支付取消！");
				// payCancel finishes the activity itself after the server replies.
				payCancel(paynum);// 撤消支付订单
				break;
			}
		}

	}

	/**
	 * 查询是否付款成功
	 */
	private void getPay(final String paynum,int type) {
		// Sends an async getPay query; a status of 1 or 3 clears the cache and closes, 2 hands off
		// to paySuccess, and any other status does nothing.
		Log.i(TAG,"getPay");
		RechargeGetPayRequest request = new RechargeGetPayRequest();
		request.setPaynum(paynum);
		request.setPaytype(type);
		switch (type) {
		case 1:
			request.setPaytype(1);
			break;
		case 2:
			request.setPaytype(2);
			break;
		}
		AsynNetworkTask task = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						// retCode 1 means the call went through, and contentObj is then read as a
						// JSONObject with an int "status".
						if (retCode == 1) {
							try {
								Log.i("查询订单状态", contentObj.toString());
								JSONObject json = (JSONObject) contentObj;
								int status = json.getInt("status");
								switch (status) {
								case 1:// 未付款的操作
									Utils.showToast(WXPayEntryActivity.this,
											"查询订单状态：未支付！");
									removeCache();
									finish();
									break;
								case 2:// 付款成功的操作
									Utils.showToast(WXPayEntryActivity.this,
											"支付成功，请稍候！");
									// paySuccess clears the cache and finishes, so neither happens
									// here.
									paySuccess(paynum);// 销账
									break;
								case 3:// 支付失败的操作
									payNone();
									removeCache();
									finish();
									break;
								}
							} catch (JSONException e) {
								// Shows a toast only; the cache stays and the activity stays open.
								Utils.showToast(WXPayEntryActivity.this,
										"JSONException");
								e.printStackTrace();
							}
						} else {
							// The cache stays and the activity is left open.
							Utils.showToast(WXPayEntryActivity.this,
									"查询订单状态失败！");

						}

					}
				}, this);
		task.setRechargeGetPayRequest(request);
		// The operation name selects which of the task's set requests is sent.
		task.setOperationName(AsynNetworkTask.operName.getPay);
		task.execute();

	}

	/**
	 * Sends finishPay for the order; both replies clear the cache and close, and success first
	 * opens the order screen.
	 */
	private void paySuccess(String paynum) {
		RechargeFinishPayRequest request = new RechargeFinishPayRequest();
		request.setPaynum(paynum);
		AsynNetworkTask task = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						if (retCode == 1) {
							Utils.showToast(WXPayEntryActivity.this, "销账成功！");
							removeCache();
							startJobOrderActivity();
							finish();

						} else {
							Utils.showToast(WXPayEntryActivity.this,
									"销账失败，请联系客服！");
							removeCache();
							finish();
						}

					}
				}, this);
		task.setRechargeFinishPayRequest(request);
		task.setOperationName(AsynNetworkTask.operName.finishPay);
		task.execute();

	}

	/**
	 * 撤消支付订单
	 */
	private void payCancel(String paynum) {
		// Cancels the order on the server; cache cleared and activity closed whatever the reply.
		Log.i("payCancel","paynum:"+paynum);
		RechargeCancelPayRequest request = new RechargeCancelPayRequest();
		request.setPaynum(paynum);
		AsynNetworkTask task = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						if (retCode == 1) {
							Utils.showToast(WXPayEntryActivity.this, "取消账单成功！");
						} else {
							Utils.showToast(WXPayEntryActivity.this,
									"取消账单失败，请联系客服！");
						}
						removeCache();
						finish();
					}
				}, this);
		task.setRechargeCancelPayRequest(request);
		task.setOperationName(AsynNetworkTask.operName.cancelPay);
		task.execute();
		
	}

	/**
	 * Toast only; the caller finishes the activity.
	 */
	private void payFailure() {
		Toast.makeText(this, "您的支付请求失败了，请联系客服", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shown when the server reports status 3.
	 */
	private void payNone() {
		Toast.makeText(this, "您的支付账单状态有误，请联系客服", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Removes only the payment keys; "opponentid", "orderid" and "applyid" remain for
	 * startJobOrderActivity.
	 */
	private void removeCache() {
		SPUtils.remove(WXPayEntryActivity.this, "paynum");
		SPUtils.remove(WXPayEntryActivity.this, "paytype");

	}

	/**
	 * 返回竞聘订单详情界面
	 */
	private void startJobOrderActivity() {
		Log.i(TAG,"startJobOrderActivity");
		// Missing keys read as 0, which sends the user to MainActivity below.
		int opponentid = (Integer) SPUtils.get(WXPayEntryActivity.this,
				"opponentid", 0);
		int objid = (Integer) SPUtils.get(WXPayEntryActivity.this,
				"orderid", 0);
		// Fixed at 2, so the mtype check below always passes.
		int mtype = 2;
		int applyid = (Integer) SPUtils.get(WXPayEntryActivity.this,
				"applyid", 0);
		
		Log.i(TAG,"opponentid:"+opponentid);
		Log.i(TAG,"objid:"+objid);
		Log.i(TAG,"mtype:"+mtype);
		Log.i(TAG,"applyid:"+applyid);
		
		// When a JobOrderActivity with tab1 is still open, its pay buttons are hidden before
		// navigating.
		JobOrderActivity act = JobOrderActivity.getInstance();
		if (act != null && act.tab1 != null) {
			// The cast expects tab1 to be a JobDetailTab1Fragment.
			JobDetailTab1Fragment frag1 = (JobDetailTab1Fragment) (act.tab1);
			frag1.button.setVisibility(View.GONE);
			frag1.ll_button.setVisibility(View.GONE);
		}

		// For example, opponentid 7 and orderid 12 open JobOrderActivity with 7, 12, mtype 2 and
		// the stored applyid; if either is 0, MainActivity opens.
		if (opponentid != 0
				&& objid != 0&&mtype!=0) {
			JobOrderActivity.actionStart(WXPayEntryActivity.this, opponentid, objid,
					mtype, applyid, true);
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

}
