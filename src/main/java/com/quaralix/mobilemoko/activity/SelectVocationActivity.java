/*
 * Shows the vocations fetched from the server and lets the user pick one and save it as their own.
 * queryVocations requests the list, and handleQueryVocationsResult parses it into Vocation entries
 * and sets the adapter. Tapping a row stores its id in vocationId, ticks only that row and shows
 * the OK/cancel bar. OK sends a modifyVocation request with that id, and on result 1 it returns
 * RESULT_OK and closes. Each Vocation holds the checkbox of the row that last displayed it, and
 * the row click uses it to tick and untick.
 */
package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.task.AsynNetworkTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVocationActivity extends Activity implements View.OnClickListener{

    private LinearLayout btn_back;
    private TextView select_cancel;
    private TextView select_ok;
    private ListView lv_vocations;
    /**
     * Parsed vocations in server order; the adapter shares this same list.
     */
    private List<Vocation> vocations=new ArrayList<Vocation>();
    private RelativeLayout button_layer;
    private ListViewAdapter listViewAdapter;
    private LayoutInflater mInflater;
    protected SharedPreferences preferences;
    /**
     * User id from the login preferences, sent with both requests; empty when none is stored.
     */
    private String mokoId="";
    /**
     * Set only by a row tap; while it is empty, confirmModifiedVocation treats the state as no
     * choice made.
     */
    private String vocationId="";
    /**
     * Current vocation description from the launching Intent, possibly null; it is used only to
     * tick the matching row before any tap.
     */
    private String vocationDesc="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("eim_login_set", MODE_PRIVATE);
		setContentView(R.layout.select_vocation);
		mInflater= getLayoutInflater();
		
		mokoId=preferences.getString("userid", "");
		vocationDesc=getIntent().getStringExtra("vocationDesc");
		init();
	}
	
	private void init() {
		btn_back=(LinearLayout)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		select_ok =(TextView) findViewById(R.id.select_ok);
		select_ok.setOnClickListener(this);
		
		select_cancel =(TextView) findViewById(R.id.select_cancel);
		select_cancel.setOnClickListener(this);
	
		lv_vocations=(ListView)findViewById(R.id.lv_vocations);
		lv_vocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// The tap only records the choice locally; nothing is sent until OK is pressed.
				Vocation vocation=(Vocation)listViewAdapter.getItem(i);
				vocationId=vocation.getId();
				Log.d("moko","vocationId is "+vocationId);
				if(button_layer.getVisibility()==View.GONE){
					button_layer.setVisibility(View.VISIBLE);
				}
				// Unticks and hides every checkbox, then ticks the tapped row; vocations whose row
				// was never drawn have no checkbox and are skipped by the null checks in Vocation.
				for(int j=0;j<vocations.size();j++){
					vocations.get(j).setEnableCheckBox(false);
					vocations.get(j).showCheckBox(false);
				}
				vocations.get(i).setEnableCheckBox(true);
				vocations.get(i).showCheckBox(true);
			}
		});
		// Rows exist only after the asynchronous query returns, so this lookup is done before any
		// row can be tapped.
		button_layer=(RelativeLayout)findViewById(R.id.button_layer);
		queryVocations();
	}

	private void queryVocations() {
		AsynNetworkTask downTask = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						Log.d("moko","handleMessage.");
						handleQueryVocationsResult(retCode, contentObj);
					}
				}, SelectVocationActivity.this);		
		
		downTask.setUser(mokoId);
		downTask.setOperationName(AsynNetworkTask.operName.queryVocation);				
		downTask.execute();		
	}

	private void handleQueryVocationsResult(int retCode, Object contentObj) {
		// A failure code or a null body leaves the current list untouched.
		if(retCode==1&&contentObj!=null){
			vocations.clear();
			JSONArray jsonArray;
			try {
				Log.d("moko","contentObj is " + contentObj);
				// The response may be an array of vocation objects or a single object; any other
				// type adds nothing.
				if(contentObj instanceof JSONArray){
					jsonArray = (JSONArray)contentObj;
					for(int i=0;i<jsonArray.length();i++){					
						JSONObject object  = (JSONObject)jsonArray.get(i);					
						processVocationObject(object);		
					}
				}else if(contentObj instanceof JSONObject){
					JSONObject object = (JSONObject)contentObj;
					processVocationObject(object);
				}
	
				// An empty result installs no adapter.
				if(!vocations.isEmpty()){
					genListView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}

	private void processVocationObject(JSONObject object) {
		Vocation vocation=new Vocation();
		String VocationId;
		try {
			// getString throws when a key is missing, so an object lacking any of the three keys
			// is not added; an empty string leaves its field null.
			VocationId = object.getString("vocationId");	
			if(VocationId!=null&&!VocationId.equals("")){
				vocation.setId(VocationId);
			}
			String description = object.getString("description");
			if(description!=null&&!description.equals("")){
				vocation.setDesc(description);
			}
			String vocationName = object.getString("vocationName");	
			if(vocationName!=null&&!vocationName.equals("")){
				vocation.setName(vocationName);
			}
			vocations.add(vocation);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	private void genListView() {
		listViewAdapter=new ListViewAdapter(this,vocations);
		lv_vocations.setAdapter(listViewAdapter);			
	}

	@Override
	public void onClick(View v) {
	switch(v.getId()){
		case R.id.btn_back:
			back();
			break;	
		case R.id.select_ok:
			confirmModifiedVocation();
			break;
		case R.id.select_cancel:
			hideButtonLayer();
			break;
	}	
		
	}

	/**
	 * Cancel only hides the bar; vocationId keeps the last tap, and the next row tap shows the bar
	 * again.
	 */
	private void hideButtonLayer() {
		if(button_layer.getVisibility()==View.VISIBLE){
			button_layer.setVisibility(View.GONE);
		}
	}

	private void confirmModifiedVocation() {		
		// vocationId is set only by a row tap, so this catches OK pressed before any selection.
		if(vocationId.equals("")){
			Toast.makeText(SelectVocationActivity.this,  "请选择职业！",	Toast.LENGTH_SHORT).show();
		}else {
				hideButtonLayer();
				AsynNetworkTask downTask = new AsynNetworkTask(
						new AsynNetworkTask.AsyncTaskCallbackInterface() {
							@Override
							public void asyncTaskFinishCallback(int retCode,
									Object contentObj) {
								Log.d("moko","handleMessage.");
								handleModifiedVocationResult(retCode, contentObj);
							}
						}, SelectVocationActivity.this);			
			    downTask.setUser(mokoId);	
			    downTask.setVocationid(vocationId);
				downTask.setOperationName(AsynNetworkTask.operName.modifyVocation);				
				downTask.execute();	
		}		
	}
	
	private void handleModifiedVocationResult(int retCode, Object contentObj) {
		// On any code other than 1 the screen stays open so the user can try again.
		if(retCode==1){
			Toast.makeText(SelectVocationActivity.this,  "修改职业成功！",Toast.LENGTH_SHORT).show();
			success();	
        }else {
        	Toast.makeText(SelectVocationActivity.this, "修改职业失败！",Toast.LENGTH_SHORT).show();
        }
   }
	
	/**
	 * One list entry; checkBox is the checkbox of the row view last bound by getView, or null if
	 * the entry was never shown.
	 */
	class Vocation{
		String id;
		String name;
		String desc;
		CheckBox checkBox;
		
		public CheckBox getCheckBox() {
			return checkBox;
		}

		public void setCheckBox(CheckBox checkBox) {
			this.checkBox = checkBox;
		}

		Vocation(){		
		}
		
		Vocation(String id,String name,String desc){
			this.id=id;
			this.name=name;
			this.desc=desc;
		}
		
		Vocation(String id,String name){
			this.id=id;
			this.name=name;
		}
		
		/**
		 * Does nothing until getView has bound a checkbox; the same holds for showCheckBox.
		 */
		public  void setEnableCheckBox(boolean bool){
			if(checkBox!=null){
				checkBox.setChecked(bool);
			}
		}
		
		public  void showCheckBox(boolean b){
			if(checkBox!=null){
				checkBox.setVisibility(b?View.VISIBLE:View.GONE);
			}
		}
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
		
	}
	
	class ListViewAdapter extends BaseAdapter{
		private Context context;
		private List<Vocation> list;
		
		public ListViewAdapter(Context context, List<Vocation> list){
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
			// The row position doubles as the id.
			return position;
		}
		
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Vocation vocation=(Vocation)getItem(position);
			View view;
			// Reuses a recycled row view when the list offers one; otherwise it inflates
			// vocation_item.
			if(convertView!=null) {
				view=convertView;
			} else {
				view=mInflater.inflate(R.layout.vocation_item, parent,false);
			}
			TextView name = (TextView)view.findViewById(R.id.name);
			String desc=vocation.getDesc();
			// The row shows the description, not the name.
			name.setText(desc);			
			CheckBox rb=(CheckBox)view.findViewById(R.id.rb_vocation);
			// Binds this row's checkbox to the vocation so the row-click loop can tick or hide it.
			vocation.setCheckBox(rb);
			// Ticks the row picked on this screen; before any pick, the user's current vocation
			// when the descriptions match.
			if(vocationId!=null && !vocationId.equals("") ? vocationId.equals(vocation.getId())
					: vocationDesc!=null && !vocationDesc.equals("") && vocationDesc.equals(desc)){
				rb.setChecked(true);
				rb.setVisibility(View.VISIBLE);
			}else{
				rb.setChecked(false);
				rb.setVisibility(View.GONE);
			}

		
			return view;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	private void success() {
		// RESULT_OK with no data tells the caller the vocation was changed on the server.
		setResult(RESULT_OK);
		finish();
	}
	
	private void back(){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so the caller sees RESULT_CANCELED.
		back();
	}
}
