/*
 * Shows a home screen with an auto-advancing banner, a row of six category tabs and a two-column
 * list of users that loads page by page. Every server call goes through doMethodAsyn, which runs
 * the request on a new thread and posts the outcome to uiHandler, where netWorkSuccess routes it
 * by request path. Loading is chained: the banner response triggers the category request, and the
 * category response triggers the first list page. Two timers, started after the banner loads,
 * drive banner paging and a frequent check that shows or hides a pinned copy of the category tabs;
 * onStop stops them and onResume restarts them.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.MyMultiColumnListView;
import com.quaralix.mobilemoko.view.MyPullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人首页
 *
 */
public class TalentFragment extends Fragment implements View.OnClickListener,View.OnTouchListener {
	/**
	 * Runs on the main thread and receives every message this fragment posts: 66 from the banner
	 * timer, 88 from the pinned-tab timer, and 0 or -1 from network threads.
	 */
	public Handler uiHandler;
	//搜索栏控件
	private Button bt_search;
	private ImageView iv_sao;
	
	//滚动广告栏控件
	private List<TextView> sortViews;
	/**
	 * Background drawables shared by all tab views; swapping between them marks one tab as
	 * selected.
	 */
	private Drawable selectD,unselectD;
	private TextView mViewPagerDesc;
	private ViewPager vp_banner;
	private LinearLayout ll_dot_group;
	/**
	 * One inflated page per banner entry, built in initBanner; the page adapter reads this list
	 * directly.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Header row of tabs, shown as position 0 of the list; tv_sortitems holds the matching tabs in
	 * the pinned bar, and the two lists are paired by index.
	 */
	private View sortview;
	private MyBannerPageAdapter bannerAdapter;
    private ImageView[] imageViews;
    private ImageView imageView;  
    
	//瀑布流控件
    private FrameLayout fl_sorts;//弹出字段栏
	private MyMultiColumnListView waterfall;
	private ArrayList<TextView> tv_sortitems;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	
	//布局控件
	private LinearLayout ll_search;
	private MyPullToRefreshScrollView sv_pulltorefresh;
	
	/**
	 * Static so the request thread in doMethodAsyn can read them; they are reloaded from
	 * preferences on every onCreateView.
	 */
	private static String udid;
	private static String userid;
	private int usertype;
	
	/**
	 * Next list page to fetch, counting from 1; per_page sets how many users each request asks
	 * for.
	 */
	private int page = 1;
	private int per_page = 18;
	/**
	 * Id of the last chosen tab, sent as the list key; it stays 0 until a tab click resolves an
	 * id.
	 */
	int status = 0;
	
	/**
	 * Banner entries from the last banner response, read on banner clicks and by onResume to
	 * decide whether to restart the timers.
	 */
	private JSONArray pagers = new JSONArray();
	/**
	 * Category array from the last category response; onClick reads tab ids from it by position.
	 */
	private JSONArray arr;
	
	/**
	 * Users loaded so far across pages; the adapter shows them shifted by one, because position 0
	 * is the header.
	 */
	private ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
	
