/*
 * Shows the signed-in user's cloud galleries as a grid and lets the user open one or add a new
 * album. onCreate starts an asynchronous query. Its callback turns the JSON reply, either one
 * object or an array of them, into Gallery entries appended to the shared galleries list, then
 * binds a ListViewAdapter over that same list. Tapping a tile opens the detail screen with a
 * request code chosen by isNeedBack, and onActivityResult passes picked results back to this
 * screen's caller through setResult. Scrolling clears any pending selection and slides the select
 * layer away.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWorksActivity extends ActivitySupport implements View.OnClickListener, ScrollViewListener{
	/**
	 * Request code for the add-album screen; a RESULT_OK reply with this code triggers a fresh
	 * query.
	 */
	private static final int ADD_ALBUM = 100;
	/**
	 * Filled by processCloudWorksObject and handed to the adapter by reference, so additions show
	 * up once notifyDataSetChanged is called.
	 */
	private List<Gallery> galleries = new LinkedList<Gallery>(); 
	private LayoutInflater mInflater;
	private LinearLayout btn_back;
	private TextView btn_add;
	private Button btn_select;
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;
	private RelativeLayout select_layer;
	private MyGridView pictureGridView;
	private ListViewAdapter adapter;
	private ScreenUtil sc;
	private DisplayMetrics dm;
	/**
	 * selectedBap and selectFilePath form the pending selection; success needs both set, and
	 * onResume and every scroll reset them.
	 */
	private Bitmap selectedBap = null;
	private String selectFilePath = "";
	private DisplayImageOptions options;
	private MyScrollView scrollView;
	/**
	 * Comes from the launching intent; when true the add button is hidden and detail screens are
	 * started with request code 123 instead of 1003.
	 */
	private boolean isNeedBack = false;
	/**
	 * Passed through unchanged to each detail screen.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_works);
		
		mInflater = getLayoutInflater();
		// Clears the task class's pending URL queue before this screen starts its own query.
		AsynNetworkTask.clearUrlQueue();
		// Runs asynchronously; the reply is applied later in handleQueryCloudWorksResult.
		this.queryCloudWorks();
		
		slideInBottomToTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom);
		sc = new ScreenUtil(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		init();
		
		// Tile options: one placeholder while loading, for an empty URI and on failure; images
		// cached in memory and on disk, stretched to the tile bounds and drawn with 5 px rounded
		// corners.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.anzhuojiazai)
		.showImageForEmptyUri(R.drawable.anzhuojiazai)
		.showImageOnFail(R.drawable.anzhuojiazai)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(5))
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// Replaces the default empty list with whatever the caller serialized under dataList,
			// which is null if that key is absent.
			dataList = (ArrayList<String>) bundle.getSerializable("dataList");
			isNeedBack = getIntent().getBooleanExtra("isNeedBack",false);
			if(isNeedBack){
				// INVISIBLE rather than GONE, so the header keeps its layout.
				btn_add.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void init() {
		// Starting hidden means hidePickpicLayer does nothing until the layer has been shown.
		findViewById(R.id.select_layer).setVisibility(View.GONE);
		
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		btn_add = (TextView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_select.setOnClickListener(this);
		select_layer = (RelativeLayout) findViewById(R.id.select_layer);
		
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		
		pictureGridView = (MyGridView) findViewById(R.id.picture_gridView);
		pictureGridView.setSelector(R.drawable.gridviewbackground);
		/*GridView item单击监听*/
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int position, long id) {
				// Positions index galleries directly; this matches the grid because the adapter
				// wraps the same list.
				Gallery gallery = (Gallery) galleries.get(position);
				if(gallery != null)
				{
					String id_gallery = gallery.getGalleryid();
					Log.d("TAG", "gallery's id  is " + id_gallery);
					startCloudDetailActivity(id_gallery,gallery.getTitle());
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen drops any earlier selection, so the user must choose again.
		selectedBap = null;
		selectFilePath = "";
	}
	
	@Override
	public void onDestroy()
	{
		// Empties the list and drops the references held for the grid.
		galleries.clear();
		galleries = null;
		if(adapter != null)
		{
			adapter = null;
		}
		System.gc();
		super.onDestroy();
	}
	/*获取所有相册名*/
	private List getAllGalleries() {
		{
			Gallery gallery = new Gallery();
			gallery.setTitle("cccccc");
			GalleryPhoto newPhoto= new GalleryPhoto();
			gallery.setPhoto(newPhoto);
			gallery.setGalleryid("11111111");
			galleries.add(gallery);
			Gallery gallery2 = new Gallery();
			gallery2.setTitle("bbbbbb");
			GalleryPhoto newPhoto2= new GalleryPhoto();
			gallery2.setPhoto(newPhoto2);
			gallery2.setGalleryid("11111111");
			galleries.add(gallery2);
			Gallery gallery3 = new Gallery();
			gallery3.setTitle("eeeeee");
			GalleryPhoto newPhoto3= new GalleryPhoto();
			gallery3.setPhoto(newPhoto3);
			gallery3.setGalleryid("11111111");
			galleries.add(gallery3);
			Gallery gallery4 = new Gallery();
			gallery4.setTitle("ffffff");
			GalleryPhoto newPhoto4= new GalleryPhoto();
			gallery4.setPhoto(newPhoto4);
			gallery4.setGalleryid("11111111");
			galleries.add(gallery4);
		}
		{
			Gallery gallery = new Gallery();
			gallery.setTitle("qqqqqq");
			GalleryPhoto newPhoto= new GalleryPhoto();
			newPhoto.setDrawableid(R.drawable.default_avatar);
			gallery.setPhoto(newPhoto);
			gallery.setGalleryid("11111111");
			galleries.add(gallery);
			Gallery gallery2 = new Gallery();
			gallery2.setTitle("rrrrrr");
			GalleryPhoto newPhoto2= new GalleryPhoto();
			gallery2.setPhoto(newPhoto2);
			gallery2.setGalleryid("11111111");
			galleries.add(gallery2);
		}
		Log.d("moko", "galleries.size is "+galleries.size());
		
		return galleries;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on view id; back and exit both just finish without setting a result.
		switch (v.getId()) {
		case R.id.btn_back:
			this.back();
			break;
		case R.id.btn_add:
			startAddAlbumActivity();
			break;
		case R.id.btn_select:
			success();
			break;
		case R.id.btn_exit:
			this.back();
			break;
		default:
			break;
		}
	}
	
	private void back() {
		finish();
	}
	
	private void success() {
		// Without both a bitmap and a path, the user only gets a toast and stays on this screen.
		if (selectedBap == null || selectFilePath.equals("")) {
			Toast.makeText(CloudWorksActivity.this, "请选择图片.", Toast.LENGTH_SHORT).show();
			return;
		}
		backSelecteImageActivity(selectFilePath);
	}
	
	private void backSelecteImageActivity( String selectFilePath)
	{
		Intent intent = new Intent();
		// The caller reads the chosen path from the filePath extra of a RESULT_OK result.
		intent.putExtra("filePath", selectFilePath);
		setResult(RESULT_OK, intent);  
		finish();
	}
	
	private void queryCloudWorks() {
		// Emptying the list and notifying first clears stale tiles while the new query runs; after
		// an album is added the grid stays empty until the reply arrives.
		galleries.clear();
		if(adapter != null)
			adapter.notifyDataSetChanged();
		try {
			// The user id comes from shared preferences, or an empty string if none is stored.
			String userid = preferences.getString("userid", "");
			AsynNetworkTask asynQueryCloudWorks = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {
	
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						Log.d("moko", "handleMessage.");
						handleQueryCloudWorksResult(retCode, contentObj);
					}
				}, CloudWorksActivity.this);
			asynQueryCloudWorks.setUser(userid);
			asynQueryCloudWorks
					.setOperationName(AsynNetworkTask.operName.queryCloudWorks);
			asynQueryCloudWorks.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleQueryCloudWorksResult(int retCode, Object contentObj) {
		String strErrorInfo = null;
		Log.d("moko", "retCode is "+retCode);
		// A code of 1 means success; any other code shows a toast and leaves the list untouched.
		if(retCode == 1)
		{
			if(contentObj != null)
			{
				try 
				{
					Log.d("moko", "contentObj is "+contentObj.toString());
					
					if(contentObj instanceof JSONObject)
					{
						JSONObject jsonObject = (JSONObject ) contentObj;
						String jsonStr = jsonObject.toString();
						processCloudWorksObject(jsonObject);
	
						Log.i("moko", "jsonObject is" + jsonStr);
					}
					else if(contentObj instanceof JSONArray)
					{
						JSONArray jsonArray = (JSONArray) contentObj;
						String jsonStr = jsonArray.toString();
						
						for(int j =0; j < jsonArray.length(); j++)
						{
							JSONObject jsonObject = (JSONObject) jsonArray.get(j);
							processCloudWorksObject(jsonObject);
						}
						
						Log.i("moko", "jsonArray is" + jsonStr);
					}
				}
				catch (Exception e) {
					Log.d("moko", "Exception is "+e.getMessage());
				}
			}
			// An adapter is bound only when at least one gallery exists, and each successful reply
			// binds a new one over the same list.
			if(galleries != null && galleries.size() > 0)
			{
				adapter = new ListViewAdapter(this, galleries);
				pictureGridView.setAdapter(adapter);
				Log.d("moko", "adapter.getCount() is "+adapter.getCount());
			}
		}
		else {
			strErrorInfo = "查询CloudWorks失败!";
			Toast.makeText(CloudWorksActivity.this, strErrorInfo, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void processCloudWorksObject(JSONObject jsonObject) {
		try {
			Gallery gallery = new Gallery();
			
			// getString throws if a key is missing, which skips this whole object; a JSON null
			// comes back as the text null and is filtered out, so that field keeps its default.
			String galleryid = jsonObject.getString("galleryid");
			Log.d("moko", "galleryid is "+galleryid);
			if(galleryid != null && !galleryid.equals("null"))
				gallery.setGalleryid(galleryid);
			
			String title = jsonObject.getString("title");
			Log.d("moko", "title is "+title);
			if(title != null && !title.equals("null"))
				gallery.setTitle(title);
			
			String cover = jsonObject.getString("cover");
			Log.d("moko", "cover is "+cover);
			if(cover != null && !cover.equals("null"))
				gallery.setCover(cover);
					
			galleries.add(gallery);
			// After the first bind, each added gallery refreshes the grid at once, as happens on a
			// re-query.
			if(adapter != null)
				adapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleGetHttpImageResult( int retCode,
			Object contentObj, Gallery gallery) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "getHttpBitmap is not null.");
				if (contentObj instanceof Bitmap) {
					Bitmap getHttpBitmap = (Bitmap) contentObj;
					gallery.setCoverImage(getHttpBitmap);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	
	//跳转创建相册
	private void startAddAlbumActivity() {
		Intent intent = new Intent(this, AddAlbumActivity.class);
		startActivityForResult(intent, ADD_ALBUM);
	}
	
	private void startCloudDetailActivity(String gallery_id, String title) {
		Intent intent = new Intent(this, CloudWorkDetailActivity.class);
		intent.putExtra("galleryid", gallery_id);
		intent.putExtra("title", title);
		intent.putExtra("isNeedBack",isNeedBack);
		intent.putExtra("dataList",dataList);
		// Code 123 means the detail screen returns a dataList; code 1003 means it returns a file
		// path.
		if(isNeedBack){
			startActivityForResult(intent, 123);
		}else{
			startActivityForResult(intent, 1003);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_ALBUM) {   				/*返回,刷新ListView*/
				// Reloads the grid so the new album appears.
				queryCloudWorks();
			} else if (requestCode == 1003) {
				if (data != null) {
					String filePath = data.getStringExtra("filePath");
					// A non-empty path picked on the detail screen is passed straight on to this
					// screen's caller, closing both screens.
					if (!filePath.equals("")) {
						backSelecteImageActivity(filePath);
					}
				}
			}else if(requestCode == 123){
				@SuppressWarnings("unchecked")
				ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
				Intent intent = new Intent();
				Bundle sbundle=new Bundle();
				sbundle.putStringArrayList("dataList", tDataList);
				intent.putExtras(sbundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	/**
	 * Shows the select layer, either at once or after the slide-in animation; the layer becomes
	 * visible only when the animation ends.
	 */
	private void showPickpicLayer(boolean isAnim) {
		if (select_layer.getVisibility() != View.VISIBLE) {
			if (isAnim) {
				Animation animation = slideInBottomToTop;
				animation.setAnimationListener(new Animation.AnimationListener() {
					//动画开始
					public void onAnimationStart(Animation animation) {
					}
					//动画结束
					public void onAnimationEnd(Animation animation) {
						select_layer.setVisibility(View.VISIBLE);
						// The shared Animation object is reused, so the listener removes itself to
						// avoid firing again on a later run.
						animation.setAnimationListener(null);
					}
					public void onAnimationRepeat(Animation animation) {
						
					}
				});
				select_layer.startAnimation(animation);
			} else {
				select_layer.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hidePickpicLayer(boolean isAnim) {
		// Acts only when the layer is currently visible.
		if (select_layer.getVisibility() != View.GONE && select_layer.getVisibility() != View.INVISIBLE) {
			if (isAnim) {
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
			} else {
				select_layer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Holds a tile's child views in the row view's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
	
	class ListViewAdapter extends BaseAdapter {
		private Context context;
		/**
		 * The activity's own galleries list, not a copy, so getCount follows every add and clear.
		 */
		private List<Gallery> list;
		
		public ListViewAdapter(Context context, List<Gallery> list) {
			this.context = context;
			this.list = list;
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
			// Ids are simply positions; the grid's click handler works by position too.
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Gallery gallery = (Gallery) getItem(position);
			ViewHolder holder;
			
			if (convertView != null) {
				// A recycled row already carries its holder from when it was first inflated.
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.cloudworks_grid_item, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			}
			
			ViewGroup.LayoutParams para = holder.image.getLayoutParams();
			// Three square tiles per row with 20 px left for spacing; on a 1080 px wide screen
			// each side is (1080 - 20) / 3 = 353 px after integer division.
			para.height = para.width = (sc.getScreenWidth() - 20) / 3;
			holder.image.setLayoutParams(para);
			holder.image.setAdjustViewBounds(true);
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY); 
			holder.title.setText(gallery.getTitle());
			
			// A null cover URL shows the empty-URI placeholder set in options.
			ImageLoader.getInstance().displayImage(gallery.getCover(), holder.image, options);
			
			return convertView;
		}
	}

	@Override
	public void onScrollChanged(MyScrollView scrollView, int scrollX, int scrollY, int oldx, int oldy) {
		// Any scroll cancels the pending selection, clears the grid's highlighted selection and
		// slides the select layer out.
		selectedBap = null;
		selectFilePath = "";
		pictureGridView.setSelection(-1);
		hidePickpicLayer(true);
	}
}
