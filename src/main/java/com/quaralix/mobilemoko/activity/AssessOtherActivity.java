/*
 * Lets the user rate and comment on one work, identified by the "workid" extra. initData reads the
 * work's id, title and info from the intent, and initWeight shows the title and info, so those
 * fields must be set before initWeight runs. Submitting posts the id, the star rating and the text
 * to "/me/work/assess". On a successful reply, the same values go back to the caller and the
 * screen closes. Server errors and network errors are shown as toasts.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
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

public class AssessOtherActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener {

    /**
     * 0 when the intent has no "workid" extra.
     */
    long workId;
    String workTitle;
    String workInfo;
    TextView tv_title;
    TextView tv_itemBody;
    EditText et_assess;
    RatingBar ratingBar;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_titls_left:
                finish();
                break;
            case R.id.btn_submit:
                assessOther();
                break;
        }
    }

    private void assessOther() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("workid", workId);
        // getRating returns a float, such as 3.5, which JSONObject writes as a number.
        map.put("level", ratingBar.getRating());
        map.put("assess", et_assess.getText().toString());
        HttpUtils.doMethodAsyn(this, "POST", "/me/work/assess", new JSONObject(map).toString());
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.fragment_assessother);
    }

    @Override
    public void initWeight() {
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText(R.string.assess);
        title.getMenuLeft().setVisibility(View.VISIBLE);
        title.getMenuLeft().setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_itemTitle);
        tv_title.setText(workTitle);
        tv_itemBody = (TextView) findViewById(R.id.tv_itemBody);
        tv_itemBody.setText(workInfo);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        et_assess = (EditText) findViewById(R.id.et_assess);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void initData() {
        workId = getIntent().getLongExtra("workid", 0);
        workTitle = getIntent().getStringExtra("title");
        workInfo = getIntent().getStringExtra("workInfo");
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        // A first element of "999" is a server error, mapped to a message through HttpParam.
        if (result[0].equals("999")) {
            Utils.showToast(AssessOtherActivity.this, HttpParam.getInstance().getError(result[1]));
        } else if (message.urlTag.equals("/me/works")) {
            if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {

            }
        } else if (message.urlTag.equals("/me/work/assess")) {
            Intent intent = new Intent();
            intent.putExtra("workid", workId);
            intent.putExtra("myassess", et_assess.getText().toString());
            // The rating goes back as a String, for example 3.5 as "3.5", while workid stays a
            // long.
            intent.putExtra("myassessLevel", String.valueOf(ratingBar.getRating()));
            // 0 is the value of RESULT_CANCELED, so the caller has to read these extras rather
            // than test for RESULT_OK.
            this.setResult(0, intent);
            finish();
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        Utils.showToast(this, message.error);
    }

}
