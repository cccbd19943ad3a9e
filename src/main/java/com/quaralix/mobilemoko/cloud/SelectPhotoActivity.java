/*
 * Shows the photos of one cloud album in a grid and returns the chosen photo src values to the
 * caller under SelectAlbumActivity.EXTRA_PATHS. The album id and the choice mode come from the
 * launching intent, and without an album id the activity finishes at once. A queryCloudgallery
 * request fills cloudWorkPhotos.photos from the JSON reply. The adapter reads that same list, so
 * each GalleryPhoto's checked flag is the selection state shared by the grid, the done-button
 * label and the done handler. In single mode a tap returns that photo at once; otherwise taps
 * toggle checks until the done button is pressed.
 */
package com.quaralix.mobilemoko.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.bean.CloudWorkPhotos;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.model.Gallery;
import com.quaralix.mobilemoko.model.GalleryPhoto;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPhotoActivity extends ActivitySupport implements View.OnClickListener,
        AdapterView.OnItemClickListener{

		private LayoutInflater mInflater;
		private GridView pictureGridView;
		private ListViewAdapter adapter;
		private String galleryId = "";
        private CloudWorkPhotos cloudWorkPhotos;
        private String userid = "";
		private LinearLayout btn_back;
		private TextView btn_add;
		
		/**
		 * Filled after each successful reply with one entry per parsed photo holding its itemid
		 * and src, then assigned to allItem.items.
		 */
		private ArrayList<ShowItem.Items> itemList = new ArrayList<ShowItem.Items>();
		private ShowItem allItem;
		/**
		 * Compared only against CHOICE_MODE_SINGLE; any other value is handled as multiple
		 * selection.
		 */
		private int mChoiceMode;

		
		/**
		 * Holds a cell's image and check-mark views in the view tag so that recycled cells skip
		 * findViewById.
		 */
		class ViewHolder {
			public ImageView image;
			public View imageCheck;
		}
		
		class ListViewAdapter extends BaseAdapter {
			private List<GalleryPhoto> list;
			public ListViewAdapter(Context context, List<GalleryPhoto> list) {
				this.list = list;
			}
			@Override
			public int getCount() {
				return list.size();
			}
			@Override
			public GalleryPhoto getItem(int position) {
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
			public View getView(int position, View view, ViewGroup paramViewGroup) {
				ViewHolder viewHolder = null;
				final GalleryPhoto gallery =  (GalleryPhoto) getItem(position);
				final String itemId = gallery.getItemid();
				Log.d("moko", "itemId is " + itemId);
				if (view !=null){
					viewHolder = (ViewHolder) view.getTag();
				}else{
					view = mInflater.inflate(R.layout.cloud_select_photo_item, paramViewGroup, false);
					viewHolder = new ViewHolder();
					viewHolder.image = (ImageView)view.findViewById(R.id.iv_image);
					viewHolder.imageCheck = view.findViewById(R.id.check);
					view.setTag(viewHolder);
				}
				// Set on every bind because a recycled cell would otherwise keep the previous
				// photo's check-mark visibility.
				viewHolder.imageCheck.setVisibility(gallery.isChecked() ? View.VISIBLE : View.GONE);
				ImageDisplayUtil.display(viewHolder.image, gallery.getSrc());

				return view;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cloud_select_photo);
			allItem = new ShowItem();
			mInflater = getLayoutInflater();
			
			Intent intent = getIntent();
			galleryId = intent.getStringExtra("galleryid");
			cloudWorkPhotos = new CloudWorkPhotos(
					new ArrayList<GalleryPhoto>());
			userid = preferences.getString("userid", "");
			mChoiceMode = intent.getIntExtra(SelectAlbumActivity.EXTRA_CHOICE_MODE, SelectAlbumActivity.CHOICE_MODE_SINGLE);
			// A null or empty album id finishes the activity without querying. Otherwise init runs
			// before the query, so the grid and buttons are wired before the callback uses them.
			if(galleryId !=null && !galleryId.equals("")) {
				init();
				queryCloudgallery(galleryId);
			}
			else
				back();
		}
		
		private void init() {
			btn_back = (LinearLayout) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(this);
			btn_add = (TextView)findViewById(R.id.btn_add);
			btn_add.setOnClickListener(this);
			
			pictureGridView = (GridView) findViewById(R.id.picture_gridView);
			pictureGridView.setOnItemClickListener(this);

			if (mChoiceMode == SelectAlbumActivity.CHOICE_MODE_SINGLE) {
				pictureGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
				// A tap finishes the activity in single mode, so no done button is needed.
				btn_add.setVisibility(View.GONE);
			} else {
				pictureGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
				btn_add.setVisibility(View.VISIBLE);
				// No adapter exists yet, so this hides the done button until photos arrive.
				updateSelectText();
			}
		}

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_add:
				// Collects the src of every checked photo in grid order. For example, with photos
				// 1 and 3 of 4 checked, a two-element list is returned. With nothing checked, a
				// toast is shown and the activity stays open.
				if (adapter != null && adapter.getCount() > 0) {
					ArrayList<String> select = new ArrayList<String>();
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						GalleryPhoto photo = adapter.getItem(i);
						if (photo.isChecked()) {
							select.add(photo.getSrc());
						}
					}
					if (select.size() > 0) {
						finishOk(select);
					} else {
						Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		
		
		private void queryCloudgallery(String galleryid){
			
		        // Cleared so that a repeated query does not append to the earlier photos.
		        cloudWorkPhotos.photos.clear();
		        
				try {
			        AsynNetworkTask asynTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
			            @Override
			            public void asyncTaskFinishCallback(int resultCode, Object resultObject){
			            	Log.d("moko", "handleMessage.");
			            	handleQueryCloudgalleryResult(resultCode, resultObject);
			            }
		
			        }, this);
		
				     asynTask.setUser(userid);
				     asynTask.setGalleryid(galleryid);
				     asynTask.setOperationName(AsynNetworkTask.operName.queryCloudgallery);
				     asynTask.execute();
		    	}
		    	catch(Exception e){
		    		e.printStackTrace(); 
		    	}
		}

    private void handleQueryCloudgalleryResult(int retCode, Object contentObj){
        Log.d("moko", "retCode is " + retCode);
        // Only result code 1 counts as success. A reply that is not a JSONObject adds no photos
        // but still runs the steps below.
        if (retCode == 1) {
        	if(contentObj !=null){
	        	   
	                Log.d("moko", "contentObj is " + contentObj.toString());
	                if(contentObj instanceof JSONObject){
		        		JSONObject jsonObject = (JSONObject)contentObj;
                        processCloudWorksObject(jsonObject);
	        			String str = jsonObject.toString();
	        		
                        Log.i("moko","jsonObject is" + str);
	                }
	        	    
	            }
        		Log.d("moko", "photos.size() is " + cloudWorkPhotos.photos.size());
        		
        		// Mirrors each parsed photo into itemList as a ShowItem entry.
        		for(GalleryPhoto item : cloudWorkPhotos.photos){
        			ShowItem.Items showItem = new ShowItem.Items();
        			showItem.itemid = item.getItemid();
        			showItem.src = item.getSrc();
        			itemList.add(showItem);
        		}
        		allItem.items = itemList;
	        	if(cloudWorkPhotos.photos.size()>0){
	        		
	            	adapter = new ListViewAdapter(this, cloudWorkPhotos.photos);
	                pictureGridView.setAdapter(adapter);
	                Log.d("moko", "adapter.getCount() is " + adapter.getCount());
	        	} else{
	        		// With no photos the grid gets no adapter, and updateSelectText then hides the
	        		// done button.
	        		pictureGridView.setAdapter(null);
	        	}
				// Refreshes the done label, for example showing 0/12 for twelve unchecked photos.
				updateSelectText();
        } else {
    		Toast.makeText(this, "查询失败!", Toast.LENGTH_SHORT).show();
        }
    }	

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the same GalleryPhoto object held in the adapter's list, so toggling its flag
        // changes what the grid draws.
        GalleryPhoto photo = (GalleryPhoto) parent.getItemAtPosition(position);
		if (mChoiceMode == SelectAlbumActivity.CHOICE_MODE_SINGLE) {
			ArrayList<String> select = new ArrayList<String>();
			select.add(photo.getSrc());
			finishOk(select);
		} else {
			// In multiple mode the tap flips the check, redraws the cells and recounts the label,
			// so tapping twice leaves the photo unchecked.
			photo.setChecked(!photo.isChecked());
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			updateSelectText();
		}
    }


	/**
	 * Returns the src list under EXTRA_PATHS with RESULT_OK; SelectAlbumActivity forwards that
	 * intent to its own caller.
	 */
	private void finishOk(ArrayList<String> select) {
		Intent intent = new Intent();
		intent.putExtra(SelectAlbumActivity.EXTRA_PATHS, select);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void updateSelectText() {
		// Does nothing in single mode. In multiple mode it counts the checked photos: with 3 of 10
		// checked, the label ends in 3/10. Without an adapter or photos, the button is hidden.
		if (mChoiceMode != SelectAlbumActivity.CHOICE_MODE_SINGLE) {
			if (adapter != null && adapter.getCount() > 0) {
				int select = 0;
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					GalleryPhoto photo = adapter.getItem(i);
					if (photo.isChecked()) {
						select++;
					}
				}
				btn_add.setText(String.format("完成%d/%d", select, count));
				btn_add.setVisibility(View.VISIBLE);
			} else {
				btn_add.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Appends one GalleryPhoto per element of the reply's items array to cloudWorkPhotos.photos.
     * Each item must have itemid, type, thumb and src keys. A missing key throws JSONException,
     * which ends the loop, but photos added before it are kept.
     */
    private void processCloudWorksObject(JSONObject jsonObject ){
        try
        {
        	 Gallery gallery = new Gallery();
            String galleryid = jsonObject.getString("galleryid");
            Log.d("moko", "galleryid is " + galleryid);
            if(galleryid !=null && !galleryid.equals("null")){
                gallery.setGalleryid(galleryid);   
            }
            String title = jsonObject.getString("title");
            Log.d("moko", "title is " + title);
            if(title !=null && !title.equals("null")){
                gallery.setTitle(title);   
            }
            // get throws JSONException when "items" is absent, so no photos are added.
            JSONArray items = (JSONArray) jsonObject.get("items");
            Log.d("moko", "items is " + items);
            if(items !=null ){
	            for(int i=0;i<items.length();i++){
	        		GalleryPhoto photo = new GalleryPhoto();

	            	JSONObject temp  = (JSONObject) items.get(i);
	                String itemid = temp.getString("itemid");
	                if(itemid !=null){
	                    Log.d("moko", "itemid is " + itemid);
	            		photo.setItemid(itemid);
	                }
	                String type = temp.getString("type");
	                if(type !=null){
	                    Log.d("moko", "type is " + type);
	            		photo.setType(type);
	                }
	                String thumb = temp.getString("thumb");
	                if(thumb !=null){
	                    Log.d("moko", "thumb is " + thumb);
	            		photo.setThumb(thumb);
	                }
	                String src = temp.getString("src");
	                if(src !=null){
	            		photo.setSrc(src);
	                }	            		
	                cloudWorkPhotos.photos.add(photo);
	                // The adapter exists only once a reply has produced photos, so during the
	                // first parse this step is skipped.
	                if(adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }
        			
	            }
	            gallery.setPhotos(cloudWorkPhotos.photos);
            }
                   	}
        catch (JSONException e)
        {
            e.printStackTrace();
        }           
    }

	private void back() {
		finish();
	}

}
