/*
 * Shows a list of MyMoney records as account rows with a formatted date, a name and a signed
 * amount in 元. setData swaps in a whole new list and refreshes the view, and getView reuses row
 * views through the SubView holder kept in each view's tag.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.MyMoney;
import com.quaralix.mobilemoko.utils.MyDateUtils;

import java.util.ArrayList;

public class AccountInfoAdapter  extends BaseAdapter {

	Context _activity;
	ArrayList<MyMoney> allMoney = new ArrayList<MyMoney>();

	public AccountInfoAdapter(Context temp) {
		_activity = temp;

	}

	public void setData(ArrayList<MyMoney> temp) {
		// Keeps the caller's list itself, so later edits made by the caller appear on the next
		// refresh.
		allMoney = temp;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allMoney.size();
	}

	@Override
	public Object getItem(int arg0) {
		return allMoney.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup par) {
		SubView mSubView = null;
		// Inflates the row once and caches its three TextViews in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(_activity).inflate(
					R.layout.layout_accountinfo, null);
			mSubView = new SubView();
			mSubView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_accountBody);
			mSubView.tv_time = (TextView) convertView
					.findViewById(R.id.tv_accountTime);
			mSubView.tv_account = (TextView) convertView
					.findViewById(R.id.tv_account);
			convertView.setTag(mSubView);

		} else {
			mSubView = (SubView) convertView.getTag();
		}
		
		String isType="+";
		// Type 1 (a withdrawal) shows "-" and every other type shows "+". Example: type 1 with
		// money 20 shows "-20元".
		if(allMoney.get(pos).type==1)
		{
			isType="-";
		}

		mSubView.tv_time.setText(MyDateUtils.getDate(allMoney.get(pos).time));
		mSubView.tv_title.setText(allMoney.get(pos).name);
		mSubView.tv_account.setText(isType+allMoney.get(pos).money + "元");
		// INVISIBLE hides the icon but keeps its space, so rows line up.
		convertView.findViewById(R.id.im_tv_account).setVisibility(View.INVISIBLE);

		return convertView;
	}

	/**
	 * View holder stored as the row's tag.
	 */
	class SubView {
		TextView tv_title;
		TextView tv_time;
		TextView tv_account;

	}
}
