/*
 * Lets the user change their nickname. The account id comes from the "eim_login_set" preferences
 * and the current name from the intent, and the name is shown in an editable field. On confirm, an
 * empty name is refused. An unchanged name finishes at once as a success, and a changed one is
 * sent through AsynNetworkTask. The returned code is then turned into a toast, and only code 1
 * closes the screen with RESULT_OK.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

public class ModifyNicknameActivity extends Activity implements View.OnClickListener {
	private LinearLayout btn_back;
    private TextView select_ok;
    private EditText nickname;
     private RadioButton rb_male;
     private RadioButton rb_female;
     private Resources resources;
    protected SharedPreferences preferences;
    
    /**
     * Sent as the user of the rename request; empty when no "userid" preference is stored.
     */
    private String mokoId="";
    private String name="";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences =  getSharedPreferences("eim_login_set", MODE_PRIVATE);
        setContentView(R.layout.modify_name);
        resources=this.getResources();
        mokoId=preferences.getString("userid", ""); // 账号
        // The name the screen started with; confirmModifiedName compares it with the edited text
        // to skip an unneeded request.
        name=this.getIntent().getStringExtra("name");
        init();
    }
    
    private void init() {
    	btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		select_ok = (TextView) findViewById(R.id.select_ok);
		select_ok.setOnClickListener(this);
		nickname = (EditText) findViewById(R.id.nickname);
		nickname.setText(name);
	}
    
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//返回
			back();
			break;
		case R.id.select_ok:
			//确定
			confirmModifiedName();
			break;
		default:
			break;
		}
	}
    
    /**
     * The empty check runs before the keyboard is hidden, so a rejected name leaves the input open
     * for typing.
     */
    private void confirmModifiedName(){
        /*
         * 验证昵称
         */
        if(nickname.getText() == null || nickname.getText().length() == 0){
            Toast.makeText(this, getResources().getString(R.string.hint_nickname), Toast.LENGTH_SHORT).show();
            return;
        }
        //隐藏输入键盘
        hideSoftKeypad();
        final String newName = nickname.getText().toString();
        // An unchanged name is reported as a success without any network call.
        if(name.equals(newName)){
        	 Toast.makeText(this, "修改昵称成功！", Toast.LENGTH_SHORT).show();
             success();
             return;
        }
        // The task reports back through this callback, which passes the code on to
        // handleModifiedNicknameResult.
        AsynNetworkTask asynNetworkTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface(){
            public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                Log.d("moko", "handleMessage.");
                handleModifiedNicknameResult(retCode, contentObj);
            }
        }, this);
        // The user, name and operation must all be set before execute; the operation name selects
        // the rename request.
        asynNetworkTask.setUser(mokoId);
        asynNetworkTask.setName(newName);
        asynNetworkTask.setOperationName(AsynNetworkTask.operName.modifyNickname);
        asynNetworkTask.execute();
    }
    
    /**
     * Code 1 means success and closes the screen. 201, 101, 102 and 103 each show their own
     * reason, and any other code shows a general failure. All the failure cases leave the screen
     * open so the user can try again.
     */
    private void handleModifiedNicknameResult(int retCode, Object contentObj) {
        
        if (retCode == 1) {
            Toast.makeText(this, "修改昵称成功！", Toast.LENGTH_LONG).show();
            success();
        } else if (retCode == 201) {
            Toast.makeText(this, "您修改的昵称已被占用！", Toast.LENGTH_LONG).show();
        }  else if (retCode == 101) {
        	Toast.makeText(this, "修改失败，昵称中含有敏感词汇！", Toast.LENGTH_LONG).show();
        }else if (retCode == 102) {
        	Toast.makeText(this, "修改失败，昵称中有特殊字符！", Toast.LENGTH_LONG).show();
        } else if (retCode == 103) {
        	Toast.makeText(this, "修改失败，修改次数已经超过5次了！", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "修改昵称失败！", Toast.LENGTH_LONG).show();
        }
    }
    
    private void success(){
        // RESULT_OK tells the caller the name changed; back() finishes without a result, so the
        // caller then sees a cancel.
        setResult(RESULT_OK);
        finish(); 
    }
    
    private void back() {
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * Hides the keyboard that belongs to the view which currently has focus.
	 */
	private void hideSoftKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	}
}
