/*
 * Collects a typed appeal for one work item and sends it as a JSON POST to /me/work/oppose. The
 * work id arrives as an intent extra when the screen is built, and the text comes from one edit
 * box. The server's answer comes back later through netWorkSuccess or netWorkError. A success
 * reply for that path opens a dialog that cannot be cancelled; its close icon uses the same click
 * handler, which dismisses the dialog and finishes the activity.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 工作申述  
 */
public class WorkAppealActivity extends MainActivity implements OnClickListener {

    /**
     * Created only when the oppose reply succeeds; the iv_close click that dismisses it can only
     * come from that dialog's view, so it is already set by then.
     */
    private Dialog dialog;

    private LinearLayout btn_back;
    private EditText et_appeal_content;
    private Button bt_next;

    protected SharedPreferences preferences;

    /**
     * Stays 0 when the intent is missing or lacks the workid extra.
     */
    private int workid;

    @Override
    public void initContentView() {

        // 获取数据
        Intent intent = this.getIntent();
        if (intent != null) {
            workid = intent.getIntExtra("workid", 0);
        }

        preferences = getSharedPreferences("eim_login_set",
                Context.MODE_PRIVATE);

        setContentView(R.layout.work_appeal);

        // Must follow setContentView, because init looks up its views in that layout.
        init();

    }

    @Override
    public void initWeight() {

    }

    @Override
    public void initData() {

    }

    /**
     * 初始化
     */
    private void init() {

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        et_appeal_content = (EditText) findViewById(R.id.et_appeal_content);

        bt_next = (Button) findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back button, the submit button and the close icon inside the
        // success dialog.
        switch (v.getId()) {
            case R.id.btn_back:
                back();
                break;
            case R.id.bt_next:
                appeal();
                break;
            case R.id.iv_close:
                dialog.dismiss();
                back();
                break;
        }
    }

    /**
     * 申述
     */
    public void appeal() {

        // Only an exactly empty string is rejected; text made only of spaces passes the check and
        // is sent.
        if (et_appeal_content == null || "".equals(et_appeal_content.getText().toString())) {
            Toast.makeText(this, "请输入您的申诉信息", Toast.LENGTH_SHORT).show();
        } else {
            hideSoftKeypad();

            String content = et_appeal_content.getText().toString();

            HashMap<String, Object> mHash = new HashMap<String, Object>();
            mHash.put("workid", workid);
            mHash.put("content", content);

            // The body is, for example, {"workid":12,"content":"late"}, with workid as a number;
            // the same path string is what netWorkSuccess compares against urlTag.
            HttpUtils.doMethodAsyn(this, "POST", "/me/work/oppose",
                    new JSONObject(mHash).toString());
        }
    }

    /**
     * 返回
     */
    private void back() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // The back key just finishes the screen, the same as the back button.
        back();
    }

    /**
     * 关闭键盘
     */
    private void hideSoftKeypad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(WorkAppealActivity.this.getCurrentFocus()
                .getWindowToken(), 0);
    }

    @Override
    public void netWorkSuccess(NetWorkMessage netWorkMessage) {
        String[] results = netWorkMessage.result;
        // A first result of "999" is treated as an error, and HttpParam turns the code in the
        // second element into the toast text; any other first value counts as success.
        if (results[0].equals("999") && !results[0].equals("200")) {
            Utils
                    .showToast(this, HttpParam.getInstance()
                            .getError(results[1]));
        } else {
            try {
                if (netWorkMessage.urlTag.equals("/me/work/oppose")) {
                    String topic = "您的申诉已提交成功！";
                    String content = "";
                    dialog = new Dialog(this, R.style.CustomDialog);
                    View view = View
                            .inflate(this, R.layout.toast_my_toast, null);
                    dialog.setContentView(view);
                    TextView tv_topic = (TextView) view
                            .findViewById(R.id.tv_topic);
                    TextView tv_content = (TextView) view
                            .findViewById(R.id.tv_content);
                    ImageView iv_close = (ImageView) view
                            .findViewById(R.id.iv_close);
                    tv_topic.setText(topic);
                    tv_content.setText(content);
                    iv_close.setOnClickListener(this);
                    // Because the dialog cannot be cancelled, the user leaves through the close
                    // icon, which also finishes the screen.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception e) {
                // Any exception while building the success dialog is reported as a failed
                // submission.
                Toast.makeText(this, "申诉提交失败，请稍后重试！", Toast.LENGTH_SHORT)
                        .show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void netWorkError(NetWorkMessage netWorkMessage) {
        // Shown for every failed request, whatever its path.
        Toast.makeText(this, "当前网络状况不好，请稍后重试！", Toast.LENGTH_SHORT).show();
    }
}
