/*
 * Holds the model list and the viewer's user id. getView fills a cached holder for each cell,
 * draws the cover through ImageDisplayUtil and picks the like label by scanning the model's likes
 * for that id. setDate swaps the list and addAll appends to it. Neither calls
 * notifyDataSetChanged, so the caller must call it after either one.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.ChoicenessListModel;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.ArrayList;

/**
 * Grid of the featured shows (发现 → 精选): each cell shows the cover, the title and the number of
 * likes; a show the user (userid) has liked reads "已赞".
 */
public class ChoicenessAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChoicenessListModel> list;
	/**
	 * Compared with each like's userid; when null, no show counts as liked.
	 */
	private String userid;

	public ChoicenessAdapter(Context context, ArrayList<ChoicenessListModel> list, String userid) {
		this.context = context;
		this.list = list;
		this.userid = userid;
	}

	/**
	 * Replaces the list reference, so a later addAll appends to this new list.
	 */
	public void setDate(ArrayList<ChoicenessListModel> list) {
		this.list = list;
	}

	/**
	 * Appends in place to the list last given, which the caller also holds; more must be non-null.
	 */
	public void addAll(ArrayList<ChoicenessListModel> more) {
		list.addAll(more);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the root's layout size in choiceness_item is not
			// applied; the grid gives the cell its own params.
			convertView = View.inflate(context, R.layout.choiceness_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.like = (TextView) convertView.findViewById(R.id.tv_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChoicenessListModel model = list.get(position);
		holder.title.setText(model.title);
		// The word, a space, then the count: 12 likes read "赞 12", or "已赞 12" once the user is
		// among them.
		holder.like.setText(isLiked(model) ? "已赞 " + model.like_num : "赞 " + model.like_num);
		ImageDisplayUtil.display(holder.cover, model.cover);
		return convertView;
	}

	/**
	 * A null like list, null entries and a null userid all count as not liked; the first match
	 * ends the scan.
	 */
	private boolean isLiked(ChoicenessListModel model) {
		if (model.like == null) {
			return false;
		}
		for (TimeLine.Like like : model.like) {
			if (like != null && userid != null && userid.equals(like.userid)) {
				return true;
			}
		}
		return false;
	}

	class ViewHolder {
		ImageView cover;
		TextView title;
		TextView like;
	}
}
