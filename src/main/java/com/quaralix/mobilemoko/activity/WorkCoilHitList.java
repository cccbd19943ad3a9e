/*
 * Lists the timeline hits passed in through the intent extra. Each row shows the sender's avatar,
 * nickname and formatted time, plus either the comment text or a like marker. Tapping a row opens
 * WorkCoilDetailActivity for that hit's timeline id, and the title bar's left button closes the
 * screen.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ArrayAdapter;
import com.quaralix.mobilemoko.model.TimeLineHit;
import com.quaralix.mobilemoko.util.DateUtil;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.view.TitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WorkCoilHitList extends FragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String EXTRA_HIT_LIST = "hit_list";

	private ListView mListView;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_workcoil_hit_list);
		Serializable serializable = getIntent().getSerializableExtra(
				EXTRA_HIT_LIST);
		// Without the list extra there is nothing to show, so the activity closes before any views
		// are bound.
		if (serializable == null) {
			finish();
		} else {
			initViews();
			// The extra is cast to ArrayList, so the sender must have put a serializable ArrayList
			// of TimeLineHit under EXTRA_HIT_LIST.
			List<TimeLineHit> list = (ArrayList<TimeLineHit>) serializable;
			TimeHitAdapter timeHitAdapter = new TimeHitAdapter(this, list);
			mListView.setAdapter(timeHitAdapter);
		}
	}

	private void initViews() {
		TitleBar title = (TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.setTitleValue("消息列表");
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WorkCoilDetailActivity.class);
		// getItemAtPosition returns the adapter's TimeLineHit for the tapped row, and its tlid
		// becomes the detail screen's "id" extra.
		TimeLineHit hit = (TimeLineHit) parent.getItemAtPosition(position);
		intent.putExtra("id", hit.getTlid());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		}
	}

	public static class TimeHitAdapter extends ArrayAdapter<TimeLineHit> {

		public TimeHitAdapter(Context context, List<TimeLineHit> objects) {
			super(context, R.layout.workcoil_hit_list_item, objects);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			// Each new row gets a ViewHolder in its tag, so bindView can reach the child views
			// without looking them up again.
			final View newView = super.newView(context, position, parent);
			ViewHolder viewHolder = new ViewHolder();
			newView.setTag(viewHolder);
			viewHolder.avatar = (ImageView) newView.findViewById(R.id.avatar);
			viewHolder.nickName = (TextView) newView.findViewById(R.id.nickname);
			viewHolder.time = (TextView) newView.findViewById(R.id.time);
			viewHolder.content = (TextView) newView.findViewById(R.id.content);
			viewHolder.like = newView.findViewById(R.id.like);
			return newView;
		}

		@Override
		protected void bindView(View v, Context context, int position) {
			TimeLineHit item = getItem(position);
			ViewHolder hold = (ViewHolder) v.getTag();
			hold.nickName.setText(item.getNickname());
			hold.time.setText(DateUtil.dateTransfer(item.getSystime()));
			// Type 2 rows show the comment text and hide the like marker; every other type shows
			// the marker instead. Both branches set both visibilities, so a reused row never keeps
			// the previous row's state.
			if (item.getType() == 2) {
				hold.content.setText(item.getText());
				hold.content.setVisibility(View.VISIBLE);
				hold.like.setVisibility(View.GONE);
			} else {
				hold.content.setVisibility(View.GONE);
				hold.like.setVisibility(View.VISIBLE);
			}
			ImageDisplayUtil.display(hold.avatar, item.getLogoUrl(),
					ImageDisplayUtil.USER_OPTIONS);

		}

		public static class ViewHolder {
			ImageView avatar;
			TextView nickName;
			TextView time;
			TextView content;
			View like;
		}

	}

}
