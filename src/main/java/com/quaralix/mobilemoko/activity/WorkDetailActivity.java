/*
 * Shows the details of one recruitment job. initContentView looks up all views, reads the "id"
 * extra from the launching intent and, if it is present, sends an asynchronous GET to "/work". The
 * reply comes back through netWorkSuccess, which parses the body into the job field and hands it
 * to fillText. fillText writes each field into its text view and loads up to four pictures. The
 * views must be bound before fillText runs, which holds because the request is only sent after
 * they are looked up.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailActivity extends MainActivity {

    /**
     * Fixed picture slots, filled in the order of the job's "url" array.
     */
    private ImageView face1, face2, face3, face4;
    private TextView tv_top, tv_start, tv_end, tv_duration, tv_location, tv_sum,
            tv_sex, tv_lowest, tv_highest, tv_cm, tv_sym1, tv_tag1, tv_price, tv_details;
    private HorizontalScrollView pic_list;

    private String jobid;

    /**
     * The most recently parsed job object; it is set only when a non-empty reply arrives.
     */
    private JSONObject job;

    @Override
    public void initContentView() {
        this.setContentView(R.layout.fragment_jobdetail_tab3_recruitdetails);
        TitleBar title = (TitleBar) findViewById(R.id.tb_title);
        title.getTitleView().setText("招募管理");
        title.getMenuLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_sum = (TextView) findViewById(R.id.tv_sum);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_lowest = (TextView) findViewById(R.id.tv_lowest);
        tv_highest = (TextView) findViewById(R.id.tv_highest);
        tv_cm = (TextView) findViewById(R.id.tv_cm);
        tv_sym1 = (TextView) findViewById(R.id.tv_sym1);
        tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_details = (TextView) findViewById(R.id.tv_details);

        pic_list = (HorizontalScrollView) findViewById(R.id.pic_list);
        face1 = (ImageView) findViewById(R.id.face1);
        face2 = (ImageView) findViewById(R.id.face2);
        face3 = (ImageView) findViewById(R.id.face3);
        face4 = (ImageView) findViewById(R.id.face4);

        Intent intent = this.getIntent();
        if (intent != null) {
            jobid = intent.getStringExtra("id");
            // A missing or empty id sends no request, so every view keeps its layout default.
            if (!"".equals(jobid) && jobid != null) {
                getJobDetailsById(jobid);
            }
        }
    }

    /**
     * Sends the body {"workid": jobid}, for example {"workid":"42"}; netWorkSuccess recognises the
     * reply by its urlTag "/work".
     */
    private void getJobDetailsById(String jobid) {
        Map<String, String> allHash = new HashMap<String, String>();
        allHash.put("workid", jobid);
        HttpUtils.doMethodAsyn(this, "GET", "/work",
                new JSONObject(allHash).toString());
    }

    /**
     * Optional text fields fall back to "" through isNull. area, height_begin, height_end,
     * pricecount and desc are read with getString, which throws JSONException if the key is
     * absent; netWorkSuccess catches that and shows a toast, and views already set keep their new
     * text.
     */
    private void fillText(JSONObject job) throws JSONException {
        tv_top.setText((job.isNull("title") ? "" : job
                .getString("title")));
        tv_start.setText((job.isNull("start") ? "" : job
                .getString("start")));
        tv_end.setText((job.isNull("end") ? "" : job
                .getString("end")));
        tv_duration.setText((job.isNull("pubtime") ? "" : job
                .getString("pubtime")));
        String area = job.getString("area");
        // org.json's getString turns a JSON null into the text "null", so a null area is shown as
        // 不限.
        tv_location.setText(("null".equals(area) ? "不限" : area));

        tv_sum.setText((job.isNull("mcount") ? "" : job
                .getString("mcount") + " 人"));
        // gender 0 maps to 女, 1 to 男, and any other number to 不限; getInt throws if the key is
        // missing or not numeric.
        if (job.getInt("gender") == 0) {
            tv_sex.setText("女");
        } else if (job.getInt("gender") == 1) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("不限");
        }
        // A height of "0" means no bound and is shown as 不限.
        tv_lowest.setText("0".equals(job.getString("height_begin")) ? "不限"
                : job.getString("height_begin"));
        tv_highest.setText("0".equals(job.getString("height_end")) ? "不限"
                : job.getString("height_end"));
        // Example: begin "160" and end "0" show 160, the separator and 不限 without the cm unit.
        // When both are "0", only the lower view remains, reading 不限.
        if ("不限".equals(tv_highest.getText().toString())) {
            tv_cm.setVisibility(View.GONE);
            if ("不限".equals(tv_lowest.getText().toString())) {
                tv_sym1.setVisibility(View.GONE);
                tv_highest.setVisibility(View.GONE);
            }
        }
        tv_tag1.setText((job.isNull("tag") ? "" : job
                .getString("tag")));
        // The ￥ prefix is added only when pricecount is non-empty.
        tv_price.setText(("".equals(job.getString("pricecount")) ? "" : "￥"
                + job.getString("pricecount")));
        tv_details.setText(job.getString("desc"));

        // Show up to four pictures; hide the unused image slots
        Object object = job.get("url");
        // Each slot i is loaded when the array holds more than i entries, and otherwise it and
        // every later slot are hidden. With two URLs, face1 and face2 load while face3 and face4
        // are hidden. A non-array value hides the whole strip.
        if (object instanceof JSONArray) {
            JSONArray urls = job.getJSONArray("url");
            if (urls.length() > 0) {
                ImageLoader.getInstance().displayImage(urls.getString(0), face1);
            } else {
                face1.setVisibility(View.GONE);
                face2.setVisibility(View.GONE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
            }
            if (urls.length() > 1) {
                ImageLoader.getInstance().displayImage(urls.getString(1), face2);
            } else {
                face2.setVisibility(View.GONE);
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
            }
            if (urls.length() > 2) {
                ImageLoader.getInstance().displayImage(urls.getString(2), face3);
            } else {
                face3.setVisibility(View.GONE);
                face4.setVisibility(View.GONE);
            }
            if (urls.length() > 3) {
                ImageLoader.getInstance().displayImage(urls.getString(3), face4);
            } else {
                face4.setVisibility(View.GONE);
            }
        } else {
            pic_list.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWeight() {
    }

    @Override
    public void initData() {
    }

    /**
     * result[0] carries the status code and result[1] the response body.
     */
    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        try {
            if (result[0].equals("999") && !result[0].equals("200")) {
                Utils.showToast(this, "信息获取失败！");
            }
            if (message.urlTag.equals("/work")) {
                // An empty body or "[]" leaves the screen unchanged.
                if (!TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
                    job = new JSONObject(result[1]);
                    fillText(job);
                }
            }

        } catch (Exception e) {
            Utils.showToast(this, "读取信息失败");
            e.printStackTrace();
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        Utils.showToast(this, message.error);
    }

}
