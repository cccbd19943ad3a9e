/*
 * Second step of a multi-screen posting flow, collecting a work start date and end date. Both
 * dates default to today's text from MyDateUtils. When the "isUpdate" extra is true, they default
 * instead to the dates passed in. The next button has two modes. In update mode it hands the two
 * texts back to the caller as a result. Otherwise it checks that the start is not before today and
 * the end is not before the start, then forwards the type and topic it received, plus the dates,
 * to WorkReleaseStep3Activity. Each date picker writes "year-month-day" text into its view and
 * also stores it in preferences.
 */
package com.quaralix.mobilemoko.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.MyDateUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.Date;

/**
 * 发布通告第二步
 *
 */
public class WorkReleaseStep2Activity extends MainActivity implements View.OnClickListener {
    private TitleBar tb_title;
    private TextView tv_start, tv_end;
    private Button bt_next;
    /**
     * Read from the opening intent and passed unchanged to step three; they stay null if the
     * extras were absent.
     */
    private String type, topic;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_workrelease_step2);
        Intent intent = getIntent();
        type = intent.getStringExtra("tv_type");
        topic = intent.getStringExtra("et_topic");
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        bt_next = (Button) findViewById(R.id.bt_next);
        tb_title.setTitleValue("发布通告");
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Touching the title bar's left menu closes the screen with no result; returning true
        // consumes the touch so nothing else handles it.
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                finish();
                return true;
            }
        });
        // Today's date is the default for both fields; update mode overwrites both just below.
        tv_start.setText(MyDateUtils.getDate());
        tv_end.setText(MyDateUtils.getDate());

        // Read here and consulted in onClick, where it decides between returning a result and
        // moving on to step three.
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        if (isUpdate) {
            tv_start.setText(intent.getStringExtra("update_recruit_starttime"));
            tv_end.setText(intent.getStringExtra("update_recruit_endtime"));
        }
    }

    @Override
    public void initWeight() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void netWorkSuccess(NetWorkMessage msg) {

    }

    @Override
    public void netWorkError(NetWorkMessage msg) {

    }

    boolean isUpdate = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                String toDateStr = tv_start.getText().toString();
                String toDateEndStr = tv_end.getText().toString();

                // Update mode returns the raw texts with RESULT_OK and skips the date checks below
                // entirely.
                if (isUpdate) {// update
                    Intent intent = new Intent();

                    intent.putExtra("update_recruit_starttime", toDateStr);
                    intent.putExtra("update_recruit_endtime", toDateEndStr);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                // The start, the end and the current date all pass through the same
                // strToDate/getFormatDate path, so compareTo compares values normalized the same
                // way.
                Date toDate = MyDateUtils.getFormatDate(MyDateUtils.strToDate(toDateStr), null);
                Date toDateEnd = MyDateUtils.getFormatDate(MyDateUtils.strToDate(toDateEndStr), null);
                Date today = MyDateUtils.getFormatDate(MyDateUtils.getCurrentlyDate(), null);

                String msgNotice = "";

                // The checks are ordered, so a start before today is reported first and the end is
                // compared only once the start passes. Equal dates are accepted because only a
                // negative compareTo is rejected.
                if (toDate.compareTo(today) < 0) {
                    msgNotice = "工作开始时间不能早于今天！";
                } else if (toDateEnd.compareTo(toDate) < 0) {
                    msgNotice = "工作结束时间不能早于工作开始时间！";
                }

                // An empty notice means both checks passed; otherwise one toast is shown and the
                // screen stays.
                if (!"".equals(msgNotice)) {
                    Toast.makeText(this, msgNotice, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The keys "tv_type" and "et_topic" are reused so step three reads them under the
                // same names; the dates are trimmed before sending.
                Intent intent2 = new Intent(this, WorkReleaseStep3Activity.class);
                intent2.putExtra("tv_type", type);
                intent2.putExtra("et_topic", topic);
                intent2.putExtra("tv_start", tv_start.getText().toString().trim());
                intent2.putExtra("tv_end", tv_end.getText().toString().trim());
                startActivity(intent2);
                break;
            case R.id.tv_start:
                // The picker opens on the current date, with 1 subtracted from getNowMonth to
                // match the dialog's zero-based month argument.
                DatePickerDialog startDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, hence the +1, and no zero padding is
                        // added. For example, picking the fifth of March in year Y gives "Y-3-5".
                        tv_start.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        // The same text is also saved under "tv_start"; this screen itself reads
                        // the date back only from the view.
                        PreferencesUtils.putString(WorkReleaseStep2Activity.this, "tv_start", year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth);
                    }
                }, MyDateUtils.getNowYear(), MyDateUtils.getNowMonth() - 1, MyDateUtils.getNowDay());
                startDatePickerDialog.show();
                break;
            case R.id.tv_end:
                // Works like the start picker, but it always opens on today rather than on the
                // chosen start date.
                DatePickerDialog endDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        tv_end.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        PreferencesUtils.putString(WorkReleaseStep2Activity.this, "tv_end", year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, MyDateUtils.getNowYear(), MyDateUtils.getNowMonth() - 1, MyDateUtils.getNowDay());
                endDatePickerDialog.show();
                break;

            default:
                break;
        }

    }

}
