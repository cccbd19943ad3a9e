/*
 * Shows the other party of a job order: their profile, trade figures, up to three past published
 * jobs and up to three comments, all read from the hosting JobOrderActivity. onCreateView inflates
 * and binds the views, and initData then fills them. The two "load more" labels route to onClick,
 * which clears the matching list and rebuilds it with every entry. The cached activity and the
 * bound views are shared between these methods, so onClick depends on initData having run first.
 */
package com.quaralix.mobilemoko.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailTab1AgentInfoFragment extends Fragment implements View.OnClickListener{
	/**
	 * Cached in initData. onClick reads history and comments from it again at click time rather
	 * than keeping its own copies.
	 */
	private JobOrderActivity act;
	/**
	 * Profile object read for "nickname" and the nested "logo.thumb" image URL.
	 */
	private JSONObject agent;
	/**
	 * Trade statistics object read for "orderCount", "dealCount" and "dealmoney". Nothing is
	 * filled unless both this and agent are non-null.
	 */
	private JSONObject agenttrade;
	private View mView;
	private ImageView iv_person_icon;
	private TextView tv_person_name,tv_amounts,tv_cdl,tv_cdje, loadmorecomments,loadmorehistory;
	private LinearLayout ll_comments,ll_history;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the view fields that
		// initView assigns.
		initView(inflater, container);
		initData();
		return mView;
	}
	
	
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_jobdetail_tab1_agentinfo, container,false);
		iv_person_icon = (ImageView)mView.findViewById(R.id.iv_person_icon);
		tv_person_name = (TextView)mView.findViewById(R.id.tv_person_name);
		tv_amounts     = (TextView)mView.findViewById(R.id.tv_amounts);
		tv_cdl         = (TextView)mView.findViewById(R.id.tv_cdl);
		tv_cdje        = (TextView)mView.findViewById(R.id.tv_cdje);
		
		ll_comments    = (LinearLayout)mView.findViewById(R.id.ll_comments);
		ll_history     = (LinearLayout)mView.findViewById(R.id.ll_history);
		loadmorecomments = (TextView)mView.findViewById(R.id.loadmorecomments);
		// Both labels share this fragment as listener, and onClick tells them apart by view id.
		loadmorecomments.setOnClickListener(this);
		loadmorehistory = (TextView)mView.findViewById(R.id.loadmorehistory);
		loadmorehistory.setOnClickListener(this);
	}

	private void initData() {
		try {
			// The cast requires this fragment to be hosted by JobOrderActivity; any other host
			// throws ClassCastException here.
			act = (JobOrderActivity) getActivity();
		    agent = act.getOpponentInfo();
		    agenttrade = act.getOpponentTradeInfo();
		    // When either object is null, the whole block is skipped. The layout then keeps its
		    // inflated defaults, and no empty-state message is added to either list.
		    if (agent!=null && agenttrade!=null){
		    	tv_person_name.setText(agent.getString("nickname"));
			    JSONObject logo = agent.getJSONObject("logo");
				ImageLoader.getInstance().displayImage(logo.getString("thumb"), iv_person_icon);
			    // Concatenating with "" passes a String; passing a bare int to setText would be
			    // treated as a string resource id.
			    tv_amounts.setText(""+agenttrade.getInt("orderCount"));
			    tv_cdl.setText(""+agenttrade.getInt("dealCount"));
			    tv_cdje.setText(""+agenttrade.getDouble("dealmoney"));
			    
			    final ArrayList<PublishedWorkInfo> history = act.getHistory();
			    if (history.size()>0){
			    	// Caps the preview at three rows. For example, a history of 5 entries shows
			    	// items 0 to 2, and a history of 2 shows both.
			    	for (int i = 0; i < (history.size()>3?3:history.size()); i++) {
						 final PublishedWorkInfo info = history.get(i);
						 View view = LayoutInflater.from(getActivity()).inflate(
								 R.layout.activity_work_published_item, null);

						 TextView tv_date    = (TextView) view.findViewById(R.id.tv_date);
						 TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
						 TextView tv_title   = (TextView) view.findViewById(R.id.tv_title);
						 TextView tv_start_end = (TextView) view.findViewById(R.id.tv_start_end);
						 TextView tv_place   = (TextView) view.findViewById(R.id.tv_place);
						 TextView tv_sum     = (TextView) view.findViewById(R.id.tv_sum);
						 TextView tv_sex     = (TextView) view.findViewById(R.id.tv_sex);
						 TextView tv_height  = (TextView) view.findViewById(R.id.tv_height);
						 
						 tv_date.setText(info.getPubtime());
						 // Rendered as applyCount/employCount, for example 4 applicants and 2
						 // hires gives "4/2".
						 tv_percent.setText(info.getApplyCount()+ "/"+ info.getEmployCount());
						 tv_title.setText(info.getTitle());
						 tv_start_end.setText(info.getStart() + " ~ "+ info.getEnd());
						 // "".equals(null) is false, so a null area reaches the null check without
						 // throwing, and both empty and null fall back to the placeholder.
						 tv_place.setText( !"".equals(info.getArea()) && info.getArea()!=null ? info.getArea() : "不限") 	;
						 tv_sum.setText(info.getMcount()+"");
						 
						 // Gender 0 and 1 map to the two labels; 2 or any other value keeps the
						 // default placeholder.
						 String sex = "不限";
						 if (info.getGender() == 0) {
							 sex = "女";
						 } else if (info.getGender() == 1) {
							 sex = "男";
						 } 
						 if (info.getGender()==2){
							sex = "不限";
						 }
						 tv_sex.setText(sex);
						 
						 // "-1" or "0" as a height bound means that side is unlimited
						 String height_begin = info.getHeight_begin();
						 String height_end = info.getHeight_end();
						 String height = "";
						 // Worked cases: "160" and "180" gives "160 ~ 180"; begin "160" with end
						 // "-1" fails here and takes the next branch as a lower bound; begin "0"
						 // with end "180" falls through to the upper-bound branch.
						 if ( (!"-1".equals(height_begin) && !"-1".equals(height_end))  && (!"0".equals(height_begin) && !"0".equals(height_end)) ){
							 height = height_begin + " ~ "+ height_end ;
						 } else if (("-1".equals(height_end) && !"-1".equals(height_begin)) || ("0".equals(height_end) && !"0".equals(height_begin))) {
							 height = "不低于" + height_begin;
						 } else if (("-1".equals(height_begin) && !"-1".equals(height_end)) || ("0".equals(height_begin) && !"0".equals(height_end))) {
							 height = "不高于" + height_end;
						 } else {
							 height = "不限";
						 }
						 tv_height.setText(height);
						 
						 // Each row is appended, so rows keep the order of the history list.
						 ll_history.addView(view);
						
					}
			    } else {
			       // Placeholder built in code and centred horizontally, so an empty history still
			       // shows a visible message.
			       TextView tv = new TextView(getActivity());
			       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			       layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			       tv.setLayoutParams(layoutParams);
			       tv.setGravity(Gravity.CENTER);
			       tv.setText("暂无历史信息！");
			       ll_history.addView(tv);
			    }
			    
			    final JSONArray comments_arr = act.getOpponentCommentInfo();
			    // Same three-item cap as the history preview. Each item must have "fromuser" and
			    // "content" keys.
			    if (comments_arr.length()>0){
			    	JSONObject info = new JSONObject();
			    	for (int i = 0; i < (comments_arr.length()>3?3:comments_arr.length()); i++) {
			    		View view = LayoutInflater.from(getActivity()).inflate(
								 R.layout.fragment_jobdetail_tab1_comment_item, null);
			    		TextView tv_fromUser = (TextView)view.findViewById(R.id.tv_fromUser);
			    		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
			    		// A missing key here throws JSONException, which ends initData at this
			    		// row; rows and fields already filled stay on screen.
			    		info = comments_arr.getJSONObject(i);
			    		tv_fromUser.setText(info.getString("fromuser"));
			    		tv_content.setText(info.getString("content"));
			    		
			    		ll_comments.addView(view);
					} 
			    } else {
			    	TextView tv = new TextView(getActivity());
				    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				    tv.setLayoutParams(layoutParams);
				    tv.setGravity(Gravity.CENTER);
				    tv.setText("暂无评价信息！");
				    ll_comments.addView(tv);
			    }
		    }
		     
		} catch (JSONException e) {
			// The exception is only logged, so the fragment still returns its view, partly filled
			// up to the failing key.
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		// Both cases rebuild a list from the activity's current data instead of reusing the rows
		// built in initData.
		switch (v.getId()) {
		case R.id.loadmorecomments:
			// Clearing first makes the full list replace the three-item preview rather than append
			// after it. It also means repeated taps rebuild the same list instead of stacking
			// duplicates.
			ll_comments.removeAllViews();
			
			final JSONArray comments_arr2 = act.getOpponentCommentInfo();
		    if (comments_arr2.length()>0){
		    	JSONObject info = new JSONObject();
		    	// No cap here, unlike the preview: every comment gets a row.
		    	for (int i = 0; i < (comments_arr2.length()); i++) {
		    		View view = LayoutInflater.from(getActivity()).inflate(
							 R.layout.fragment_jobdetail_tab1_comment_item, null);
		    		TextView tv_fromUser = (TextView)view.findViewById(R.id.tv_fromUser);
		    		TextView tv_content = (TextView)view.findViewById(R.id.tv_content);
		    		// The per-item try means one malformed comment leaves its row blank while the
		    		// rest still render and are added.
		    		try {
						info = comments_arr2.getJSONObject(i);
						tv_fromUser.setText(info.getString("fromuser"));
			    		tv_content.setText(info.getString("content"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    		
		    		ll_comments.addView(view);
				} 
		    } else {
		    	TextView tv = new TextView(getActivity());
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			    tv.setLayoutParams(layoutParams);
			    tv.setGravity(Gravity.CENTER);
			    tv.setText("暂无评论信息！");
			    ll_comments.addView(tv);
		    }
			// Only the label text changes. The label stays clickable, and a later tap just
			// rebuilds the full list again.
			loadmorecomments.setText("已加载全部评论！");
			break;
		case R.id.loadmorehistory:
			// Same clearing step as for comments, so the full history replaces the preview.
			ll_history.removeAllViews();
			
			final ArrayList<PublishedWorkInfo> history2 = act.getHistory();
		    if (history2.size()>0){
		    	// Iterates the whole history with the same row formatting as initData, including
		    	// the gender and height wording.
		    	for (int i = 0; i < (history2.size()); i++) {
					 final PublishedWorkInfo info = history2.get(i);
					 View view = LayoutInflater.from(getActivity()).inflate(
							 R.layout.activity_work_published_item, null);

					 TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
					 TextView tv_percent = (TextView) view.findViewById(R.id.tv_percent);
					 TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
					 TextView tv_start_end = (TextView) view.findViewById(R.id.tv_start_end);
					 TextView tv_place = (TextView) view.findViewById(R.id.tv_place);
					 TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);
					 TextView tv_sex = (TextView) view.findViewById(R.id.tv_sex);
					 TextView tv_height = (TextView) view.findViewById(R.id.tv_height);
					 
					 tv_date.setText(info.getPubtime());
					 tv_percent.setText(info.getApplyCount()+ "/"+ info.getEmployCount());
					 tv_title.setText(info.getTitle());
					 tv_start_end.setText(info.getStart() + " ~ "+ info.getEnd());
					 tv_place.setText( !"".equals(info.getArea()) && info.getArea()!=null ? info.getArea() : "不限") 	;
					 tv_sum.setText(info.getMcount()+"");
					 
					 String sex = "不限";
					 if (info.getGender() == 0) {
						 sex = "女";
					 } else if (info.getGender() == 1) {
						 sex = "男";
					 } 
					 if (info.getGender()==2){
						sex = "不限";
					 }
					 tv_sex.setText(sex);
					 
					 // "-1" or "0" as a height bound means that side is unlimited
					 String height_begin = info.getHeight_begin();
					 String height_end = info.getHeight_end();
					 String height = "";
					 if ( (!"-1".equals(height_begin) && !"-1".equals(height_end))  && (!"0".equals(height_begin) && !"0".equals(height_end)) ){
						 height = height_begin + " ~ "+ height_end ;
					 } else if (("-1".equals(height_end) && !"-1".equals(height_begin)) || ("0".equals(height_end) && !"0".equals(height_begin))) {
						 height = "不低于" + height_begin;
					 } else if (("-1".equals(height_begin) && !"-1".equals(height_end)) || ("0".equals(height_begin) && !"0".equals(height_end))) {
						 height = "不高于" + height_end;
					 } else {
						 height = "不限";
					 }
					 tv_height.setText(height);
					
					 ll_history.addView(view);
				}
		    } else {
		       TextView tv = new TextView(getActivity());
		       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		       layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		       tv.setLayoutParams(layoutParams);
		       tv.setGravity(Gravity.CENTER);
		       tv.setText("暂无历史信息！");
		       ll_history.addView(tv);
		    }
			  
			// As with comments, the label text changes but its click listener stays in place.
			loadmorehistory.setText("已加载全部历史！");
			break;

		default:
			break;
		}
	}
}
