/*
 * Full-screen image viewer for the ShowItem passed in the launching Intent. It starts at a given
 * index, shows a 1-based "n/total" counter, and offers save, share, move and delete actions that
 * Intent flags switch on or off. A delete goes through isNetKill. Items that count as local are
 * removed at once; the rest are sent as an AsynNetworkTask whose callback ends in
 * asynNetworkTaskResult. A move opens another activity and drops the item when that activity
 * returns RESULT_OK. Every removal edits the shared showItem.items list, which the adapter reads
 * directly. onBackPressed hands the remaining sources back to the caller once anything was
 * removed.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.ShowItem;
import com.quaralix.mobilemoko.bean.WorksModel;
import com.quaralix.mobilemoko.share.ShareManager;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.UploadImageUtil;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

public class ImagesActionActivity  extends FragmentActivity implements View.OnClickListener{
	
	/**
	 * Intent extra keys that callers use to pass the data, the start page and the visibility
	 * flags.
	 */
	public static final String SHOW_DATA ="allPage";
	public static final String SHOW_PAGE ="index";
	public static final String SHOW_MOVE ="showMove";
	public static final String SHOW_SHARE ="showShare";
	public static final String SHOW_SAVE ="showSave";
	public static final String SHARE_CONTENT ="share_content";
	public static final String SHARE_TITLE ="share_title";
	public static final String SHOW_KILL ="showKill";
	public static final String ACTION_TYPE ="actionType";
	/**
	 * actionType values; they decide whether deletes go to the network and which request
	 * startKillNowIitem builds.
	 */
	public static final int ACTION_TYPE_ZUO_PIN_YUN = 1;
	public static final int ACTION_TYPE_MEI_KONG = 2;
	public static final int ACTION_TYPE_GE_REN = 3;//个人专辑照片删除
	
	private int actionType;
	private ShowItem showItem;
	private HackyViewPager mViewPager;
	private TextView title;
	/**
	 * Set from an extra or by removeNowItem; it makes onBackPressed return a result and is also
	 * passed to every page fragment.
	 */
	private boolean isDeletePhoto;
	private int choiceIndex;
	private PopupWindow popupWindow;
	private static final int MOVE_PHOTO = 7891;
	private ImagePagerAdapter adapter;
	private String killUrl;
	private boolean isShowMove;
	private boolean  isShowShare,isShowSave;
	private String shareContent,shareTitle;
	private boolean isShowKill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showItem = (ShowItem) getIntent().getSerializableExtra(SHOW_DATA);
		isDeletePhoto = getIntent().getBooleanExtra("isDeletePhoto", false);
		isShowMove = getIntent().getBooleanExtra(SHOW_MOVE, false);
		// Share and save default to visible, while move and delete default to hidden.
		isShowShare = getIntent().getBooleanExtra(SHOW_SHARE, true);
		isShowSave = getIntent().getBooleanExtra(SHOW_SAVE, true);
		shareContent = getIntent().getStringExtra(SHARE_CONTENT);
		isShowKill = getIntent().getBooleanExtra(SHOW_KILL, false);
		choiceIndex = getIntent().getIntExtra(SHOW_PAGE, 0);
		actionType = getIntent().getIntExtra(ACTION_TYPE, 0);
		shareTitle = getIntent().getStringExtra(SHARE_TITLE);
		// Without an item list there is nothing to page through, so the activity finishes before
		// any view code reads showItem.items.
		if(showItem == null || showItem.items == null){
			finish();
			return;
		}
        // Created before initView so the save button always has a downloader to use.
        uploadImageUtil = new UploadImageUtil(this, "", null);
		initView();
	}
	
    private UploadImageUtil uploadImageUtil;
	private void initView(){
		setContentView(R.layout.fragment_mokopage);
		title = (TextView) this.findViewById(R.id.tv_title);     
		findViewById(R.id.tv_left).setOnClickListener(this);
		View rightView = findViewById(R.id.iv_right);
		// The counter is 1-based: opening at index 0 of 5 items shows "1/5".
		title.setText((choiceIndex + 1)+"/"+showItem.items.size());
		mViewPager = (HackyViewPager) findViewById(R.id.hv_pager);
		adapter = new ImagePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		// Called after setAdapter so the requested page already exists.
		mViewPager.setCurrentItem(choiceIndex);
		TextView tv_photoName =(TextView)findViewById(R.id.tv_name);
		tv_photoName.setText(showItem.title);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				title.setText((position+1)+"/"+showItem.items.size());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// A single tap on the image closes the viewer the same way the back button does.
		mViewPager.setOnSingleTouchListener(new HackyViewPager.OnSingleTouchListener() {
			
			@Override
			public void onSingleTouch() {
				onBackPressed();
			}
		});
		if(isShowShare){
			findViewById(R.id.iv_share).setOnClickListener(this);
			findViewById(R.id.iv_share).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.iv_share).setVisibility(View.GONE);
		}
		if(isShowSave){
			findViewById(R.id.iv_save).setOnClickListener(this);
			findViewById(R.id.iv_save).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.iv_save).setVisibility(View.GONE);
		}
		// The right-hand menu appears if either move or delete is enabled; showPopupWindow then
		// hides whichever of the two is off.
		if(isShowKill||isShowMove){
			rightView.setVisibility(View.VISIBLE);
			rightView.setOnClickListener(this);
		}else{
			rightView.setVisibility(View.GONE);
		}
	}
	
	
	private void showPopupWindow() {
		View view = View.inflate(this, R.layout.popmenu, null);

		Button btn_phonePhoto = (Button) view.findViewById(R.id.btn_phonePhoto);
		btn_phonePhoto.setText("移动");
		if(isShowMove){
			btn_phonePhoto.setVisibility(View.VISIBLE);
			btn_phonePhoto.setOnClickListener(this);
		}else{
			btn_phonePhoto.setVisibility(View.GONE);
		}
		Button btn_delete = (Button) view.findViewById(R.id.btn_privatePhoto);
		btn_delete.setText("删除");
		if(isShowKill){
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(this);
		}else{
			btn_delete.setVisibility(View.GONE);
		}

		Button bt_exit = (Button) view.findViewById(R.id.btn_cancel);
		bt_exit.setOnClickListener(this);

		// A window is built with this inflated view only when none exists; hidePopw clears the
		// field so the next call builds a fresh one.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);

			popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	private void hidePopw() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_cancel:
				hidePopw();
				break;
			case R.id.tv_left:
				onBackPressed();
				break;
			case R.id.iv_right:
				showPopupWindow();
				break;
			case R.id.iv_save:
				// Downloads the source of the page currently showing; the listener below writes
				// the bitmap to a file.
				uploadImageUtil.startDownBitmap(showItem.items.get(mViewPager.getCurrentItem()).src, listener);
				break;
			case R.id.iv_share:
				// Default title and text are written back into the fields, so later shares reuse
				// them.
				if(TextUtils.isEmpty(shareTitle)){
					shareTitle = "[美空展示]";
				}
				if(TextUtils.isEmpty(shareContent)){
					shareContent = "来自美空展示";
				}
				String url = showItem.items.get(mViewPager.getCurrentItem()).src;
				// For actionType 2 the link is built from the item's postid instead of the image
				// source.
				if(actionType == 2)url = "http://www.moko.cc/post/"+showItem.postid+".html";
				ShareManager mShareManager = new ShareManager(this);
				mShareManager.share(shareTitle, shareContent, showItem.items.get(mViewPager.getCurrentItem()).src, url);
				break;
			case R.id.btn_phonePhoto:
				hidePopw();
				Intent intent = new Intent(ImagesActionActivity.this, CloudWorksForMoveActivity.class);
				// Passes the current item's id; onActivityResult removes that page when the move
				// screen reports RESULT_OK.
				intent.putExtra("olditemid", showItem.items.get(mViewPager.getCurrentItem()).itemid);
				startActivityForResult(intent, MOVE_PHOTO);
				
				break;
			case R.id.btn_privatePhoto:
				hidePopw();
				startKillNowIitem();
				break;
			default:
				break;
		}
	}
	
	private boolean isNetKill(){
		try {
			if(actionType == ACTION_TYPE_MEI_KONG ||actionType == ACTION_TYPE_ZUO_PIN_YUN){
				return true;
			}
			if(actionType == ACTION_TYPE_GE_REN){
				if(showItem.items.get(mViewPager.getCurrentItem()).src.startsWith("http://")){
					return true;
				}
			}
			
		} catch (Exception e) {
		}
		return false;
	}
	
	private void startKillNowIitem() {
		if(!isNetKill()){
			// Local items skip the server and take the success path with code 1, so they are
			// removed immediately.
			asynNetworkTaskResult(1,null);
			return;
		}
		try {
            AsynNetworkTask mAsynNetworkTask = new AsynNetworkTask(mAsyncTaskCallbackInterface, this);
            SharedPreferences preferences = this.getSharedPreferences(
   				 "eim_login_set", MODE_PRIVATE);
            mAsynNetworkTask.setUser(preferences.getString("userid", ""));
    		if(actionType == ACTION_TYPE_GE_REN){
    			WorksModel model = new WorksModel();
    			List<WorksModel.Gallery> galleys = new ArrayList<WorksModel.Gallery>();
    			for(int i =0;i<showItem.items.size();i++){
    				if(i != mViewPager.getCurrentItem()&&showItem.items.get(i).src.startsWith("http://")){
    					WorksModel.Gallery gallery = new WorksModel.Gallery();
    					int type = showItem.items.get(i).type == 2?2:1;
    					gallery.setType(type);
    					gallery.setLarge(showItem.items.get(i).src);
    	    			galleys.add(gallery);
    				}
    			}
    			model.setGallery(galleys);
    			mAsynNetworkTask.setWorksModel(model);
                mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.saveWorks);
    		}else if(actionType == ACTION_TYPE_MEI_KONG){
				// Identifies the photo by the gallery id plus the current item's itemid.
				mAsynNetworkTask.setGalleryid(showItem.galleryid);
				mAsynNetworkTask.setOldgalleyid(showItem.items.get(mViewPager.getCurrentItem()).itemid);
                mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.delMokoPhoto);
    		}else if(actionType == ACTION_TYPE_ZUO_PIN_YUN){
    			mAsynNetworkTask.setGalleryid(showItem.galleryid);
    			mAsynNetworkTask.setOldgalleyid(showItem.items.get(mViewPager.getCurrentItem()).itemid);
                mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.delGallerPhoto);
    		}
    		
            mAsynNetworkTask.execute();
		} catch (Exception e) {
            e.printStackTrace();
            asynNetworkTaskResult(0,null);
            return;
        }
	}
	
	AsynNetworkTask.AsyncTaskCallbackInterface mAsyncTaskCallbackInterface =new AsynNetworkTask.AsyncTaskCallbackInterface(){

		@Override
		public void asyncTaskFinishCallback(int retCode, Object contentObj) {
			asynNetworkTaskResult( retCode,contentObj);
		}
	};
	
	/**
	 * Code 1 means success and removes the page. Code 204 for the personal album shows the message
	 * that at least one portrait image must remain. Every other code shows the generic failure
	 * text.
	 */
	private void asynNetworkTaskResult(int retCode,Object contentObj){
		if(retCode == 1){
			Toast.makeText(this,
                    "删除成功!", Toast.LENGTH_SHORT).show();
			removeNowItem();
		}else if(retCode == 204&&actionType==ACTION_TYPE_GE_REN){
			Toast.makeText(this,
                    "删除失败,至少需要留有一张竖版图片!", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this,
                    "删除失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void removeNowItem(){
		// Removes the current index from the shared list and keeps its source in killUrl.
		ShowItem.Items item = showItem.items.remove(mViewPager.getCurrentItem());
		killUrl = item.src;
		// Clamps the index to the new last page: deleting index 2 of 3 gives min(2,1)+1, so the
		// counter shows "2/2". When the list becomes empty it shows "0/0" just before closing.
		title.setText((Math.min(mViewPager.getCurrentItem(), showItem.items.size()-1)+1)+"/"+showItem.items.size());
		// Because getItemPosition returns POSITION_NONE, this rebuilds every page so the later
		// items shift down.
		adapter.notifyDataSetChanged();
		isDeletePhoto = true;
		if(showItem.items.size()<1){
			 onBackPressed();
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The size check keeps removeNowItem from indexing into an empty list.
		if(resultCode == RESULT_OK && requestCode == MOVE_PHOTO && showItem.items.size() >0) {
			removeNowItem();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// A result is set only after a delete or move. dataList holds the remaining sources in
		// order, and isRemoveAll marks that none are left.
		if(isDeletePhoto){
			ArrayList<String> dataList = new ArrayList<String>();
			for(int i = 0;i<showItem.items.size();i++){
				dataList.add(showItem.items.get(i).src);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("dataList", dataList);
			if(showItem.items.size()<1){
				intent.putExtra("isRemoveAll", true);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{

		public ImagePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager discard and recreate every fragment on notifyDataSetChanged instead
			// of keeping stale pages.
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return (showItem != null&&showItem.items != null) ? showItem.items.size() : 0;
		}

		@Override
		public Fragment getItem(int position)
		{
			ImageDetailFragment fragment = ImageDetailFragment.newInstance(showItem.items.get(position).src);
			// Once a photo has been removed, newly created fragments receive the flag.
			if(isDeletePhoto)fragment.setWorksDeltePhoto(isDeletePhoto);
			return fragment;
		}

	}

	private UploadImageUtil.DownImageListener listener = new UploadImageUtil.DownImageListener() {
	
		@Override
		public void onDownEnd(Bitmap bitmap) {
			String savePath = uploadImageUtil.BitmapToFile(bitmap);
			// A non-blank path counts as a successful save; null or blank counts as a failure.
			if(savePath!=null && savePath.trim().length()>0){
                Utils.showToast(ImagesActionActivity.this, "图片下载成功，图片保存在"+savePath);
        }
			else{
                Utils.showToast(ImagesActionActivity.this, "图片下载失败");
                }
		}
	};

}
