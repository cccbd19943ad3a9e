/*
 * Shows seven fixed category rows and returns the one tapped, then closes. Each row's click goes
 * through onClick, which reads the trimmed label of that row's TextView and passes it to
 * getMessage with its own extra key and result code. getMessage puts the label into the launching
 * intent and hands it back through setResult, so the caller can tell rows apart by result code or
 * by key. Touching the left title button closes the screen without a result.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.TitleBar;

/**
 *  
 * 选择类别界面
 * 
 */
public class SelectTypeActivity extends Activity implements View.OnClickListener
{
	private TitleBar tb_title;

	private TextView tv_plane;

	private TextView tv_exposition;

	private TextView tv_film;

	private TextView tv_network;

	private TextView tv_network2;

	private TextView tv_network3;

	private TextView tv_network4;

	private LinearLayout ll_name;

	private LinearLayout ll_name2;

	private LinearLayout ll_name3;

	private LinearLayout ll_name4;

	private LinearLayout ll_name5;

	private LinearLayout ll_name6;

	private LinearLayout ll_name7;

	/**
	 * Holds the launching intent, which is reused as the result intent.
	 */
	private Intent intent;

	private Bundle data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spinner);
		init();
	}

	private void init()
	{
		// 标题栏
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue("选择类别");
		tb_title.getMenuLeft().setImageResource(R.drawable.history_left_pointer);
		// Finishes on the first touch event received, such as the initial press, instead of
		// waiting for a full click, and consumes the event.
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				finish();
				return true;
			}
		});
		tv_plane = (TextView) findViewById(R.id.tv_plane);
		tv_exposition = (TextView) findViewById(R.id.tv_exposition);
		tv_film = (TextView) findViewById(R.id.tv_film);
		tv_network = (TextView) findViewById(R.id.tv_network);
		tv_network2 = (TextView) findViewById(R.id.tv_network2);
		tv_network3 = (TextView) findViewById(R.id.tv_network3);
		tv_network4 = (TextView) findViewById(R.id.tv_network4);

		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_name2 = (LinearLayout) findViewById(R.id.ll_name2);
		ll_name3 = (LinearLayout) findViewById(R.id.ll_name3);
		ll_name4 = (LinearLayout) findViewById(R.id.ll_name4);
		ll_name5 = (LinearLayout) findViewById(R.id.ll_name5);
		ll_name6 = (LinearLayout) findViewById(R.id.ll_name6);
		ll_name7 = (LinearLayout) findViewById(R.id.ll_name7);

		// All seven rows share onClick, which dispatches on the view id.
		ll_name.setOnClickListener(this);
		ll_name2.setOnClickListener(this);
		ll_name3.setOnClickListener(this);
		ll_name4.setOnClickListener(this);
		ll_name5.setOnClickListener(this);
		ll_name6.setOnClickListener(this);
		ll_name7.setOnClickListener(this);
	}

	/**
	 * 传递数据
	 */

	public void getMessage(String name, String str, int result_code)
	{
		// Reusing the launch intent means any extras the caller sent come back alongside the new
		// key.
		intent = getIntent();
		data = new Bundle();
		data.putString(name, str);

		intent.putExtras(data);

		// The result code is chosen per row by onClick rather than fixed at RESULT_OK.
		this.setResult(result_code, intent);
		finish();
	}

	/**
	 * 控件的点击事件
	 */

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 飞机
		case R.id.ll_name:
			String PlaneString = tv_plane.getText().toString().trim();
			// This row returns RESULT_CANCELED (0), the same code as closing via the title button,
			// so only the "PlaneMessage" extra marks it as a choice.
			getMessage("PlaneMessage", PlaneString, RESULT_CANCELED);
			break;

		// 表演
		case R.id.ll_name2:
			String ExpositionString = tv_exposition.getText().toString().trim();
			// RESULT_FIRST_USER is 1, so rows two to seven return codes 1 to 6, e.g. this row
			// gives 1 and ll_name7 gives 6.
			getMessage("ExpositionMessage", ExpositionString, RESULT_FIRST_USER);
			break;

		// 影视
		case R.id.ll_name3:
			String FilmString = tv_film.getText().toString().trim();
			getMessage("FilmMessage", FilmString, RESULT_FIRST_USER + 1);
			break;

		// 网络
		case R.id.ll_name4:
			String NetworkString = tv_network.getText().toString().trim();
			getMessage("NetworkMessage", NetworkString, RESULT_FIRST_USER + 2);
			break;

		// 网络
		case R.id.ll_name5:
			String NetworkString2 = tv_network2.getText().toString().trim();
			// Each network row uses its own numbered key, so the caller must read the key that
			// matches the result code.
			getMessage("NetworkMessage2", NetworkString2, RESULT_FIRST_USER + 3);
			break;

		// 网络
		case R.id.ll_name6:
			String NetworkString3 = tv_network3.getText().toString().trim();
			getMessage("NetworkMessage3", NetworkString3, RESULT_FIRST_USER + 4);
			break;

		// 网络
		case R.id.ll_name7:
			String NetworkString4 = tv_network4.getText().toString().trim();
			getMessage("NetworkMessage4", NetworkString4, RESULT_FIRST_USER + 5);
			break;

		// Clicks from any other view are ignored and the screen stays open.
		default:
			break;
		}
	}
}
