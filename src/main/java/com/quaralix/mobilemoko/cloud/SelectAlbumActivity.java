/*
 * Shows the user's cloud albums in a grid and passes the chosen album on to SelectPhotoActivity.
 * onCreate starts an asynchronous queryCloudWorks request for the stored user id and wires the
 * views. The callback parses the JSON reply into the galleries list, and the adapter reads that
 * list directly. Tapping a cell opens the photo picker with the album id and the caller's choice
 * mode. An OK result from the picker is handed straight back to this activity's own caller.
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
import com.quaralix.mobilemoko.activity.AddAlbumActivity;
import com.quaralix.mobilemoko.model.Gallery;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAlbumActivity extends ActivitySupport implements View.OnClickListener{

	private LayoutInflater mInflater;
	private GridView pictureGridView;
	private ListViewAdapter adapter;
	 /**
	  * The adapter keeps a reference to this list, not a copy, so albums added here appear after
	  * notifyDataSetChanged. onDestroy sets it to null.
	  */
	 private List<Gallery> galleries = new LinkedList<Gallery>();
	 private LinearLayout btn_back;
	 private TextView btn_add;
	 /**
	  * Values carried under EXTRA_CHOICE_MODE. SelectPhotoActivity treats any value other than
	  * CHOICE_MODE_SINGLE as multiple selection.
	  */
	 public final static int CHOICE_MODE_SINGLE = 1;
	 public final static int CHOICE_MODE_MULTIPLE = 2;

	 public final static String EXTRA_CHOICE_MODE = "choice_mode";
	 /**
	  * Key under which SelectPhotoActivity returns the chosen photo src values as a string list.
	  */
	 public static final String EXTRA_PATHS = "paths";
	 
	 
	/**
	 * Holds a cell's child views in the view tag so that a recycled cell can skip findViewById.
	 */
	class ViewHolder {
		public ImageView image;
		public TextView title;
	}
	
	class ListViewAdapter extends BaseAdapter {
		private List<Gallery> list;
		public ListViewAdapter(Context context, List<Gallery> list) {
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
			return position;
		}
		@Override
		public View getView(int position, View view, ViewGroup paramViewGroup) {
			ViewHolder viewHolder = null;
			final Gallery gallery =  (Gallery) getItem(position);
			// A non-null view is a recycled cell whose holder was stored by the else branch, so
			// only new cells are inflated.
			if (view !=null){
				viewHolder = (ViewHolder) view.getTag();
			}else{
				view = mInflater.inflate(R.layout.cloudworks_grid_item, paramViewGroup, false);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView)view.findViewById(R.id.image);
				viewHolder.title = (TextView)view.findViewById(R.id.title);
				view.setTag(viewHolder);
			}
			
			viewHolder.title.setText(gallery.getTitle());
			ImageDisplayUtil.display(viewHolder.image, gallery.getCover());

			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_select_album);
		mInflater = getLayoutInflater();

		// Runs before queryCloudWorks so the queue is emptied before this screen's own request is
		// started.
		AsynNetworkTask.clearUrlQueue();
		queryCloudWorks();
		init();
	}

	private void init() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_add = (TextView)findViewById(R.id.btn_add);
		// This screen only picks an album, so the add button is hidden.
		btn_add.setVisibility(View.INVISIBLE);

		pictureGridView = (GridView) findViewById(R.id.picture_gridView);
		pictureGridView.setSelector(R.drawable.gridviewbackground);

		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Gallery gallery = (Gallery) parent.getItemAtPosition(position);
            	startCloudDetailActivity(gallery.getGalleryid());
            }
        });

	}

	@Override
	public void onDestroy() {
		// With galleries set to null, a reply that arrives after destruction makes
		// handleQueryCloudWorksResult return early.
		galleries.clear();
		galleries = null;
		if(adapter != null) {
            adapter = null;
        }
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			back();
			break;
		}
	}


	
	private void back(){
		finish();
	}
	
	private void queryCloudWorks(){

				
	        // Emptied first so that a repeated query does not append duplicate albums.
	        galleries.clear();

			try {
		    	// An empty string is sent when no user id is stored.
		    	String userid = preferences.getString("userid", "");
		        AsynNetworkTask asynTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
		            @Override
		            public void asyncTaskFinishCallback(int resultCode, Object resultObject){
		            	Log.d("moko", "handleMessage.");
		               	handleQueryCloudWorksResult(resultCode, resultObject);
		            }
	
		        }, this);
	
			     asynTask.setUser(userid);
			     asynTask.setOperationName(AsynNetworkTask.operName.queryCloudWorks);
			     asynTask.execute();
	    	}
	    	catch(Exception e){
	    		e.printStackTrace(); 
	    	}
	}
	
    private void handleQueryCloudWorksResult(int retCode, Object contentObj){
        Log.d("moko", "retCode is " + retCode);
        // Guards against a reply arriving after onDestroy has nulled the list.
        if (galleries == null) {
            return;
        }
        // Only result code 1 is handled as success; any other code shows a toast and leaves the
        // grid unchanged.
        if (retCode == 1) {
        	if(contentObj !=null){
	        	try {      		
	                Log.d("moko", "contentObj is " + contentObj.toString());
	                // A single object is one album, and each element of an array is one album. A
	                // non-object element fails its cast, and the catch below then stops the loop,
	                // while albums added before it are kept.
	                if(contentObj instanceof JSONObject){
		        		JSONObject jsonObject = (JSONObject)contentObj;
	                    String str = jsonObject.toString();
	                    processCloudWorksObject(jsonObject);
	                    Log.i("moko","jsonObject is" + str);
	                }
	                else if(contentObj instanceof JSONArray){
		        		JSONArray jsonArray = (JSONArray) contentObj;
	                    String str = jsonArray.toString();
	                    for(int i=0;i<jsonArray.length();i++){
	                    	JSONObject temp  = (JSONObject) jsonArray.get(i);
	                    	processCloudWorksObject(temp);
	                    }
	                    Log.i("moko","jsonArray is" + str);
	        		}
	        	    
	            } catch (Exception e) {
	                Log.d("moko", "Exception is " + e.getMessage());	            	
	            }
	    	
        	}
        	
        	// With no albums, no adapter is set and the grid stays empty.
        	if(galleries.size()>0){
        		
            	adapter = new ListViewAdapter(this, galleries);
                pictureGridView.setAdapter(adapter);
                Log.d("moko", "adapter.getCount() is " + adapter.getCount());
        	}
        } else {
    		Toast.makeText(this, "查询失败!", Toast.LENGTH_SHORT).show();
        }
    }    
    
    /**
     * getString throws JSONException when a key is missing, which drops this album because add
     * comes last. A JSON null reads as the text "null" and leaves that field unset.
     */
    private void processCloudWorksObject(JSONObject jsonObject){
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

            String cover = jsonObject.getString("cover");
            Log.d("moko", "cover is " + cover);
            if(cover !=null && !cover.equals("null")){
                gallery.setCover(cover);   
            }
            galleries.add(gallery);
            // The adapter exists only after a reply has produced albums, so during the first parse
            // this step is skipped.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
       	}
        catch (JSONException e)
        {
            e.printStackTrace();
        }           
    }
    
    private void startAddAlbumActivity(){
    	Intent intent = new Intent(this, AddAlbumActivity.class);
    	startActivity(intent);
    }

    private void startCloudDetailActivity(String galleryId){
    	Intent intent = new Intent(this, SelectPhotoActivity.class);
		// Passes the caller's choice mode on to the picker, defaulting to single when the caller
		// gave none.
		intent.putExtra(EXTRA_CHOICE_MODE, getIntent().getIntExtra(EXTRA_CHOICE_MODE,CHOICE_MODE_SINGLE));
    	intent.putExtra("galleryid", galleryId);
    	startActivityForResult(intent,1003);
    }
    

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // 1003 matches the request code used in startCloudDetailActivity. A non-OK result,
            // such as backing out of the picker, keeps this album list open.
            case 1003:
                if(resultCode == RESULT_OK){
                	setResult(RESULT_OK, data);
                	finish();
                }
        }
	}
}
