/*
 * Shows the order price received in the "allHash" map and lets the user choose online or offline
 * payment and an optional invoice. On submit it adds the payment choices to that map and sends the
 * whole map as PUT /apply/order. An empty reply counts as success. It then opens
 * DateReleaseOrderPayMethodActivity with the map's source and applyid for online payment, or the
 * package's MainActivity for offline payment. The invoice form is inflated into fl_need_bill only
 * while the invoice box is checked.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * @tpye activity
 * @describle 通告支付
 * 
 */
public class DateReleaseOrderPaymentActivity extends com.quaralix.mobilemoko.MainActivity implements
		View.OnClickListener {

	private TitleBar tb_title;
	private CheckBox cb_online_payment;
	private CheckBox cb_offline_payment;
	private RelativeLayout rl_item2;
	private RelativeLayout rl_item3;
	private FrameLayout fl_need_bill;
	private CheckBox need_bill;

	private TextView order_money;
	private TextView tv_order_money;
	private TextView tv_submit;

	private View mView;
	private EditText bill_info;
	private EditText destination;

	/**
	 * Order data from the previous screen; price_per, source and applyid are read from it, and the
	 * submit step adds pay_way, invoice, invoice_info, invoice_addr and price_end before sending
	 * the whole map.
	 */
	private HashMap<String, Object> allHash;
	@Override
	public void initContentView() {
		initViews();
	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {
	}

	private void initViews() {
		setContentView(R.layout.activity_date_release_order_payment);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		cb_online_payment = (CheckBox) findViewById(R.id.cb_online_payment);
		cb_offline_payment = (CheckBox) findViewById(R.id.cb_offline_payment);
		rl_item2 = (RelativeLayout) findViewById(R.id.rl_item2);
		rl_item3 = (RelativeLayout) findViewById(R.id.rl_item3);
		need_bill = (CheckBox) findViewById(R.id.need_bill);

		fl_need_bill = (FrameLayout) findViewById(R.id.fl_need_bill);

		order_money = (TextView) findViewById(R.id.order_money);
		tv_order_money = (TextView) findViewById(R.id.tv_order_money);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		// The extra must be present, because the next lines dereference allHash directly.
		allHash = (HashMap<String, Object>) getIntent().getSerializableExtra("allHash");
		// String concatenation renders the value, for example 200 becomes "200" and an absent key
		// becomes "null".
		order_money.setText(""+allHash.get("price_per"));
		tv_order_money.setText(""+allHash.get("price_per"));

		cb_online_payment.setOnClickListener(this);
		cb_offline_payment.setOnClickListener(this);
		need_bill.setOnClickListener(this);

		tv_submit.setOnClickListener(this);

		tb_title.setTitleValue("通告订单");

		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two boxes behave as a radio pair: each tap checks its own box, unchecks the other,
		// clears the invoice box and removes any invoice form.
		case R.id.cb_online_payment:
			need_bill.setChecked(false);
			if(mView != null)
				fl_need_bill.removeView(mView);
			cb_offline_payment.setChecked(false);
			cb_online_payment.setChecked(true);
			// The extra rows show only for online payment; INVISIBLE below keeps their layout
			// space.
			rl_item2.setVisibility(View.VISIBLE);
			rl_item3.setVisibility(View.VISIBLE);
			break;
		case R.id.cb_offline_payment:
			need_bill.setChecked(false);
			if(mView != null)
				fl_need_bill.removeView(mView);
			cb_online_payment.setChecked(false);
			cb_offline_payment.setChecked(true);
			rl_item2.setVisibility(View.INVISIBLE);
			rl_item3.setVisibility(View.INVISIBLE);
			break;

		case R.id.need_bill:
			if(need_bill.isChecked()) {
				// A fresh form is inflated on every check, so bill_info and destination always
				// point at the newest form, which is removed again on uncheck.
				mView = (View)View.inflate(this, R.layout.activity_date_release_order_payment_need_bill, null);
				bill_info = (EditText) mView.findViewById(R.id.bill_info);
				destination = (EditText) mView.findViewById(R.id.destination);
				fl_need_bill.addView(mView);
			} else {
				if(mView != null)
					fl_need_bill.removeView(mView);
			}
			break;
		case R.id.tv_submit:
			// pay_way is "0" when the online box is checked and "1" otherwise; invoice is "1" or
			// "0" from the invoice box.
			allHash.put("pay_way", cb_online_payment.isChecked()?"0":"1");
			allHash.put("invoice", need_bill.isChecked()?"1":"0");
			// Invoice text is added only for online payment, so an offline submit with the invoice
			// box checked sends invoice "1" without the address fields; keys from an earlier
			// submit stay in the map.
			if (cb_online_payment.isChecked()) {// 线上支付
				if (need_bill.isChecked()) {// 如果需要发票
					allHash.put("invoice_info", bill_info.getText().toString().trim());
					allHash.put("invoice_addr", destination.getText().toString().trim());
				}
			}
			// The final price is read back from the displayed text, which was set from price_per.
			allHash.put("price_end", tv_order_money.getText().toString().trim());
			HttpUtils.doMethodAsyn(DateReleaseOrderPaymentActivity.this, "PUT",
					"/apply/order", new JSONObject(allHash).toString());

			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// The condition is true exactly when result[0] is "999"; the message shown is looked up
		// from result[1] through HttpParam.
		if (result[0].equals("999") && !result[0].equals("200")) {
			Utils.showToast(DateReleaseOrderPaymentActivity.this,
					HttpParam.getInstance().getError(result[1]));
		} else if (message.urlTag.equals("/apply/order")) {
			// Only an empty body counts as success; any other reply to this request does nothing.
			if (TextUtils.isEmpty(result[1])) {
				Utils.showToast(DateReleaseOrderPaymentActivity.this, "提交成功");
				if(cb_online_payment.isChecked()) {
					startDateReleaseOrderPayMethodActivity();
				} else {
					startMainActivity();				
				}
				
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		Utils.showToast(this, "请稍候重试！");
	}
	
	/**
	 * 支付方式
	 */
	private void startDateReleaseOrderPayMethodActivity() {
		Intent mIntent = new Intent(DateReleaseOrderPaymentActivity.this,DateReleaseOrderPayMethodActivity.class);
		// Both values must be Integers in allHash, or unboxing fails.
		int source = (Integer) allHash.get("source");
		int applyid = (Integer) allHash.get("applyid");
		// No orderid is passed, so the next screen requests one from the server using these two
		// values.
		mIntent.putExtra("source", source);
		mIntent.putExtra("applyid", applyid);
		startActivity(mIntent);
	}
	
	private void startMainActivity() {
		// Unqualified MainActivity resolves to the class in this package, not the
		// com.quaralix.mobilemoko base class.
		Intent mIntent = new Intent(DateReleaseOrderPaymentActivity.this,MainActivity.class);
		startActivity(mIntent);
	}
}
