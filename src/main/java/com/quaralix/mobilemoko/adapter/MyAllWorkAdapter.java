/*
 * Shows the jobs belonging to a MainActivity as rows with title, times, place, gender, height
 * range, head count and a status label, and decides for each row which of two action buttons
 * appear. Each bind works out the label and buttons from the status and flag pair, then wires the
 * buttons. At status 7 the buttons open the review screens directly; at other statuses they hand
 * the WorkInfo back to MainActivity through button1Event or button2Event. Before button2Event is
 * called, the row index is stored in position, where getPosition exposes it. The appeal text opens
 * WorkAppealActivity for the job id at any status.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.MainActivity;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.AssessOtherActivity;
import com.quaralix.mobilemoko.activity.CheckAssessActivity;
import com.quaralix.mobilemoko.activity.WorkAppealActivity;
import com.quaralix.mobilemoko.bean.WorkInfo;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class MyAllWorkAdapter extends BaseAdapter {
	private ArrayList<WorkInfo> _allItem = new ArrayList<WorkInfo>();
	private MainActivity cont;
	/**
	 * Row index of the last second-button tap made outside status 7; it stays 0 until such a tap
	 * happens.
	 */
	private int position = 0;



	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public MyAllWorkAdapter(MainActivity cont) {
		this.cont = cont;
	}

	public void setAllItem(ArrayList<WorkInfo> tempItem) {

		_allItem = tempItem;
		notifyDataSetChanged();
	}

	/**
	 * Returns the list that is held, not a copy, so changes made through it show on the next
	 * redraw.
	 */
	public ArrayList<WorkInfo> getAllItem() {
		return _allItem;
	}

	@Override
	public int getCount() {

		return _allItem.size();
	}

	@Override
	public Object getItem(int arg0) {

		return _allItem.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		SubItem item;
		// A new row inflates view_my_item and stores all its child views in a SubItem on the tag;
		// recycled rows take them back from the tag.
		if (convertView == null) {
			convertView = LinearLayout
					.inflate(cont, R.layout.view_my_item, null);
			item = new SubItem();
			item.tv_itemTitle = (TextView) convertView
					.findViewById(R.id.tv_itemTitle);
			item.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			item.tv_appeal = (TextView) convertView
					.findViewById(R.id.tv_appeal);

			item.tv_sendTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			item.tv_workTime = (TextView) convertView
					.findViewById(R.id.tv_workTime);
			item.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			item.tv_numpeople = (TextView) convertView
					.findViewById(R.id.tv_numpeople);
			item.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
			item.tv_height = (TextView) convertView
					.findViewById(R.id.tv_height);
			item.tv_workInfo = (TextView) convertView
					.findViewById(R.id.tv_workInfo);
			item.btn_state1 = (Button) convertView
					.findViewById(R.id.btn_state1);
			item.btn_state2 = (Button) convertView
					.findViewById(R.id.btn_state2);
			// keep the layout's format text, the view's own text is replaced below
			item.workTimeFormat = item.tv_workTime.getText().toString();
			convertView.setTag(item);
		} else {
			item = (SubItem) convertView.getTag();
		}

		// Declared final so the click listeners below capture the WorkInfo bound to this row.
		final WorkInfo info = _allItem.get(position);

		item.tv_itemTitle.setText(info.title);

		// The format read from the layout receives start, end and days in that order; a format
		// with more than three specifiers would make String.format throw.
		String workTime = String.format(item.workTimeFormat,
				info.start, info.end, info.days);
		item.tv_workTime.setText(workTime);
		item.tv_sendTime.setText(info.pubtime);
		item.tv_address.setText(info.area);
		// A gender of 0 shows the female label; any other value shows the male label.
		item.tv_sex.setText(info.gender == 0 ? "女" : "男");
		String height_begin = info.height_begin;
		String height_end = info.height_end;
		String height = null;
		// "-1" at either end means no limit. Traces: begin -1 and end -1 give the no-limit word
		// alone, without cm; begin -1 and end 180 give no-limit-180cm; begin 160 and end -1 give
		// 160-no-limit cm; 160 and 180 give 160-180cm.
		if ("-1".equals(info.height_begin)) {
			height_begin = "不限";
			if ("-1".equals(info.height_end)) {
				height = "不限";
			}
		}
		if ("-1".equals(info.height_end)) {
			height_end = "不限";
		}

		if (height == null) {
			item.tv_height.setText(height_begin + "-" + height_end + "cm");
		} else {
			item.tv_height.setText(height);
		}
		item.tv_numpeople.setText(info.mcount + "人");
		// Both buttons are hidden and the label is cleared before the status checks, because a
		// recycled row keeps whatever the previous row set; only the matching branch turns buttons
		// back on.
		item.btn_state1.setVisibility(View.INVISIBLE);
		item.btn_state2.setVisibility(View.INVISIBLE);
		item.tv_state.setText("");
		// Branches are tried in order. A status-1 row with flag 11 or 16 gets its own label, and
		// other status-1 flags fall through to the general registered label. A status 2 or 3 row
		// with a flag not listed here keeps an empty label.
		if (info.status == 1 && info.flag == 11) {
			item.tv_state.setText("未获得面试机会");
		} else if (info.status == 1 && info.flag == 16) {
			item.tv_state.setText("中止报名");
			item.btn_state1.setText("中止报名");
		} else if (info.status == 1) {
			item.tv_state.setText("已报名");
		} else if (info.status == 2 && info.flag == 12) {
			item.tv_state.setText("待面试");
		} else if (info.status == 2 && info.flag == 21) {
			item.tv_state.setText("面试未通过");
		} else if (info.status == 2 && info.flag == 23) {
			item.tv_state.setText("面试取消");
		} else if (info.status == 3 && info.flag == 22) {
			item.tv_state.setText("待合作");
			item.btn_state1.setText("取消合作");
			item.btn_state2.setText("同意合作");
			item.btn_state1.setVisibility(View.VISIBLE);
			item.btn_state2.setVisibility(View.VISIBLE);
		} else if (info.status == 3 && info.flag == 31) {
			item.tv_state.setText("甲方中止合作");
		} else if (info.status == 3 && info.flag == 36) {
			item.tv_state.setText("乙方中止合作");
		} else if (info.status == 4) {
			item.tv_state.setText("合作中");
			item.btn_state2.setText("申请付款");
			item.btn_state2.setVisibility(View.VISIBLE);
		} else if (info.status == 5) {
			item.tv_state.setText("已申请付款");
			item.btn_state2.setVisibility(View.INVISIBLE);
		} else if (info.status == 6) {
			item.tv_state.setText("投诉处理中");
		} else if (info.status == 7) {
			// At status 7 the first button appears only when assess has text, and the second only
			// when myassess is empty, so a row can show neither, one or both buttons.
			item.tv_state.setText("合作完成");
			if (!TextUtils.isEmpty(info.assess)) {
				item.btn_state1.setText("查看评价");
				item.btn_state1.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(info.myassess)) {
				item.btn_state2.setText("评价对方");
				item.btn_state2.setVisibility(View.VISIBLE);
			}

		}

		item.btn_state1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At status 7 this button opens CheckAssessActivity with id, title, desc, assess
				// and assessLevel; at any other status the tap is passed to MainActivity.
				if(info.status == 7){
					Intent intt = new Intent(cont,CheckAssessActivity.class);
					intt.putExtra("workid",info.id);
					intt.putExtra("title", info.title);
					intt.putExtra("workInfo", info.desc);
					intt.putExtra("assess", info.assess);
					intt.putExtra("assessLevel", info.assessLevel);
					cont.startActivity(intt);
				}else{
					cont.button1Event(info);

				}
			}
		});
		item.btn_state2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(info.status == 7){
					Intent intt = new Intent(cont,AssessOtherActivity.class);
					intt.putExtra("workid",info.id);
					intt.putExtra("title", info.title);
					intt.putExtra("workInfo", info.desc);
					// Request code 1006 marks the result of the review screen when it returns to
					// MainActivity.
					cont.startActivityForResult(intt,1006);
				}else{
					// This position is the getView parameter captured by the listener, and it
					// hides the field of the same name, so the field is reached through
					// MyAllWorkAdapter.this.
					MyAllWorkAdapter.this.position=position;
					cont.button2Event(info);

				}

			}
		});
		item.tv_appeal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intt = new Intent(cont,WorkAppealActivity.class);
				intt.putExtra("workid",info.id);
				cont.startActivity(intt);
			}
		});
		return convertView;
	}

	class SubItem {
		TextView tv_itemTitle;
		TextView tv_state;
		TextView tv_appeal;

		TextView tv_sendTime;
		TextView tv_workTime;
		TextView tv_address;
		TextView tv_numpeople;
		TextView tv_sex;
		TextView tv_height;
		TextView tv_workInfo;

		Button btn_state1;
		Button btn_state2;

		/**
		 * Format text read from the layout once per inflated view and reused by every later bind
		 * of that view.
		 */
		String workTimeFormat;
	}

}
