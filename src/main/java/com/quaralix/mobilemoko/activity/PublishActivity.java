/*
 * Lets the user write a post with text, the device's city and pictures, then publishes it. On
 * start, a Baidu location fix is reverse-geocoded once to fill the city label. The grid of picture
 * entries stays in step with two path lists. One list holds local files still to upload, and the
 * other holds remote URLs ready to send. Publishing first uploads every local file through a
 * shared completion handler. Each finished upload adds its URL and bumps a counter, and the post
 * is sent when the counter equals the number of local files. If there are no local files, the post
 * is sent straight away.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.adapter.GridBitmapAdapter;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.model.CityNameResponseModel;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.StringUtil;
import com.quaralix.mobilemoko.util.SystemInfoUtil;
import com.quaralix.mobilemoko.view.HSLinearLayout;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布页面
 */
public class PublishActivity extends ActivitySupport implements View.OnClickListener{
	//标题栏
	private LinearLayout btn_back;
	/**
	 * Publish button: a tap runs processUpload. It is disabled while the picture picker layer is
	 * open.
	 */
	private TextView btn_add;
	//位置
	private TextView addr;
	/**
	 * Post body; processUpload refuses to publish while it is empty.
	 */
	private EditText text;
	private HSLinearLayout picture_gridView;
	//相机的相关
    private static final int CAMERA_REQUEST = 1888;
	/**
	 * Path of the newest shot or picked picture, set just before it is appended to filePathes in
	 * onActivityResult.
	 */
	private String imageFilePath = "";
	/**
	 * Set by takePic before the camera opens and read back when request 1001 returns.
	 */
	private Uri imageToUploadUri;
	//选择图片的布局
	private RelativeLayout rl_pickpic_layer;
	private TextView btn_hide_pickpicLayer;
	private TextView btn_takePic;
	private TextView btn_pickPic;
	/**
	 * Rebuilt on every getPop call; dissmiss checks it before use.
	 */
	private PopupWindow cameraPop;
	//顶层布局
	private LinearLayout topLayer;

	//百度定位相关
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
	
	//定义动画
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;
	
	//布局解析器
	private LayoutInflater mInflater;
	//路径，照片
	private String imagePath = "";
	/**
	 * Local files still to upload; its size is the number of upload callbacks publishing waits
	 * for.
	 */
	private List<String> filePathes = new ArrayList<String>();
	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Remote URLs sent as the post's "photos" array, from network picks and finished uploads.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private GridView myGridView;
	private GridListViewAdapter gridListViewAdapter;
	private GridBitmapAdapter gridImageAdapter;
	
