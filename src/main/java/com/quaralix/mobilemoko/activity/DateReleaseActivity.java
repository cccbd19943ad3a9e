/*
 * A booking screen for one model: it loads the model's profile by the id passed in the intent,
 * lets the user pick start and end dates and a city, checks the budget and description, and posts
 * the booking. Every request goes through HttpUtils.doMethodAsyn. Its reply comes back in
 * netWorkSuccess or netWorkError, where the request path ("/me/" or "/reserve") picks the
 * handling. A booking reply opens a non-cancelable dialog whose close icon is routed back to
 * onClick, which dismisses it and opens MainActivity. The city id set in onActivityResult is read
 * later by subInfo.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.MyDateUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 约会预约页面
 *
 */
public class DateReleaseActivity extends com.quaralix.mobilemoko.MainActivity implements
        OnClickListener {

    /**
     * Used only for the log line in initContentView.
     */
    private static final String TAG = "DateReleaseActivity";

    private ImageView iv_person_icon;   //对象图片
    private TextView tv_person_name;    //对象姓名
    private TextView tv_place;          //对象地区
    private TextView tv_profession;     //对象职业
    private TextView tv_height;         //身高
    private TextView tv_CM;             //CM

    private TitleBar tb_title;

    private TextView work_starttime; //开始时间
    private TextView work_endtime; //结束时间
    private TextView work_place; //工作地点
    private EditText work_budget; //预算合计
    private EditText work_details; //工作内容
    /**
     * Request body for the booking, rebuilt on each submit that passes validation.
     */
    private HashMap<String, String> allHash;
    private Button bt_submit;
    /**
     * Set from the location chooser's result; stays null until a city is picked, in which case
     * subInfo sends "0".
     */
    private String cityId;
    /**
     * Created in netWorkSuccess when the "/reserve" reply arrives; the close case in onClick
     * dismisses it, and that click can only come from this dialog's icon.
     */
    private Dialog dialog;
    /**
     * Model id from the "modelid" extra; used for the profile lookup and sent as targetid. It is
     * null if the extra is absent.
     */
    private String modelid;
    /**
     * Last profile parsed from the "/me/" reply.
     */
    private JSONObject model;


    @Override
    public void initContentView() {
        Log.i(TAG, "onCreate");
        // Resize the window for the keyboard and keep the keyboard hidden on open, so the lower
        // form fields stay reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_date_release);

        //获取intent传过来的参数
        Intent intent = getIntent();
        modelid = intent.getStringExtra("modelid");

        tb_title = (TitleBar) findViewById(R.id.tb_title);

        work_starttime = (TextView) findViewById(R.id.work_starttime);
        work_endtime = (TextView) findViewById(R.id.work_endtime);
        work_place = (TextView) findViewById(R.id.work_place);
        work_budget = (EditText) findViewById(R.id.work_budget);
        work_details = (EditText) findViewById(R.id.work_details);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        iv_person_icon = (ImageView) findViewById(R.id.iv_person_icon);
        tv_person_name = (TextView) findViewById(R.id.tv_person_name);
        tv_place = (TextView) findViewById(R.id.tv_place);
        tv_profession = (TextView) findViewById(R.id.tv_profession);
        tv_height = (TextView) findViewById(R.id.tv_height);
        tv_CM = (TextView) findViewById(R.id.tv_CM);

        // Both date fields start filled, so subInfo always has text to parse even if the user
        // never opens a picker.
        work_starttime.setText(MyDateUtils.getDate());
        work_endtime.setText(MyDateUtils.getDate());

        tb_title.setTitleValue("通告信息");

        // Any touch event on the left menu closes the screen; returning true consumes the event.
        tb_title.getMenuLeft().setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        work_starttime.setOnClickListener(this);
        work_endtime.setOnClickListener(this);
        work_place.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        //获取模特信息
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", modelid);
        // The reply is handled in netWorkSuccess under the "/me/" tag.
        HttpUtils.doMethodAsyn(this, "GET", "/me/", new JSONObject(map)
                .toString());

    }

    @Override
    public void initWeight() {

    }

    @Override
    public void initData() {


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            //开始日期
            case R.id.work_starttime:
                // DatePicker months are zero-based, so the seed subtracts 1 from getNowMonth and
                // the chosen month is written back with +1: monthOfYear 2 is written as 3. Month
                // and day get no zero padding. The picker always opens on today, not on the
                // field's current value.
                DatePickerDialog datePickerDialog = new DatePickerDialog(DateReleaseActivity.this, new OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        work_starttime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                    }
                }, MyDateUtils.getNowYear(), MyDateUtils.getNowMonth()-1, MyDateUtils.getNowDay());

                datePickerDialog.show();
                break;
            //结束时间
            case R.id.work_endtime:
                // Same handling as the start picker, but it writes the end field.
                DatePickerDialog datePickerDialog2 = new DatePickerDialog(DateReleaseActivity.this, new OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        work_endtime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                    }
                }, MyDateUtils.getNowYear(), MyDateUtils.getNowMonth()-1, MyDateUtils.getNowDay());

                datePickerDialog2.show();
                break;
            //工作地点
            case R.id.work_place:
                Intent intent = new Intent(this, ChooseLocationActivity.class);
                // Request code 1 matches the case handled in onActivityResult.
                startActivityForResult(intent, 1);
                break;
            //提交
            case R.id.bt_submit:
                subInfo();  //提交
                break;
            // Only the result dialog's close icon is wired to this case; it dismisses the dialog
            // and opens MainActivity without finishing this screen.
            case R.id.iv_close:
                dialog.dismiss();
                Intent nextIntent = new Intent(this,MainActivity.class);
                startActivity(nextIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:
                // A cancelled pick leaves cityId and the place text unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    String cityName = data.getStringExtra("cityName");
                    cityId = data.getStringExtra("cityId");
                    work_place.setText(cityName);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 提交预约信息
     */
    private void subInfo() {
        String startDateString = work_starttime.getText().toString();
        String endDateString = work_endtime.getText().toString();
        //格式化开始时间
        Date startDate = MyDateUtils.getFormatDate(MyDateUtils.strToDate(startDateString), null);
        //格式化结束时间
        Date endDate = MyDateUtils.getFormatDate(MyDateUtils.strToDate(endDateString), null);
        //格式化当前时间
        Date toDate = MyDateUtils.getFormatDate(MyDateUtils.getCurrentlyDate(), null);

        //错误提示信息
        String errMessage = "";

        //起始时间
        if(startDate.compareTo(toDate) < 0){
            errMessage = "工作开始时间不能早于今天！";
        }
        //结束时间
        else if (endDate.compareTo(startDate) < 0){
            errMessage = "工作结束时间不能早于工作开始时间！";
        }
        //预算
        else if(TextUtils.isEmpty(work_budget.getText().toString().trim())){
            errMessage = "请输入预算合计！";
        }
        //工作内容
        else if(TextUtils.isEmpty(work_details.getText().toString().trim())){
            errMessage = "请输入工作内容！";
        }

        // An unchanged message means every check passed.
        if(errMessage != ""){
            Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
        } else {
            allHash = new HashMap<String, String>();
            // Dashes become dots before sending, so a picked text in the form Y-M-D is sent as
            // Y.M.D.
            allHash.put("startdate", startDateString.replace("-", "."));
            allHash.put("enddate", endDateString.replace("-", "."));
            // Falls back to "0" when no city was chosen.
            allHash.put("cityid", !"".equals(cityId)&&cityId!=null? cityId:"0");
            allHash.put("targetid", modelid);
            allHash.put("price", work_budget.getText().toString().trim());
            allHash.put("intro", work_details.getText().toString().trim());

            // The reply is handled in netWorkSuccess under the "/reserve" tag.
            HttpUtils.doMethodAsyn(this, "POST", "/reserve", new JSONObject(allHash).toString());
        }

    }

    @Override
    public void netWorkSuccess(NetWorkMessage message) {
        // result[0] carries the status code and result[1] the body, as both branches below read
        // them.
        String[] result = message.result;
        try {
            if (message.urlTag.equals("/reserve")) {
                String topic = "预约提交成功！";
                String content = "感谢您使用星光通告线上预约功能，工作人员会第一时间联系您，并审核您的预约需求！！！";
                // Only a status of "999" switches to the failure text; any other status keeps the
                // success text.
                if(result[0].equals("999") && (!result[0].equals("200"))){
                    topic = "预约提交失败！";
                    content = "服务器正在打盹，请稍后重试！";
                }
                // A new dialog is built on each reply and replaces the field.
                dialog = new Dialog(this, R.style.CustomDialog);
                View view = View.inflate(this, R.layout.toast_my_toast, null);
                dialog.setContentView(view);
                TextView tv_topic = (TextView) view.findViewById(R.id.tv_topic);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
                tv_topic.setText(topic);
                tv_content.setText(content);
                //关闭
                iv_close.setOnClickListener(DateReleaseActivity.this);
                // The back key cannot dismiss it, so the close icon is the only way out.
                dialog.setCancelable(false);

                dialog.show();
            }
            //获取个人信息
            if (message.urlTag.equals("/me/")) {
                // On "999", result[1] is passed to HttpParam's error lookup and the profile fields
                // stay empty.
                if(result[0].equals("999") && (!result[0].equals("200"))){
                    Utils.showToast(this, HttpParam.getInstance().getError(result[1]));
                    return;
                }
                // An empty body or "[]" leaves the header fields unchanged.
                if(!TextUtils.isEmpty(result[1]) && (!result[1].equals("[]"))) {
                    model = new JSONObject(result[1]);

                    // JSON nulls come back from getString as the text "null", so that text is
                    // blanked here and skipped for area, type and logo.
                    tv_person_name.setText("null".equals(model.getString("nickname"))?"":model.getString("nickname"));
                    //地点
                    if(!"null".equals(model.getString("area"))) {
                        tv_place.setText(model.getString("area"));
                    }
                    if(!"null".equals(model.getString("type"))) {
                        tv_profession.setText(model.getString("type"));
                    }
                    // A height of 0 shows empty text and hides the CM unit label.
                    tv_height.setText(model.getInt("height")==0?"":""+model.getInt("height"));
                    if(model.getInt("height")==0) {
                        tv_CM.setVisibility(View.GONE);
                    }
                    if(!"null".equals(model.getString("logo"))) {
                        // The logo value is itself a JSON string that is parsed again; the image
                        // loads only when "large" is non-empty.
                        JSONObject logo = new JSONObject(model.getString("logo"));
                        String large = "";
                        if(logo.getString("large") != null){
                            large = logo.getString("large");
                        }
                        if (!"".equals(large) && large != null) {
                            ImageLoader.getInstance().displayImage(large, iv_person_icon);
                        }
                    }
                }

            }
        } catch (Exception e) {
            Utils.showToast(this, "用户信息获取失败，请稍后重试！");
            e.printStackTrace();
        }

    }

    @Override
    public void netWorkError(NetWorkMessage message) {
        // Shown for every failed request, whatever its tag.
        Utils.showToast(this, "联网失败，请稍后重试！");

    }
}
