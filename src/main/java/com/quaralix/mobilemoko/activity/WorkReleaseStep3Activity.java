/*
 * Third step of the posting flow, collecting place, headcount, per-person budget, sex, height
 * range and whether travel costs are covered. Place and height come back from
 * ChooseLocationActivity and SelectHeightActivity through onActivityResult, told apart by
 * PLACE_ACTIVITY and HEIGHT_ACTIVITY. Sex comes from a single-choice dialog, and the travel
 * checkbox is mirrored into the "is_travel" preference. The next button requires a headcount and a
 * budget. It then either returns the edited values to the caller in update mode, or forwards them
 * together with step two's data to WorkReleaseStep4Activity.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.PreferencesUtils;
import com.quaralix.mobilemoko.view.TitleBar;

/**
 * 发布通告第三步
 *
 */
public class WorkReleaseStep3Activity extends MainActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which screen replied.
     */
    private final int PLACE_ACTIVITY = 1;
    private final int HEIGHT_ACTIVITY = 2;
    private TitleBar tb_title;
    private TextView tv_place, tv_sex, tv_height;
    private CheckBox cb_travel;
    private Button bt_next;
    private EditText et_number, et_avg;
    /**
     * lowest, highest and cityId are set only in onActivityResult, so they are forwarded as null
     * if the user never picks a place or height here.
     */
    private String lowest, highest, height, start, end, type, topic, cityName, cityId, budget, number;
    private Intent intent;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_workrelease_step3);
        Intent myIntent = getIntent();
        type = myIntent.getStringExtra("tv_type");
        topic = myIntent.getStringExtra("et_topic");
        start = myIntent.getStringExtra("tv_start");
        end = myIntent.getStringExtra("tv_end");
        tb_title = (TitleBar) findViewById(R.id.tb_title);
        tv_place = (TextView) findViewById(R.id.tv_place);
        et_number = (EditText) findViewById(R.id.et_number);
        et_avg = (EditText) findViewById(R.id.et_avg);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_height = (TextView) findViewById(R.id.tv_height);
        bt_next = (Button) findViewById(R.id.bt_next);
        cb_travel = (CheckBox) findViewById(R.id.cb_travel);
        // init is_travel false
        PreferencesUtils.putBoolean(getApplicationContext(), "is_travel", false);
        tb_title.setTitleValue("发布通告");
        tv_place.setOnClickListener(this);
        tv_sex.setOnClickListener(this);
        tv_height.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        // Every toggle rewrites "is_travel", so the preference follows the checkbox. This includes
        // the setChecked call in update mode whenever it changes the state.
        cb_travel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.putBoolean(getApplicationContext(), "is_travel", isChecked);
            }
        });
        tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent arg1) {
                finish();
                return true;
            }
        });
        Intent updateIntent = getIntent();
        // Update mode prefills each field from the caller's extras so that the user edits existing
        // values.
        isUpdate = updateIntent.getBooleanExtra("isUpdate", false);
        if (isUpdate) {
            tv_place.setText(updateIntent.getStringExtra("update_recruit_workplace"));
            et_number.setText(updateIntent.getStringExtra("update_recruit_totalpeople"));

            et_avg.setText(updateIntent.getStringExtra("update_recruit_avgmoney"));
            tv_sex.setText(updateIntent.getStringExtra("update_recruit_sex"));
            tv_height.setText(updateIntent.getStringExtra("update_recruit_height"));
            String fee = updateIntent.getStringExtra("update_recruit_fee");

            // Checked unless the fee text contains "不". This is the inverse of the text built when
            // returning the update result, so the value round-trips.
            cb_travel.setChecked(!fee.contains("不"));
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
            case R.id.tv_place:
                Intent placeIntent = new Intent(this, ChooseLocationActivity.class);
                startActivityForResult(placeIntent, PLACE_ACTIVITY);
                break;
            case R.id.tv_height:
                Intent heightIntent = new Intent(this, SelectHeightActivity.class);
                startActivityForResult(heightIntent, HEIGHT_ACTIVITY);
                break;
            case R.id.tv_sex:
                AlertDialog.Builder sexBuilder = new AlertDialog.Builder(this);
                sexBuilder.setIcon(R.drawable.ic_launcher);
                sexBuilder.setTitle("请选择性别");
                // Index 0 ("不限") is preselected in the dialog, but tv_sex changes only when the
                // user taps an item.
                final String[] sex = {"不限", "男", "女"};
                // 设置一个单项选择下拉框
                /**
                 * 第一个参数指定我们要显示的一组下拉单选框的数据集合 第二个参数代表索引，指定默认哪一个单选框被勾选上，0表示默认'不限' 会被勾选上
                 * 第三个参数给每一个单选项绑定一个监听器
                 */
                sexBuilder.setSingleChoiceItems(sex, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("--setSingleChoiceItems--", sex[which]);
                        tv_sex.setText(sex[which]);
                        dialog.dismiss();
                    }

                });
                AlertDialog dialog = sexBuilder.create();
                dialog.show();
                break;
            // Sex, place and height are read from the view text, so prefilled update values pass
            // through even if they are not chosen again.
            case R.id.bt_next:
                number = et_number.getText().toString().trim();
                budget = et_avg.getText().toString().trim();
                String selectedSex = tv_sex.getText().toString().trim();
                cityName = tv_place.getText().toString().trim();
                height = tv_height.getText().toString().trim();

                // Only headcount and budget are required; place, sex and height may be empty when
                // moving on.
                if (TextUtils.isEmpty(number)) {
                    Toast.makeText(this, "请输入招募人数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(budget)) {
                    Toast.makeText(this, "请输入人均预算", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isUpdate) {
                    Intent updateIntent = new Intent();

                    updateIntent.putExtra("update_recruit_workplace", cityName);
                    // cityId is null unless a place was picked again during this visit, even
                    // though the place text was prefilled.
                    updateIntent.putExtra("return_cityid", cityId);

                    updateIntent.putExtra("update_recruit_totalpeople", number);
                    updateIntent.putExtra("update_recruit_avgmoney", budget);
                    updateIntent.putExtra("update_recruit_sex", selectedSex);
                    updateIntent.putExtra("update_recruit_height", height);
                    // A checked box yields "承担异地差旅费" and an unchecked one prepends "不", matching
                    // the contains("不") test used when prefilling.
                    updateIntent.putExtra("update_recruit_fee", "" + (cb_travel.isChecked() ? "" : "不") + "承担异地差旅费");

                    setResult(RESULT_OK, updateIntent);
                    finish();
                    return;
                }


                // Carries step two's values forward under their original keys and adds this step's
                // values. The height is sent both as the combined view text and as separate
                // lowest/highest.
                intent = new Intent(this, WorkReleaseStep4Activity.class);
                intent.putExtra("sex", selectedSex);
                intent.putExtra("tv_type", type);
                intent.putExtra("et_topic", topic);
                intent.putExtra("tv_start", start);
                intent.putExtra("tv_end", end);
                intent.putExtra("et_number", number);
                intent.putExtra("et_avg", budget);
                intent.putExtra("lowest", lowest);
                intent.putExtra("highest", highest);
                intent.putExtra("tv_height", height);
                intent.putExtra("cityName", cityName);
                intent.putExtra("cityId", cityId);
                startActivity(intent);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PLACE_ACTIVITY:
                // A place is applied only on RESULT_OK; a cancelled pick leaves the previous name
                // and id.
                if (resultCode == RESULT_OK) {
                    cityName = data.getStringExtra("cityName");
                    tv_place.setText(cityName);
                    cityId = data.getStringExtra("cityId");
                }
                break;
            case HEIGHT_ACTIVITY:
                // Unlike the place branch, height is applied whenever data is non-null, whatever
                // the resultCode. Both bounds are saved to preferences even when one is empty.
                if (data != null) {
                    lowest = data.getStringExtra("lowest");
                    highest = data.getStringExtra("highest");
                    PreferencesUtils.putString(getApplication(), "height_begin", lowest);
                    PreferencesUtils.putString(getApplication(), "height_end", highest);
                    // The view updates only when both bounds are present, e.g. "160" and "175"
                    // show "160~175". With one bound missing the old text stays while the fields
                    // already hold the new values.
                    if (!TextUtils.isEmpty(lowest) && !TextUtils.isEmpty(highest))
                        tv_height.setText(lowest + "~" + highest);
                }
                break;
        }
    }

    /**
     * matches must cover the whole string, so "123" gives true while "" and "12a" give false; a
     * null argument throws.
     */
    public boolean isNumber(String str) {
        String regex = "[0-9]+";
        return str.matches(regex);
    }
}
