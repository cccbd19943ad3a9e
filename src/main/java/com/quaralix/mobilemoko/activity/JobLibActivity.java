/*
 * Shows a friend's name, taken from the "name" intent extra, in two text views of the joblib
 * layout, and closes when the back button is tapped. onCreate trims the name before init binds the
 * views and fills them.
 */
package com.quaralix.mobilemoko.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;

public class JobLibActivity extends ActivitySupport implements View.OnClickListener {
	private TextView name, mokoName;
	private LinearLayout btn_back;

	private String friendName;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joblib);
		friendName = getIntent().getStringExtra("name");
		// Keeps only the part before the first "@", so "user1@host" shows as "user1"; a name
		// without "@" is used as it is.
		if (friendName!= null && friendName.contains("@")) {
			friendName = friendName.split("@")[0];
		}
		init();
		
	}

	private void init() {
		getEimApplication().addActivity(this);
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		mokoName = (TextView) findViewById(R.id.mokoName);
		// With no "name" extra, both views keep the text the layout gives them.
		if (friendName != null) {
			name.setText(friendName);
			mokoName.setText(friendName);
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
