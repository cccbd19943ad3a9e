package com.quaralix.mobilemoko.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.ChartHisBean;
import com.quaralix.mobilemoko.util.DateUtil;
import com.quaralix.mobilemoko.util.GetUserInfoUtil;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the recent chat list. Each row shows a name, avatar, last-message preview, time and
 * unread badge.
 */
public class ChatUserInfoAdapter extends BaseAdapter {

	private Context context;

	private List<ChartHisBean>inviteUsers;//会话列表

	private View.OnClickListener contacterOnClick;
	
	public ChatUserInfoAdapter(Context context, List<ChartHisBean> inviteUsers){
		this.context = context;
		this.inviteUsers = inviteUsers;
		// A null list becomes empty, so getCount and getItem work on an empty adapter.
		if(this.inviteUsers == null){
			this.inviteUsers = new ArrayList<ChartHisBean>();
		}
	}
	
	/**
	 * Attaches user info to each conversation whose uid (from its jid) matches. Nothing happens,
	 * not even a redraw, unless both lists are non-empty. If several infos match, the last one
	 * wins.
	 */
	public void setUserInfo(List<GetUserInfoUtil.UserInfo>infos){
		if(infos != null && infos.size()>0 && inviteUsers != null && inviteUsers.size()>0){
			for(ChartHisBean chb : inviteUsers){
				String uid = chb.jidToUid();
				for(GetUserInfoUtil.UserInfo ui : infos){
					if(uid.equals(ui.userId)){
						chb.setUserInfo(ui);
					}
				}
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return inviteUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return inviteUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderx holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.recent_chart_item, null);
			holder = new ViewHolderx();
			holder.newTitle = (TextView) convertView.findViewById(R.id.new_title);
			holder.itemIcon = (ImageView) convertView.findViewById(R.id.new_icon);
			holder.newContent = (TextView) convertView.findViewById(R.id.new_content);
			holder.newDate= (TextView) convertView.findViewById(R.id.new_date);
			holder.paopao = (TextView) convertView.findViewById(R.id.paopao);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderx) convertView.getTag();
		}
		ChartHisBean notice = inviteUsers.get(position);

		Integer ppCount = notice.getNoticeSum();
		
		if(notice.getUserInfo() != null){
			// A blank name or the literal "null" is replaced with the uid. The replacement is
			// written back into the shared UserInfo.
			if(notice.getUserInfo().userName == null || notice.getUserInfo().userName.trim().length() <= 0 || notice.getUserInfo().userName.equals("null")){
				notice.getUserInfo().userName =  notice.jidToUid();
			}
			holder.newTitle.setText(notice.getUserInfo().userName);
			if(notice.getUserInfo().userImage != null && notice.getUserInfo().userImage.trim().length() > 0 && notice.getUserInfo().userImage.startsWith("http://")){
				ImageDisplayUtil.display(holder.itemIcon, notice.getUserInfo().userImage, ImageDisplayUtil.USER_OPTIONS);
			}else{
				holder.itemIcon.setBackgroundResource(R.drawable.default_avatar);
			}
		}else{
			holder.newTitle.setText(notice.jidToUid());
			holder.itemIcon.setBackgroundResource(R.drawable.default_avatar);
		}
		
		String content = "";
		// Type codes 2, 1 and 4 show fixed placeholders. Every other type shows the raw content.
		if ("2".equals(notice.getType())) {
			content = "[语音]";
		} else if ("1".equals(notice.getType())) {
			content = "[图片]";
		} else if ("4".equals(notice.getType())) {
			content = "[名片]";
		}else{
			content = notice.getContent();
		}
		
		holder.newContent.setText(content); 
		// The conversation is kept as the preview's tag for the shared click listener.
		holder.newContent.setTag(notice);
		
		//每次更新都应该显示
		holder.newDate.setText(DateUtil.dateTransfer(notice.getNoticeTime()));

		// The badge shows only for a count above 0. A null or zero count hides it with GONE.
		if(ppCount != null && ppCount > 0){
			holder.paopao.setText(ppCount+"");
			holder.paopao.setVisibility(View.VISIBLE);
		}else{
			holder.paopao.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(contacterOnClick);

		return convertView;
	}

	public void setOnClickListener(View.OnClickListener contacterOnClick) {
		this.contacterOnClick = contacterOnClick;
	}

	public class ViewHolderx {
		public TextView newDate;
		public TextView newContent;
		public TextView newTitle;
		public ImageView itemIcon;
		public TextView paopao;
	}

}
