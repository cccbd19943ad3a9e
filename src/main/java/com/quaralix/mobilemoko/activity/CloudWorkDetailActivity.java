/*
 * Shows the photos of one gallery, fetched by gallery id from the network, as a grid, and lets the
 * user open, delete, add or pick them. onCreate reads the id from the intent and calls
 * queryCloudgallery, whose callback parses the JSON into cloudWorkPhotos.photos, mirrors each
 * photo into allItem.items and binds a ListViewAdapter to the grid. When launched with isNeedBack,
 * tapping thumbnails collects up to ten image URLs into selectedDataList, and the add button
 * returns that list as the result. Otherwise a tap opens ImagesActionActivity with request code
 * 1008, and its result prunes the grid to the photos that remain. The parser, the adapter and the
 * result handler all share cloudWorkPhotos.photos by reference, so a notifyDataSetChanged shows
 * any change made to that list.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.CloudWorkPhotos;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.model.Gallery;
import com.quaralix.mobilemoko.model.GalleryPhoto;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.task.AsynNetworkTask.AsyncTaskCallbackInterface;
import com.quaralix.mobilemoko.util.ScreenUtil;
import com.quaralix.mobilemoko.view.DialogBuilder;
import com.quaralix.mobilemoko.view.MyGridView;
import com.quaralix.mobilemoko.view.MyScrollView;
import com.quaralix.mobilemoko.view.ScrollViewListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudWorkDetailActivity extends ActivitySupport implements OnClickListener, ScrollViewListener {

	/**
	 * Request code for AddAlbumPhotoActivity; a RESULT_OK reply under this code makes
	 * onActivityResult reload the gallery.
	 */
	private final static int ADD_PHOTO = 1001;
	/**
	 * Reused row list: handleQueryCloudgalleryResult empties it, refills it and assigns it to
	 * allItem.items, so after a successful query both names refer to one list and clearing either
	 * clears both.
	 */
	private ArrayList<ShowItem.Items> itemList;
	private LinearLayout btn_back;
	private Button btn_select;
	private RelativeLayout select_layer;
	private MyScrollView scrollView;
	private TextView btn_add;
	private MyGridView pictureGridView;
	private ListViewAdapter adapter;
	private CloudWorkPhotos cloudWorkPhotos;
	private String galleryId = "";
	private String useridString = "";
	private Animation slideInBottomToTop;
	private Animation slideOutTopToBottom;
	private LayoutInflater mInflater;
	/**
	 * success() only returns a result when both this bitmap and selectFilePath are set; onResume
	 * and onScrollChanged reset both to empty.
	 */
	private Bitmap selectedBap = null;
	private String selectFilePath = "";
	private ScreenUtil sc;
	private DisplayMetrics dm;
	private DisplayImageOptions options;
	/**
	 * URLs picked in isNeedBack mode, capped at ten by the thumbnail click handler; an incoming
	 * "dataList" extra replaces this list in onCreate.
	 */
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	private boolean isNeedBack = false;
	/**
	 * Passed whole to the viewer as "allPage"; its items are kept in the same order as the grid so
	 * a grid position indexes the matching item.
	 */
	private ShowItem allItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.cloud_works_detail);
		itemList = new ArrayList<ShowItem.Items>();
		allItem = new ShowItem();
		mInflater = getLayoutInflater();	
		galleryId = getIntent().getStringExtra("galleryid");
		cloudWorkPhotos = new CloudWorkPhotos(new ArrayList<GalleryPhoto>());
		Log.d("moko", "gallery's galleryId is " + galleryId );
		
		useridString = preferences.getString("userid", "");
		slideInBottomToTop = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom_to_top);
		slideOutTopToBottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_top_to_bottom);
		
		AsynNetworkTask.clearUrlQueue();
		sc = new ScreenUtil(this);
		dm= new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// One placeholder drawable serves for loading, an empty URI and a failed load; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.anzhuojiazai)
		.showImageForEmptyUri(R.drawable.anzhuojiazai) 
		.showImageOnFail(R.drawable.anzhuojiazai)
		.cacheInMemory(true)
		.cacheOnDisk(true).build();
		
		// finish() does not stop onCreate, so init and the extras handling below still run when
		// the id is missing.
		if (galleryId == null || galleryId.equals("")) {
			back();
		} else {
			queryCloudgallery(galleryId);
			allItem.galleryid = galleryId;
		}
		
		init();
		
		Intent tIntent = getIntent(); 
		Bundle data = tIntent.getExtras();
		if (data != null) {
			// When extras exist but carry no "dataList", this yields null, which the visibility
			// check in getView allows for.
			selectedDataList = (ArrayList<String>) data.getSerializable("dataList");
			isNeedBack = tIntent.getBooleanExtra("isNeedBack", false);
			if (isNeedBack) {
				// In pick mode the add button's label changes because the button now returns the
				// selection instead of opening the add screen.
				btn_add.setText("完成");
			}
		}
	}
	private void init(){
		btn_back = (LinearLayout)findViewById(R.id.btn_back);		
		btn_back.setOnClickListener(this);
		btn_add = (TextView)findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_select = (Button)findViewById(R.id.btn_select);		
		btn_select.setOnClickListener(this);
		select_layer =(RelativeLayout) findViewById(R.id.select_layer); 	
		scrollView=(MyScrollView)findViewById(R.id.scrollView);
		scrollView.setScrollViewListener(this);
		pictureGridView = (MyGridView) findViewById(R.id.picture_gridView);
		pictureGridView.setSelector(R.drawable.gridviewbackground);	
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.btn_add:
			// Pick mode hands selectedDataList back under "dataList" with RESULT_OK and closes;
			// normal mode opens the add-photo screen.
			if (isNeedBack) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("dataList",selectedDataList);
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				finish();
			} else {
				startAddPhotoActivity();
			}
			break;
		case R.id.btn_select:
			success();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Empties the shared photo list and notifies the adapter first, so the grid is blank while the
	 * request is pending, then asks the network task for this user's gallery and routes the reply
	 * to handleQueryCloudgalleryResult.
	 */
	private void queryCloudgallery(String id) {
		cloudWorkPhotos.photos.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		try {
			AsynNetworkTask queryCloudgallery = new AsynNetworkTask(
					new AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleQueryCloudgalleryResult(retCode, contentObj);
						}
					}, this);

			queryCloudgallery.setUser(useridString);
			queryCloudgallery.setGalleryid(id);
			queryCloudgallery
					.setOperationName(AsynNetworkTask.operName.queryCloudgallery);
			queryCloudgallery.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void handleQueryCloudgalleryResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		// A return code of 1 counts as success; any other code only shows a failure toast and
		// leaves the grid as it is.
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString()); 
				if (contentObj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) contentObj;
					processCloudWorksObject(jsonObject);
					String s = jsonObject.toString();
					Log.i("moko", "jsonObject is" + s);
				}
			}
			Log.d("moko", "photos.size() is " + cloudWorkPhotos.photos.size());
			// Empties the list by removing all of its own elements, so rows from an earlier load
			// are not duplicated.
			itemList.removeAll(itemList);
			for (GalleryPhoto photo : cloudWorkPhotos.photos) {
				ShowItem.Items item = new ShowItem.Items();
				item.itemid = photo.getItemid();
				item.src = photo.getSrc();
				itemList.add(item);
				
			}
			allItem.items = itemList;

			// A non-empty result gets a fresh adapter over the shared list; an empty one detaches
			// the adapter so the grid shows nothing.
			if (cloudWorkPhotos.photos.size() > 0) {
				adapter = new ListViewAdapter(this, cloudWorkPhotos.photos);
				pictureGridView.setAdapter(adapter);
				Log.d("moko", "adapter.getCount() is " + adapter.getCount());
			} else {
				pictureGridView.setAdapter(null);
			}
		} else {
			Toast.makeText(CloudWorkDetailActivity.this, "查询私人作品云失败!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Asks for confirmation before deleting; only the positive button calls delCloudgallery with
	 * the item id, and cancel has no listener.
	 */
	private void showDeleteDlg(final String itemId) {
		final DialogBuilder dialog = DialogBuilder.warn(this, R.string.delete_photo);
		dialog.setMessage(R.string.delete_photo_confirm);
		dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delCloudgallery(itemId);
			}
		});
		dialog.setCancelable(true);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}


	/**
	 * Sends the user id, the current gallery id and the photo's item id, the last through
	 * setOldgalleyid, with the delete operation.
	 */
	private void delCloudgallery(String itemId) {
		try {
			AsynNetworkTask delCloudgallery = new AsynNetworkTask(
					new AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleDelCloudgalleryResult(retCode, contentObj);
						}
					}, this);

			delCloudgallery.setUser(useridString);
			delCloudgallery.setGalleryid(galleryId);
			delCloudgallery.setOldgalleyid(itemId);
			delCloudgallery
					.setOperationName(AsynNetworkTask.operName.delGallerPhoto);
			delCloudgallery.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleDelCloudgalleryResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			// After a successful delete the whole gallery is queried again, so the grid matches
			// the server instead of being edited locally.
			queryCloudgallery(galleryId);
			Toast.makeText(CloudWorkDetailActivity.this, "删除照片成功!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(CloudWorkDetailActivity.this, "删除照片失败!",
					Toast.LENGTH_SHORT).show();
		}

	
	}
	
	private void moveCloudgallery(String id, String oldid) {
		try {
			AsynNetworkTask moveCloudgallery = new AsynNetworkTask(
					new AsyncTaskCallbackInterface() {
						public void asyncTaskFinishCallback(int retCode,
								Object contentObj) {
							Log.d("moko", "handleMessage.");
							handleMoveCloudgalleryResult(retCode, contentObj);
						}
					}, this);

			moveCloudgallery.setGalleryid(id);
			moveCloudgallery.setOldgalleyid(oldid);
			moveCloudgallery
					.setOperationName(AsynNetworkTask.operName.moveGallerPhoto);
			moveCloudgallery.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On success the reply is only logged, whether an object or an array; the grid is not
	 * refreshed here.
	 */
	private void handleMoveCloudgalleryResult(int retCode, Object contentObj) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "contentObj is " + contentObj.toString()); 
				if (contentObj instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) contentObj;
					String s = jsonObject.toString();
					Log.i("moko", "jsonObject is" + s);
				} else if (contentObj instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) contentObj;
					String s = jsonArray.toString();
					Log.i("moko", "jsonArray is" + s);
				}
			}
		} else {
			Toast.makeText(CloudWorkDetailActivity.this, "查询私人作品云失败!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	/**
	 * Appends one GalleryPhoto per element of "items" to the shared list; for example, two entries
	 * add two photos. getString throws JSONException when a key is missing, which ends the parse,
	 * but photos already appended stay in the list.
	 */
	private void processCloudWorksObject(JSONObject jsonObject) {
		try {
			Gallery mgallery = new Gallery();
			String galleryid = jsonObject.getString("galleryid");
			Log.d("moko", "galleryid is " + galleryid);
			// org.json gives a JSON null back as the text "null", so that text is treated as
			// absent.
			if (galleryid != null && !galleryid.equals("null")) {
				mgallery.setGalleryid(galleryid);
			}
			
			String title = jsonObject.getString("title");
			Log.d("moko", "title is " + title);
			if (title != null && !title.equals("null")) {
				mgallery.setTitle(title);
			}
			JSONArray itemsJsonArray = (JSONArray) jsonObject.get("items");
			Log.d("moko", "items is " + itemsJsonArray);
			if (itemsJsonArray != null) {
				for (int i = 0; i < itemsJsonArray.length(); i++) {
					GalleryPhoto photo = new GalleryPhoto();
					JSONObject itemJsonObject = (JSONObject) itemsJsonArray
                            .get(i);
					String itemid = itemJsonObject.getString("itemid");
					if (itemid != null) {
						Log.d("moko", "itemid is " + itemid);
						photo.setItemid(itemid);
					}

					String type = itemJsonObject.getString("type");
					if (type != null) {
						Log.d("moko", "type is " + type);
						photo.setType(type);
					}

					String thumb = itemJsonObject.getString("thumb");
					if (thumb != null) {
						Log.d("moko", "thumb is " + thumb);
						photo.setThumb(thumb);

					}
					
					String src = itemJsonObject.getString("src");
					if (src != null) {
						photo.setSrc(src);
					}
					
					cloudWorkPhotos.photos.add(photo);
					
					// The adapter holds the same list, so each appended photo becomes visible once
					// it is notified.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				mgallery.setPhotos(cloudWorkPhotos.photos);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * On a successful reply carrying a Bitmap, stores it on the given photo and redraws the grid;
	 * other replies are ignored silently.
	 */
	private void handleGetHttpImageResult(int retCode, Object contentObj,
			final GalleryPhoto photo) {
		Log.d("moko", "retCode is " + retCode);
		if (retCode == 1) {
			if (contentObj != null) {
				Log.d("moko", "getHttpBitmap is not null.");

				if (contentObj instanceof Bitmap) {
					Bitmap bmp = (Bitmap) contentObj;
					photo.setImage(bmp);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == ADD_PHOTO) {
				queryCloudgallery(galleryId);
			}
			// Code 1008 is the viewer opened from a thumbnail tap; it either reports that
			// everything was removed, which closes this screen, or returns the srcs that remain.
			if (requestCode == 1008) {
				if (data != null) {
					ArrayList<String> tDataList = data.getStringArrayListExtra("dataList");
					Boolean isRemoveAll = data.getBooleanExtra("isRemoveAll", false);
					if (isRemoveAll) {
						back();
					} else {
						if (tDataList != null) {
							// Rebuilt in the order of tDataList: for a grid of [a, b, c] and a
							// returned list [c, a], photos become [c, a] and items get src and
							// thumb equal to each URL with type 1.
							allItem.items.clear();
							List<GalleryPhoto> photos = new ArrayList<GalleryPhoto>();
							for(int i=0;i< tDataList.size();i++) {
								for (GalleryPhoto photo : cloudWorkPhotos.photos) {
									if (photo.getSrc().equals(tDataList.get(i))) {
										ShowItem.Items item = new ShowItem.Items();
										item.src = tDataList.get(i);
										item.thumb = tDataList.get(i);
										item.type = 1;
										item.itemid = photo.getItemid();
										allItem.items.add(item);
										photos.add(photo);
									}
								}
							}
							// The survivors were collected in a separate list because changing
							// cloudWorkPhotos.photos while the inner loop iterates over it would
							// throw ConcurrentModificationException.
							cloudWorkPhotos.photos.clear();
							cloudWorkPhotos.photos.addAll(photos);
							adapter = new ListViewAdapter(this, cloudWorkPhotos.photos);
							pictureGridView.setAdapter(adapter);
						}
					}
				}
			}
		}
	}

	private void back() {
		finish();
	}
	
	/**
	 * Holds a grid cell's views; position is rewritten on every bind, so click listeners attached
	 * once when the cell is inflated act on the row the cell shows now.
	 */
	class ViewHolder {
        /**
         * 图片
         */
        ImageView image;

     
        /**
         * 是否选中
         */
        ImageView imageCheck;

        int position;

       

    }

	@Override
	protected void onResume() {
		super.onResume();
		// Any selection is dropped whenever the activity comes back to the foreground.
		selectedBap = null;
		selectFilePath = "";
		
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter = null;
		}
		System.gc();
		super.onDestroy();
	}


	private void startAddPhotoActivity() {
		Intent intent = new Intent(this, AddAlbumPhotoActivity.class);
		// Passes the id under "galleryId", a different key from the "galleryid" that onCreate
		// reads.
		intent.putExtra("galleryId", galleryId);
		startActivityForResult(intent, ADD_PHOTO);
	}

	private void success(){
		// Without both a bitmap and a path only a toast is shown; otherwise the path goes back
		// under "filePath" with RESULT_OK.
		if (selectedBap == null || selectFilePath.equals("")) {
			Toast.makeText(this, "请选择图片.", Toast.LENGTH_SHORT).show();
		} else {
			backSelecteImageActivity(selectFilePath);
		}
	}
	
	private void backSelecteImageActivity(String selectFilePath) {
		Intent intent = new Intent();
		intent.putExtra("filePath", selectFilePath);
		setResult(RESULT_OK, intent);
		finish();
	}


	/**
	 * When animated, the layer is set visible only once the slide-in ends; the listener then
	 * removes itself because the Animation is a shared field reused on each call.
	 */
	private void showPickpicLayer(boolean isAnim) {
		if (select_layer.getVisibility() != View.VISIBLE) {

			if (isAnim) {
				Animation animation = slideInBottomToTop;
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						select_layer.setVisibility(View.VISIBLE);
						animation.setAnimationListener(null);
					}
				});
				select_layer.startAnimation(animation);
			} else {
				select_layer.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hidePickpicLayer(boolean isAnim) {
		// Hides only a layer that is currently visible; when animated, it is set GONE at the end
		// of the slide-out.
		if (select_layer.getVisibility() != View.GONE && select_layer.getVisibility() != View.INVISIBLE) {

			if (isAnim) {
				Animation animation = slideOutTopToBottom;
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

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
	 * Any scroll drops the current selection, clears the grid selection and slides the pick layer
	 * away.
	 */
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx,
			int oldy) {
		selectedBap = null;
		selectFilePath = "";
		pictureGridView.setSelection(-1);
		hidePickpicLayer(true);
		
	}


	
/**
 * Wraps the list by reference, so changes to cloudWorkPhotos.photos appear after a notify; item
 * ids are simply positions.
 */
class ListViewAdapter extends BaseAdapter {
        
	    private Context context;
        
        private List<GalleryPhoto> list;
        private Bitmap bitmapUnknown;
        
        public ListViewAdapter(Context context, List<GalleryPhoto> list) {
            super();
            this.context = context;
            this.list = list;
            bitmapUnknown = BitmapFactory.decodeResource(
            		CloudWorkDetailActivity.this.getResources(), R.drawable.default_avatar);
            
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
            return position ;
        }
        
        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 自定义视图
        	final ViewHolder holderForListeners;
        	final GalleryPhoto photo = (GalleryPhoto)getItem(position);
        	String itemId = photo.getItemid();
        	Log.d("moko", "itemId is " + itemId);
            
            View view = convertView;
            ViewHolder holder = null;
            // Recycled cells reuse their tag holder and keep the listeners attached when they were
            // first inflated.
            if (view != null) {
            	holder = (ViewHolder) view.getTag();
            } else {
                view =mInflater.inflate(R.layout.view_imagecheck_view, parent,false);
                
                holder = new ViewHolder();
                
                holder.image = (ImageView) view.findViewById(R.id.iv_image);
                holder.imageCheck = (ImageView) view.findViewById(R.id.iv_image_check);
                
                holderForListeners = holder;
                
                holder.image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Taps do nothing until allItem.items has been filled by a successful
						// query or a viewer result.
						if (allItem.items != null && allItem.items.size() > 0) {
							if (isNeedBack) {
								String url = allItem.items.get(holderForListeners.position).src;
								if (!selectedDataList.contains(url)) {
									// Only adds while fewer than ten are picked, so an eleventh
									// tap is ignored; a URL already picked is not added twice.
									if (selectedDataList.size() < 10) {
										holderForListeners.imageCheck.setVisibility(View.VISIBLE);
										selectedDataList.add(url);
									}
								}
							} else {
								Intent intt = new Intent(CloudWorkDetailActivity.this, ImagesActionActivity.class );
								// The share title embeds the "title" extra of the intent that
								// launched this screen.
								String share_title  = String.format("[私人作品云] %s", getIntent().getStringExtra("title"));
								String share_content = "来自美空展示";
								intt.putExtra("actionType", 1);
								intt.putExtra("share_content", share_content);
								intt.putExtra("index", holderForListeners.position);
								intt.putExtra("allPage", allItem);
								intt.putExtra("showShare", true);
								intt.putExtra("showMove", true);
								intt.putExtra("showSave", true);
								intt.putExtra("share_title", share_title);
								intt.putExtra("showKill", true);
								// Its result comes back under request code 1008 and is handled in
								// onActivityResult.
								CloudWorkDetailActivity.this.startActivityForResult(intt, 1008);	
							}
						}
					}
				});
                holder.imageCheck.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the check overlay unmarks the cell and, in pick mode, drops its
						// URL from the selection.
						holderForListeners.imageCheck.setVisibility(View.GONE);
						if (isNeedBack) {
							String url = allItem.items.get(holderForListeners.position).src;
							if (selectedDataList.contains(url)) {
								selectedDataList.remove(url);
							}
						}
					}
				});
                view.setTag(holder);
                
            }
			
			holder.position = position;
			// Set on every bind because a recycled cell may still show the check of the row it
			// showed before.
			holder.imageCheck.setVisibility(isNeedBack && selectedDataList != null
					&& selectedDataList.contains(photo.getSrc()) ? View.VISIBLE : View.GONE);
			
			ViewGroup.LayoutParams para;
			int screnWidth =CloudWorkDetailActivity.this.sc.getScreenWidth();
			para = holder.image.getLayoutParams();					 
			 
			// Square cells at a third of the screen width after 20 px are taken off; for example,
			// a 1080 px screen gives (1080 - 20) / 3 = 353 px.
			para.height = (screnWidth - 20) / 3;
			para.width = (screnWidth - 20) / 3;
			holder.image.setLayoutParams(para);
			holder.image.setAdjustViewBounds(true);
			holder.image.setScaleType(ScaleType.FIT_XY);
			
			// Reuses the image's layout params so the check overlay covers the thumbnail exactly.
			holder.imageCheck.setLayoutParams(para);
			holder.imageCheck.setAdjustViewBounds(true);
			holder.imageCheck.setScaleType(ScaleType.FIT_XY);
			
			// Loads the photo's src into the cell with the shared options, which show the
			// placeholder until the image arrives or fails.
			ImageLoader.getInstance().displayImage(photo.getSrc(), holder.image, options);
   
            return view;
        }

    }
	
}
