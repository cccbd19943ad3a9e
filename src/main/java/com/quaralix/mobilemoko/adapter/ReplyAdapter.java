/*
 * Binds a list of TimeLine.Reply objects to list rows that show the replier's avatar, nickname,
 * reply text and time. Inflated rows are reused through a ReplyHolder kept in the row's tag, so
 * child views are looked up only once per row view. Each bind stores the row position on the
 * avatar, and tapping the avatar opens MyTimelineActivity with that replier's user id as the
 * "userid" extra.
 */
package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.MyTimelineActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 回复适配器
 */
public class ReplyAdapter extends BaseAdapter {

	/**
	 * Kept by reference, not copied. getCount, getItem, getView and the avatar click handler all
	 * read it at call time.
	 */
	private List<TimeLine.Reply> replys;
	private Context context;

	public ReplyAdapter(Context context, List<TimeLine.Reply> replys) {
		this.replys = replys;
		this.context = context;
	}

	public int getCount() {
		return replys.size();
	}

	public Object getItem(int position) {
		return replys.get(position);
	}

	/**
	 * The id is just the row position, so ids follow list order and are not tied to a reply.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ReplyHolder holder = null;

		// Only a freshly inflated row gets a new holder. A recycled row reuses the holder from its
		// tag, so findViewById is skipped.
		if (convertView == null) {
			holder = new ReplyHolder();
			// 解析单条回复的ListView条目布局文件
			convertView = LayoutInflater.from(context).inflate(
					R.layout.reply_item_layout, null);
			// 拿到根布局中引用的控件对象
			holder.icon = (ImageView) convertView.findViewById(R.id.reply_icon);
			holder.name = (TextView) convertView.findViewById(R.id.reply_name);
			holder.content = (TextView) convertView
					.findViewById(R.id.reply_content);
			holder.time = (TextView) convertView.findViewById(R.id.reply_time);

			convertView.setTag(holder);

		} else {
			holder = (ReplyHolder) convertView.getTag();
		}
		ImageDisplayUtil.display(holder.icon, replys.get(position).user.logourl,ImageDisplayUtil.USER_OPTIONS);
		// The avatar view is recycled, so the position travels in its tag. The handler looks the
		// reply up at click time rather than at bind time.
		holder.icon.setTag(position);
		holder.icon.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (context != null && v.getTag() != null) {
					try {
						// The tag holds an Integer, which is read back through its string form.
						// Any parse or lookup exception is swallowed, so a bad tag makes the tap
						// do nothing.
						int position = Integer.parseInt(v.getTag().toString());
						// The bounds check is repeated because the list may have changed between
						// binding and the click.
						if (position >= 0 && position < replys.size()
								&& replys.get(position).user != null) {
							Intent intent = new Intent(context,
									MyTimelineActivity.class);
							intent.putExtra("userid", replys.get(position).user.userid);
							context.startActivity(intent);
						}
					} catch (Exception e) {
					}
				}
			}
		});
		// A null reply text is shown as an empty string.
		holder.content.setText((replys.get(position).text == null ? ""
				: replys.get(position).text));
		holder.name.setText(replys.get(position).user.nickname);
		// Only a non-empty systime is parsed. It is parsed and formatted with the same
		// Constant.format, and on a ParseException the time view is left empty.
		holder.time.setText("");
		if(replys.get(position).systime != null && !replys.get(position).systime.equals(""))
		{
			Date d;
			try {
				d = Constant.format.parse(replys.get(position).systime);
				holder.time.setText(Constant.format.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one reply row so rebinding skips the view lookups.
	 */
	public class ReplyHolder {
		public ImageView icon;
		public TextView name;
		public TextView content;
		public TextView time;
	}

}
