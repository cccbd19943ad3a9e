/*
 * Hosts one MyWorksFragment under five tab labels that filter the user's work by status. The
 * starting status comes from the "status" intent extra. setStatus maps the status codes 0, 2, 3, 4
 * and 7 to tab indexes 0 to 4, recolours the labels through changeChoiceIndex, and passes the
 * status on to the fragment. Tab clicks call setStatus again, so the same fragment is reused
 * instead of being replaced.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.view.TitleBar;

/**
 * 我的工作首页
 * 
 */
public class MyAllWorkActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Only 0, 2, 3, 4 and 7 are kept; setStatus turns any other value into 0.
	 */
	private int status;// 选项状态 0-》全部 2-》面试，3-》合作，4-》工作，7-》评价
	private TextView tv_all, tv_interview, tv_cooperation, tv_working, tv_evaluate;
	private MyWorksFragment worksFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to 0, the all tab, when the extra is missing.
		status = intent.getIntExtra("status", 0);
		setContentView(R.layout.fragment_myallworklist);
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getTitleView().setText(R.string.mywork);
		title.getMenuLeft().setOnClickListener(this);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_all.setOnClickListener(this);
		tv_interview = (TextView) findViewById(R.id.tv_interview);
		tv_interview.setOnClickListener(this);
		tv_cooperation = (TextView) findViewById(R.id.tv_cooperation);
		tv_cooperation.setOnClickListener(this);
		tv_working = (TextView) findViewById(R.id.tv_working);
		tv_working.setOnClickListener(this);
		tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
		tv_evaluate.setOnClickListener(this);

		// The fragment is built with the raw extra, and setStatus below then sends it the
		// normalized value. For example, an extra of 5 reaches it first as 5 and then as 0.
		worksFragment = new MyWorksFragment(status);
		// commitAllowingStateLoss lets the replace go through even after the activity state was
		// saved, though that transaction may then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.my_all_works_content, worksFragment)
				.commitAllowingStateLoss();
		// This must run after worksFragment is assigned, or the null check in setStatus would skip
		// the fragment update.
		setStatus(status);

	}

	/**
	 * 设置状态
	 * 
	 * @param s 选项状态，未知值按全部处理
	 */
	private void setStatus(int s) {
		status = s;
		// Status code to tab index: 2→1, 3→2, 4→3, 7→4. Anything else, such as 1 or 5, resets
		// status to 0 and selects tab 0.
		switch (s) {
		case 2:
			changeChoiceIndex(1);
			break;
		case 3:
			changeChoiceIndex(2);
			break;
		case 4:
			changeChoiceIndex(3);
			break;
		case 7:
			changeChoiceIndex(4);
			break;
		default:
			status = 0;
			changeChoiceIndex(0);
			break;
		}
		// Guards against a missing fragment; onCreate creates it before the first call.
		if (worksFragment != null)
			worksFragment.setStatus(status);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_all:
			setStatus(0);
			break;
		case R.id.tv_interview:
			setStatus(2);
			break;
		case R.id.tv_cooperation:
			setStatus(3);
			break;
		case R.id.tv_working:
			setStatus(4);
			break;
		case R.id.tv_evaluate:
			setStatus(7);
			break;
		case R.id.tv_titls_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the label at index 0 to 4 (all, interview, cooperation, working, evaluate) the
	 * work_main_job colour and the other four job_item_time. Every case sets all five labels, so
	 * no earlier highlight survives; other indexes change nothing.
	 */
	private void changeChoiceIndex(int index) {
		switch (index) {
		case 0:
			tv_all.setTextColor(getResources().getColor(R.color.work_main_job));
			tv_interview.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_cooperation.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_working.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_evaluate.setTextColor(getResources().getColor(R.color.job_item_time));
			break;
		case 1:
			tv_all.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_interview.setTextColor(getResources().getColor(R.color.work_main_job));
			tv_cooperation.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_working.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_evaluate.setTextColor(getResources().getColor(R.color.job_item_time));
			break;
		case 2:
			tv_all.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_interview.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_cooperation.setTextColor(getResources().getColor(R.color.work_main_job));
			tv_working.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_evaluate.setTextColor(getResources().getColor(R.color.job_item_time));
			break;
		case 3:
			tv_all.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_interview.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_cooperation.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_working.setTextColor(getResources().getColor(R.color.work_main_job));
			tv_evaluate.setTextColor(getResources().getColor(R.color.job_item_time));
			break;
		case 4:
			tv_all.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_interview.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_cooperation.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_working.setTextColor(getResources().getColor(R.color.job_item_time));
			tv_evaluate.setTextColor(getResources().getColor(R.color.work_main_job));
			break;
		default:
			break;
		}
	}

}
