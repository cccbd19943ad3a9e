/*
 * Lets the user gather up to nine pictures in a grid, upload them, and then either post them as a
 * new show item or add them to an existing gallery. The grid is backed by dataList, which holds
 * picture paths plus a "camera_default" placeholder that opens the photo source popup. After every
 * change, changeData restores that placeholder and rebuilds the adapter. Upload results arrive in
 * onUploadEnd, which calls createPhoto or addPhoto depending on the create extra. Both pass their
 * network result code to handler, which closes the progress dialog and then either leaves the
 * screen on code 1 or redraws the grid with a failure toast.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.ImageHaveKillAdapter;
import com.quaralix.mobilemoko.bean.PhotoModel;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.GetPhotoPopuUtil;
import com.quaralix.mobilemoko.util.SystemInfoUtil;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.view.TitleBar;
import com.quaralix.mobilemoko.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUploadActivity extends ActivitySupport implements View.OnClickListener,UploadImageUtil.UploadImageListener,GetPhotoPopuUtil.GetPhotoClickListener{
	private GridView gridView;

	/**
	 * Grid entries are picture paths or URLs, plus the "camera_default" placeholder that
	 * changeData appends while there are fewer than nine entries.
	 */
	private ArrayList<String> dataList=new ArrayList<String>();
	
	private int addDrawableId;
	/**
	 * When true, successful uploads go through createPhoto and open MokoShowActivity; otherwise
	 * they go through addPhoto and the URLs are returned to the caller.
	 */
	private boolean isCreate;
	private UploadImageUtil uploadImageUtil;
	private SharedPreferences preferences;
	/**
	 * createPhoto reads the "body" entry of this map as a JSON object string and adds the photos
	 * array to it.
	 */
	private HashMap<String, Object> requestHash;
	private String galleryid;
	/**
	 * addPhoto replaces this with the resolved absolute URLs before the handler returns it as the
	 * dataList result extra.
	 */
	private ArrayList<String> successUrl;
	private ShowItem itemShow;
	/**
	 * Set by processUpload so repeated taps on the upload button start no second upload; the
	 * handler clears it once any result arrives.
	 */
	private boolean isUploading;
	
	private GetPhotoPopuUtil getPhotoPopuUtil;
	

	/**
	 * The message what is the result code: 1 means success, and anything else, including the 0
	 * sent on local errors, means failure.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	super.handleMessage(msg); 
        	cancelDialog();
        	Log.d("moko", "photo_retCode is "+msg.what);
        	if(msg.what==1){
    			if(isCreate){
    				Intent intent=new Intent(SelectUploadActivity.this,MokoShowActivity.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				startActivity(intent);
    			}else{
	    			setResult(RESULT_OK,new Intent().putStringArrayListExtra("dataList", successUrl));
    			}
    			finish();
        	}else{
        		// Keeps the chosen pictures so the user can retry; this only restores the
        		// placeholder and redraws.
        		changeData();
        		Toast.makeText(SelectUploadActivity.this, "上传失败,请重试！",Toast.LENGTH_SHORT).show();
        	}
        	isUploading=false;
        }
 	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_upload_layout);
		galleryid=getIntent().getStringExtra("galleryid");
		isCreate=getIntent().getBooleanExtra("create", false);
		preferences=this.getSharedPreferences("eim_login_set", 0);
		addDrawableId=getIntent().getIntExtra("addDrawableId", -1);
		itemShow=(ShowItem)getIntent().getSerializableExtra("item");
		requestHash=(HashMap<String, Object>)getIntent().getSerializableExtra("body");
		uploadImageUtil=new UploadImageUtil(SelectUploadActivity.this,preferences.getString("userid", ""), this);
		getPhotoPopuUtil=new GetPhotoPopuUtil(this,this,null);
		isUploading=false;
		init();
	}

	
	private void init(){
		TitleBar title=(TitleBar) findViewById(R.id.tb_title);
    	title.getTitleView().setText("上传作品");
    	title.getMenuLeft().setOnClickListener(this);
    	title.getMenuRightText().setText("上传");
    	title.getMenuRightText().setOnClickListener(this);
    	title.getMenuRightText().setVisibility(View.VISIBLE);
    	
    	gridView=(GridView)findViewById(R.id.myGrid);
    	changeData();
	}
	
	@Override
	public void onDestroy(){
		// Closes the photo source popup so its window does not outlive the activity.
		getPhotoPopuUtil.dismiss();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			processUpload();
			break;
		case R.id.commentImage:
			startPickPicture(v.getTag()!=null?v.getTag().toString():"",false);
			break;
		case R.id.commentTextView:
			startPickPicture(v.getTag()!=null?v.getTag().toString():"",true);
			break;
		default:
			break;
		}
	}
	
	private void startPickPicture(String positionStr,boolean isKill){
		// Missing, blank or non-numeric tags leave position at -1, and those tags and out-of-range
		// positions are ignored; for example, tag "2" with five entries selects dataList.get(2).
		if(positionStr==null||positionStr.trim().length()<=0){
			return;
		}
		int position=-1;
		try{
			position=Integer.parseInt(positionStr);
		}catch(Exception e){
			
		}
		if(position<0||position>=dataList.size()){
			return;
		}
		
		// Only the placeholder opens the popup, and only when an SD card is available; tapping the
		// image of a real picture does nothing.
		if(dataList.get(position).equals("camera_default")){
			if(SystemInfoUtil.avaiableSdcard()){
				getPhotoPopuUtil.show(findViewById(R.id.selectLayout), Gravity.RIGHT|Gravity.BOTTOM, 0, 0);
			}else{
				showToast("SD卡不可用");
			}
		}else if(isKill){
			dataList.remove(position);
			changeData();
		}
		
	}
	
	@Override
	public void onClick(int id) {
		switch (id) {
		case R.id.cPhoto:
			getPhotoPopuUtil.goCamera();
			break;
		case R.id.lPhoto:
			getPhotoPopuUtil.goAlbumList(dataList);
			break;
		case R.id.cloudPhoto:
			getPhotoPopuUtil.goCloudWorks(dataList);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list returned by the popup util replaces dataList, and changeData then restores the
		// placeholder.
		dataList=getPhotoPopuUtil.onActivityResult(requestCode, resultCode, data,dataList);
		changeData();
	}

	/**
	 * A null or empty list becomes just the placeholder, and a list under nine entries without one
	 * gets it appended, so three pictures become four entries; at nine entries nothing is added. A
	 * new adapter is built on every call.
	 */
	private void changeData(){
		//添加默认图标
		if(dataList==null||dataList.size()<=0){
			dataList=new ArrayList<String>();
			dataList.add("camera_default");
		}else if(dataList.size()<9&&!dataList.contains("camera_default")){
			dataList.add("camera_default");
		}
		
		gridView.setAdapter(new ImageHaveKillAdapter(this,dataList,addDrawableId,this));
	}
	
	private void processUpload(){
		// With no picture chosen the list holds only the placeholder, so nothing is sent.
		if(dataList.size()<=1&&dataList.get(0).equals("camera_default")){
			isUploading=false;
			Toast.makeText(this, "请先选择图片", Toast.LENGTH_SHORT).show();
		}else{
			if(!isUploading){
				isUploading=true;
				showDialog("正在上传...", true);
				// Hands over the whole list, placeholder included; the outcome comes back through
				// onUploadEnd.
				uploadImageUtil.startUpload(dataList);
			}
		}
	}



	@Override
	public void onUploadEnd(ArrayList<String> successUrls,
			ArrayList<String> errorFiles) {
		successUrl=successUrls;
		// A null or empty success list counts as a failed upload and skips the network call.
		if(successUrl==null||successUrl.size()<=0){
			handler.sendEmptyMessage(0);
		}else{
			if(isCreate){
				createPhoto();
			}else{
				addPhoto();
			}
		}
	}


	private void createPhoto(){
		try{
			// A missing body map or invalid JSON falls to the catch and is reported as result 0.
			String hashBodyStr=(String) requestHash.get("body");
			JSONObject itemBody=new JSONObject(hashBodyStr);
			JSONArray photoArr=new JSONArray();
			for(String  value:successUrl){
				// Values already carrying an http or https scheme are kept, and others are turned
				// into full URLs by HttpUtils.fileUrl.
				if(value.startsWith("http://") || value.startsWith("https://")){
					photoArr.put(value);
				}else{
					photoArr.put(HttpUtils.fileUrl(this, value));
				}
			}
			itemBody.put("photos", photoArr);
			String items=itemBody.toString();
			AsynNetworkTask job = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handler.sendEmptyMessage(retCode);
						}
					}, this);

			job.setValue(items);
			// The activity's own progress dialog is already open from processUpload, so the task
			// shows none.
			job.setShowDialog(false);
			job.setUser(preferences.getString("userid", ""));
			job.setOperationName(AsynNetworkTask.operName.mokoShowUpdate_post);
			job.execute();
		}catch(Exception e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}
	
	private void addPhoto(){
		try{
			AsynNetworkTask job = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
	
						@Override
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							handler.sendEmptyMessage(retCode);
						}
	
					}, this);
			
			PhotoModel modal = new PhotoModel();
			modal.setGalleryid(galleryid);
			List<String> photosList=new ArrayList<String>();
			for(String  value:successUrl){
				if(value.startsWith("http://") || value.startsWith("https://")){
					photosList.add(value);
				}else{
					photosList.add(HttpUtils.fileUrl(this, value));
				}
			}
			modal.setPhotos(photosList);
			// Keeps the resolved URLs so the caller receives the same absolute URLs that were sent
			// to the gallery.
			successUrl=new ArrayList<String>(photosList);
			modal.setGalleryid(galleryid);
			
			job.setShowDialog(false);
			job.setPhotoModel(modal);
			job.setUser(preferences.getString("userid", ""));
			job.setOperationName(AsynNetworkTask.operName.addMokoPhotos);
			job.execute();
		}catch(Exception e){
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
		
	}
}
