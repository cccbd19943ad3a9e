/*
 * Collects a payment password. On confirm it returns the lowercase MD5 hash of the password to the
 * caller with result code 11, under the extra "password", and cancel finishes without a result.
 * netWorkSuccess handles a "/me/charge/checkpaypass" response by returning the same kind of hash
 * under the extra "pass" instead. The code shown here sends no request itself.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;

import org.apache.http.util.TextUtils;

public class PayActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {

    private EditText payPasswordView;

    @Override
    public void initContentView() {
        setContentView(R.layout.fragment_pay);
    }

    @Override
    public void initWeight() {
        payPasswordView = (EditText) findViewById(R.id.input_pay_password);
        findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        // Asks for the soft keyboard to open on the password field; any exception is swallowed so
        // the screen still opens.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(payPasswordView, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {

        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.dialog_button_cancel:
                finish();
                break;

            case R.id.dialog_button_ok:
                checkPayPass();
                break;
        }
    }

    private void checkPayPass() {
        String str = payPasswordView.getText().toString();
        // Empty input shows a toast and keeps the screen open; any non-empty text is accepted
        // without further checks.
        if (str != null && str.length() > 0) {
            Intent intt = new Intent();
            intt.putExtra("password",
                    Utils.getMD5Str(str).toLowerCase());
            // Result code 11 is how the caller tells a submitted password from a cancel.
            PayActivity.this.setResult(11, intt);
            this.finish();
        } else {
            Utils.showToast(this, "请输入密码");
        }
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;

        // A first result element of "999" is shown as an error, using the text HttpParam returns
        // for the code in result[1].
        if (result[0].equals("999")) {
            Utils.showToast(this,
                    HttpParam.getInstance().getError(result[1]));
        } else {
            if (message.urlTag.equals("/me/charge/checkpaypass")) {
                // Only an empty result[1] counts as success; any other content leaves the screen
                // open silently.
                if (TextUtils.isEmpty(result[1])) {
                    Intent intt = new Intent();

                    intt.putExtra("pass",
                            Utils.getMD5Str(payPasswordView.getText().toString())
                                    .toLowerCase());
                    PayActivity.this.setResult(11, intt);
                    this.finish();
                }
            }
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {

    }

}
