/*
 * Gathers filter choices into one shared request map and passes it, with a fixed caption, to an
 * OnSelectListener when submit is tapped. Each row opens a single-choice dialog for gender or
 * publish time, opens a date-range calendar, launches the province picker through the hosting
 * WorksActivity, or flips a checkbox. Each choice writes its key into request as soon as it is
 * made. Location enters the map only through getParam, which reads ids set from outside. A
 * listener must be set before submit is tapped, because the click handler calls it without a
 * check.
 */
package com.quaralix.mobilemoko.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.SelectProvinceActivity;
import com.quaralix.mobilemoko.activity.WorksActivity;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ViewRight extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    Context _context;
    /**
     * Never reassigned, so every submit passes this same caption.
     */
    private String showText = "筛选";

    TextView tv_workAddress, tv_sendTime, tv_workTime, tv_sex;
    CheckBox cb_chayu, cb_pacom, cb_net;

    /**
     * The index of each entry maps to pubtime index+1, so "不限" at index 3 matches the default
     * pubtime 4 put in init.
     */
    private final String[] timeItems = {"三天内", "一周内", "一月内", "不限"};

    /**
     * Set by the caller through the setters below and read only by getParam.
     */
    private String provinceId, cityId;

    String start, end;
    String workTime;

    private OnSelectListener mOnSelectListener;
    /**
     * One map for the life of the view. Every picker writes into it and submit hands over this
     * same instance, so earlier keys stay until they are overwritten.
     */
    HashMap<String, Object> request = new HashMap<>();

    private AlertDialog theDialog;
    private CalendarPickerView dialogView;

    public String getShowText() {
        return showText;
    }

    public ViewRight(Context context) {
        super(context);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        _context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_screen, this, true);
        setBackgroundResource(R.drawable.choosearea_bg_right);

        tv_workAddress = (TextView) findViewById(R.id.tv_address);
        tv_sendTime = (TextView) findViewById(R.id.tv_sendTime);
        tv_workTime = (TextView) findViewById(R.id.tv_workTime);
        tv_sex = (TextView) findViewById(R.id.tv_sex);

        cb_chayu = (CheckBox) findViewById(R.id.cb_chayu);
        cb_pacom = (CheckBox) findViewById(R.id.cb_send_pacom);


        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.rl_sendPacom).setOnClickListener(this);
        findViewById(R.id.rl_chanu).setOnClickListener(this);
        findViewById(R.id.rl_workAddress).setOnClickListener(this);
        findViewById(R.id.rl_sendTime).setOnClickListener(this);
        findViewById(R.id.rl_workTime).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Defaults in place before any dialog is used; the "不限" text set below matches pubtime 4.
        request.put("gender", 2);
        request.put("pubtime", 4);

        tv_sendTime.setText(timeItems[3]);

    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sex:
                final String[] sexItem = _context.getResources().getStringArray(R.array.array_sex);

                // The dialog always opens with item 0 checked, whatever gender is stored, and
                // stores the tapped index itself as gender.
                new AlertDialog.Builder(_context).setTitle("请选择性别").setSingleChoiceItems(sexItem, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.put("gender", which);
                        tv_sex.setText(sexItem[which]);
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.btn_submit:
                // Throws a NullPointerException if setOnSelectListener was never called.
                mOnSelectListener.getValue(showText, request);
                break;

            case R.id.rl_workAddress:
                Intent intent = new Intent(_context, SelectProvinceActivity.class);
                // The cast requires the hosting context to be a WorksActivity, and request code
                // 1004 is also sent as the "code" extra.
                intent.putExtra("code", 1004);
                ((WorksActivity) _context).startActivityForResult(intent, 1004);
                break;
            case R.id.rl_sendTime:
                new AlertDialog.Builder(_context).setTitle("请选择发布时间").setSingleChoiceItems(timeItems, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking "一周内" at index 1 stores pubtime 2.
                        request.put("pubtime", which + 1);

                        tv_sendTime.setText(timeItems[which]);
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.rl_workTime:
                // start and end are put into the request once the dialog is confirmed
                showChoiceData();
                break;
            case R.id.rl_chanu:
                // Flips the checkbox and stores its new checked state, so two taps leave istrip
                // false again.
                boolean c_chanu = false;
                if (cb_chayu.isChecked()) {
                    cb_chayu.setChecked(false);
                } else {
                    cb_chayu.setChecked(true);
                    c_chanu = true;
                }
                request.put("istrip", c_chanu);
                break;
            case R.id.rl_sendPacom:
                boolean c_pacom = false;
                if (cb_pacom.isChecked()) {
                    cb_pacom.setChecked(false);
                } else {
                    cb_pacom.setChecked(true);
                    c_pacom = true;
                }
                // Same toggle as above, stored under "isent".
                request.put("isent", c_pacom);
                break;
        }
    }

    // 市
    public void setCity(String city) {

        // Only updates the shown text; the ids used by getParam come from setProvinceId and
        // setCityId.
        tv_workAddress.setText(city);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    public interface OnSelectListener {
        public void getValue(String showText, HashMap<String, Object> params);
    }

    private void showChoiceData() {
        // Upper bound for the calendar, exactly one year from now.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);  //下一年
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);   //上一年

        // Init Dialog
        dialogView = (CalendarPickerView) LayoutInflater.from(_context).inflate(R.layout.mokoshow_date_dialog, null, false);
        // The same Calendar is moved twice, so the second add is counted from the first date.
        Calendar today = Calendar.getInstance();
        ArrayList<Date> dates = new ArrayList<>();
        // preselect a range from 3 to 8 days ahead
        today.add(Calendar.DAY_OF_MONTH, 3);
        dates.add(today.getTime());
        today.add(Calendar.DAY_OF_MONTH, 5);
        dates.add(today.getTime());


        // Dates from now to a year ahead can be picked, and RANGE mode lets the user choose a
        // start and an end.
        dialogView.init(new Date(), nextYear.getTime()) //
                .inMode(CalendarPickerView.SelectionMode.RANGE) //
                .withSelectedDates(dates);

        theDialog = new AlertDialog.Builder(_context).setTitle("请选择日期").setView(dialogView)
                .setNeutralButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int i) {

                                /************************** 这里就是获取选择的日期时间 *************************/
                                dialogInterface.dismiss();

                                // The first and last selected dates become start and end, so a
                                // single picked day gives the same value for both, and the text
                                // reads like "yyyy-MM-dd~yyyy-MM-dd".
                                List<Date> allData = dialogView.getSelectedDates();
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

                                start = format.format(allData.get(0));
                                end = format.format(allData.get(allData.size() - 1));
                                workTime = format.format(allData.get(0)) + "~" + format.format(allData.get(allData.size() - 1));
                                tv_workTime.setText(workTime);
                                request.put("start", start);
                                request.put("end", end);

                            }
                        }).create();

        theDialog
                .setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Called from onShow so it runs once the dialog window exists.
                        dialogView.fixDialogDimens();
                    }
                });

        theDialog.show();
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Adds cityid only when a city id is set; without one, any earlier cityid stays in the map.
     */
    public Map<String, Object> getParam() {
        if (cityId != null && cityId.length() > 0) {
            // For province ids "19" to "22" the province id itself is stored as cityid; any other
            // province uses the city id.
            if (getProvinceId().equals("19")) {
                request.put("cityid", getProvinceId());
            } else if (getProvinceId().equals("20")) {
                request.put("cityid", getProvinceId());
            } else if (getProvinceId().equals("21")) {
                request.put("cityid", getProvinceId());
            } else if (getProvinceId().equals("22")) {
                request.put("cityid", getProvinceId());
            } else {
                request.put("cityid", getCityId());
            }
        }
        // The same map the submit listener receives, not a copy.
        return request;
    }
}
