/*
 * Shows the user's cloud-works albums in a grid so that one can be picked as the destination of a
 * move, then sends the move request. onCreate starts an asynchronous query, and its callback turns
 * the JSON reply into Gallery entries in the shared galleries list, which the inner adapter draws.
 * Tapping a cell stores that gallery's id and marks the cell as checked. The select button sends
 * that id, together with the olditemid intent extra, as a move request; success sets RESULT_OK and
 * finishes.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.model.Gallery;
import com.quaralix.mobilemoko.model.GalleryPhoto;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.quaralix.mobilemoko.view.MyGridView;
import com.quaralix.mobilemoko.view.MyScrollView;
import com.quaralix.mobilemoko.view.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWorksForMoveActivity extends ActivitySupport implements View.OnClickListener, ScrollViewListener {

	private LinearLayout btn_back;
	/**
	 * Filled by the query callback and read by the adapter through the same reference. onDestroy
	 * sets it to null, which the result handler checks for.
	 */
	private List<Gallery> galleries = new LinkedList<Gallery>();
	private MyGridView pictureGridView;
	private Button btn_select;
	private ListViewAdapter adapter;
	private LayoutInflater mInflater;
	private RelativeLayout select_layer;
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;
	private Bitmap selectedBap = null;
	/**
	 * Stays null until a grid cell is tapped, so pressing select first passes null to move.
	 */
	private String selectedGalleryId;
	private String selectFilePath = "";
	/**
	 * init() replaces this with the olditemid intent extra, which is null when the extra is
	 * absent.
	 */
	private String olditemid = "";
	private final static int ADD_ALBUM = 100;
	private ScreenUtil sc;
	private MyScrollView scrollView;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_works);
		mInflater = getLayoutInflater();
		AsynNetworkTask.clearUrlQueue();
		// The query starts before init(), but its handler uses pictureGridView and options, which
		// init() assigns. The result must therefore not be delivered until init() has run.
		queryCloudWorks();

		slideInBottomToTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_top_to_bottom);

		init();
		sc = new ScreenUtil(this);
	}



	/**
	 * 初始化UI设置
	 */
	private void init() {

		// The loading, empty-URI and failure states all show the same drawable. EXACTLY_STRETCHED,
		// together with FIT_XY in getView, fills the square cell, and the displayer rounds the
		// corners by 5.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.anzhuojiazai) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.anzhuojiazai) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.anzhuojiazai) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.displayer(new RoundedBitmapDisplayer(5))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		olditemid = getIntent().getStringExtra("olditemid");
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		// This screen only picks an existing album, so the add button is hidden; INVISIBLE still
		// keeps its layout space.
		findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);

		select_layer = (RelativeLayout) findViewById(R.id.select_layer);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		pictureGridView = (MyGridView) findViewById(R.id.picture_gridView);
		pictureGridView.setSelector(R.drawable.gridviewbackground);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes galleries directly because the adapter was always built on
					// this same list.
					Gallery gallery = galleries.get(position);
					selectedGalleryId = gallery.getGalleryid();
					
					((ListViewAdapter)adapter).notifydataChange(position);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground drops any bitmap and file path picked earlier.
		selectedBap = null;
		selectFilePath = "";
	}

	@Override
	public void onDestroy() {
		galleries.clear();
		// From here on, handleQueryCloudWorksResult returns early if a query reply arrives late.
		galleries = null;
		if (adapter != null) {
			adapter = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Fallback content for when the query yields no galleries. It appends six entries with fixed
	 * titles and one shared gallery id to galleries and returns that same list. None of them gets
	 * a cover, so getView shows the placeholder drawable for each; getView never reads the
	 * drawable id set on the fifth photo.
	 */
	private List getAllGalleries(){
		Gallery gallery1 = new Gallery();
		gallery1.setTitle("cccccc");
		GalleryPhoto galleryPhoto1= new GalleryPhoto();
		gallery1.setPhoto(galleryPhoto1);
		gallery1.setGalleryid("11111111");
		galleries.add(gallery1);
		
		Gallery gallery2 = new Gallery();
		gallery2.setTitle("bbbbbb");
		GalleryPhoto galleryPhoto2= new GalleryPhoto();
		gallery2.setPhoto(galleryPhoto2);
		gallery2.setGalleryid("11111111");
		galleries.add(gallery2);
		
		Gallery gallery3 = new Gallery();
		gallery3.setTitle("eeeeee");
		GalleryPhoto galleryPhoto3= new GalleryPhoto();
		gallery3.setPhoto(galleryPhoto3);
		gallery3.setGalleryid("11111111");
		galleries.add(gallery3);
		
		Gallery gallery4 = new Gallery();
		gallery4.setTitle("ffffff");
		GalleryPhoto galleryPhoto4= new GalleryPhoto();
		gallery4.setPhoto(galleryPhoto4);
		gallery4.setGalleryid("11111111");
		galleries.add(gallery4);
		
		Gallery gallery5 = new Gallery();
		gallery5.setTitle("qqqqqq");
		GalleryPhoto galleryPhoto5= new GalleryPhoto();
		galleryPhoto5.setDrawableid(R.drawable.default_avatar);
		gallery5.setPhoto(galleryPhoto5);
		gallery5.setGalleryid("11111111");
		galleries.add(gallery5);
		
		Gallery gallery6 = new Gallery();
		gallery6.setTitle("rrrrrr");
		GalleryPhoto galleryPhoto6= new GalleryPhoto();
		gallery6.setPhoto(galleryPhoto6);
		gallery6.setGalleryid("11111111");
		galleries.add(gallery6);
		
		Log.d("moko", "galleries.size is " + galleries.size());
		return galleries;
	}

	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The back and exit ids both just finish the activity without setting a result.
		switch (id) {
			case R.id.btn_back:
				back();
				break;

			case R.id.btn_select:
				// Sends the tapped gallery as the target and the intent's olditemid as the source.
				move(selectedGalleryId, olditemid);
				break;
			case R.id.btn_exit:
				back();
				break;
		}
	}
	
	/**
	 * 移动
	 * @param galleryid 新相册Id
	 * @param olditemid 原相册Id
	 */
	private void move(String galleryid, String olditemid)
	{
		try
		{

			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							handleMoveResult(retCode , contentObj);
						}
					}, this);
			// Reads the logged-in user id from the eim_login_set preferences, with an empty id as
			// the fallback.
			SharedPreferences preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
			String loginUserid = preferences.getString("userid", "");
			task.setUser(loginUserid);
			task.setGalleryid(galleryid); //新相册Id
			task.setOldgalleyid(olditemid); //原相册Id
			task.setOperationName(AsynNetworkTask.operName.moveGallerPhoto);
			task.execute();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 界面返回
	 */
	private void back() {
		finish();
	}

	/**
	 * 查询当前用户的云作品相册
	 */
	private void queryCloudWorks() {
		// processCloudWorksObject appends to galleries, so clearing first keeps a repeated query
		// from duplicating entries.
		galleries.clear();
		try {
			// preferences is not declared in this class and comes from the ActivitySupport
			// superclass.
			String userid = preferences.getString("userid", "");

				AsynNetworkTask asyntask = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
							@Override
							public void asyncTaskFinishCallback(int retCode,
																	Object contentObj) {

								Log.d("moko","handleMessage.");
								handleQueryCloudWorksResult(retCode, contentObj);

							}
						}, this);
				asyntask.setUser(userid);
				asyntask.setOperationName(AsynNetworkTask.operName.queryCloudWorks);
				asyntask.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleMoveResult(int retCode, Object contentObj){
		// A retCode of 1 means success; any other code keeps the screen open so the user can pick
		// again.
		if (retCode == 1) {
			Toast.makeText(CloudWorksForMoveActivity.this, "移动成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			Toast.makeText(CloudWorksForMoveActivity.this, "移动失败", Toast.LENGTH_SHORT).show();

		}
	
	}

	private void handleQueryCloudWorksResult(int retCode, Object contentObj) {

		Log.d("moko","retCode is " + retCode);
		// The callback can arrive after onDestroy has set the list to null, and then nothing is
		// drawn.
		if (galleries == null) {
			return;
		}
		if (retCode == 1) {
			if (contentObj != null) {
				try {
					Log.d("moko","contentObj is " + contentObj.toString());

					// A single JSONObject is treated as one gallery, and a JSONArray as one
					// gallery per element. Any other content type adds nothing.
					if(contentObj instanceof JSONObject){ //返回的是JSONObject的话，只有一条数据
						JSONObject jsonObject = (JSONObject) contentObj;
						String res = jsonObject.toString();
						processCloudWorksObject(jsonObject);
						Log.i("moko", "jsonObject is" + res);
					}else if(contentObj instanceof JSONArray){
						JSONArray jsonArray = (JSONArray) contentObj;
						String res = jsonArray.toString();
						for (int index = 0; index < jsonArray.length(); index++) {
							// A non-object element throws here, and the outer catch ends the loop;
							// galleries parsed before that element are kept.
							JSONObject object = (JSONObject) jsonArray.get(index);
							processCloudWorksObject(object);
						}
						Log.i("moko", "jsonArray is" + res);
					}
				} catch (Exception e) {
					Log.d("moko","Exception is " + e.getMessage());
				}

			} 
				
			// An empty result falls back to getAllGalleries, which appends to the same empty list.
			// This includes a parse that failed before any entry was added.
			if(galleries != null && galleries.size() > 0){
				adapter = new ListViewAdapter(
						CloudWorksForMoveActivity.this, galleries);
				pictureGridView.setAdapter(adapter);
				
				Log.d("moko", "adapter.getCount() is " + adapter.getCount());
			}else{
				adapter = new ListViewAdapter(
						CloudWorksForMoveActivity.this, getAllGalleries());
				pictureGridView.setAdapter(adapter);
			}
		} else {
			// On failure no adapter is set, so the grid stays empty.
			Toast.makeText(CloudWorksForMoveActivity.this, "查询CloudWorks失败!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理JSONObject类型的CloudWorks数据
	 */
	private void processCloudWorksObject(JSONObject object){
		try{
			Gallery gallery = new Gallery();
			// getString throws JSONException when the key is missing. The catch then skips the
			// add, so the whole gallery is dropped.
			String galleryid = object.getString("galleryid");
			Log.d("moko", "galleryid is " + galleryid);
			// org.json returns a JSON null from getString as the text "null". That text is
			// skipped, which leaves the field unset.
			if(galleryid != null && !galleryid.equals("null")){
				gallery.setGalleryid(galleryid);
			}

			String title = object.getString("title");
			Log.d("moko", "title is " + title);
			if(title != null && !title.equals("null")){
				gallery.setTitle(title);
			}
			
			String cover = object.getString("cover");
			Log.d("moko", "cover is " + cover);
			if(cover != null && !cover.equals("null")){
				gallery.setCover(cover);
			}
			
			galleries.add(gallery);
			
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Stores a downloaded Bitmap as the gallery's cover image and redraws the grid. A non-success
	 * code, null content or non-Bitmap content changes nothing. getView draws from the cover URL
	 * through ImageLoader, not from this image.
	 */
	private void handleGetHttpImageResult(int retCode, Object contentObj, Gallery gallery){
		
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "getHttpBitmap is not null.");
				if(contentObj instanceof Bitmap){
					Bitmap bmp = (Bitmap) contentObj;
					gallery.setCoverImage(bmp);
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
				}
			}
		} 
	}


	private void startAddAlbumActivity(){
		Intent intent = new Intent(this, AddAlbumActivity.class);
		// The result comes back under request code ADD_ALBUM, 100.
		startActivityForResult(intent, ADD_ALBUM);
	}

	private void hidePickpicLayer(boolean isAnimation){
		// Acts only while the layer is visible. With animation, GONE is set in onAnimationEnd, so
		// the layer stays visible while it slides out. The listener is then cleared so the shared
		// animation object does not keep it.
		if(select_layer.getVisibility() != View.GONE && select_layer.getVisibility() != View.INVISIBLE){
			if(isAnimation){
				Animation animation = slideOutTopToBottom;
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						select_layer.setVisibility(View.GONE);
						animation.setAnimationListener(null);
					}
				});
				select_layer.startAnimation(animation);
			}
			else{
				select_layer.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y,
								int oldx, int oldy) {
		// Scrolling drops any picked bitmap and path and clears the grid's selection. The check
		// mark follows the adapter's checkPosition, which this does not reset.
		selectedBap = null;
		selectFilePath = "";

		pictureGridView.setSelection(-1);
	}


	class ListViewAdapter extends BaseAdapter {
		private List<Gallery> list;
		private Context context;
		private Bitmap bitmapUnknown; 
		/**
		 * -1 means no cell is checked; otherwise it holds the position that shows the check mark.
		 */
		private int checkPosition = -1;

		public ListViewAdapter(Context context, List<Gallery> list) {
			this.context = context;
			this.list = list;
			bitmapUnknown = BitmapFactory.decodeResource(getResources(), R.drawable.anzhuojiazai);
		}

		/**
		 * Same as the first constructor, but starts with the cell at index already checked.
		 */
		public ListViewAdapter(Context context, List<Gallery> list, int index) {
			this.context = context;
			this.list = list;
			bitmapUnknown = BitmapFactory.decodeResource(getResources(), R.drawable.anzhuojiazai);
			this.checkPosition = index;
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
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Moves the check mark to position and redraws every visible cell. Only one cell can be
		 * checked at a time.
		 */
		public void notifydataChange(int position) {
			checkPosition = position;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Gallery gallery = (Gallery) getItem(position);

			// Reuses a recycled cell when the grid supplies one, so every view state below must be
			// set on each call.
			View view = convertView != null ? convertView : mInflater.inflate(R.layout.cloudworksformove_grid_item, parent, false);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(gallery.getTitle());
			
			ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);

			ImageView image = (ImageView) view.findViewById(R.id.image);
			ViewGroup.LayoutParams para = image.getLayoutParams();
			// Gives a square image a third of the screen width minus 20, using integer division.
			// For example, a 1080-pixel screen gives (1080 - 20) / 3 = 353.
			para.height = para.width = (sc.getScreenWidth()-20)/3;
			image.setLayoutParams(para);
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
				
			// A null or failing cover URL shows the placeholder drawable configured in init().
			ImageLoader.getInstance().displayImage(gallery.getCover(), image, options);

			// 选中项隐藏标题并显示勾选标记
			if(checkPosition == position){
				title.setVisibility(View.INVISIBLE);
				checkbox.setVisibility(View.VISIBLE);
			}else{
				// Both branches set both views, because a recycled cell keeps whatever visibility
				// its previous position left.
				title.setVisibility(View.VISIBLE);
				checkbox.setVisibility(View.INVISIBLE);
			}

			return view;

		}

	}


}
