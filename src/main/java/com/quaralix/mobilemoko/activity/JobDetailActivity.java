/*
 * Registers itself with the application so exit() closes it, shows the job name when one was
 * passed and closes on the back row.
 */
package com.quaralix.mobilemoko.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

/**
 * Shows the job named by the "name" extra, with a back row.
 */
public class JobDetailActivity extends ActivitySupport implements View.OnClickListener {
	private TextView name;
	private LinearLayout btn_back;

	private String jobName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobdetail);
		jobName = getIntent().getStringExtra("name");
		init();
	}

	private void init() {
		// Without this registration, EimApplication.exit would leave this screen open.
		getEimApplication().addActivity(this);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		// With no "name" extra the text view keeps its layout text.
		if (jobName != null) {
			name.setText(jobName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

}
