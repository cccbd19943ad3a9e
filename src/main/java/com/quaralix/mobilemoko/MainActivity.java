package com.quaralix.mobilemoko;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.quaralix.mobilemoko.activity.BaseActivity;
import com.quaralix.mobilemoko.bean.WorkInfo;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.OFHud;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of the hook-driven screens. onCreate runs initData, initContentView and initWeight in that
 * order; replies of HttpUtils.doMethodAsyn come back through uiHandler (what 0 success, what -1
 * error, obj a NetWorkMessage) to netWorkSuccess / netWorkError on the main thread.
 */
public abstract class MainActivity extends BaseActivity {
	/** The logged-in user's id, "userid" of "eim_login_set", read before the hooks run. */
	public String userid;
	public Handler uiHandler;
	private OFHud hud;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userid = preferences.getString("userid", "");
		uiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideDialog();
				NetWorkMessage message = (NetWorkMessage) msg.obj;
				if (msg.what == 0) {
					netWorkSuccess(message);
				} else if (msg.what == -1) {
					netWorkError(message);
				}
			}
		};
		// initData fills what the other two read (e.g. ids sent from initContentView).
		initData();
		initContentView();
		initWeight();
	}

	public abstract void initContentView();

	public abstract void initWeight();

	public abstract void initData();

	public abstract void netWorkSuccess(NetWorkMessage message);

	public abstract void netWorkError(NetWorkMessage message);

	public void startOtherView(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	/**
	 * With isFinish true the current screen is closed after starting the other one.
	 */
	public void startOtherView(Class<?> cls, boolean isFinish) {
		startOtherView(new Intent(this, cls), isFinish);
	}

	public void startOtherView(Intent intent, boolean isFinish) {
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * The result comes back to this screen's onActivityResult under requestCode.
	 */
	public void startOtherViewForCode(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	public void showHud(String message) {
		showHud(message, true);
	}

	public void showHud(String message, boolean isCancel) {
		if (hud == null) {
			hud = new OFHud(this);
			hud.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					hud.dismiss();
					hud = null;
				}
			});
		}
		hud.setMessage(!TextUtils.isEmpty(message) ? message : "加载中..");
		hud.setCancelable(isCancel);
		if (hud.isShowing()) {
			hud.dismiss();
		}
		if (!isFinishing()) {
			hud.show();
		}
	}

	public void hideDialog() {
		if (hud != null && hud.isShowing()) {
			hud.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard; nothing happens when no view has focus.
	 */
	public void closeBroads() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			try {
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * First action button of a job row (MyAllWorkAdapter): a job waiting for cooperation
	 * (status 3, flag 22) is stopped. The reply arrives in netWorkSuccess under "/me/work/stop".
	 */
	public void button1Event(WorkInfo info) {
		if (info.status == 3 && info.flag == 22) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("workid", info.id);
			params.put("content", "");
			HttpUtils.doMethodAsyn(this, "POST", "/me/work/stop", new JSONObject(params).toString());
		}
	}

	/**
	 * Second action button of a job row: agrees to cooperate (status 3, flag 22, reply
	 * "/me/work/agree") or asks for payment while working (status 4, reply "/me/work/applypayment").
	 */
	public void button2Event(WorkInfo info) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("workid", info.id);
		if (info.status == 3 && info.flag == 22) {
			HttpUtils.doMethodAsyn(this, "POST", "/me/work/agree", new JSONObject(params).toString());
		} else if (info.status == 4) {
			HttpUtils.doMethodAsyn(this, "POST", "/me/work/applypayment", new JSONObject(params).toString());
		}
	}
}
