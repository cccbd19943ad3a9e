/*
 * Lets the user edit a job notice that is already published. The PublishedWorkInfo in the "info"
 * extra supplies the id, and a GET to /work fetches the full record. fillText then copies its
 * fields into text views grouped in four step panels. Tapping a panel opens the matching
 * WorkReleaseStep activity with the current texts, and onActivityResult writes the returned values
 * back. Submit makes doUpdate rebuild the request from those views, the image URL list, cityId and
 * the tag views, and POST it to /job; netWorkSuccess tells the two replies apart by urlTag.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.quaralix.mobilemoko.util.ColorUtil;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReleaseUpdateActivity extends com.quaralix.mobilemoko.MainActivity implements
        View.OnClickListener {

    private TitleBar tb_title;
    private LinearLayout update_recruit_worktags;
    /**
     * Keywords loaded from the server; after step 4 only its first entry is redrawn, and doUpdate
     * reads the tag views rather than this list.
     */
    private List<String> tags = new ArrayList<String>();
    private TextView update_recruit_worktype;// 类别
    private TextView update_recruit_worktopic;
    private TextView update_recruit_starttime;// 起始时间
    private TextView update_recruit_endtime;
    private TextView update_recruit_workplace;
    private TextView update_recruit_totalpeople;// 总人数
    private TextView update_recruit_avgmoney;
    private TextView update_recruit_sex;
    private TextView update_recruit_height;
    private TextView update_recruit_fee;
    private TextView update_recruit_workdetails;// 描述
    private ImageView iv_item1, iv_item2, iv_item3, iv_item4;
    private Button update_recruit_submit;

    private JSONObject job;
    private String id;
    /**
     * Image URLs that doUpdate sends as pics; fillText fills it, and it is replaced wholesale by
     * the list step 4 returns.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    private ArrayList<ImageView> imageViews;
    private PublishedWorkInfo info;
    private LinearLayout update_recruit_step1;
    private LinearLayout update_recruit_step2;
    private LinearLayout update_recruit_step3;
    private LinearLayout update_recruit_step4;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to
     * route each step's reply.
     */
    private final int Step1 = 1;
    private final int Step2 = 2;
    private final int Step3 = 3;
    private final int Step4 = 4;
    /**
     * City id sent as place_cityid; it comes from the /work response and is replaced only when
     * step 3 returns a non-empty one.
     */
    private String cityId;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_workrelease_update);
        // Views must be bound before initDatas starts the request, because the response handler
        // writes straight into them.
        initViews();
        initDatas();

    }

    /**
     * Binds every view and makes this activity the click listener of the four step panels and the
     * submit button; the image slots are listed in order so the i-th picture URL always pairs with
     * the i-th slot.
     */
    private void initViews() {
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tb_title.setTitleValue("通告修改");
        // Any touch on the left menu closes the screen, and returning true consumes the event.
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WorkReleaseUpdateActivity.this.finish();
                Intent intent = new Intent(WorkReleaseUpdateActivity.this,
                        WorkPublishedStateActivity.class);
                intent.putExtra("workinfo", info);
                return true;
            }
        });
        update_recruit_step1 = (LinearLayout) findViewById(R.id.update_recruit_step1);
        update_recruit_worktype = (TextView) findViewById(R.id.update_recruit_worktype);
        update_recruit_worktopic = (TextView) findViewById(R.id.update_recruit_worktopic);
        update_recruit_step2 = (LinearLayout) findViewById(R.id.update_recruit_step2);
        update_recruit_starttime = (TextView) findViewById(R.id.update_recruit_starttime);
        update_recruit_endtime = (TextView) findViewById(R.id.update_recruit_endtime);
        update_recruit_step3 = (LinearLayout) findViewById(R.id.update_recruit_step3);
        update_recruit_workplace = (TextView) findViewById(R.id.update_recruit_workplace);
        update_recruit_totalpeople = (TextView) findViewById(R.id.update_recruit_totalpeople);
        update_recruit_avgmoney = (TextView) findViewById(R.id.update_recruit_avgmoney);
        update_recruit_sex = (TextView) findViewById(R.id.update_recruit_sex);
        update_recruit_height = (TextView) findViewById(R.id.update_recruit_height);
        update_recruit_fee = (TextView) findViewById(R.id.update_recruit_fee);
        update_recruit_step4 = (LinearLayout) findViewById(R.id.update_recruit_step4);
        update_recruit_workdetails = (TextView) findViewById(R.id.update_recruit_workdetails);
        update_recruit_worktags = (LinearLayout) findViewById(R.id.update_recruit_worktags);
        iv_item1 = (ImageView) findViewById(R.id.iv_item1);
        iv_item2 = (ImageView) findViewById(R.id.iv_item2);
        iv_item3 = (ImageView) findViewById(R.id.iv_item3);
        iv_item4 = (ImageView) findViewById(R.id.iv_item4);
        imageViews = new ArrayList<ImageView>();
        imageViews.add(iv_item1);
        imageViews.add(iv_item2);
        imageViews.add(iv_item3);
        imageViews.add(iv_item4);
        // 提交
        update_recruit_submit = (Button) findViewById(R.id.update_recruit_submit);

        update_recruit_step1.setOnClickListener(this);
        update_recruit_step2.setOnClickListener(this);
        update_recruit_step3.setOnClickListener(this);
        update_recruit_step4.setOnClickListener(this);
        update_recruit_submit.setOnClickListener(this);
    }

    private void initDatas() {
        Intent intent = getIntent();
        if (intent != null) {
            // The caller must put a PublishedWorkInfo under "info"; its id, turned into a string,
            // keys the detail request.
            info = (PublishedWorkInfo) intent.getSerializableExtra("info");
            id = info.getId() + "";
            if ("".equals(id) || id == null) {
                return;
            }
            getJobDetailsById(id);
        }
    }

    private void getJobDetailsById(String jobid) {
        Map<String, String> allHash = new HashMap<String, String>();
        allHash.put("workid", jobid);
        // Asynchronous; the answer arrives in netWorkSuccess with urlTag "/work".
        HttpUtils.doMethodAsyn(this, "GET", "/work",
                new JSONObject(allHash).toString());
    }

    @SuppressWarnings("deprecation")
    private void fillText(JSONObject job) {
        try {
            update_recruit_worktype.setText(job.getString("tag"));
            update_recruit_worktopic.setText(job.getString("title"));
            update_recruit_starttime.setText(job.getString("start"));
            update_recruit_endtime.setText(job.getString("end"));
            String area = job.getString("area");
            // An area text of "null" is shown as 不限.
            update_recruit_workplace.setText("null".equals(area) ? "不限" : area);

            update_recruit_totalpeople.setText(job.getString("mcount"));
            update_recruit_avgmoney.setText(job.getInt("pricecount") + "");
            // gender 0 shows 女, 1 shows 男 and any other value 不限; doUpdate maps these back to 0, 1
            // and 2.
            update_recruit_sex.setText(job.getInt("gender") == 0 ? "女" : job
                    .getInt("gender") == 1 ? "男" : "不限");
            String height_begin = job.getString("height_begin");
            String height_end = job.getString("height_end");
            // Both 0 and -1 show as 不限, so 160 and -1 give "160~不限"; doUpdate sends 不限 back as 0,
            // so a stored -1 returns as 0.
            if ("0".equals(height_begin) || "-1".equals(height_begin)) {
                height_begin = "不限";
            }
            if ("0".equals(height_end) || "-1".equals(height_end)) {
                height_end = "不限";
            }
            update_recruit_height.setText(height_begin+"~"+height_end);
            // provexpense 0 adds the 不 prefix; doUpdate sends 0 when the text contains 不 and 1
            // otherwise.
            update_recruit_fee
                    .setText((job.getInt("provexpense") == 0 ? "不" : "") + "承担异地差旅费");
            update_recruit_workdetails.setText(job.getString("desc"));

            String urlStr = job.getString("url");
            // The url field is read as text first so that a "null" value skips the images;
            // otherwise the i-th URL loads into the i-th slot and is kept in arrayList for
            // resubmission.
            if (urlStr != null && !"null".equals(urlStr)) {
                JSONArray url = job.getJSONArray("url");
                if (url.length() > 0) {
                    for (int i = 0; i < url.length(); i++) {
                        ImageLoader.getInstance().displayImage(url.getString(i), imageViews.get(i));
                        arrayList.add(url.getString(i));
                    }
                }
            }
            JSONArray keywords = (JSONArray) job.get("keywords");
            LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tparams.setMargins(5, 5, 5, 5);
            // Each keyword is remembered in tags and drawn as a TextView with a random background;
            // doUpdate later sends these views' texts as keywords.
            for (int i = 0; i < keywords.length(); i++) {
                tags.add(keywords.getString(i));
                TextView textView = new TextView(this);
                textView.setLayoutParams(tparams);
                textView.setText(keywords.getString(i));
                textView.setBackgroundColor(ColorUtil.randomColor());
                update_recruit_worktags.addView(textView, tparams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWeight() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_recruit_step1:
                startStep1();
                break;
            case R.id.update_recruit_step2:
                startStep2();
                break;
            case R.id.update_recruit_step3:
                startStep3();
                break;
            case R.id.update_recruit_step4:
                startStep4();
                break;
            case R.id.update_recruit_submit:
                doUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(WorkReleaseUpdateActivity.this,
                        WorkPublishedStateActivity.class);
                intent.putExtra("workinfo", info);
                finish();
                tag = true;
                break;
            default:
                tag = super.onKeyDown(keyCode, event);
                break;
        }
        return tag;
    }

    private void startStep1() {
        // Each startStep method sends its panel's current texts with isUpdate true so the step
        // screen can prefill, and its request code routes the reply in onActivityResult.
        Intent startStep1 = new Intent(this, WorkReleaseStep1Activity.class);
        startStep1.putExtra("isUpdate", true);
        startStep1.putExtra("update_recruit_worktype",
                update_recruit_worktype.getText().toString());
        startStep1.putExtra("update_recruit_worktopic",
                update_recruit_worktopic.getText().toString());
        startActivityForResult(startStep1, Step1);
    }

    private void startStep2() {
        Intent startStep2 = new Intent(this, WorkReleaseStep2Activity.class);
        startStep2.putExtra("isUpdate", true);
        startStep2.putExtra("update_recruit_starttime", update_recruit_starttime.getText()
                .toString());
        startStep2.putExtra("update_recruit_endtime", update_recruit_endtime.getText()
                .toString());
        startActivityForResult(startStep2, Step2);
    }

    private void startStep3() {
        Intent startStep3 = new Intent(this, WorkReleaseStep3Activity.class);
        startStep3.putExtra("isUpdate", true);
        startStep3.putExtra("update_recruit_workplace", update_recruit_workplace
                .getText().toString());
        startStep3.putExtra("update_recruit_totalpeople", update_recruit_totalpeople
                .getText().toString());
        startStep3.putExtra("update_recruit_avgmoney", update_recruit_avgmoney
                .getText().toString());
        startStep3.putExtra("update_recruit_sex", update_recruit_sex
                .getText().toString());
        startStep3.putExtra("update_recruit_height", update_recruit_height
                .getText().toString());
        startStep3.putExtra("update_recruit_fee", update_recruit_fee
                .getText().toString());
        startActivityForResult(startStep3, Step3);
    }

    private void startStep4() {
        Intent startStep2 = new Intent(this, WorkReleaseStep4Activity.class);
        startStep2.putExtra("isUpdate", true);
        startStep2.putExtra("update_recruit_workdetails", update_recruit_workdetails
                .getText().toString());
        // Sends the keywords in List.toString form, such as "[a, b]", not as an array extra.
        startStep2.putExtra("tags", tags.toString());
        startActivityForResult(startStep2, Step4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step changes nothing; each request code updates only the views of its own
        // panel.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Step1:
                    update_recruit_worktype.setText(data
                            .getStringExtra("update_recruit_worktype"));
                    update_recruit_worktopic.setText(data
                            .getStringExtra("update_recruit_worktopic"));
                    break;

                case Step2:
                    update_recruit_starttime.setText(data
                            .getStringExtra("update_recruit_starttime"));
                    update_recruit_endtime.setText(data
                            .getStringExtra("update_recruit_endtime"));
                    break;

                case Step3:
                    update_recruit_workplace.setText(data
                            .getStringExtra("update_recruit_workplace"));
                    String return_cityid = data.getStringExtra("return_cityid");
                    // An empty or missing city id keeps the one from the server, so editing other
                    // step 3 fields does not clear place_cityid.
                    if (!"".equals(return_cityid) && return_cityid!=null) {
                        cityId = return_cityid;
                    }
                    update_recruit_totalpeople.setText(data
                            .getStringExtra("update_recruit_totalpeople"));
                    update_recruit_avgmoney.setText(data
                            .getStringExtra("update_recruit_avgmoney"));
                    update_recruit_sex.setText(data
                            .getStringExtra("update_recruit_sex"));
                    update_recruit_height.setText(data
                            .getStringExtra("update_recruit_height"));
                    update_recruit_fee.setText(data
                            .getStringExtra("update_recruit_fee"));
                    break;

                case Step4:
                    // Step 4 replies with the description under "details", not under the key it
                    // was sent.
                    update_recruit_workdetails.setText(data.getStringExtra("details"));
                    // Replaces the image list outright; doUpdate sends exactly this list.
                    arrayList = data.getStringArrayListExtra("arrayList");
                    Log.i("arrayList: ", arrayList.toString());
                    // With URLs, all four slots show and slot i loads arrayList[i], or null past
                    // its end: two URLs fill slots 0 and 1 and pass null to slots 2 and 3. With no
                    // URLs, all slots hide.
                    if (arrayList.size() > 0) {
                        for (int i = 0; i < imageViews.size(); i++) {
                            imageViews.get(i).setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(
                                    arrayList.size() > i ? arrayList.get(i) : null,
                                    (ImageView) imageViews.get(i));
                        }
                    } else {
                        for (ImageView view : imageViews) {
                            view.setVisibility(View.GONE);
                        }
                    }

                    // Tags are redrawn from the first server keyword plus the two labels kept in
                    // preferences under these keys; empty labels are skipped.
                    String tempTag = PreferencesUtils.getString(this,
                            "_myLable");
                    String tempTag1 = PreferencesUtils.getString(this,
                            "_mylableOne");
                    LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    tparams.setMargins(5, 5, 5, 5);
                    // Clearing first keeps tags from piling up when step 4 is done more than once.
                    update_recruit_worktags.removeAllViews();
                    if (!tags.isEmpty()) {
                        TextView defaulttag = new TextView(this);
                        defaulttag.setText(tags.get(0));
                        defaulttag.setBackgroundColor(ColorUtil.randomColor());
                        update_recruit_worktags.addView(defaulttag, tparams);
                    }
                    if (tempTag != null && !"".equals(tempTag)) {
                        TextView tv_tag1 = new TextView(this);
                        tv_tag1.setLayoutParams(tparams);
                        tv_tag1.setText(tempTag);
                        tv_tag1.setBackgroundColor(ColorUtil.randomColor());
                        update_recruit_worktags.addView(tv_tag1, tparams);
                    }
                    if (tempTag1 != null && !"".equals(tempTag1)) {
                        TextView tv_tag2 = new TextView(this);
                        tv_tag2.setLayoutParams(tparams);
                        tv_tag2.setText(tempTag1);
                        tv_tag2.setBackgroundColor(ColorUtil.randomColor());
                        update_recruit_worktags.addView(tv_tag2, tparams);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void doUpdate() {
        HashMap<String, Object> updateMap = new HashMap<String, Object>();
        // The body is built from what the views show now, not from the loaded job, so every step's
        // edits are included.
        updateMap.put("id", id);
        // 标题
        updateMap.put("title", update_recruit_worktopic.getText().toString());

        // 工作模式类型
        String type = update_recruit_worktype.getText().toString();
        updateMap.put("tag", type);
        // Only these four category names get a label code; any other text sends an empty label.
        String jobType = "";
        if (type.equals("平面拍摄")) {
            jobType = "1";
        }
        if (type.equals("会展活动")) {
            jobType = "14";
        }
        if (type.equals("影视表演")) {
            jobType = "22";
        }
        if (type.equals("网络宣传")) {
            jobType = "30";
        }
        updateMap.put("label", jobType);
        updateMap.put("start", update_recruit_starttime.getText().toString());
        updateMap.put("end", update_recruit_endtime.getText().toString());
        updateMap.put("pricecount", update_recruit_avgmoney.getText().toString());
        updateMap.put("place_cityid", cityId);
        updateMap.put("mcount", update_recruit_totalpeople.getText().toString());
        // Sends 男 as 1, 女 as 0 and anything else as 2, the coding the readers use.
        updateMap.put("gender", "男".equals(update_recruit_sex.getText().toString()) ? 1 : "女".equals(update_recruit_sex
                .getText().toString()) ? 0 : 2);
        // Splits the "begin~end" text that fillText or step 3 produced; "160~" yields one part
        // because split drops trailing empty strings, so the save stops with a toast and nothing
        // is sent.
        String[] heights = update_recruit_height.getText().toString()
                .split("~");
        if (heights.length < 2) {
            Utils.showToast(WorkReleaseUpdateActivity.this, "信息获取失败！");
            return;
        }
        String height_begin = heights[0];
        String height_end = heights[1];
        // 不限 goes back to 0, the inverse of fillText.
        if ("不限".equals(height_begin)) {
            height_begin = "0";
        }
        updateMap.put("height_begin", height_begin);
        if ("不限".equals(height_end)) {
            height_end = "0";
        }
        updateMap.put("height_end", height_end);
        updateMap.put("desc", update_recruit_workdetails.getText().toString());
        updateMap.put("provexpense", update_recruit_fee.getText().toString().contains("不") ? "0" : "1");
        // pics
        ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        // Each image URL is sent as both thumb and large.
        for (String tempStr : arrayList) {
            HashMap<String, String> mMap = new HashMap<String, String>();
            mMap.put("thumb", tempStr);
            mMap.put("large", tempStr);
            mList.add(mMap);
        }
        updateMap.put("pics", mList);
        ArrayList<String> keywords = new ArrayList<String>();
        // Keywords are taken from the tag views, so they match what the user sees after step 4
        // rather than the tags list.
        if (update_recruit_worktags.getChildCount() > 0) {
            for (int i = 0; i < update_recruit_worktags.getChildCount(); i++) {
                TextView tempTV = (TextView) update_recruit_worktags
                        .getChildAt(i);
                keywords.add(tempTV.getText().toString());
            }
        }
        updateMap.put("keywords", keywords);
        // Asynchronous; the reply comes back to netWorkSuccess with urlTag "/job".
        HttpUtils.doMethodAsyn(this, "POST", "/job",
                new JSONObject(updateMap).toString());
    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        try {
            // A 999 status shows a failure toast; any other status is handled by urlTag.
            if (result[0].equals("999") && !result[0].equals("200")) {
                Utils.showToast(WorkReleaseUpdateActivity.this, "信息获取失败！");
            } else {
                if (message.urlTag.equals("/work")) {
                    // An empty body or [] leaves the views as laid out.
                    if (!TextUtils.isEmpty(result[1])
                            && !result[1].equals("[]")) {
                        job = new JSONObject(result[1]);
                        // place_cityid is read before fillText, so a record without it throws here
                        // and only the read-failure toast appears.
                        cityId = job.getString("place_cityid");
                        fillText(job);
                    }
                }

                if (message.urlTag.equals("/job")) {
                    // Both preference labels are cleared after a save so a later edit does not
                    // pick them up in step 4.
                    PreferencesUtils.putString(WorkReleaseUpdateActivity.this, "_myLable", "");
                    PreferencesUtils.putString(WorkReleaseUpdateActivity.this, "_mylableOne", "");
                    Utils.showToast(WorkReleaseUpdateActivity.this, "修改成功！");
                    WorkReleaseUpdateActivity.this.finish();
                }
            }

        } catch (Exception e) {
            // Any exception, including a body that is not valid JSON, only shows this toast; the
            // screen stays open.
            Utils.showToast(WorkReleaseUpdateActivity.this, "读取信息失败");
            e.printStackTrace();
        }
    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        // Network errors show their message and leave the screen as it is.
        Utils.showToast(WorkReleaseUpdateActivity.this, message.error);
    }

}
