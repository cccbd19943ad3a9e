/*
 * Lets the signed-in user change their gender. The screen preselects the gender passed in and
 * tracks the checked radio button as 1 for male or 0 for female. On confirm it sends that value
 * with the user id from shared preferences through AsynNetworkTask. The task's callback decides
 * the outcome: a return code of 1 shows a success toast and closes with RESULT_OK, and anything
 * else shows a failure toast and keeps the screen open.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

public class SelectGenderActivity extends Activity implements View.OnClickListener {
    protected SharedPreferences preferences;
    private LinearLayout btn_back;
    private TextView select_ok;
    private RadioButton rb_male, rb_female;

    /**
     * Read from "userid" in eim_login_set; it is "" if nothing was stored.
     */
    private String mokoId = "";
    private String genderStr = "";

    /**
     * 1 for male and 0 for female; this is the value sent to the server.
     */
    private int genderVal = 0;

    private Resources resources ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("eim_login_set", 0);
        setContentView(R.layout.select_gender);
        resources = getResources();
        mokoId = preferences.getString("userid", "");

        Intent intent = getIntent();
        // The caller must supply the "gender" extra, because init calls equals on genderStr.
        genderStr = intent.getStringExtra("gender");

        init();
    }

    private void init() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        select_ok = (TextView) findViewById(R.id.select_ok);
        select_ok.setOnClickListener(this);

        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);

        // "" defaults to male; text equal to the R.string.male string selects male, and any other
        // non-empty text selects female.
        if (genderStr.equals("")) {
            rb_male.setChecked(true);    //默认选中男
            genderVal = 1;
        } else {
            if (genderStr.equals(resources.getString(R.string.male))) {
                rb_male.setChecked(true);
                genderVal = 1;
            } else {
                rb_female.setChecked(true);
                genderVal = 0;
            }
      }

        // Only the checked-on event updates genderVal; unchecked events are ignored, so genderVal
        // follows whichever button was checked last.
        rb_male.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    genderVal = 1;
                }
            }
        });

        rb_female.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked){
                    genderVal = 0;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            back();
            break;
        case R.id.select_ok:
            confirmModifiedGender();
            break;
        default:
            break;
        }
    }

    /**
     * 保存更改后的性别
     */
    private void confirmModifiedGender() {
        // The request runs asynchronously and the callback hands its code and payload to
        // handleModifiedGenderResult; each tap on confirm starts a separate task.
        AsynNetworkTask task = new AsynNetworkTask(
                new AsynNetworkTask.AsyncTaskCallbackInterface() {
                    @Override
                    public void asyncTaskFinishCallback(int retCode,
                            Object contentObj) {
                        Log.d("moko", "handleMessage.");
                        handleModifiedGenderResult(retCode, contentObj);
                    }
                }, this);
        task.setUser(mokoId);
        task.setGender(genderVal);
        task.setOperationName(AsynNetworkTask.operName.modifyGender);
        task.execute();
    }

    private void handleModifiedGenderResult(int retCode, Object contentObj) {
        // contentObj is not read; retCode alone decides success.
        if (retCode == 1) {
            Toast.makeText(this, "修改性别成功！", Toast.LENGTH_SHORT).show();
            success();
        } else {
            Toast.makeText(this, "修改性别失败！", Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void success() {
        // Only RESULT_OK goes back, with no intent data.
        setResult(RESULT_OK);
        finish();
    }

    private void back() {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }
}
