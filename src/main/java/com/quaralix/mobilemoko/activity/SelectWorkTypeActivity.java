/*
 * Offers four work types as text options and returns the tapped one to the caller. Each option
 * sends its trimmed label under its own extra key, with result codes 0 to 3 in display order, and
 * touching the back arrow finishes without a result.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.TitleBar;

public class SelectWorkTypeActivity  extends Activity implements View.OnClickListener {
	private TextView tv_plane,tv_exposition,tv_film,tv_network;
	private TitleBar tb_title; //标题栏
	private Intent intent;
	private Bundle data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_work_type);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue("选择工作类型");
		tb_title.getMenuLeft().setImageResource(R.drawable.history_left_pointer);
		// Finishes on the first touch event of any kind, including the initial press, and consumes
		// it.
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		tv_plane = (TextView) findViewById(R.id.tv_plane);
		tv_exposition = (TextView) findViewById(R.id.tv_exposition);
		tv_film = (TextView) findViewById(R.id.tv_film);
		tv_network = (TextView) findViewById(R.id.tv_network);
		tv_plane.setOnClickListener(this);
		tv_exposition.setOnClickListener(this);
		tv_film.setOnClickListener(this);
		tv_network.setOnClickListener(this);
	
	}
	
	/**
	 * Puts the value into the Intent that started this activity and returns that Intent, so any
	 * extras the caller sent come back with the chosen label.
	 */
	public void getMessage(String savekey,String saveValue,int resultCode){
		intent = getIntent();
		data = new Bundle();
		data.putString(savekey, saveValue);
		intent.putExtras(data);
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The result code and the key both identify the option; for example, a film tap returns
		// code 2 with FilmMessage set to the text shown.
		case R.id.tv_plane:
			String PlaneString = tv_plane.getText().toString().trim();
			getMessage("PlaneMessage", PlaneString, 0);
			break;
		case R.id.tv_exposition:
			String ExpositionString = tv_exposition.getText().toString().trim();
			getMessage("ExpositionMessage", ExpositionString, 1);
			break;
		case R.id.tv_film:
			String FilmString = tv_film.getText().toString().trim();
			getMessage("FilmMessage", FilmString, 2);
			break;
		case R.id.tv_network:
			String NetworkString = tv_network.getText().toString().trim();
			getMessage("NetworkMessage", NetworkString, 3);
			break;
		default:
			break;
		}
	}

}
