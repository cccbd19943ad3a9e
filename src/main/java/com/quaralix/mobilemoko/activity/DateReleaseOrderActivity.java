/*
 * An order form that fills in an existing booking or recruitment record and forwards the details
 * to a payment screen. Startup reads objid, type, modelid and applyid from the intent and first
 * requests the model's profile. Only after that profile parses does netWorkSuccess request the
 * second record: "/reserve/{objid}" when type is 0 and "/work" otherwise. That reply fills the
 * dates, place, expenses flag, price and remark, and stores cityId and, for a recruitment,
 * recruitInfo. doSubmit validates the contact fields and passes every value as a HashMap extra to
 * DateReleaseOrderPaymentActivity; nothing is posted from this screen.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.MyDateUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通告订单页面
 *
 */
public class DateReleaseOrderActivity extends com.quaralix.mobilemoko.MainActivity implements OnClickListener {

    private ImageView iv_person_icon;
    private TextView tv_person_name;
    private TextView tv_place;
    private TextView tv_profession;
    private TextView tv_height;

    private TitleBar tb_title;

    /**
     * Id of the booking or recruitment record; used in the request path or body and sent as
     * applyid.
     */
    private int objid;
    /**
     * 0 selects the booking path; any other value selects recruitment.
     */
    private int type;
    private String modelid;
    /**
     * Sent only on the recruitment path, where it replaces objid as applyid.
     */
    private int applyid;

    private JSONObject reserveInfo;
    /**
     * Set by the "/work" reply; doSubmit reads its "id" whenever type is not 0.
     */
    private JSONObject recruitInfo;

    private TextView work_topic; //工作主题
    private TextView work_starttime; //开始时间
    private TextView work_endtime; //结束时间
    private TextView work_place; //工作地点 可为"不限"
    private CheckBox work_fee; //是否提供差旅费
    private EditText contact; //联系人
    private EditText phone; //联系电话
    private EditText tips; //提示
    private EditText comment; //附言

    private Button bt_submit;
    private String cityName;  //城市描述
    /**
     * Stays "0" until a place is chosen or a loaded record supplies one; both the chooser and the
     * record replies overwrite it.
     */
    private String cityId = "0"; //城市Id