	private WaterFallAdapter mWaterfallAdapter;
	
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Missing keys fall back to an empty string or 0, and usertype becomes part of the banner
		// request path.
		udid = getActivity().getSharedPreferences("eim_login_set",Activity.MODE_PRIVATE).getString("deviceId", "");//获取设备udid
		userid = getActivity().getSharedPreferences("eim_login_set",Activity.MODE_PRIVATE).getString("userid", "");//获取登录用户id
		usertype = getActivity().getSharedPreferences("eim_login_set",Activity.MODE_PRIVATE).getInt("usertype", 0);//获取登录用户类型
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.jiazai)
			.showImageForEmptyUri(R.drawable.jiazai) //设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.jiazai) //设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.build();
		
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Auto-advance from the banner timer; setCurrentItem wraps the index back to 0.
				if(msg.what == 66){
					pageIndex++;
					setCurrentItem();
				}else if(msg.what == 88){
					// Shows or hides the pinned tab bar from the list's screen position, with a
					// different threshold for each direction. Example: with bar height 100 and
					// search height 150, a visible bar hides once y passes 250, while a hidden bar
					// appears again only when y falls to 100 or less; at y = 200 it keeps whatever
					// state it has.
					int[] location = new int[2];
					waterfall.getLocationOnScreen(location);
					int y = location[1];
					
					int height1 = fl_sorts.getHeight();
					int height2 = ll_search.getHeight();
					
					if(fl_sorts.getVisibility() == View.VISIBLE){
						if(y-height1-height2>0){
							fl_sorts.setVisibility(View.GONE);
						}
					}else{
						if(y-height1<=0){
							fl_sorts.setVisibility(View.VISIBLE);
						}
					}
					
				}else{
					// Any other code is a network result posted by doMethodAsyn; only 0 and -1 are
					// acted on.
					NetWorkMessage message = (NetWorkMessage) msg.obj;
					if(msg.what == 0){
						netWorkSuccess(message);
					}else if(msg.what == -1){
						netWorkError(message);
					}
				}
			}
		};
		
		View view = View.inflate(getActivity(), R.layout.fragment_talent, null);
		
		bt_search = (Button) view.findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
		
		iv_sao = (ImageView) view.findViewById(R.id.iv_sao);
		iv_sao.setOnClickListener(this);
		
		fl_sorts = (FrameLayout) view.findViewById(R.id.fl_sorts);
		
		vp_banner = (ViewPager) view.findViewById(R.id.vp_banner);
		mViewPagerDesc = (TextView) view.findViewById(R.id.tv_banner_text_desc);
		ll_dot_group = (LinearLayout) view.findViewById(R.id.ll_dot_group);
		waterfall = (MyMultiColumnListView) view.findViewById(R.id.waterfall);
		
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		
		// Inflated once and returned by the adapter for position 0 every time, so the same view
		// instance serves as the list header.
		sortview = View.inflate(getActivity(), R.layout.fragment_talent_waterfall_sort, null);
		sortViews = new ArrayList<TextView>();
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item1));
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item2));
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item3));
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item4));
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item5));
		sortViews.add((TextView)sortview.findViewById(R.id.tv_item6));
		
		View fl_sortlayout = View.inflate(getActivity(), R.layout.fragment_talent_waterfall_sort_layout, null);
		TextView tv_sortitem1 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem1);
		TextView tv_sortitem2 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem2);
		TextView tv_sortitem3 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem3);
		TextView tv_sortitem4 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem4);
		TextView tv_sortitem5 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem5);
		TextView tv_sortitem6 = (TextView) fl_sortlayout.findViewById(R.id.tv_sortitem6);
		tv_sortitems = new ArrayList<TextView>();
		tv_sortitems.add(tv_sortitem1);
		tv_sortitems.add(tv_sortitem2);
		tv_sortitems.add(tv_sortitem3);
		tv_sortitems.add(tv_sortitem4);
		tv_sortitems.add(tv_sortitem5);
		tv_sortitems.add(tv_sortitem6);
		fl_sorts.addView(fl_sortlayout);
		
		
		selectD = getResources().getDrawable(R.drawable.shape_circle_textview_selected);
		unselectD = getResources().getDrawable(R.drawable.shape_circle_textview);
		// Both lists hold six entries in the same order, so one index covers a header tab and its
		// pinned twin.
		for(int i=0;i<sortViews.size();i++){
			tv_sortitems.get(i).setBackgroundDrawable(unselectD);
			// The touch listener only repaints the selection; the click listener that picks the
			// category is attached later in initWaterFallSort, once the tab names arrive.
			tv_sortitems.get(i).setOnTouchListener(this);
			sortViews.get(i).setBackgroundDrawable(unselectD);
			sortViews.get(i).setOnTouchListener(this);
		}
		
		sv_pulltorefresh = (MyPullToRefreshScrollView) view.findViewById(R.id.sv_pulltorefresh);
		// Pull-down reloads page 1 and pull-up loads the next page, both with the current category
		// key.
		sv_pulltorefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				requestDataNew();//下拉刷新
			}

			@Override
			public void onPullUpToRefresh( PullToRefreshBase<ScrollView> refreshView) {
				requestDataMore();//上拉加载更多
			}
		});
		sv_pulltorefresh.setScrollViewListener(new MyPullToRefreshScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(MyPullToRefreshScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Shows the pinned tab bar once the list's top has scrolled up to or past the
				// search bar's top, and hides it otherwise.
				int[] location = new int[2];
				waterfall.getLocationOnScreen(location);
				int currentY = location[1];
				
				int[] firstLocation = new int[2];
				ll_search.getLocationOnScreen(firstLocation);
				int firstY = firstLocation[1];
				
				if(currentY-firstY<=0){
					fl_sorts.setVisibility(View.VISIBLE);
				}else{
					fl_sorts.setVisibility(View.GONE);
				}
			}
		});
		// Same check as the scroll listener, run on each touch of the list; returning false leaves
		// the touch to the list, so scrolling and item clicks still work.
		waterfall.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int[] location = new int[2];
				waterfall.getLocationOnScreen(location);
				int y = location[1];
				
				int[] firstLocation = new int[2];
				ll_search.getLocationOnScreen(firstLocation);
				int firstY = firstLocation[1];
				
				if(y-firstY<=0){
					fl_sorts.setVisibility(View.VISIBLE);
				}else{
					fl_sorts.setVisibility(View.GONE);
				}
				return false;
			}
		});
		mWaterfallAdapter = new WaterFallAdapter(getActivity(), R.layout.fragment_talent_waterfall_itemview, objs);
		waterfall.setAdapter(mWaterfallAdapter);
		waterfall.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is the tab header, so position p maps to objs entry p - 1.
				if(position != 0){
					try {
						startTalentsActivity(position-1);
					} catch (JSONException e) {
						e.printStackTrace();
					} //position = 0时为上分栏
				}
			}
		});
		
		// Starts the request chain: banner, then categories, then the first list page.
		getBanner();//获取广告滚动栏
		return view;
	}

	/**
	 * 字段点击触发事件，同步显示顶部搜索时的分栏信息
	 * @param v
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Highlights the pair at the touched index and resets all others, so at most one pair
		// looks selected. Returning false lets the view go on to handle the touch, so its click
		// listener still runs.
		for(int i=0;i<sortViews.size();i++){
			TextView tempTV = sortViews.get(i);
			TextView tempTV2 = tv_sortitems.get(i);
			if(tempTV.equals(v) || tempTV2.equals(v)){
				tempTV.setBackgroundDrawable(selectD);
				tempTV.setTextColor(0xffffffff);
				tempTV2.setBackgroundDrawable(selectD);
				tempTV2.setTextColor(0xffffffff);
			}else{
				tempTV.setBackgroundDrawable(unselectD);
				tempTV.setTextColor(0xff000000);
				tempTV2.setBackgroundDrawable(unselectD);
				tempTV2.setTextColor(0xff000000);
			}
		}
		return false;
	}
	
	/**
     * 功能描述：调用该方法，决定ViewPager当前显示的item为当前索引
     * 
     */
	private void setCurrentItem() {
		// Wraps past the last page. Example: with 3 banners, the timer raises pageIndex from 2 to
		// 3 and it is reset to 0. The jump is made without animation.
		if(pageIndex == bannerAdapter.getCount()){
			pageIndex = 0;
		}
		vp_banner.setCurrentItem(pageIndex, false);
	}
	
	/**
	 * 接收网络消息
	 * @param message 网络消息
	 */
	public void netWorkSuccess(NetWorkMessage message) {
		// Ends the pull-to-refresh spinner for every response, not only for list requests.
		if(sv_pulltorefresh != null){
			sv_pulltorefresh.onRefreshComplete();
		}
		try {
			String[] result = message.result;
			
			// A first element of "999" marks a server error; the second element is then passed to
			// HttpParam to get the message shown.
			if(result[0].equals("999")){
				Utils.showToast(getActivity(), HttpParam.getInstance().getError(result[1]));
			}else{
				// Responses are routed by the request path stored in urlTag, and each success here
				// issues the next request in the chain.
				if(message.urlTag.equals("/mtb/banner/"+usertype)){
					JSONArray arr = new JSONArray(result[1]);
					initBanner(arr);
					getWaterFallSort();
					// The flag keeps a second banner load from scheduling duplicate timers.
					if(!isTaskRun){
						startTask();
					}
				}else if(message.urlTag.equals("/mtb/hottype")){
					arr = new JSONArray(result[1]);
					initWaterFallSort(arr);
					// The first page is fetched with an empty key, while later refreshes send
					// status as text, which is "0" before any tab is chosen.
					getWaterFall("", page, per_page);
				}else if(message.urlTag.equals("/mtb/user/list/main")){
					JSONArray arr = new JSONArray(result[1]);
					
					// An empty page undoes the increment from requestDataMore, so the same page is
					// asked for again. Example: page 3 returns nothing, page goes back to 2, and
					// the next pull-up requests page 3 again.
					if(arr.length()>0){
						initWaterFall(arr);
					}else{
						if(page != 1){page--;}
						Utils.showToast(getActivity(), "没有更多数据了！");
					}
					
				}else if(message.urlTag.equals("/getuserid")){
					JSONObject jsonObj = new JSONObject(result[1]);
					int userid = jsonObj.getInt("userid");
					Intent intent = new Intent(getActivity(),TalentsActivity.class);
					intent.putExtra("userid", userid+"");
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Any parse or lookup failure, including a missing JSON key, ends in the same toast.
			Utils.showToast(getActivity(), "数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络请求错误提醒
	 * @param message 提醒
	 */
	public void netWorkError(NetWorkMessage message) {
		if(sv_pulltorefresh != null){
			sv_pulltorefresh.onRefreshComplete();
		}
		// A failed list request rolls back the page increment, so a retry asks for the same page.
		if("/mtb/user/list/main".equals(message.urlTag) && page != 1){
			page--;
		}
		Utils.showToast(getActivity(), message.error);
	}
	
	/**
	 * 设置item、搜索栏的点击事件
	 * @param v 选定的对象
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_search:
			startSearchStep1Activity();
			break;
		case R.id.iv_sao:
			startScanQRActivity();
			break;
		// Header and pinned tabs at the same position share a case and read the same entry of arr.
		case R.id.tv_sortitem1:
		case R.id.tv_item1:
			try {
				status = ((JSONObject)arr.get(0)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sortitem2:
		case R.id.tv_item2:
			try {
				status = ((JSONObject)arr.get(1)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sortitem3:
		case R.id.tv_item3:
			try {
				status = ((JSONObject)arr.get(2)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sortitem4:
		case R.id.tv_item4:
			try {
				status = ((JSONObject)arr.get(3)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sortitem5:
		case R.id.tv_item5:
			try {
				status = ((JSONObject)arr.get(4)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_sortitem6:
		case R.id.tv_item6:
			try {
				status = ((JSONObject)arr.get(5)).getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// When status is nonzero, page resets to 1 so that initWaterFall clears the old list
		// before adding the new category's users.
		if(status != 0){
			page = 1;
			getWaterFall(status+"", page, per_page);
		}
	}
	
	/**
	 * 进入搜索第一步界面
	 */
	private void startSearchStep1Activity() {
		Intent intent = new Intent(getActivity(),SearchStep1Activity.class);
		getActivity().startActivity(intent);
	}
	
	/**
	 * 进入详情界面
	 * @param modelid 用户id
	 * @throws JSONException
	 */
	private void startTalentsActivity(int modelid) throws JSONException {
		Intent intent = new Intent(getActivity(),TalentsActivity.class);
		// A value below objs.size() is taken as an index into the loaded list. Any other value is
		// sent as the user id itself.
		if(modelid < objs.size()){
			intent.putExtra("userid", objs.get(modelid).getString("userid"));
		}else{
			intent.putExtra("userid", modelid+"");
		}
		startActivity(intent);
	}
	
	
	/**
	 * 网络请求获取广告栏
	 */
	private void getBanner(){
		// usertype is part of the path, so each user type gets its own banner set.
		doMethodAsyn(this, "GET", "/mtb/banner/"+usertype, "");
	}
	
	/**
	 * 网络请求获取瀑布流分区
	 */
	private void getWaterFallSort(){
		Map<String, Object> allHash = new HashMap<String, Object>();
		// Sends an empty JSON object as the parameters.
		doMethodAsyn(this, "GET", "/mtb/hottype", new JSONObject(allHash).toString());
	}
	
	/**
	 * 网络请求获取瀑布流
	 * @param index_type 索引
	 * @param index_page 页数
	 * @param index_perpage 每页数量
	 */
	private void getWaterFall(String index_type,int index_page,int index_perpage){
		// Parameters go out as one JSON string with the keys key, page and per_page.
		Map<String, Object> allHash = new HashMap<String, Object>();
		allHash.put("key", index_type);
		allHash.put("page", index_page);
		allHash.put("per_page", index_perpage);
		doMethodAsyn(this, "POST", "/mtb/user/list/main", new JSONObject(allHash).toString());
	}
	
	/**
	 * 初始化广告栏
	 * @param arr 广告栏JSON数据
	 * @throws JSONException
	 */
	private void initBanner(JSONArray arr) throws JSONException{
		// Each entry becomes one page whose image is loaded by the image loader from the trimmed
		// imageUrl.
		pageViews = new ArrayList<View>();
		pagers = arr;
		for(int i=0;i<arr.length();i++){
			View view = View.inflate(getActivity(), R.layout.fragment_talent_viewpager_itemview, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			imageLoader.displayImage(arr.getJSONObject(i).getString("imageUrl").trim(), iv, options);
			pageViews.add(view);
		}
		
		// One dot per page; the first starts as selected to match page 0.
		imageViews = new ImageView[pageViews.size()];  
		
		for(int i =0;i<pageViews.size();i++){  
			imageView = new ImageView(getActivity());  
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {  
				//默认选中第一张图片  
				imageViews[i].setBackgroundResource(R.drawable.point_bg_enable);  
			} else {  
				imageViews[i].setBackgroundResource(R.drawable.point_bg_normal);  
			}  
			ll_dot_group.addView(imageViews[i]);  
		} 
		
		bannerAdapter = new MyBannerPageAdapter();

		vp_banner.setAdapter(bannerAdapter);
		vp_banner.setOnPageChangeListener(new MyBannerPageChangeListener());
		// isTouched stays true from finger down until finger up, and the banner timer skips its
		// advance while it is set; returning false lets the pager still handle the swipe.
		vp_banner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isTouched = true;
					break;
				case MotionEvent.ACTION_UP:
					isTouched = false;
				}
				return false;
			}
		});
	}
	
	/**
	 * 初始化瀑布流分区
	 * @param arr 瀑布流分区
	 * @throws Exception
	 */
	private void initWaterFallSort(JSONArray arr) throws Exception{
		// Entry i names the i-th tab in both the header and the pinned bar; its shortname becomes
		// the tab text.
		for(int i=0;i<arr.length();i++){
			sortViews.get(i).setText(((JSONObject)arr.get(i)).getString("shortname"));
			tv_sortitems.get(i).setText(((JSONObject)arr.get(i)).getString("shortname"));
			sortViews.get(i).setOnClickListener(this);
			tv_sortitems.get(i).setOnClickListener(this);
		}
	}
	
	/**
	 * 加载瀑布流数据并刷新列表
	 * @param arr 瀑布流JSON数据
	 * @throws JSONException
	 */
	private void initWaterFall(JSONArray arr) throws JSONException{
		// Page 1 replaces the list; any later page appends to it.
		if(page == 1){
			objs.removeAll(objs);
		}
			
		if(arr.length()>0){
			for(int i=0;i<arr.length();i++){
				objs.add((JSONObject)arr.get(i));
			}
		}else{
			Utils.showToast(getActivity(), "没有更多数据了！");
		}
		mWaterfallAdapter.notifyDataSetChanged();
		// The list sits inside the pull-to-refresh scroll view, so its height is set by hand after
		// each data change.
		setListViewHeightBasedOnChildren(waterfall);
	}
	
	/**
	 * 下拉刷新，重新获取第一页数据
	 */
	private void requestDataNew() {
		// Resetting to page 1 makes initWaterFall clear the old items when the response arrives.
		page=1;
		getWaterFall(status+"", page, per_page);
	}
	
	/**
	 * 上拉加载更多，page+1获取数据
	 */
	private void requestDataMore() {
		// Increments before the request; netWorkSuccess or netWorkError undo it if the page is
		// empty or the request fails.
		page++;
		getWaterFall(status+"", page, per_page);
	}
	
	/**
	 * 开启扫描二维码界面
	 */
	private void startScanQRActivity(){
		Intent intent = new Intent(getActivity(),ScanQRActivity.class);
		// Request code 3000 is matched in onActivityResult.
		startActivityForResult(intent, 3000);
	}
	
	/**
	 * 获取扫描码页面的结果，并通过其中的userwebkey获取userid
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 传递数据
	 */
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	   if(requestCode == 3000 && resultCode==Activity.RESULT_OK) {  
		   String result = data.getStringExtra("result");
		   Log.d("TAG", "result is "+result);
		   
		   if(result != null && !result.equals("")){
				// Keeps the text after the last slash as the key. Example: "a/b/key" gives "key";
				// because split drops trailing empty strings, "a/b/" gives "b".
				String[] strArray = result.split("/");
				String userwebkey = strArray[strArray.length-1];
				getUseridByWebkey(userwebkey);
			}
	   }  
	} 
	
	/**
	 * 通过userwebkey获取userid。将userid传递给startTalentsActivity函数
	 * @param userwebkey
	 */
	private void getUseridByWebkey(String userwebkey){
		// The key is sent as a JSON parameter; the reply is handled in the /getuserid branch of
		// netWorkSuccess, which opens that user's detail screen.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userwebkey", userwebkey);
		doMethodAsyn(this, "GET", "/getuserid", new JSONObject(map).toString());
	}
	
	/**
	 * 网络请求方法
	 * @param ta 当前页面
	 * @param method 网络访问方式
	 * @param uriStr 数据传递过去的路径
	 * @param params 传递的参数
	 */
	private static void doMethodAsyn(final TalentFragment ta,final String method,final String uriStr,final String params){
		
		// Each call starts its own thread, so several requests can be in flight at once; their
		// replies arrive in completion order and are told apart by urlTag.
		new Thread() {
			
			@Override
			public void run() {
				NetWorkMessage msg = new NetWorkMessage();
				msg.urlTag = uriStr;
				try {
					// udid and userid are the static fields as they stand when the thread runs.
					String[] result = HttpUtils.doMethod(method, uriStr, params, udid, userid);
					msg.result = result;
					// Message code 0 means success and -1 failure; in both cases the handler
					// receives the NetWorkMessage as the message object.
					ta.uiHandler.sendMessage(ta.uiHandler.obtainMessage(0, msg));
				} catch (Exception e) {
					msg.error = exceptionValue(e);
					ta.uiHandler.sendMessage(ta.uiHandler.obtainMessage(-1, msg));
				}
				
			}
		}.start();
	}
	
	/**
	 * 捕捉异常
	 * @param e 异常
	 * @return 异常提醒
	 */
	public static String exceptionValue(Exception e){
		// Subclasses are tested before their parents. ConnectException, ConnectTimeoutException,
		// SocketTimeoutException and UnknownHostException are all IOExceptions, and the cipher
		// exceptions are GeneralSecurityExceptions, so moving a broader check higher would hide
		// the more specific messages.
		String result = "";
		if(e instanceof NullPointerException){
			result = "数据获取出错";
		}else if(e instanceof ConnectException){
			result = "无法与服务器建立连接";
		}else if(e instanceof ConnectTimeoutException){
			result = "连接服务器超时";
		}else if(e instanceof SocketTimeoutException){
			result = "读取数据超时";
		}else if(e instanceof UnknownHostException){
			result = "服务器异常";
		}else if (e instanceof IOException) {
			result = "网络状态不佳，请重试";
		}else if(e instanceof InvalidKeyException){
			result = "数据解密失败";
		}else if(e instanceof IllegalBlockSizeException){
			result = "数据解密失败";
		}else if(e instanceof BadPaddingException){
			result = "数据解密失败";
		}else if(e instanceof NoSuchPaddingException){
			result = "数据解密失败";
		}else if(e instanceof InvalidAlgorithmParameterException){
			result = "数据解密失败";
		}else if(e instanceof GeneralSecurityException){
			result = "数据解密失败";
		}else{
			result = "未知异常";
		}
		return result;
	}
	
	/**
	 * 根据子项高度设置瀑布流的高度
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(MultiColumnListView listView) {  
        //获取listview的适配器  
        ListAdapter listAdapter = listView.getAdapter();   
        //判空 
        if (listAdapter == null) {  
            return;  
        }  
        // Starts from index 1 to leave out the header at position 0; each item is measured
        // unconstrained and the heights are summed.
        int totalHeight = 0;  
        int len = listAdapter.getCount();
        for (int i = 1; i < len; i++) { 
            View listItem = listAdapter.getView(i, null, listView);
            //计算子项View 的宽高  
            listItem.measure(0, 0);   
            //计算所有子项的高度和  
            totalHeight += listItem.getMeasuredHeight();   
        }

        // Example: a header plus 10 items summing to 1000 px with no divider gives (1000 + 0) /
        // 2.8, truncated to 357.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //listView的高度设置 
        params.height = (int) ((totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)))/2.8);
        listView.setLayoutParams(params);  
        listView.requestLayout();  
      
    }  
	
	//Banner滚动，周期开启
	private Timer mTimer;
	/**
	 * mTimer and mTask drive banner paging; myTimer and myTask drive the pinned-bar check.
	 */
	private TimerTask mTask;
	private TimerTask myTask;
	private Timer myTimer;
	/**
	 * Set by the banner's touch listener on the main thread and read by the timer thread.
	 */
	private boolean isTouched = false;
	/**
	 * True while both timers are scheduled; it guards against starting them twice.
	 */
	private boolean isTaskRun;
	/**
	 * Index of the banner page shown; changed by the timer message and by user swipes through
	 * onPageSelected.
	 */
	private int pageIndex = 0;
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels both timers while the fragment is not visible.
		stopTask();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the timers only once banner data has arrived, since paging needs bannerAdapter.
		if(!isTaskRun && pagers.length()>0){
			startTask();
		}
	}
	
	/**
	 * 开启广告滚动栏、周期开启
	 */
	private void startTask(){
		// The timers fire on their own threads, so they only post messages and all UI work happens
		// in uiHandler.
		isTaskRun = true;
		mTimer = new Timer();
		// Runs every 3000 ms after a 3000 ms delay. It skips the advance while the banner is being
		// touched. pageIndex is advanced by the handler and wraps in setCurrentItem, on the UI thread.
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (!isTouched) {
					Message msg = Message.obtain();
					msg.what = 66;
					uiHandler.sendMessage(msg);
				}
			}
		};
		mTimer.schedule(mTask, 3000, 3000);
		
		myTimer = new Timer();
		// Every 10 ms, posts message 88 after a further 10 ms delay, so the pinned-bar check runs
		// about every 10 ms.
		myTask = new TimerTask() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessageDelayed(88, 10);
			}
		};
		myTimer.schedule(myTask, 10, 10);
	}
	
	/**
	 * 取消广告滚动栏
	 */
	private void stopTask() {
		// Timer.cancel ends each timer's thread, and a cancelled Timer cannot be scheduled again,
		// which is why startTask creates new ones.
		isTaskRun = false;
		if(mTimer != null){
			mTimer.cancel();
		}
		if(myTimer != null){
			myTimer.cancel();
		}
	}
	
	class MyBannerPageChangeListener implements ViewPager.OnPageChangeListener{

		//监听Banner滚动
		@Override
		public void onPageScrollStateChanged(int state) {
			// A swipe stops the timers while the page settles and restarts them once it is idle,
			// so auto-advance resumes from the page the user left; setCurrentItem here also wraps
			// pageIndex when needed.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if(!isTaskRun){
					setCurrentItem();
					startTask();
				}
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				if (isTaskRun) {
					stopTask();
				}
			}
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		//此处为OnPageChangeListener的方法，用于设置Banner小圆点滚动效果
		@Override
		public void onPageSelected(int position) {
			// Keeping pageIndex in step makes the next timer advance continue from the page the
			// user chose.
			pageIndex = position;
			for(int i=0;i<imageViews.length;i++){  
				imageViews[position].setBackgroundResource(R.drawable.point_bg_enable);
				mViewPagerDesc.setText("");
				//不是当前选中的page，其小圆点设置为未选中的状态  
				if(position !=i){  
					imageViews[i].setBackgroundResource(R.drawable.point_bg_normal);
					mViewPagerDesc.setText("");
				} 
			}  
		}
	}
	
	class MyBannerPageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The count follows pageViews, so it is only valid after initBanner.
			return pageViews.size();
		}

		//此为PagerAdapter必须重写的类，用于判断View是否来自Object,true表示view和object相同
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		//此为PagerAdapter必须重写的类，用于摧毁View控件
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		//此为PagerAdapter必须重写的类，用于初始化View控件
		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(pageViews.get(position));
			View view = pageViews.get(position);
			// Type "1" opens url in the system browser activity by class name, and
			// ActivityNotFoundException is caught when that browser is absent. Type "2" opens
			// WorkInfoActivity with url parsed as a long id. Any other type does nothing.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject obj = (JSONObject)pagers.get(position);
						String type = obj.getString("type");
						if(!TextUtils.isEmpty(type) && "1".equals(type)){
							String url = obj.getString("url");
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							intent.setClassName("com.android.browser",
									"com.android.browser.BrowserActivity");
							startActivity(intent);
						}else if("2".equals(type)){
							Intent intt = new Intent(getActivity(), WorkInfoActivity.class);
							intt.putExtra("item", Long.parseLong(obj.getString("url")));
							intt.putExtra("type", 3);
							getActivity().startActivity(intt);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			return pageViews.get(position);
		}
	}
	
	/**
	 * Reads the fragment's objs field directly; the list and context passed to the constructor are
	 * not kept.
	 */
	class WaterFallAdapter extends BaseAdapter {
		private int resourceId;
		public WaterFallAdapter(Context context, int textViewResourceId,
				List<JSONObject> objects) {
			resourceId = textViewResourceId;
		}

		@Override
		public int getCount() {
			// One extra row for the tab header at position 0.
			return objs.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return position==0?null:objs.get(position-1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position == 0){//加载栏目分区
				view = sortview;
			}else{//加载瀑布流
				JSONObject info = objs.get(position-1);

				ViewHolder viewHolder;
				// A recycled view is reused only when it is a LinearLayout; any other recycled
				// view is ignored, and a new item view is inflated along with its holder.
				if (convertView == null || !(convertView instanceof LinearLayout)) {
					view = LayoutInflater.from(getActivity()).inflate(resourceId, null);
					viewHolder = new ViewHolder();
					viewHolder.iv = (ImageView)view.findViewById(R.id.iv);
					viewHolder.tv = (TextView)view.findViewById(R.id.tv);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					viewHolder = (ViewHolder)view.getTag();
				}
				try {
					Log.i("1111111111111111111",info.toString());
					String userlogo = info.getString("coverurl");
					String nickname = info.getString("nickname");
					// Both fields are always written, so a recycled view never keeps its previous
					// image and text.
					imageLoader.displayImage(userlogo, viewHolder.iv, options);
					viewHolder.tv.setText(nickname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return view;
		}

		/**
		 * Caches the two child views so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public ImageView iv;
			public TextView tv;
		}
	}
}