	//回调接口
	private final  UpCompletionHandler callback = new UpCompletionHandler(){
		@Override
		public void complete( String key, ResponseInfo info, JSONObject response) {
			Log.i("app", "key is"+key);
			// A null or empty key returns before counting, so times stays short of
			// filePathes.size() and the post is not sent.
			if(key == null || key.equals("")){
				return;
			}
			imagePath = key;
			// Each uploaded key becomes a file URL in photos, so the post carries these next to any
			// network URLs that were already in the list.
			photos.add(HttpUtils.fileUrl(PublishActivity.this, imagePath));
			times ++;
			//如果全部上传完成则开始发布讨论
			if(times == filePathes.size()){
				addWorkCoil();
			}
		}

	};
	/**
	 * Completed uploads in the current round; reset after the post result and in onResume.
	 */
	private int times = 0;
	/**
	 * Entries behind the grid adapter; the add slot, when present, sits last.
	 */
	private List<UploadImage> bitmaps = new LinkedList<UploadImage>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);
		//解析动画
		slideInBottomToTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
		mInflater = getLayoutInflater();
		// init binds addr before the location client starts, because the geocode callback writes
		// into it.
		init();
		initLocation();
	}

	/**
	 * Asks for bd09ll coordinates with GPS on, then starts and requests a fix; the listener stops
	 * the client after its first call.
	 */
	private void initLocation() {
        //获取地理位置管理器
        mLocClient = new LocationClient(getApplicationContext());  
		mLocClient.registerLocationListener( myListener );    //注册监听函数  
        LocationClientOption option = new LocationClientOption();  
        option.setOpenGps(true); //打开gps  
        option.setCoorType("bd09ll");  
        option.setScanSpan(1000);  
        
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation(); 
	}

	/************* 内部类,用于处理位置信息的监听 */
	private class MyLocationListenner implements BDLocationListener {

		/**
		 * A non-null fix is turned into a geocoder URL and fetched on a background task, whose
		 * reply fills addr with the city.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// No fix: the client stops and addr keeps its current text.
			if (location == null) {
				mLocClient.stop();
			} else {
				String url = StringUtil.GetGeocoderURL(location.getLatitude(), location.getLongitude());
				
				AsynNetworkTask task = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode, Object contentObj) {
						// A missing reply, or a model without result or address component, leaves
						// addr unchanged.
						if(contentObj == null){
							return;
						}
						Gson gson = new Gson();
						String jsonString = contentObj.toString();
						CityNameResponseModel model = gson.fromJson(jsonString, CityNameResponseModel.class);
						if(model == null || model.result == null || model.result.getAddressComponent() == null){
							return;
						}
						//设置城市名称
						addr.setText(model.result.getAddressComponent().getCity());
					}
				}, PublishActivity.this);
				
				task.setLocationUrl(url);
				task.setOperationName(AsynNetworkTask.operName.location);
				task.execute();
				// Stops right after the geocode task starts, so later 1000 ms updates don't start
				// further lookups.
				mLocClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}

	/**
	 * Binds views and seeds the lists from the launching intent. "bmpPath" with "type" 1 goes to
	 * filePathes, and "type" 2 goes to photos. Any other type, or no list at all, adds nothing. In
	 * every case the "camera_default" add slot of type 3 is appended last.
	 */
	private void init() {
		//先绑定顶层和拾取图片布局
		topLayer = (LinearLayout) findViewById(R.id.topLayer);
		rl_pickpic_layer = (RelativeLayout) findViewById(R.id.rl_pickpic_layer);
		
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add = (TextView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		
		//选择图片布局
		btn_hide_pickpicLayer = (TextView) findViewById(R.id.btn_hide_pickpicLayer);
		btn_hide_pickpicLayer.setOnClickListener(this);
		btn_takePic = (TextView) findViewById(R.id.btn_takePic);
		btn_takePic.setOnClickListener(this);
		btn_pickPic = (TextView) findViewById(R.id.btn_pickPic);
		btn_pickPic.setOnClickListener(this);

		text = (EditText) findViewById(R.id.text);
		addr = (TextView) findViewById(R.id.addr);
		Intent intent = getIntent();
		ArrayList<String> bmpPath = (ArrayList<String>) intent.getSerializableExtra("bmpPath");
		if(bmpPath != null){
			// The default 0 matches neither branch, so the given paths are then ignored.
			int type = intent.getIntExtra("type", 0);
			//本地图片列表
			if(type == 1){
				filePathes.addAll(bmpPath);
				
				for(String path:bmpPath){
					UploadImage image = new UploadImage();
					image.setType(type);
					image.setPath(path);
					bitmaps.add(image);
				}

			}
			//网络图片列表
			else if(type == 2){	
				photos.addAll(bmpPath);

				for(String path:bmpPath){
					UploadImage image = new UploadImage();
					image.setPath(path);
					image.setType(type);
					bitmaps.add(image);
				}

			}
		}
		// Add slot appended after any seeded pictures, so it is always the last grid entry here.
		UploadImage image = new UploadImage(3,"camera_default");
		bitmaps.add(image);
		
		gridImageAdapter = new GridBitmapAdapter(this, bitmaps, R.drawable.addicons);
		myGridView = (GridView)findViewById(R.id.myGrid);
		myGridView.setAdapter(gridImageAdapter);
		
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});		
	}
	
	/********************************** 调用图片处理类 *************************/
	private void startPickPicture(int position){
		// A tap on the add slot opens the source popup if the SD card is usable. A tap on any
		// other entry opens ImagesActionActivity on the real pictures at that index, with share,
		// move, save and kill turned off.
		boolean isContains = isBitmapsContainsDefault(position);
		if(isContains){
			if (SystemInfoUtil.avaiableSdcard())
			{
				getPop(position);
				hideSoftPad();
				// Popup anchored to the bottom right of selectLayout; the keyboard is hidden first
				// so it doesn't cover it.
				cameraPop.showAtLocation((View) findViewById(R.id.selectLayout), Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
			}
			else
			{
				showToast("SD卡不可用");
			}		
		}else{
			Intent intent = new Intent(this, ImagesActionActivity.class);
			ShowItem tempItemShow = new ShowItem();	
			ArrayList<ShowItem.Items> items = new ArrayList<ShowItem.Items>();
			// The placeholder is skipped. Because it is last, grid positions still line up with
			// indexes in items.
			for (int i = 0; i < bitmaps.size(); i++) {
				if(!bitmaps.get(i).getPath().equals("camera_default")){
					ShowItem.Items item = new ShowItem.Items();
					item.src = bitmaps.get(i).getPath();
					items.add(item);
				}
			}
			tempItemShow.items = items;
			
			intent.putExtra("allPage", tempItemShow);
			intent.putExtra("index", position);
			intent.putExtra("showShare", false);
			intent.putExtra("showMove", false);
			intent.putExtra("showSave", false);
			intent.putExtra("showKill", false);
			startActivity(intent);
		}
	}
	
	/**
	 * The loop breaks only on an entry containing "camera_default" while position is the last
	 * index. For example, with 3 entries and the slot at index 2, position 2 breaks at i=2 and
	 * returns true, while position 0 runs i to 3 and returns false.
	 */
	private boolean isBitmapsContainsDefault(int position) {
		int i = 0;
		//不包含,执行显示大图
		for (; i < bitmaps.size(); i++) {
			if(bitmaps.get(i).getPath().contains("camera_default")){
				if(position == bitmaps.size()-1)
				break;
			}
		}
		
		if(i<bitmaps.size()){
			return true;
		}
		return false;
	}

	/**
	 * Builds the source popup with four buttons: camera (CAMERA_REQUEST), local album (request 0),
	 * cloud album (request 1003) and cancel. Each button closes the popup after launching.
	 */
	private PopupWindow getPop(final int position) {
		View popWindow = LayoutInflater.from(this).inflate(R.layout.comment_pop_view, null);
		cameraPop = new PopupWindow(popWindow,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Button cPhoto = (Button) popWindow.findViewById(R.id.cPhoto);
		cPhoto.setText("拍照");
		popWindow.findViewById(R.id.cPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调用系统拍照程序，自带保存功能
		        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");  
				//图片保存到应用数据目录下的cache文件夹
		        imageFilePath = EimApplication.mSdcardDataDir+"/cache/"+System.currentTimeMillis()+".jpg";
				// Timestamped file in the cache folder under EimApplication.mSdcardDataDir. The
				// camera writes there, and the CAMERA_REQUEST result reads imageFilePath back.
				File imageFile = new File(imageFilePath);
				Uri imageFileUri = Uri.fromFile(imageFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
		        startActivityForResult(cameraIntent, CAMERA_REQUEST);
		        dissmiss();
			}
		});
		Button lPhoto = (Button) popWindow.findViewById(R.id.lPhoto);
		lPhoto.setText("从手机相册选择");
		popWindow.findViewById(R.id.lPhoto).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishActivity.this,AlbumListActivity.class);
				Bundle bundle = new Bundle();
				// Passes the current remote URLs without placeholder entries.
				bundle.putStringArrayList("dataList", getIntentArrayList(photos));
				intent.putExtras(bundle);
				PublishActivity.this.startActivityForResult(intent, 0);
				dissmiss();
			}
		});
		popWindow.findViewById(R.id.cloudPhoto).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishActivity.this,SelectAlbumActivity.class);
				// The cloud picker returns its selection as "paths", handled in the 1003 branch of
				// onActivityResult.
				intent.putExtra("choice_mode", 2);
				PublishActivity.this.startActivityForResult(intent, 1003);
				dissmiss();
			}
		});
		popWindow.findViewById(R.id.cancle).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dissmiss();
			}
		});

		cameraPop.setFocusable(true);
		cameraPop.setTouchable(true);
		cameraPop.setOutsideTouchable(false);
		cameraPop.setAnimationStyle(R.style.popwin_anim_style);
		cameraPop.setBackgroundDrawable(getResources().getDrawable(R.color.translucent_bg));	
		cameraPop.update();
		return cameraPop;
	}

	/**
	 * 移除pop
	 */
	private void dissmiss(){
		// Does nothing when the popup was never built or is already hidden, so every button can
		// call it.
		if(cameraPop == null || !cameraPop.isShowing()) return;
		cameraPop.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// Take-photo and pick-photo first animate the picker layer away, then launch their own
		// request codes 1001 and 1002.
		switch (v.getId()) {
		case R.id.btn_back://返回
			back();
			break;
		case R.id.btn_add://发布
			processUpload();
			break;
		case R.id.btn_hide_pickpicLayer://隐藏选择图片布局
			hidePickpicLayer(true);
			break;
		case R.id.btn_takePic://拍照
			hidePickpicLayer(true);
			takePic();
			break;
		case R.id.btn_pickPic://选择相册
			hidePickpicLayer(true);
			pickPic();
			break;
		default:
			break;
		}
	}
	/** 返回 */
	private void back()
	{
		finish();
	}
	
	/**
	 * Grid entry: type 1 is a local file, 2 a remote URL and 3 the add slot (and every entry
	 * rebuilt after a camera or gallery result). The bitmap is optional and is filled later when
	 * one is fetched.
	 */
	public class UploadImage{
		private int type;
		private Bitmap image;
		private String path;
		
		public UploadImage() {
		}
		
		public UploadImage(Bitmap image) {
			super();
			this.image = image;
		}

		public UploadImage(int type, String path) {
			super();
			this.type = type;
			this.path = path;
		}
		
		public UploadImage(int type, Bitmap image) {
			super();
			this.type = type;
			this.image = image;
		}

		public UploadImage(String path,Bitmap image) {
			super();
			this.path = path;
			this.image = image;
		}
		
		public UploadImage(int type,String path,Bitmap image) {
			super();
			this.type = type;
			this.path = path;
			this.image = image;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setImage(Bitmap image) {
			this.image = image;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}
	}
	
	
	/**
	 * Only retCode 1 with a Bitmap payload updates the entry. Setting the adapter again makes the
	 * grid rebind every cell.
	 */
	private void handleGetPhotoHttpImageResult(int retCode, Object contentObj,UploadImage uploadImage) {
		Log.d("app", "retCode is " + retCode);
		if (retCode == 1 && contentObj != null && contentObj instanceof Bitmap) {
			//获取到网络图片
			Bitmap bmp = (Bitmap)contentObj;
			uploadImage.setImage(bmp);
			if(gridImageAdapter != null){
				gridImageAdapter.notifyDataSetChanged();
				myGridView.setAdapter(gridImageAdapter);
			}
		}
	}
	
	/**
	 * 提交上传
	 * 	* 先上传七牛，获取七牛返回的图片存储路径后，在添加工作圈
	 */
	private void processUpload(){
		// Publishing needs text, then at least one picture. With only remote URLs it posts at
		// once. Otherwise it starts one upload per local file and leaves posting to the upload
		// callback.
		if(text == null || text.getText().toString().equals("")){
			Toast.makeText(PublishActivity.this, "输入您此刻的心情", Toast.LENGTH_SHORT).show();
			text.requestFocus();
			return ;
		}
		//隐藏软键盘
		hideSoftPad();
		
		Log.d("app", "filePathes.size() is " + filePathes.size());
		Log.d("app", "photos.size() is " + photos.size());
		if(filePathes.isEmpty() && photos.isEmpty()){
			Toast.makeText(PublishActivity.this, "请先选择图片", Toast.LENGTH_SHORT).show();
			return ;
		}else if(filePathes.isEmpty() && !photos.isEmpty()){
			addWorkCoil();
		}else{
			// Uploads are started one after another without waiting, and photos gets URLs in the
			// order the callbacks fire.
			for (int i = 0; i < filePathes.size(); i++) {
				uploadImageFile(filePathes.get(i));
			}
		}
	}
	
	//上传文件
	private void uploadImageFile(String filePath){
		Log.d("app", "uploadImage 's filepath is" + filePath);
		try {
			String userid = preferences.getString("userid", "");
			
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
				}
			}, this);
			task.setUser(userid);
			task.setFile(filePath);
			task.setUpCompletionHandler(callback);
			task.setOperationName(AsynNetworkTask.operName.uploadFile);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds from the photos field, dropping any entry that contains "default"; the argument is
	 * not read.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		//若已经有图片,则需要除去"camera_default",再传递到界面上去
		ArrayList<String> tDataList = new ArrayList<String>();
		for(String s : photos){
			if(!s.contains("default")){
				tDataList.add(s);
			}
		}
		return tDataList;
	}

	/**
	 * Serialises the post with genAddTimelineStr and sends it as an addTimeline task for the
	 * stored user. The reply goes to handleAddWorkCoilResult.
	 */
	private void addWorkCoil(){
		try {
			Log.d("app", "photos.size() is " + photos.size());
			String userid = preferences.getString("userid", "");
			
			final String addTimeLineStr = genAddTimelineStr();
			Log.d("app", "addTimeLineStr is " + addTimeLineStr);
			
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
				@Override
				public void asyncTaskFinishCallback(int retCode, Object contentObj) {
					Log.d("app", "handleMessage.");
					handleAddWorkCoilResult(retCode, contentObj);
				}
			}, this);
			task.setUser(userid);
			task.setAddTimelineStr(addTimeLineStr);
			task.setOperationName(AsynNetworkTask.operName.addTimeline);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * times goes back to 0 for any later round. Success (retCode 1) returns RESULT_OK with the
	 * reply string as "contentObj", failure returns RESULT_CANCELED, and the activity closes
	 * either way.
	 */
	private void handleAddWorkCoilResult(int retCode, Object contentObj) {
		
		times = 0;
		Log.d("app", "retCode is " + retCode);
		if(retCode == 1){
			Toast.makeText(this, "新增工作圈成功 "+retCode, Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();
			if(contentObj!=null){
					intent.putExtra("contentObj",contentObj.toString());
				Log.d("app", "contentObj is "+contentObj.toString());
			}
			setResult(RESULT_OK, intent);
		}else{
			Toast.makeText(this, "新增工作圈失败!", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * Clears the counter once it has reached the file count. With no local files the size is 0, so
	 * times is always set to 0.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(times >= filePathes.size()){
			times = 0;
		}
	}
	


	/** 显示选择图片布局 */
	private void showPickpicLayer(boolean is) {
		if(rl_pickpic_layer.getVisibility()!=View.VISIBLE){
			if(is){
				//底部布局自动播放动画，然后显示
				Animation animator = slideInBottomToTop;
				animator.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						rl_pickpic_layer.setVisibility(View.VISIBLE);
						topLayer.setAlpha((float) 0.4);
						animation.setAnimationListener(null);
					}
				});
				rl_pickpic_layer.startAnimation(animator);
			}else{
				rl_pickpic_layer.setVisibility(View.VISIBLE);
			}
			//禁用其他点击事件
			btn_back.setEnabled(false);
			btn_add.setEnabled(false);
			text.setEnabled(false);
			addr.setEnabled(false);
		}
	}
	
	
	
	/** 隐藏选择图片布局 */
	private void hidePickpicLayer(boolean is){
		
		// Mirror of showPickpicLayer: it slides out, hides the layer and restores full opacity at
		// the end, and re-enables the page controls at once.
		if(rl_pickpic_layer.getVisibility()!=View.GONE){
			
			if(is){
				//底部布局自动播放动画，然后隐藏
				Animation animator = slideOutTopToBottom;
				animator.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						rl_pickpic_layer.setVisibility(View.GONE);
						topLayer.setAlpha((float) 1);
						animation.setAnimationListener(null);
					}
				});
				rl_pickpic_layer.startAnimation(animator);
			}else{
				rl_pickpic_layer.setVisibility(View.GONE);
			}
			
			//启用其他点击事件
			btn_back.setEnabled(true);
			btn_add.setEnabled(true);
			text.setEnabled(true);
			addr.setEnabled(true);
		}
	}
	
	
	/** 从集合中删除某个图片 */
	private void removeBitmapFromList(int position) {
		if(bitmaps.isEmpty() || bitmaps.size()<=position)
			return ;
		UploadImage removeImage =  bitmaps.remove(position);
		
		//判断一下，集合末尾有没有加号
		if(bitmaps.size() < 10 && bitmaps.get(bitmaps.size()-1).getType() != 3){
			//设置加号默认
			Bitmap addBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
			bitmaps.add(new UploadImage(3, addBitmap));
		}
		//更新适配器
		gridImageAdapter.notifyDataSetChanged();
		myGridView.setAdapter(gridImageAdapter);
		
		if(removeImage.getType() == 1){
			filePathes.remove(removeImage.getPath());
		}else if(removeImage.getType() == 2){
			photos.remove(removeImage.getPath());
		}
	}

	/**
	 * Plain text substitution on the object's string form: "a=b, c=d" becomes a":"b","c":"d.
	 * Quotes around [{ and }] are moved inside the brackets.
	 */
	public String mapJsonToString(JSONObject jsonObject) {
		String str = jsonObject.toString().replace("=", "\":\"")
				.replace(", ", "\",\"").replace("\"[{", "[{\"")
				.replace("}]\"", "\"}]");
		return str;
	}

	/**
	 * Uses the focused view's window token to close the keyboard.
	 */
	private void hideSoftPad(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);		
	}


	/**
	 * Binds entries to publish_grid_item cells. A null entry shows the default avatar. The last
	 * cell opens the picker layer, and every cell except a trailing type-3 slot gets a delete
	 * button that calls removeBitmapFromList.
	 */
	class GridListViewAdapter extends BaseAdapter{
		private Context context;
		private List<UploadImage> list;
		private Bitmap bitmapUnknown;
		
		public GridListViewAdapter(Context context, List<UploadImage> list) {
			super();
			this.context = context;
			this.list = list;
			
			bitmapUnknown =  BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);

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
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			UploadImage photo = (UploadImage) getItem(position);
			final int finalPosition = position;

			View image_container = null;
    		// Reuses a recycled cell when one is given instead of inflating a new one.
    		if (convertView != null){
    			image_container = convertView; 
    		}else{
    			image_container = (View) mInflater.inflate(R.layout.publish_grid_item, parent, false);
    		}
    		ImageView image = (ImageView) image_container.findViewById(R.id.image);

			if(photo != null){
				Log.i("app", "photo.getImage() is "+photo.getImage());
				image.setImageBitmap(photo.getImage());
			}else{
				image.setImageBitmap(bitmapUnknown);
			}
			
			if(finalPosition == list.size()-1){
				//添加按钮
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showPickpicLayer(true);
					}
				});
			}
    			
    		TextView btn_delete = (TextView) image_container.findViewById(R.id.btn_delete);
			// The delete button is hidden only on the trailing add slot.
			if(finalPosition == list.size()-1 && photo.getType() == 3){
				btn_delete.setVisibility(View.GONE);
			}
			else{
				btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeBitmapFromList(finalPosition);
					}
				});			
			}
 
            return image_container;
		}
		
	}
	
	/**************************************************** 拾取图片 ***************/
	
	//相机拍照
	private void takePic() {
		// Creates Constant.FILE_ROOT_PATH if missing and names the shot by timestamp. The Uri is
		// kept in a field because the 1001 result reads the path from it.
		Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		//根据时间戳命名图片
		String name = System.currentTimeMillis()+".jpg";
		File path = new File(Constant.FILE_ROOT_PATH);
		if(!path.exists()){
			path.mkdirs();
		}
		File file = new File(path, name);
		imageToUploadUri = Uri.fromFile(file);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
		startActivityForResult(captureIntent, 1001);
	}
	//选择相册
	private void pickPic() {
		// Gallery pick limited to images; request 1002 resolves the returned content Uri to a file
		// path.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, 1002);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 		
		super.onActivityResult(requestCode, resultCode, data); 
		
		// Cloud selection, request 1003: with fewer than 9 paths the add slot is appended. For
		// example, 4 paths give 4 URLs in photos and 5 grid entries.
		if (requestCode == 1003) {
			if(resultCode == RESULT_OK){
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("paths");
					
				if (tDataList != null)
				{

					if(tDataList.size()<9){
						tDataList.add("camera_default");
					}

					// The chosen set replaces photos, bitmaps and filePathes outright rather than merging.
					// Every entry, the placeholder included, is marked type 2.
					photos.clear();
					bitmaps.clear();
					filePathes.clear();
					photos.addAll(tDataList);
					photos.remove("camera_default");

					for (int i = 0; i < tDataList.size(); i++) {
						UploadImage image = new UploadImage();
						image.setType(2);
						image.setPath(tDataList.get(i));
						bitmaps.add(image);
					}
					//更新适配器
					gridImageAdapter.notifyDataSetChanged();
				}	
			}
		}
		else if(requestCode==CAMERA_REQUEST || requestCode == 1001 || requestCode == 1002){
			// Handles the popup camera (CAMERA_REQUEST) and the layer's camera and gallery (1001,
			// 1002); a cancelled result changes nothing.
			if(resultCode == RESULT_OK){
				// The picker layer's shot (1001) and picked picture (1002) join like the popup's shot.
				if (requestCode == 1001) imageFilePath = imageToUploadUri.getPath();
				if (requestCode == 1002) imageFilePath = Constant.getRealPathFromURI(this, data.getData());
				// The new shot is added to filePathes for upload, "camera_default" is stripped, and
				// the add slot is appended again only while fewer than 9 pictures remain. This keeps
				// the add slot single and last.
				filePathes.add(imageFilePath);
				// Example: photos [u1] and filePathes [f1, f2] give dataList [u1, f1, f2,
				// camera_default], so the grid gets 4 entries and photos stays [u1].
				ArrayList<String> dataList = new ArrayList<String>();
				int i = 0;
				for(i = 0;i<photos.size();i++){
					if(!photos.get(i).equals("camera_default")){
						dataList.add(photos.get(i));
					}
				}
				photos.clear();
				bitmaps.clear();
				gridImageAdapter.notifyDataSetChanged();
				photos.addAll(dataList);
				dataList.addAll(filePathes);
				if(dataList.size()<9){
					dataList.add("camera_default");
				}
				for (i = 0; i < dataList.size(); i++) {
					UploadImage image = new UploadImage();
					// Every rebuilt entry gets type 3, the same type as the add slot.
					image.setType(3);
					image.setPath(dataList.get(i));
					bitmaps.add(image);
				}
				gridImageAdapter.notifyDataSetChanged();
			}
		
		}
		
	} 
	
	//添加工作圈,构造消息串
	public String genAddTimelineStr() {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"addr\":").append(JSONObject.quote(addr.getText().toString())).append(",");
		sb.append("\"text\":").append(JSONObject.quote(text.getText().toString())).append(",");
		sb.append("\"photos\":[");
		for (int i = 0; i < photos.size(); i++) {
			sb.append("\"").append(photos.get(i)).append("\"");
			// Comma after each URL except the last.
			if(i!=photos.size()-1){
				sb.append(",");
			}
		}
		sb.append("]}");
		String str = sb.toString();
		Log.d("app", "str is " + str);
		return str;
	}
	
}