    @Override
    public void initContentView() {

        // Resize for the keyboard and keep it hidden on open, so the lower contact fields stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_date_release_order);

        tb_title = (TitleBar) findViewById(R.id.tb_title);
        work_topic= (TextView) findViewById(R.id.work_topic);
        work_starttime= (TextView) findViewById(R.id.work_starttime);
        work_endtime= (TextView) findViewById(R.id.work_endtime);
        work_place= (TextView) findViewById(R.id.work_place);
        contact= (EditText) findViewById(R.id.contact);
        phone= (EditText) findViewById(R.id.contact_phone);
        tips = (EditText) findViewById(R.id.tips);
        comment= (EditText) findViewById(R.id.comment);

        iv_person_icon = (ImageView) findViewById(R.id.iv_person_icon);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        tv_height = (TextView) findViewById(R.id.tv_height);
        work_fee = (CheckBox) findViewById(R.id.work_fee);

        bt_submit = (Button) findViewById(R.id.bt_submit);

        tb_title.setTitleValue("通告订单");
        work_starttime.setText(MyDateUtils.getDate());
        work_endtime.setText(MyDateUtils.getDate());

        bt_submit.setOnClickListener(this);
        work_place.setOnClickListener(this);
        // The checkbox label mirrors its state as yes or no; this also runs when the "/work" reply
        // calls setChecked.
        work_fee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                work_fee.setText(work_fee.isChecked() ? "是" : "否");
            }
        });

        tb_title.getMenuLeft().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the left menu closes the screen and consumes the event.
                finish();
                return true;
            }
        });

        Intent intent = getIntent();
        // Missing int extras default to 0, so an absent type selects the booking path.
        objid = intent.getIntExtra("objid", 0);
        type = intent.getIntExtra("type", 0);
        modelid = intent.getStringExtra("modelid");
        applyid = intent.getIntExtra("applyid", 0);

        // This starts the request chain; the second request is sent from netWorkSuccess once the
        // profile parses.
        getModelInfoById();   //获取模特信息



    }

    @Override
    public void initWeight() {

    }

    @Override
    public void initData() {

    }

    /**
     * 获取本人信息
     */
    private void getModelInfoById() {
        HashMap<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("id", modelid);  // 本人
        HttpUtils.doMethodAsyn(this, "GET", "/me/", new JSONObject(modelMap).toString());
    }

    /**
     * 获取预约信息
     */
    private void getYuyueInfoById() {
        HashMap<String, Object> yMap = new HashMap<String, Object>();
        yMap.put("reserveid", objid);
        // The id goes in both the path and the body. The path is also the urlTag, which
        // netWorkSuccess matches against "/reserve/" + objid.
        HttpUtils.doMethodAsyn(this, "GET", "/reserve/" + objid, new JSONObject(yMap)
                .toString());
    }

    /**
     * 获取招募信息
     */
    private void getZhaomuInfoById() {
        HashMap<String, Object> jHashIn = new HashMap<String, Object>();
        jHashIn.put("workid", objid);
        // The recruitment id goes only in the body; the reply is tagged "/work".
        HttpUtils.doMethodAsyn(this, "GET", "/work", new JSONObject(jHashIn).toString());
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit:
                doSubmit();
                break;
            case R.id.work_place:
                // Request code 1 matches the case handled in onActivityResult.
                startActivityForResult(new Intent(this, ChooseLocationActivity.class), 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    cityName = data.getStringExtra("cityName");
                    // Replaces any city id loaded from the record.
                    cityId = data.getStringExtra("cityId");
                    work_place.setText(cityName);
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        // A "999" status only shows a toast; the tag branches below still run and rely on their
        // own empty-body checks.
        if(result[0].equals("999") && (!result[0].equals("200"))){
            Utils.showToast(this, "信息获取失败");
        }

        if (message.urlTag.equals("/me/")) {
            // 用户信息
            if (!TextUtils.isEmpty(result[1]) && (!result[1].equals("[]"))) {        //判断返回值是空
                try {
                    JSONObject user = new JSONObject(result[1]);
                    tv_person_name.setText(user.getString("nickname"));
                    tv_place.setText(user.getString("area"));
                    tv_profession.setText(user.getString("type"));
                    tv_height.setText(user.getString("height"));
                    // Values are shown as returned, and logo is read as a nested object. Any
                    // missing key jumps to the catch, so the second request is never sent.
                    JSONObject logo = user.getJSONObject("logo");
                    ImageLoader.getInstance().displayImage(logo.getString("large"), iv_person_icon);

                    if (type == 0) {
                        getYuyueInfoById();   //预约
                    } else {
                        getZhaomuInfoById();
                    }
                } catch (Exception e) {
                    Utils.showToast(this, "用户信息解析失败");
                    e.printStackTrace();
                }
            }
        }

        if (message.urlTag.equals("/reserve/" + objid)) {           //工作预约
            if (!TextUtils.isEmpty(result[1]) && (!result[1].equals("[]"))) {        //判断返回值是空
                try {
                    // The booking reply is a JSON array; only its first element is used.
                    reserveInfo = (JSONObject) new JSONArray(result[1]).get(0);
                    work_topic.setText("工作预约");
                    work_starttime.setText(reserveInfo.getString("startdate"));
                    work_endtime.setText(reserveInfo.getString("enddate"));
                    // The int id is stored as text because doSubmit sends it as work_place.
                    cityId = reserveInfo.getInt("cityid")+""; // 地址ID
                    work_place.setText(reserveInfo.getString("city")); // 地址
                    // The price fills the tips field, which doSubmit sends as price_per.
                    tips.setText(reserveInfo.getString("price")); // 预算
                    comment.setText(reserveInfo.getString("intro")); // 说明

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(this, "用户信息解析失败");
                }
            }
        }
        if(message.urlTag.equals("/work")) {
            if (!TextUtils.isEmpty(result[1]) && (!result[1].equals("[]"))) {        //判断返回值是空
                try {
                    recruitInfo = new JSONObject(result[1]);
                    work_topic.setText("工作招募");
                    work_starttime.setText(recruitInfo.getString("start"));
                    work_endtime.setText(recruitInfo.getString("end"));
                    // A missing or JSON-null area shows the no-limit text instead.
                    work_place.setText(recruitInfo.getString("area") == null ? "不限" :
                            "null".equals(recruitInfo.getString("area")) ? "不限" : recruitInfo.getString("area"));
                    // Any non-zero provexpense ticks the box.
                    work_fee.setChecked(recruitInfo.getInt("provexpense") != 0 ? true : false); // 差旅费
                    tips.setText(recruitInfo.getString("pricecount"));
                    comment.setText(recruitInfo.getString("desc"));
                    // place_cityid replaces cityId for the order.
                    cityId = recruitInfo.getString("place_cityid");
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToast(this, "用户信息解析失败，请稍后重试！");
                }
            }
        }


    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        // Shows the error text carried by the message as is.
        Utils.showToast(this, message.error);
    }


    /**
     * 提交订单
     */
    private void doSubmit() {
        // Only the first failure is reported: the empty branch below keeps a date error from being
        // overwritten by the later checks.
        String errMessage = "";

        //订单提交时间限制
        String startDateString = work_starttime.getText().toString();
        String endDateString = work_endtime.getText().toString();
        if(startDateString == null || "".equals(startDateString) || endDateString == null || "".equals(endDateString)){
            errMessage = "请填写完整的工作时间！";
        }
        //非是时间错误信息提示
        if(!"".equals(errMessage) && errMessage != null){

        }
        //联系人
        else if(TextUtils.isEmpty(contact.getText().toString().trim())){
            errMessage = "联系人不能为空！";
        }
        //电话
        else if(TextUtils.isEmpty(phone.getText().toString().trim()) || !Utils.isMobileNO(phone.getText().toString().trim())){
            errMessage = "请填写正确的联系电话！";
        }
        //工作主题
        else if(TextUtils.isEmpty(work_topic.getText().toString().trim())){
            errMessage = "请填写正确的工作主题！";
        }

        if(errMessage != ""){
            Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
        } else {
            try {
                HashMap<String, Object> allHash = new HashMap<String, Object>();
                // source is 1 only when type is 1; every other type, including 0, sends 2.
                allHash.put("source", type == 1 ? 1 : 2); //订单来源1线上招募2线上预约
                // Starts as the record id; on the non-zero type path it is overwritten with the
                // applyid extra.
                allHash.put("applyid", objid); //招募或预约id
                if(type==0){
                    allHash.put("jobid", "");
                } else {
                    allHash.put("applyid", applyid);  //应聘ID
                    // A missing "id" throws JSONException, which the catch below swallows, so the
                    // payment screen does not open.
                    allHash.put("jobid", recruitInfo.getString("id"));  // 招聘ID

                }
                allHash.put("userid", modelid); //模特本人id
                allHash.put("topic", work_topic.getText().toString().trim());   // 工作主题
                allHash.put("date_begin", startDateString);
                allHash.put("date_end", endDateString);
                allHash.put("work_place", cityId); // 工作地点id
                allHash.put("ask_expense", work_fee.isChecked() ? "1" : "0"); //是否提供 差旅费
                allHash.put("price_per",tips.getText().toString().trim()); // 单次费用
                allHash.put("remark", comment.getText().toString().trim()); // 附言

                allHash.put("linkman", contact.getText().toString().trim()); // 联系人
                allHash.put("cellphone", phone.getText().toString().trim()); // 联系电话

                //跳转到下一个页面
                Intent mIntent = new Intent(this, DateReleaseOrderPaymentActivity.class);
                // HashMap is Serializable, so the whole map travels as one extra under the key
                // "allHash".
                mIntent.putExtra("allHash", allHash);
                startActivity(mIntent); //启动

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
