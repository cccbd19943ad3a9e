/*
 * Shows one timeline post in detail and lets the signed-in user like or unlike it, comment, delete
 * it, and open its photos or people's timelines. The post comes either as a serialized TimeLine
 * extra or, when that is absent, is fetched by id, and handleTimeLineDetail then redraws the
 * screen through initDatas. Each network action builds an AsynNetworkTask with the user, the
 * timeline id and an operation name, executes it, and handles the retCode in a callback where 1
 * means success. Successful results change the shared timeLine lists in place and call initDatas
 * to rebuild adapters and visibility. Leaving through back or the system back key returns the
 * updated counts and post as the activity result.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.LikeAdapter;
import com.quaralix.mobilemoko.adapter.PhotosAdapter;
import com.quaralix.mobilemoko.adapter.ReplyAdapter;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.ShowItem.Items;
import com.quaralix.mobilemoko.bean.User;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.model.TimeLine.Like;
import com.quaralix.mobilemoko.model.TimeLine.Reply;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.view.Alert;
import com.quaralix.mobilemoko.view.DialogBuilder;
import com.quaralix.mobilemoko.view.MyGridView;
import com.quaralix.mobilemoko.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.TextUtils;

public class WorkCoilDetailActivity extends ActivitySupport implements OnClickListener {
	
	/**
	 * Intent key for the post id, read in onCreate only when no serialized "timeLine" extra was
	 * passed.
	 */
	public static final String EXTRA_ID = "id";
	private LinearLayout btn_back;
	private RelativeLayout dis_edit_layer;
	private EditText dis_content;
	private Button button_like;
	private TextView btn_send;
	private ScrollView scrollView;
	private ImageView  faceImage;
	private TextView name;
	private TextView title;
	private MyGridView myGridView;
	private GridView pictureGridView;
	private TextView source_tv;  
	private TextView time;
	private TextView delete_tv;
	private TextView btn_discuss;
	private TextView btn_zan;
	private LinearLayout zan_layer;
	private TextView addr;
	private RelativeLayout reply_layer;
	private RelativeLayout like_layer; 
	private LinearLayout discuss_layer;
	private MyGridView like_groidView;
	private MyListView reply_list;
	private ReplyAdapter replyAdapter;
	private LikeAdapter likeAdapter;
	private PhotosAdapter photosAdapter;
	/**
	 * The post on screen; null until loaded when the activity starts with only an id. Every
	 * handler reads it at the moment it runs, and the result handlers change its like and reply
	 * lists directly.
	 */
	private TimeLine timeLine;
	/**
	 * Target of the next comment; set by initDatas and showDisCotentLayer, read by sendDisContent.
	 */
	private String timeLineId = "";
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;
	/**
	 * Whether the current user is among the likers; decides whether zanTimeLineCover sends a like
	 * or a cancel. initDatas only ever sets it to true, and handleCancelZanTimeLineResult is what
	 * sets it back to false.
	 */
	private boolean isZan;
	/**
	 * Stored login id, compared with each Like.userid to detect the user's own like.
	 */
	private String userid;
	private LayoutInflater mInflater;
	private String id;
	private String uId; // 启动时传入的userid
	private View mLikeLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		// The serialized post takes precedence; the id extra is only consulted when it is missing.
		timeLine = (TimeLine)intent.getSerializableExtra("timeLine");
		uId = intent.getStringExtra("userid");
		Log.d("moko", "timeLine is " + timeLine);
		if(timeLine==null){
			id=intent.getStringExtra(EXTRA_ID);
			if(TextUtils.isEmpty(id)){
				back();
			}
			queryDetail(id);
		}
		// Clears AsynNetworkTask's URL queue before this screen's own requests run.
		AsynNetworkTask.clearUrlQueue();
		setContentView(R.layout.work_coil_detail);
		userid = preferences.getString("userid", "");
		mInflater = getLayoutInflater();
		slideInBottomToTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
		// init must come before initDatas and initListener, because both dereference the views it
		// looks up; with no post yet, initDatas only hides the scroll view.
		init();
		initDatas();
		initListener();
	}
	/**
	 * Requests the timelineDetails operation for this id with the stored user id; exceptions while
	 * building or starting the task are only printed.
	 */
	private void queryDetail(String id) {
		 try {
				AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						handleTimeLineDetail(retCode, contentObj);
					}
				}, this);
				task.setTimelineid(id);
				task.setUser(preferences.getString("userid", ""));
				task.setOperationName(AsynNetworkTask.operName.timelineDetails);
				task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * On retCode 1 the content's string form is parsed as JSON into a TimeLine, which replaces the
	 * current post only when non-null; parse errors are printed and the previous post is kept.
	 * Whatever the retCode, if a post with a status id is held afterwards, the comment input layer
	 * is opened for it.
	 */
	private void handleTimeLineDetail(int retCode, Object contentObj) {
		if (1 == retCode) {
			if(contentObj!=null){
				try {
					TimeLine	 timeLine=new Gson().fromJson(contentObj.toString(), TimeLine.class);
					if(timeLine!=null){
						this.timeLine=timeLine;
						initDatas();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		
		}
		if(this.timeLine!=null && this.timeLine.statusid!=null){
			showDisCotentLayer(this.timeLine.statusid);
		}
	}

	/**
	 * Attaches the click handlers; they read the timeLine field at click time, so a post loaded
	 * later is seen by them.
	 */
	private void initListener() {
		myGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Intent intt = new Intent(WorkCoilDetailActivity.this,ImagesActionActivity.class);
				// Copies every photo url in order into a ShowItem, so the clicked grid position
				// arg2 points at the same photo in the viewer as "index".
				ArrayList<Items> items = new ArrayList<Items>();
				for (int i =0; i < timeLine.photos.size(); i++) {
					Items item = new ShowItem.Items();
					item.src = timeLine.photos.get(i).url;
					items.add(item);
				}
				ShowItem tempItemShow = new ShowItem();
				tempItemShow.items = items;
				intt.putExtra("allPage", tempItemShow);
				intt.putExtra("showShare", false);
				intt.putExtra("showMove",false);
				intt.putExtra("index", arg2);
				intt.putExtra("showKill",false);
				startActivity(intt);
			}
		});
		like_groidView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Opens the tapped liker's timeline; the null and bounds checks make taps outside
				// the like list do nothing.
				if(index>=0 && timeLine!=null && timeLine.like!=null && index<timeLine.like.size()){
					Intent intent=new Intent(context,MyTimelineActivity.class);
					intent.putExtra("userid", timeLine.like.get(index).userid);
					context.startActivity(intent);
				}
			}
		});
		reply_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		delete_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion only happens after the confirmation dialog.
				showDeleteDlg(timeLine.statusid);
			}
		});
		  btn_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A like or cancel is sent only for a non-empty status id.
					if(timeLine.statusid!=null && !timeLine.statusid.equals("")){
						zanTimeLineCover(timeLine.statusid,zan_layer);
					}
				}
			});
		  btn_discuss.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the like/comment popup before the comment input opens.
					zan_layer.setVisibility(View.GONE);
					if(timeLine.statusid!=null && !timeLine.statusid.equals("")){
						showDisCotentLayer(timeLine.statusid);
					}
				}
			});
		  faceImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,MyTimelineActivity.class);
				// Uses the userid passed at launch, not a field of the post.
				intent.putExtra("userid",uId);
				context.startActivity(intent);
			}
		});
	}
	/**
	 * Rebuilds the whole screen from timeLine and is called again after every successful change,
	 * so it creates new photo, like and reply adapters each time. A null post only hides the
	 * scroll view.
	 */
	public void initDatas() {
		if(timeLine==null){
		scrollView.setVisibility(View.INVISIBLE);
		}else{
			scrollView.setVisibility(View.VISIBLE);
		timeLineId = timeLine.getStatusid();
		dis_edit_layer.setVisibility(View.GONE);
		if (timeLine.photos != null) {
			photosAdapter = new PhotosAdapter(this, timeLine.photos);
			myGridView.setAdapter(photosAdapter);
			myGridView.setVisibility(View.VISIBLE);
		} else {
			// A missing photo list is replaced by an empty one so the adapter and the viewer loop
			// always have a list; the grid ends up hidden.
			timeLine.photos = new ArrayList<>();
			photosAdapter = new PhotosAdapter(this, timeLine.photos);
			myGridView.setAdapter(photosAdapter);
			myGridView.setVisibility(View.VISIBLE);
			myGridView.setVisibility(View.GONE);
		}
		if(timeLine != null){
			ImageLoader.getInstance().displayImage(timeLine.logourl, faceImage);
		name.setText(timeLine.nickname);
		title.setText(timeLine.text == null?"":timeLine.text);
		// Source "1" and "2" choose the label; any other value leaves the previous text in place.
		if(timeLine.source.equals("1")){
			source_tv.setText("美空展示");
		}else if(timeLine.source.equals("2")){
			source_tv.setText("工作圈");
		}
		if(timeLine.pubtime != null && !timeLine.pubtime.equals("")){
			Date parse;
			try {
				// pubtime is parsed with Constant.format and shown with Constant.format2; an
				// unparsable value leaves the time text unchanged.
				parse = Constant.format.parse(timeLine.pubtime);
				time.setText(Constant.format2.format(parse));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		addr.setText(timeLine.addr == null?"":timeLine.addr);
		// If the stored userid appears among the likers, the button shows the cancel label and
		// isZan becomes true. When no liker matches, neither is touched here;
		// handleCancelZanTimeLineResult resets both itself.
		if(timeLine.like !=null  && timeLine.like.size() > 0){
			for (Like like : timeLine.like) {
				if(userid.equals(like.userid)) {
					btn_zan.setText("取消");
					isZan = true;
					break;
				}
			}
			likeAdapter = new LikeAdapter(this, timeLine.like);
			like_groidView.setAdapter(likeAdapter);
			like_groidView.setVisibility(View.VISIBLE);
			like_layer.setVisibility(View.VISIBLE);
		}else{
			// An empty list replaces a missing one so handleZanTimeLineResult can add to it and
			// the size checks below never see null.
			timeLine.like = new ArrayList<Like>();
			likeAdapter = new LikeAdapter(this, timeLine.like);
			like_groidView.setAdapter(likeAdapter);
			like_groidView.setVisibility(View.GONE);
			like_layer.setVisibility(View.GONE);
		}
		if(timeLine.reply !=null && timeLine.reply.size() > 0){
			replyAdapter = new ReplyAdapter(this, timeLine.reply);
			reply_list.setAdapter(replyAdapter);
			reply_list.setVisibility(View.VISIBLE);
			reply_layer.setVisibility(View.VISIBLE);
		}else{
			// Same for replies, so handleDiscussTimeLineResult can insert at position 0.
			timeLine.reply = new ArrayList<Reply>();
			replyAdapter = new ReplyAdapter(this, timeLine.reply);
			reply_list.setAdapter(replyAdapter);
			reply_list.setVisibility(View.GONE);
			reply_layer.setVisibility(View.GONE);
		}
		
		int likeSize = timeLine.like.size();
		int replySize = timeLine.reply.size();
		
		// The discussion area shows when there is at least one like or reply; the divider only
		// when both exist. Example: 2 likes and 0 replies show the area but hide the divider.
		if((likeSize <1) && (replySize<1)){
			discuss_layer.setVisibility(View.GONE);
		}else{
			discuss_layer.setVisibility(View.VISIBLE);
		}
		
		if((likeSize >0) && (replySize>0)){
			mLikeLine.setVisibility(View.VISIBLE);
		}else{
			mLikeLine.setVisibility(View.GONE);
		}
		}
	}
	}
	/**
	 * Looks up every view and registers this activity as click handler for back, the like popup
	 * button and send. The input layer and the popup start hidden.
	 */
	private void init() {
		btn_back=(LinearLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		dis_edit_layer=(RelativeLayout)findViewById(R.id.dis_edit_layer);
		dis_edit_layer.setVisibility(View.GONE);
		dis_content=(EditText)findViewById(R.id.dis_content);
		button_like=(Button)findViewById(R.id.button_like);
		button_like.setOnClickListener(this);
		btn_send=(TextView)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		scrollView=(ScrollView)findViewById(R.id.works_scroll);
		faceImage = (ImageView)findViewById(R.id.face);
		name = (TextView)findViewById(R.id.name);
		title = (TextView)findViewById(R.id.title);
		myGridView = (MyGridView)findViewById(R.id.gridView);
		source_tv = (TextView)findViewById(R.id.source_tv);
		time = (TextView)findViewById(R.id.time);
		delete_tv = (TextView)findViewById(R.id.delete_tv);
		btn_discuss = (TextView)findViewById(R.id.btn_discuss);
		btn_zan = (TextView)findViewById(R.id.btn_zan);
		zan_layer = (LinearLayout)findViewById(R.id.zan_layer);
		zan_layer.setVisibility(View.GONE);
		addr = (TextView)findViewById(R.id.addr);
		reply_layer = (RelativeLayout)findViewById(R.id.reply_layer);
		like_layer = (RelativeLayout)findViewById(R.id.like_layer);
		discuss_layer = (LinearLayout)findViewById(R.id.discuss_layer);
		like_groidView = (MyGridView)findViewById(R.id.like_groidView);
		reply_list = (MyListView)findViewById(R.id.reply_list);
		mLikeLine = findViewById(R.id.like_line);
	}

	/**
	 * isMtb values 1 and 4 count; a missing key reads as 0 and gives false.
	 */
	private boolean isVIP(){
		int isMtb = ActivitySupport.preferences.getInt("isMtb", 0);
		return (isMtb == 1 || isMtb == 4);
	}
	/**
	 * Levels 1, 2 and 3 count; a missing key reads as 0 and gives false.
	 */
	private boolean isMP(){
		int level = ActivitySupport.preferences.getInt("level", 0);
		return (level == 1 || level == 2 || level == 3);
	}
	@Override													
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_send:
			// Users who pass neither check get an alert leading to AddTalentActivity, and the
			// break leaves the switch so nothing is sent.
			if(!isVIP() && !isMP()){
				if(!isVIP()){
				   new Alert.Builder(this, R.drawable.alert_club_icon_gantanhao).setMessage("您还不是人才库会员\n请先加入人才库").setOkButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent=new Intent(WorkCoilDetailActivity.this,AddTalentActivity.class);
							// The talent screen gets isShowData true only when the stored isMtb is
							// 3.
							intent.putExtra("isShowData", ActivitySupport.preferences.getInt("isMtb", 0)==3);
							startActivity(intent);
						}							
					}).createShow();
				   break;
				}
			}
			sendDisContent();
			break;
		case R.id.button_like:
			// Toggles the popup holding the like and comment actions.
			showOrHideLayout(zan_layer);
			break;
		}
	}
	private void back() {
		backForQuery();
	}
	
	/**
	 * Returns RESULT_OK with the reply count, the like count and the post so the caller can update
	 * its copy; each extra is left out when its source is null.
	 */
	private void backForQuery() {
		Intent intent=new Intent();
		if(timeLine!=null && timeLine.reply!=null){
			intent.putExtra("reply", timeLine.reply.size());
		}
		if(timeLine!=null && timeLine.like!=null){
			intent.putExtra("like", timeLine.like.size());
		}
		if(timeLine!=null){
			intent.putExtra("timeLine", timeLine);
		}
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	/**
	 * Confirming deletes the post; cancel just dismisses the dialog.
	 */
	private  void showDeleteDlg(final String statusId) {
		DialogBuilder dialog = DialogBuilder.warn(WorkCoilDetailActivity.this, R.string.delete_workcoil);
		dialog.setMessage(R.string.delete_workcoil_confirm);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
					delWorkCoil(statusId);
			}
		});
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}
	/**
	 * Sends the delTimeLine operation for this status id with the stored user id; build or start
	 * errors are only printed.
	 */
	private void delWorkCoil(String statusId) {
		 try {
			 String userid = preferences.getString("userid", "");
			 AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode, Object contentObj) {
						Log.d("moko", "handleMessage.");
						handleDelWorkCoilResult(retCode, contentObj);
					}
				}, this);
			  task.setUser(userid);
			  task.setTimelineid(statusId);
			  task.setOperationName(AsynNetworkTask.operName.delTimeLine);
			  task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * On success the screen closes through backForQuery, so the caller still gets the result
	 * intent; on failure it stays open.
	 */
	private void handleDelWorkCoilResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(1 == retCode) {
			Toast.makeText(this,"删除工作圈成功! retCode is "+retCode, Toast.LENGTH_SHORT).show();
			backForQuery();
		} else {
			Toast.makeText(this,"删除工作圈失败!", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Records which post the comment is for, then slides the input in.
	 */
	private void showDisCotentLayer(String _timeLineId) {
		this.timeLineId = _timeLineId;
		showSendDiscussLayer(true);
	}
	/**
	 * Empty input is ignored. The text is captured before the field is cleared, then the layer and
	 * keyboard are hidden and the request is sent; the reply appears only once the server reports
	 * success.
	 */
	private void sendDisContent() {
		if(dis_content.getText().length()>0){
			hideSendDiscussLayer(true);
			hideSoftKad();
			final String content = dis_content.getText().toString();
			dis_content.setText("");
			
			discussTimeLine(this.timeLineId, content);	
		}		
	}
	
	
	
	/**
	 * Hides the popup and sends either a like or its cancellation depending on isZan. Both use
	 * type "1", against "2" for comments, and the post's source, falling back to "1" when there is
	 * no post.
	 */
	private void zanTimeLineCover(String timeLineId,LinearLayout zanLayout) {
		 try {
			 zanLayout.setVisibility(View.GONE);
			 if(!isZan) {
				 AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleZanTimeLineResult(retCode, contentObj);
						}
					}, this);
				  task.setUser(userid);
				  task.setTimelineid(timeLineId);
				  task.setType("1");
				  task.setSource(timeLine != null? timeLine.source : "1");
				  task.setOperationName(AsynNetworkTask.operName.replyTimeLine);
				  task.execute();
			 } else {
				 AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							handleCancelZanTimeLineResult(retCode, contentObj);
						}
					}, this);
				  task.setUser(userid);
				  task.setTimelineid(timeLineId);
				  task.setType("1");
				  task.setSource(timeLine != null? timeLine.source : "1");
				  task.setOperationName(AsynNetworkTask.operName.deleteReplyTimeLine);
				  task.execute();
			 }
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * On success it builds a Like from the logged-in user and removes it from the list;
	 * List.remove matches it through equals. The button label and isZan are reset before initDatas
	 * redraws.
	 */
	private void handleCancelZanTimeLineResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(1 == retCode) {
			//刷新列表
			User user=EimApplication.getInstance().getLoginUser();
			String userId = user.getUserId();
			String nickName = user.getNickName();
			Like like=new Like();
			like.logourl=user.getAvatarThumb();
			like.nickname=nickName;
			like.userid=userId;	
			timeLine.getLike().remove(like);
			btn_zan.setText("赞");
			isZan = false;
			Toast.makeText(this,"取消成功!", Toast.LENGTH_SHORT).show();
			initDatas();
		} else {
			Toast.makeText(this,"取消失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * On success it appends a Like built from the logged-in user, then initDatas redraws the like
	 * grid and re-derives the button state.
	 */
	private void handleZanTimeLineResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if(1 == retCode) {
			//刷新列表
			User user=EimApplication.getInstance().getLoginUser();
			String userId = user.getUserId();
			String nickName = user.getNickName();
			Like like=new Like();
			like.logourl=user.getAvatarThumb();
			like.nickname=nickName;
			like.userid=userId;	
			timeLine.getLike().add(like);
			btn_zan.setText("取消");
			isZan = true;
			Toast.makeText(this,"点赞成功!", Toast.LENGTH_SHORT).show();
			initDatas();
		} else {
			Toast.makeText(this,"点赞失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	
	
	
	
	/**
	 * Sends the comment as replyTimeLine with type "2", the text and the post's source, falling
	 * back to "1".
	 */
	private void discussTimeLine(String timeLineId,final String content) {
		 try {
			String userid = preferences.getString("userid", "");
			AsynNetworkTask task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("moko", "handleMessage.");
					handleDiscussTimeLineResult(retCode, contentObj,content);
				}
			}, this);
			  task.setUser(userid);
			  task.setTimelineid(timeLineId);
			  task.setType("2");
			  task.setSource(timeLine != null? timeLine.source : "1");
			  task.setText(content);
			  task.setOperationName(AsynNetworkTask.operName.replyTimeLine);
			  task.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * On success it prepends a reply stamped with the current time in Constant.format, so the
	 * newest comment is listed first. 403 gets its own message, and every other code a generic
	 * failure.
	 */
	private void handleDiscussTimeLineResult(int retCode, Object contentObj, String content) {
		Log.d("moko", "retCode is " + retCode);
		if(1 == retCode) {
			User suser=EimApplication.getInstance().getLoginUser();
			String userId = suser.getUserId();
			String nickName = suser.getNickName();
			Reply reply = new Reply();
			TimeLine.User user = new TimeLine.User();
			user.logourl = suser.getAvatarThumb();
			user.nickname = nickName;
			user.userid = userId;
			
			reply.user= user;
			reply.text = content;
			String date = Constant.format.format(new Date());
			reply.systime = date;
			timeLine.reply.add(0, reply);
			initDatas();
			Toast.makeText(this, "发表评论成功", Toast.LENGTH_SHORT).show();
		} else if(403 == retCode){
			Toast.makeText(WorkCoilDetailActivity.this, "只允许mp级别以上发评论", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
	}
	}
	/**
	 * If the input layer is already visible, it only refocuses the field and toggles the keyboard.
	 * Otherwise it becomes visible, and gets focus and the keyboard, only when the slide-in
	 * animation ends, or at once without animation.
	 */
	private void showSendDiscussLayer(boolean isAnimation){
		if(dis_edit_layer.getVisibility() == View.VISIBLE)			{
			dis_content.requestFocus();
			toggleSoftKad();
		}else if(isAnimation) {
			Animation animation = slideInBottomToTop;
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					dis_edit_layer.setVisibility(View.VISIBLE);
					dis_content.requestFocus();
					toggleSoftKad();
					// The Animation object is shared between calls, so its listener is removed
					// once it has run.
					animation.setAnimationListener(null);
				}
			});
			dis_edit_layer.startAnimation(animation);
		}else {
			
			dis_edit_layer.setVisibility(View.VISIBLE);
			dis_content.requestFocus();
			toggleSoftKad();
		}
	}
	/**
	 * Mirror of showSendDiscussLayer: already hidden only dismisses the keyboard; otherwise it
	 * hides at the end of the slide-out animation, or at once.
	 */
	private void hideSendDiscussLayer(boolean isAnimation){
		if(dis_edit_layer.getVisibility() == View.GONE){
			hideSoftKad();
		}else if(isAnimation) {
			Animation animation = slideOutTopToBottom;
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					dis_edit_layer.setVisibility(View.GONE);
					hideSoftKad();
					animation.setAnimationListener(null);
				}
			});
			dis_edit_layer.startAnimation(animation);
		}else {
			dis_edit_layer.setVisibility(View.GONE);
			hideSoftKad();
		}
	}
	/**
	 * Flips the popup between visible and gone.
	 */
	private void showOrHideLayout(LinearLayout zan_layer) {
		if(zan_layer.getVisibility() == View.VISIBLE)			
		{
			zan_layer.setVisibility(View.GONE);
		}else{
			zan_layer.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The system back key also goes through backForQuery, so the caller gets the same result as
	 * with the back button.
	 */
	@Override
	public void onBackPressed() {
		backForQuery();
	}
	/**
	 * Toggles the soft keyboard; any exception is swallowed.
	 */
	private void toggleSoftKad(){
		try {
	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hides the keyboard using the focused view's window token; with no focused view the exception
	 * is swallowed and nothing changes.
	 */
	private void hideSoftKad() {
		try {
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(WorkCoilDetailActivity.this.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	
}
