/*
 * First step of publishing, or editing, a job notice: it collects a work type and a topic. The
 * type comes back from SelectWorkTypeActivity through onActivityResult into tv_type. The next
 * button checks both fields, then either returns them to the caller when launched with "isUpdate"
 * or passes them on to WorkReleaseStep2Activity.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.view.TitleBar;

public class WorkReleaseStep1Activity extends MainActivity implements View.OnClickListener {

	private TitleBar tb_title;
	private TextView tv_type;
	private EditText et_topic;
	private Button bt_next;
	private boolean isUpdate = false;

	@Override public void initContentView() {
		setContentView(R.layout.activity_workrelease_step1);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tv_type = (TextView) findViewById(R.id.tv_type);
		et_topic = (EditText) findViewById(R.id.et_topic);
		bt_next = (Button) findViewById(R.id.bt_next);

		tb_title.setTitleValue("发布通告");
		tv_type.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			// Returning true consumes the event; finish() runs on the first touch event, usually
			// the press-down, not on a click.
			@Override public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		Intent intent = getIntent();
		// When true, the fields start from the caller's values and the next button returns a
		// result instead of moving on.
		isUpdate = intent.getBooleanExtra("isUpdate", false);
		if(isUpdate){
			tv_type.setText(intent.getStringExtra("update_recruit_worktype"));
			et_topic.setText(intent.getStringExtra("update_recruit_worktopic"));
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
		case R.id.tv_type:
			Intent intent = new Intent(this, SelectWorkTypeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.bt_next:
			// The values are trimmed, so a topic or type made only of spaces counts as empty and
			// is rejected.
			String topic = et_topic.getText().toString().trim();
			String type = tv_type.getText().toString().trim();
			if (TextUtils.isEmpty(topic)) {
				Toast.makeText(this,"请输入工作主题",Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(type)) {
				Toast.makeText(this,"选择工作类型",Toast.LENGTH_SHORT).show();
				break;
			}
			if(isUpdate){
				// The result uses the same extra keys the caller sent in, so the caller reads back
				// the edited values under those names.
				Intent obj = new Intent();
				obj.putExtra("update_recruit_worktype",type);
				obj.putExtra("update_recruit_worktopic",topic);
				setResult(RESULT_OK, obj);
				finish();
				break;
			}
			Intent intent1 = new Intent(this, WorkReleaseStep2Activity.class);
			intent1.putExtra("tv_type", type);// 工作类型
			intent1.putExtra("et_topic", topic);// 工作主题
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// activity结果返回
		if (intent != null) {
			// Each result code 0 to 3 stores the chosen type under its own extra key. A null
			// intent, for example after pressing back, leaves tv_type as it was.
			if (requestCode == 0 && resultCode == 0) {
				String result = intent.getExtras().getString("PlaneMessage");
				tv_type.setText(result);
			}
			if (requestCode == 0 && resultCode == 1) {
				String result = intent.getExtras().getString("ExpositionMessage");
				tv_type.setText(result);
			}
			if (requestCode == 0 && resultCode == 2) {
				String result = intent.getExtras().getString("FilmMessage");
				tv_type.setText(result);
			}
			if (requestCode == 0 && resultCode == 3) {
				String result = intent.getExtras().getString("NetworkMessage");
				tv_type.setText(result);
			}
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {

	}

	@Override
	public void netWorkError(NetWorkMessage message) {

	}
}
