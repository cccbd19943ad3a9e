/*
 * Lists the logged-in user's contacts fetched from the network and opens a profile screen for the
 * tapped one. onCreate builds the views, including the adapter, before starting the query, since
 * the async callback adds its results straight into that adapter. Typing in the search field
 * filters the adapter on every edit; FirendAdapter builds each row once with a holder and rebinds
 * it per position.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.activity.FriendInfoActivity;
import com.quaralix.mobilemoko.adapter.ArrayAdapter;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.view.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FriedListActivity extends ActivitySupport implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static String EXTRA_KEY="key";
	private ListView mListView;
	private FirendAdapter mFirendAdapter;
	private EditText mKeyEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fried_list);
		initViews();
		
		queryList();
	}
	
	private void queryList() {
		try {
			// The callback receives the task's return code and raw content and hands both to
			// handleQueryFriendResult. Any exception while building or starting the task is only
			// printed, leaving the list empty.
			AsynNetworkTask task=new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("moko","handleMessage."+contentObj);
					handleQueryFriendResult(retCode, contentObj);
					
				}
			},this);
			// User id comes from preferences; with no stored id an empty string is sent.
			task.setUser(preferences.getString("userid", ""));
			task.setOperationName(AsynNetworkTask.operName.buddyMoko);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	@SuppressWarnings("unchecked")
	private void handleQueryFriendResult(int retCode, Object contentObj) {
        // Only code 1 with content is parsed; the content's text must be a JSON array of users,
        // e.g. [{...},{...}] yields two rows appended after any already present. A parse failure
        // is printed and the list is left unchanged.
        if (retCode == 1&&contentObj!=null) {
            try {
            	Type type = new TypeToken<ArrayList<TimeLine.User>>() {
				}.getType();
				ArrayList<TimeLine.User> users=(ArrayList<TimeLine.User>) new Gson().fromJson(contentObj.toString(), type);
				mFirendAdapter.addAll(users);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	
	private void initViews(){
		TitleBar title=(TitleBar) findViewById(R.id.tb_title);
		title.getMenuLeft().setOnClickListener(this);
		title.setTitleValue("美空好友");
		mKeyEdit=(EditText) findViewById(R.id.editText1);
		mKeyEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			      // Filtering runs after every change, so clearing the field refilters as well.
			      mFirendAdapter.getFilter().filter(s);
				
			}
		});
		mListView=(ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(this);
		mFirendAdapter=new FirendAdapter(this);
		mListView.setAdapter(mFirendAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this, FriendInfoActivity.class);
		// Passes the tapped TimeLine.User as the "user" extra for FriendInfoActivity.
		intent.putExtra("user", (TimeLine.User)parent.getItemAtPosition(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's left control is handled; it closes the screen.
		case R.id.tv_titls_left:
			finish();
			break;

		default:
			break;
		}
		
	}

	
	/**
	 * Starts from an empty list; rows appear once the query callback calls addAll.
	 */
	public static class FirendAdapter extends ArrayAdapter<TimeLine.User> {


        public FirendAdapter(Context context) {
            super(context, R.layout.friend_item, new ArrayList<TimeLine.User>());
        }
        @Override
        protected View newView(Context context, int position, ViewGroup parent) {
        	
            // The holder is stored as the view tag so bindView can reach the child views without
            // looking them up again.
            final View newView = super.newView(context, position, parent);
            final ViewHoloder holder = new ViewHoloder();
            newView.setTag(holder);
            holder.avatar=(ImageView) newView.findViewById(R.id.avatar);
            holder.nickname=(TextView) newView.findViewById(R.id.nickname);
            holder.status=(TextView) newView.findViewById(R.id.status);
            return newView;
        }
        @Override
        protected void bindView(View v, Context context, int position) {
            final ViewHoloder holder = (ViewHoloder) v.getTag();
            TimeLine.User user = getItem(position);
            // The placeholder is set before the logo is requested, so a reused row starts from it
            // rather than from the previous user's picture.
            holder.avatar.setImageResource(R.drawable.default_avatar);
            ImageDisplayUtil.display(holder.avatar, user.getLogourl(), ImageDisplayUtil.USER_OPTIONS);
            holder.nickname.setText(user.getNickname());
            // An isbuddy value of 2 shows the friend label; any other value shows the add label.
            holder.status.setText(user.getIsbuddy()==2?"好友":"添加");
        }
        
        public static class ViewHoloder{
        	ImageView avatar;
        	TextView nickname,status;
        }

    }

}
