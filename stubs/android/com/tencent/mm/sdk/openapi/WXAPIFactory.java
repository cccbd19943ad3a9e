// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the payment SDK (not served). Billing
// stand-in: nothing is ever paid. A payment request is answered the way the payment app answers
// one the user did not pay: it starts the app's <package>.wxapi.WXPayEntryActivity with a
// "cancelled" (-2) payment answer, which handleIntent hands to the activity's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";

	static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/**
	 * errCode of every payment answer: cancelled by the user, so unpaid.
	 */
	static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || req.getType() != 5) {
				return false;
			}
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName()
					+ ".wxapi.WXPayEntryActivity"));
			intent.putExtra(EXTRA_COMMAND_TYPE, 5);
			intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 5) {
				return false;
			}
			BaseResp resp = new PayResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
