/*
 * Shows a paged timeline of posts in a pull-to-refresh list, under a header with the user's cover
 * image, avatar, nickname and a banner for new reply reminders. On start it fires three background
 * AsynNetworkTask requests (cover, first page, reminders). Each result comes back to a callback
 * that parses the JSON with Gson and updates views. The page field tracks the last requested page
 * and is rolled back when a load-more returns nothing or fails. A slide-in reply box posts
 * comments and appends them to the local data. Photos picked by camera, gallery or cloud album are
 * sent to PublishActivity, and onActivityResult routes every returned result by its request code.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.WorkCoilAdapter;
import com.quaralix.mobilemoko.adapter.WorkCoilAdapter.DiscussContentListener;
import com.quaralix.mobilemoko.bean.Cover;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.model.TimeLine.Reply;
import com.quaralix.mobilemoko.model.TimeLine.User;
import com.quaralix.mobilemoko.model.TimeLineHit;
import com.quaralix.mobilemoko.model.TimeLineObject;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkCoilActivity extends ActivitySupport implements OnClickListener{
	private LinearLayout btn_back;
	private ImageView btn_camera;
	private ListView works_list;
	private PullToRefreshListView mPullToRefreshListView;
	private ImageView bg_pic;
	private ImageView face;
	private TextView nickname;
	private View mHitLayout;
	private ImageView mHitImage;
	private TextView mHitText;
	private RelativeLayout dis_edit_layer;
	private EditText dis_content;
	private TextView btn_send;
	private WorkCoilAdapter workCoilAdapter;
	/**
	 * Last page requested from the server; reset to 1 for a full reload, raised by one before a
	 * load-more and lowered again when that load-more brings nothing back.
	 */
	private int page = 1;
	/**
	 * Read once from preferences in onCreate and sent as the user with every request; it is also
	 * the author id of locally added replies.
	 */
	private String userid = "";
	/**
	 * Cover data from the last successful cover query; null until that response arrives, and read
	 * both when the adapter is first built and when a reply is appended locally.
	 */
	private Cover cover;
	/**
	 * Id of the post being replied to, set when the reply box is opened and read when the reply is
	 * sent.
	 */
	private String timeLineId = "";
	/**
	 * Both animations are loaded once and reused on every show or hide, so each use installs its
	 * own listener and clears it when the animation ends.
	 */
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_coil_new);
		slideInBottomToTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
		userid = preferences.getString("userid", "");
		init();
	}

	/*
	 * 初始化页面
	 */
	private void init() {
		// 将本Activity加入Application的栈中
		getEimApplication().addActivity(this);
		View header = getLayoutInflater().inflate(
				R.layout.work_coil_header, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.works_list);
		// Pulling down reloads page 1 and replaces the list; pulling up asks for the next page and
		// appends it. Neither shows a progress dialog.
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryAllWorkCoil(false, false);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				queryAllWorkCoil(false, true);
			}

		});

		works_list = mPullToRefreshListView.getRefreshableView();
		// The header is added before any adapter is set, which older ListView versions require;
		// the adapter is attached later in genWorkListView. Passing false makes the header
		// unselectable.
		works_list.addHeaderView(header, null, false);

		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_camera = (ImageView) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);

		bg_pic = (ImageView) header.findViewById(R.id.bg_pic);
		bg_pic.setOnClickListener(this);
		face = (ImageView) header.findViewById(R.id.face);
		face.setOnClickListener(this);
		nickname = (TextView) header.findViewById(R.id.nickname);
		
		dis_edit_layer = (RelativeLayout) findViewById(R.id.dis_edit_layer);
		dis_content = (EditText) findViewById(R.id.dis_content);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		
		mHitLayout = header.findViewById(R.id.hint_layout);
		mHitLayout.setOnClickListener(this);
		mHitImage = (ImageView) header.findViewById(R.id.hint_image);
		mHitText = (TextView) header.findViewById(R.id.hint_text);
		
		// The three requests run independently. The cover reaches the adapter at creation only if
		// its response arrives before the first list response; a later cover only updates the
		// header views.
		queryTimeLineCover();
		queryAllWorkCoil(true, false);
		queryHit();
	}

	/**
	 * 展示ListView
	 * 
	 * @param _timeLineList
	 */
	private void genWorkListView(List<TimeLine> _timeLineList, boolean more) {
		// A null list, as Gson may return for a JSON null, is ignored, so the current rows stay.
		if (_timeLineList != null) {
			// The adapter is built once, on the first non-null result; later results only change
			// its data.
			if(workCoilAdapter==null){
				workCoilAdapter = new WorkCoilAdapter(this, _timeLineList,
						userid, new DiscussContentListener() {
							@Override
							public void like(final String timeline_ID, LinearLayout zanLayout, final int position) {
								
							}
							@Override
							public void discuss(String timeLine_ID,
									TimeLine timeLine) {
								showDisCotentLayer(timeLine_ID, timeLine);
							}
							
						});
				if(cover!=null){
					workCoilAdapter.setCover(cover);
					workCoilAdapter.setNotify(true);
				}
				works_list.setAdapter(workCoilAdapter);
			}
			// Load-more appends to the rows already shown; any other result, including the list
			// returned from PublishActivity, replaces them.
			if (more) {
				workCoilAdapter.addAll(_timeLineList);
			} else {
				workCoilAdapter.setAdapter(_timeLineList);
			}
			workCoilAdapter.notifyDataSetChanged();
			
			Log.d("moko", "timeLineList.size  is " + _timeLineList.size());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_send:
			// The send button's tag is the TimeLine stored by showDisCotentLayer. Before any reply
			// box has been opened it is null, and sendDisContent does nothing.
			sendDisContent((TimeLine) v.getTag());
			break;
		case R.id.btn_camera:
			showPickPicDialog();
			break;
		case R.id.face:
			startMyTimelineActivity();
			break;
		case R.id.bg_pic:
			showChangeConverDailog();
			break;
		case R.id.hint_layout:
			// The tag is set only when a reminder was reported, so a tap before that finds null
			// and does nothing.
			ArrayList<TimeLineHit> hits = (ArrayList<TimeLineHit>) v.getTag();
			if(hits!=null){
				Intent intent = new Intent(this, WorkCoilHitList.class);
				intent.putExtra("hit_list", hits);
				startActivity(intent);
			}
			break;
		}

	}

	/*
	 * 返回操作
	 */
	private void back() {
		// Back first closes an open reply box; only when the box is hidden does it leave the
		// activity.
		if(dis_edit_layer.getVisibility()==View.VISIBLE){
			hideSendDiscussLayer(true);
		}else{
			this.finish();
		}
	}
	
	private void showPickPicDialog(){
		final Dialog mDialog = new Dialog(this, R.style.Share_Theme_Dialog);
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_pick_pic, null);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog is dismissed for every button. The hide button has no case, so
            	// dismissing is all it does.
            	mDialog.dismiss();
                switch(v.getId()){
                	case R.id.btn_takePic:
                		takePic();
                		break;
                	case R.id.btn_pickPic:
                		pickPic();
                		break;
                	case R.id.btn_yunPic:
                		pickPicFromClouds();
                		break;
                	
                }
            }
        };
        layout.findViewById(R.id.btn_takePic).setOnClickListener(l);
        layout.findViewById(R.id.btn_yunPic).setOnClickListener(l);
        layout.findViewById(R.id.btn_pickPic).setOnClickListener(l);
        layout.findViewById(R.id.btn_hide_pickpicLayer).setOnClickListener(l);
        // The very large minimum width makes the sheet take the full width the dialog window
        // allows.
        layout.setMinimumWidth(10000);

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // With bottom gravity the sheet sits at the bottom edge; onWindowAttributesChanged applies
        // these values before show.
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        mDialog.onWindowAttributesChanged(lp);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(layout);
        mDialog.show();
	}
	
	
	/**
	 * Same bottom-sheet setup as showPickPicDialog, with a single action that opens the cover
	 * editor.
	 */
	private void showChangeConverDailog(){
		final Dialog mDialog = new Dialog(this, R.style.Share_Theme_Dialog);
		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_work_coil_change_cover, null);
        OnClickListener l = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mDialog.dismiss();
                switch(v.getId()){
                	case R.id.btn_changeCover:
                		startChangeCoverActivity();
                		break;
                }
            }
        };
        layout.findViewById(R.id.btn_changeCover).setOnClickListener(l);
        layout.findViewById(R.id.btn_hide_changeCoverLayer).setOnClickListener(l);
        layout.setMinimumWidth(10000);

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        mDialog.onWindowAttributesChanged(lp);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(layout);
        mDialog.show();
	}
	
	/**
	 * 查询TimeLineCover
	 */
	private void queryTimeLineCover() {
		try {
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handleTimeLineCoverResult(retCode, contentObj);
						}
					}, WorkCoilActivity.this);
			// Runs with the task's default progress dialog setting, unlike queryHit, which turns
			// the dialog off.
			asynNetworkTask.setUser(userid);
			asynNetworkTask
					.setOperationName(AsynNetworkTask.operName.timeLineCover);
			asynNetworkTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理TimeLineCover返回结果
	 * 
	 * @param retCode
	 * @param contentObj
	 */
	private void handleTimeLineCoverResult(int retCode,
			Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		// A retCode of 1 is treated as success by every handler here. A successful response with
		// null content leaves the header unchanged and shows no message.
		if (retCode == 1) {
			if (contentObj != null) {
				// 从json解析对象
				Gson gson = new Gson();
				// Kept in the field because genWorkListView and handleDiscussTimeLineResult read
				// it later.
				cover = gson.fromJson(
						contentObj.toString(), Cover.class);
				ImageDisplayUtil.display(bg_pic, cover.cover, ImageDisplayUtil.NONE_OPTIONS);
				ImageDisplayUtil.display(face, cover.logourl, ImageDisplayUtil.USER_OPTIONS);
				nickname.setText(cover.nickename);
			}
		} else {
			Toast.makeText(this, "查询TimeLineCover失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 查询提醒
	 */
	private void queryHit() {
		try {
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handleTimeLineHit(retCode, contentObj);
						}
					}, WorkCoilActivity.this);
			asynNetworkTask.setUser(userid);
			// The reminder check runs without a progress dialog, so it never covers the initial
			// list load.
			asynNetworkTask.setShowDialog(false);
			asynNetworkTask
					.setOperationName(AsynNetworkTask.operName.timelineReplyWarn);
			asynNetworkTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理提醒响应
	 * 
	 * @param retCode
	 * @param contentObj
	 */
	private void handleTimeLineHit(int retCode, Object contentObj) {
		// Any parse or lookup exception is only logged, so the banner keeps whatever state it had
		// reached.
		try {
			if (retCode == 1) {
				if (contentObj != null) {
					Gson gson = new Gson();
					String json = contentObj.toString();
					TimeLineObject timeLineObject = gson.fromJson(json, TimeLineObject.class);
					int reminder = timeLineObject.getReminder();
					// Only reminder 1 shows the banner: the avatar comes from the first reply, the
					// text shows the count (for example 3 replies give "3条新消息"), and the whole
					// list goes into the tag for onClick.
					if (reminder==1) {
						//有提醒
						mHitLayout.setVisibility(View.VISIBLE);
						ArrayList<TimeLineHit> replys = timeLineObject.getReply();
						TimeLineHit timeLineHit = replys.get(0);
						ImageDisplayUtil.display(mHitImage, timeLineHit.getLogoUrl(), ImageDisplayUtil.USER_OPTIONS);
						mHitText.setText(replys.size()+"条新消息");
						mHitLayout.setTag(replys);
					}else{
						mHitLayout.setVisibility(View.GONE);
					}
					Log.d("moko", "handleTimeLineHit. : " + json);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有工作圈
	 */
	private void queryAllWorkCoil(boolean show, boolean more) {
		try {
			// Example: with page 3, a pull-up asks for page 4; if that comes back empty or fails,
			// the handler sets page back to 3, so the next pull-up asks for 4 again.
			if (more)
				page++;
			else
				page = 1;
			Log.d("moko", "page is " + page);
			// 发送AsynNetworkTask请求
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							// The pull animation ends before the result is handled, on success and
							// on failure alike.
							mPullToRefreshListView.onRefreshComplete();
							handleQueryWorkCoilResult(retCode, contentObj,
									more);
						}
					}, WorkCoilActivity.this);
			asynNetworkTask.setUser(userid);
			asynNetworkTask.setPage(String.valueOf(page));
			// Pages are ten posts each; show turns on the progress dialog and is true only for the
			// first load in init.
			asynNetworkTask.setPer_page("10");
			asynNetworkTask.setShowDialog(show);
			asynNetworkTask
					.setOperationName(AsynNetworkTask.operName.queryAllTimeline);
			asynNetworkTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理查询所有工作圈返回数据
	 * 
	 * @param retCode
	 * @param contentObj
	 * @param more 是否更多数据
	 */
	private void handleQueryWorkCoilResult(int retCode, Object contentObj,
			boolean more) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				try {
					List<TimeLine> timeLineLists = new ArrayList<TimeLine>();
					Gson gson = new Gson();
					Type type = new TypeToken<ArrayList<TimeLine>>() {
					}.getType();
					// 从json解析对象
					timeLineLists = gson.fromJson(contentObj.toString(), type);
					// Only a load-more rolls page back. A reload already sits on page 1 and keeps
					// it even when the list is empty.
					if (more && (timeLineLists == null || timeLineLists.isEmpty()))
						page--;
					// Also reached from onActivityResult with a JSONArray, whose toString is the
					// JSON text Gson parses here.
					genWorkListView(timeLineLists, more);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (more) {
				page--;
			}
		} else {
			if (more)
				page--;
			Toast.makeText(this, "查询工作圈失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 跳转到拍照
	 */
	private Uri imageToUploadUri;
	private void takePic() {
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 图片文件名
		String filename = System.currentTimeMillis() + ".jpg";

		// 若存储图片的目录不存在
		File fp = new File(Constant.FILE_ROOT_PATH);
		if (!fp.exists()) {
			// 则新建一个目录
			fp.mkdirs();
		}
		File file = new File(fp, filename);
		imageToUploadUri = Uri.fromFile(file);// 获取文件的Uri

		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
		// 1001 is the camera request code matched in onActivityResult.
		startActivityForResult(takePhotoIntent, 1001);
	}
	
	/*
	 * 从相册选择
	 */
	private void pickPic() {
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickPhotoIntent.setType("image/*");
		// 1002 is the gallery request code; the chosen content Uri is turned into a file path in
		// onActivityResult.
		startActivityForResult(pickPhotoIntent, 1002);
	}
	
	/*
	 * 显示发表评论的遮罩层
	 */
	private void showDisCotentLayer(String _timeLineId, TimeLine timeLine) {
		// The id goes to the field and the post to the send button's tag, so sendDisContent has
		// both when the button is pressed.
		timeLineId  = _timeLineId;
		btn_send.setTag(timeLine);
		showSendDiscussLayer(true);
	}
	private void showSendDiscussLayer(boolean isAnimation){
		// Does nothing when the box is already visible. With animation the box becomes visible
		// only when the slide ends, and only then gets focus and the keyboard.
		if(dis_edit_layer.getVisibility()!=View.VISIBLE){
			if(isAnimation){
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
						// Clearing the listener keeps the shared animation from running this
						// callback again on a later use.
						animation.setAnimationListener(null);
					}
				});
				dis_edit_layer.startAnimation(animation);
			}else{
				dis_edit_layer.setVisibility(View.VISIBLE);
			}
		}
	}
	private void hideSendDiscussLayer(boolean isAnimation){
		// Does nothing when the box is already GONE; this is why the second call in
		// handleDiscussTimeLineResult returns at once after a send has hidden it.
		if(dis_edit_layer.getVisibility()!=View.GONE){
			if(isAnimation){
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
			}else{
				dis_edit_layer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 发表评论
	 * 
	 * @param timeLine 被评论的主题
	 */
	private void sendDisContent(final TimeLine timeLine) {
		// Nothing is sent when the text is empty or no post was chosen.
		if(dis_content.getText().length()>0&&timeLine!=null){
			hideSendDiscussLayer(true);
			hideSoftKad();
			final String content = dis_content.getText().toString();
			// The box is cleared before the request runs, so the next reply starts empty whatever
			// the outcome.
			dis_content.setText("");
			discussTimeLine(timeLineId, content, timeLine);
		}
	}
	
	/**
	 * 发表评论
	 * 
	 * @param timeLineId 被评论的主题
	 * @param content 评论内容
	 */
	private void discussTimeLine(String timeLineId, final String content, final TimeLine timeLine) {
		try {
			AsynNetworkTask asynNetworkTask = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handleDiscussTimeLineResult(retCode, contentObj, timeLine, content);
						}
					}, WorkCoilActivity.this);
			asynNetworkTask.setUser(userid);
			// The post id comes from the timeLineId field, set when the reply box was opened, not
			// from the TimeLine argument.
			asynNetworkTask.setTimelineid(timeLineId);
			asynNetworkTask.setType("2");
			asynNetworkTask.setText(content);
			asynNetworkTask
					.setOperationName(AsynNetworkTask.operName.replyTimeLine);
			asynNetworkTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理评论工作圈返回数据
	 * 
	 * @param retCode
	 * @param contentObj
	 */
	private void handleDiscussTimeLineResult(int retCode, Object contentObj, TimeLine timeLine, String content) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			Toast.makeText(this, "发表评论成功!", Toast.LENGTH_SHORT).show();
			// On success the reply is added to the local timeline instead of reloading the list.
			// Avatar and nickname are taken from cover when queryTimeLineCover has loaded it.
			User user = new User();
			// Without a cover, the reply carries only the user id, with no avatar or nickname.
			if (cover != null) {
				user.logourl = cover.logourl;
				user.nickname = cover.nickename;
			}
			user.userid = userid;
			Reply reply = new Reply();
			reply.user = user;
			reply.text = content;
			// The timestamp uses the shared Constant.format pattern, the same formatter the rest
			// of the app applies to reply times.
			String date = Constant.format.format(new Date());
			reply.systime = date;
			// The reply list of the post must already exist; the adapter shows the new entry after
			// notifyDataSetChanged.
			timeLine.reply.add(reply);
			workCoilAdapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "发表评论失败!", Toast.LENGTH_SHORT).show();
		}
		hideSendDiscussLayer(true);
	}
	
	/**
	 * 自动加载数据
	 */
	private void autoLoadOldPages() {
		// The first call passes more=false, so page resets to 1 and the response replaces the
		// list. The rest pass more=true, so their responses are appended and page ends where it was.
		int oldPage = page;
		page = 1;
		queryAllWorkCoil(false, false);
		// Example: with oldPage 3, the reset request loads page 1, then the loop runs for i = 1
		// and 2, raising page to 2 and then 3.
		for(int i=1; i< oldPage; i++){
			queryAllWorkCoil(false, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled here; cancelled or failed results go to the superclass.
		if (resultCode == RESULT_OK) {
			// Stays empty unless a camera or gallery result yields a path, and an empty path skips
			// the resize and publish step.
			String filePath = "";
			if (requestCode == 1002) {// 相册的回传值
				if (data != null && data.getData() != null) {
					filePath = Constant.getRealPathFromURI(this, data.getData());
					Log.d("moko", "PICK_PHOTO, filePath is " + filePath);
				}
			} else if (requestCode == 1001){// 拍摄照片后的回传值
				Log.d("moko", "TAKE_PHOTO, imageToUploadUri is " + imageToUploadUri);
				if (imageToUploadUri != null) {
					filePath = imageToUploadUri.getPath();
				}
			} else if (requestCode == 2000) {
				if (data != null) {
					// PublishActivity returns the refreshed list as a JSON string under
					// "contentObj"; it is parsed and handed over as a success result that replaces
					// the list.
					String stringObj = data.getStringExtra("contentObj");
					if (stringObj != null && !stringObj.equals("")) {
						try {
							JSONArray jsonArray = new JSONArray(stringObj);
							handleQueryWorkCoilResult(1, jsonArray, false);
						} catch (JSONException e) {
							Log.d("moko", "Exception is " + e.getMessage());
						}
					}
				}
			} else if (requestCode == 1003) {
				if (data != null) {
					ArrayList<String> paths = (ArrayList<String>) data
							.getSerializableExtra("paths");
					// Cloud album picks already have paths and are published as type 2 without
					// resizing.
					startPublishActivity(paths, 2);
				}
			}else if (requestCode == 2001) {
				// After 2001 every page that had been loaded before is fetched again, so the list
				// keeps its length.
				autoLoadOldPages();
			}else if (requestCode == 2006) {//更换了封面
				queryTimeLineCover();
			}
			
			if (requestCode == 1001
					|| requestCode == 1002) {
				if (!filePath.equals("")) {
					try {
						// The longer side is capped at 500 px and the aspect ratio is kept through
						// integer division. For example, 2000x1500 becomes 500x375
						// (500*1500/2000). Square images are capped on both sides.
						int pixelsMax = 500;

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						// With inJustDecodeBounds set, only the width and height are read and no
						// pixel memory is allocated.
						BitmapFactory.decodeFile(filePath, opts);
						int longSide = Math.max(opts.outWidth, opts.outHeight);
						opts.inSampleSize = 1;
						// Picks the largest power-of-two sample that keeps the long side at 500 or
						// more. Example: for 4000 px, 4000/2, 4000/4 and 4000/8 are all at least
						// 500, so the sample becomes 8 and decodes to 500 px; 4000/16 = 250 stops
						// the loop.
						while (longSide / (opts.inSampleSize * 2) >= pixelsMax) {
							opts.inSampleSize *= 2;
						}
						opts.inJustDecodeBounds = false;
						Bitmap bm = BitmapFactory.decodeFile(filePath, opts);

						// A sampled image counts as scaled even when the exact resize below is
						// skipped, so it is still written to a new file.
						boolean isScaled = opts.inSampleSize > 1;

						if (bm.getWidth() > bm.getHeight()) {
							if (bm.getWidth() > pixelsMax) {
								bm = Bitmap
										.createScaledBitmap(
												bm,
												pixelsMax,
												pixelsMax * bm.getHeight()
														/ bm.getWidth(), false);
								isScaled = true;
							}
						} else {
							// Portrait and square images land here and are capped by height.
							if (bm.getHeight() > pixelsMax) {
								bm = Bitmap
										.createScaledBitmap(
												bm,
												pixelsMax * bm.getWidth()
														/ bm.getHeight(),
												pixelsMax, false);
								isScaled = true;
							}
						}
						// Only changed images are written out, as JPEG at quality 100 under a new
						// timestamp name. Example: a 400x300 photo keeps sample 1 (400/2 = 200 is
						// under 500), needs no resize, and its own path is published.
						if (isScaled) {

							// 保存缩放后的图片
							String filename = System.currentTimeMillis()
									+ ".jpg";
							File fopen = new File(Constant.FILE_ROOT_PATH);
							File savedFilePath = fopen;

							// 若存储图片的目录不存在
							if (!savedFilePath.exists()) {
								// 则新建一个目录
								savedFilePath.mkdirs();
							}
							savedFilePath = new File(savedFilePath, filename);
							OutputStream outStream = new FileOutputStream(
									savedFilePath);
							if (bm != null) {
								bm.compress(Bitmap.CompressFormat.JPEG, 100,
										outStream);
							}
							outStream.close();
							filePath = savedFilePath.getAbsolutePath();
						}
						Log.d("moko", "new filePath is " + filePath);
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(filePath);
						// Local photos are published as type 1, while cloud album picks use type
						// 2.
						startPublishActivity(paths, 1);
					} catch (Exception e) {
						// A failed decode or write is only logged, and nothing is published.
						e.printStackTrace();
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/*
	 * 发表工作圈
	 */
	private void startPublishActivity(ArrayList<String> paths, int type) {
		Intent intent = new Intent(this, PublishActivity.class);
		intent.putExtra("bmpPath", paths);
		intent.putExtra("type", type);
		// Request code 2000 routes PublishActivity's result back to the list-replacing branch of
		// onActivityResult.
		startActivityForResult(intent, 2000);
	}
	
	/*
	 * 跳转到云相册挑选照片
	 */
	private void pickPicFromClouds() {
		Intent intent = new Intent(this, SelectAlbumActivity.class);
		intent.putExtra("choice_mode", 2);
		// 1003 routes the selected paths to the cloud-album branch of onActivityResult.
		startActivityForResult(intent, 1003);
	}
	
	/*
	 * 跳转到更换工作圈封面
	 */
	private void startChangeCoverActivity() {
		Intent intent = new Intent(this, ModifyTimelineCoverActivity.class);
		// 2006 makes onActivityResult query the cover again once the editor returns OK.
		startActivityForResult(intent, 2006);
	}
	
	/*
	 * 跳到我的工作圈
	 */
	private void startMyTimelineActivity() {
		Intent intent = new Intent(this, MyTimelineActivity.class);
		startActivity(intent);
	}
	
	/*
	 * 切换软键盘显示
	 */
	private void toggleSoftKad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so it hides the keyboard if it is already showing when the
        // reply box opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	private void hideSoftKad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the reply field's window token.
		imm.hideSoftInputFromWindow(dis_content.getWindowToken(), 0);
	}
}
