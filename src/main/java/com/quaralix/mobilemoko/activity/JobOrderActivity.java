/*
 * Loads and shows the details of a reservation, recruitment or order involving another user, by
 * chaining asynchronous HttpUtils requests whose replies all arrive in netWorkSuccess, told apart
 * by urlTag. actionStart passes the ids as extras and also stores them in SPUtils, and processData
 * reads the extras and sends the first requests. Each reply stores its JSON in a field and
 * triggers the next request: trade info, then comments, then (for usertype 1) history, then the
 * type-specific detail, and possibly an order id lookup. The detail reply picks which of three
 * cached fragments fills fl_details, and those fragments read the stored state back through the
 * public getters and the static instance.
 */
package com.quaralix.mobilemoko.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.bean.PublishedWorkInfo;
import com.quaralix.mobilemoko.utils.HttpParam;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.SPUtils;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JobOrderActivity extends com.quaralix.mobilemoko.MainActivity implements View.OnClickListener{

	private TitleBar tb_title;
	public TextView tv_detail1, tv_detail2, tv_detail3;
	private ImageView iv_detail1, iv_detail2, iv_detail3;

	/**
	 * Set in initContentView and cleared in onDestroy while it still refers to this screen, so
	 * isInstanced() turns false once this screen is destroyed.
	 */
	private static JobOrderActivity instance;
	/**
	 * Last parsed replies; obj is overwritten by whichever detail reply came last: /reserve,
	 * /work, /apply/order or /getorderid.
	 */
	private JSONObject opponentinfo, opponenttradeinfo, obj;
	private JSONArray opponentcommentinfo;
	private ArrayList<PublishedWorkInfo> opponenthistoryinfo;
	private boolean isChatable = false;
	private boolean isResume;
	/**
	 * status holds the status field of the latest detail reply; applystatus comes only from
	 * /job/status, which is requested only for recruitment.
	 */
	private int opponentid, usertype, status, applystatus;
	/**
	 * type starts as YUYUE; both objid and type are replaced once /getorderid answers.
	 */
	private int objid, type = 0, applyid;

	public Fragment tab1;
	public Fragment tab2;
	public JobDetailTab3Fragment tab3;

	/**
	 * Values of type: they choose the tab 3 label and which detail request runs.
	 */
	public static final int YUYUE = 0;// 预约
	public static final int ZHAOMU = 1;// 招募
    public static final int DINGDAN = 2;// 订单
	
	/**
	 * Number of the tab shown, 1 to 3; onClick ignores a tap on the tab that is already selected.
	 */
	private int currentTab = 1;

	public static JobOrderActivity getInstance() {
		return instance;
	}

	public static final boolean isInstanced() {
        return instance != null;
    }
	
	/**
	 * 重写intent 实现网络请求活动数据的过度
	 * @param context
	 * @param opponentid
	 * @param objid
	 * @param type
	 * @param applyid
	 * @param isResume
	 */
	public static void actionStart(Context context, int opponentid, int objid, int type, int applyid, boolean isResume) {
		// The extras carry the ids to processData; the same values also go to SPUtils for code
		// that reads them from preferences.
		Intent intent = new Intent(context, JobOrderActivity.class);
		SPUtils.put(context, "opponentid", opponentid);
		// orderid is saved only when objid already is an order id, that is when type is 2.
		if (type == 2) {//orderid
			SPUtils.put(context, "orderid", objid);
		}
		SPUtils.put(context, "type", type);
		SPUtils.put(context, "applyid", applyid);
		intent.putExtra("opponentid", opponentid);
		intent.putExtra("objid", objid);
		intent.putExtra("type", type);
		intent.putExtra("applyid", applyid);
		intent.putExtra("isResume", isResume);
		context.startActivity(intent);
	}	
	@Override
	public void initContentView() {
		Log.i("JobOrderActivity", "initContentView");
		// instance is set before any request goes out, so fragments created later from the replies
		// can reach this screen through getInstance().
		instance = this;
		setContentView(R.layout.activity_job_order_details);
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tv_detail1 = (TextView) findViewById(R.id.tv_detail1);
		iv_detail1 = (ImageView) findViewById(R.id.iv_detail1);
		tv_detail2 = (TextView) findViewById(R.id.tv_detail2);
		iv_detail2 = (ImageView) findViewById(R.id.iv_detail2);
		tv_detail3 = (TextView) findViewById(R.id.tv_detail3);
		iv_detail3 = (ImageView) findViewById(R.id.iv_detail3);
		
		// Any touch on the left menu, including the first down event, finishes the screen;
		// returning true consumes the event.
		tb_title.getMenuLeft().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});
		tv_detail1.setOnClickListener(this);
		tv_detail2.setOnClickListener(this);
		tv_detail3.setOnClickListener(this);
		// usertype comes from the login preferences and is 0 when absent; the value 1 switches to
		// the agentinfo request, the history request, JobDetailTab1AgentInfoFragment and opening
		// on tab 3.
		usertype = this.getSharedPreferences("eim_login_set", MODE_PRIVATE).getInt("usertype", 0);
		if (usertype == 1) {
			tv_detail1.setText("发布者资料");
		}
		processData();

	}

	private void processData() {
		Log.i("JobOrderActivity", "processData");
		// 网络请求
		Intent mintent = getIntent();
		
		if (mintent != null) {
			// Missing extras read as 0 or false, so an intent without "type" is handled as YUYUE.
			opponentid = mintent.getIntExtra("opponentid", 0);
			objid = mintent.getIntExtra("objid", 0);
			type = mintent.getIntExtra("type", 0);
			applyid = mintent.getIntExtra("applyid", 0);
			isResume = mintent.getBooleanExtra("isResume", false);

			Log.i("JobOrderActivity", "opponentid" + opponentid);
			Log.i("JobOrderActivity", "objid" + objid);
			Log.i("JobOrderActivity", "type" + type);
			Log.i("JobOrderActivity", "applyid" + applyid);
			Log.i("JobOrderActivity", "isResume" + isResume);
			// 这里需设置默认值
			String str = "";
			switch (type) {
				case YUYUE:
					str = "预约信息";
					break;
				case ZHAOMU:
					str = "招募信息";
					// Only recruitment asks for the apply status, and it is keyed by applyid
					// rather than objid.
					getRecruitStatus();
					break;
				case DINGDAN:
					str = "订单信息";
					break;
			}
			
			tv_detail3.setText(str);
			// These requests run side by side; /me/ only sets the title and /talkif only sets
			// isChatable, while the trade info reply starts the chain that ends with a fragment
			// being shown.
			getOpponentInfoById();
			if (usertype != 1) {
				getModelTradeInfoById();
			} else {
				getAgentTradeInfo();
			}
			checkTalkIf();
		}
	}

	@Override
	public void initWeight() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_detail1:
			// Re-selecting the current tab does nothing, so its fragment is not replaced again.
			if(currentTab != 1){
				currentTab = 1;
				selectInfoFragment();
			}
			break;
		case R.id.tv_detail2:
			if(currentTab != 2){
				currentTab = 2;
				selectChatFragment();
			}
			break;
		case R.id.tv_detail3:
			if(currentTab != 3){
				currentTab = 3;
				selectTradeInfoFragment();
			}
			break;
		}
	}

	@Override
	public void netWorkSuccess(NetWorkMessage message) {
		String[] result = message.result;
		// Only code "999" is shown as a server error, with its text mapped by HttpParam.getError;
		// every other code goes on to the tag checks below.
		if (result[0].equals("999") && !result[0].equals("200")) {
			Utils.showToast(JobOrderActivity.this, HttpParam.getInstance().getError(result[1]));
		} else {
			try {
				// Tags are checked in turn and each reply matches at most one of them; an
				// exception in any branch shows the parse-error toast and leaves the fields set by
				// earlier steps in place.
				if (message.urlTag.equals("/me/") && !TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					opponentinfo = new JSONObject(result[1]);
					tb_title.setTitleValue(opponentinfo.getString("nickname"));
				}
				// Both trade info endpoints lead on to the comments; an empty or "[]" body stops
				// the chain here, so no detail request is made and no fragment is shown.
				if (((message.urlTag.equals("/mtb/user/tradeinfo/" + opponentid)) || (message.urlTag.equals("/mtb/user/agentinfo/" + opponentid))) && !TextUtils.isEmpty(result[1]) && !result[1].equals("[]")) {
					opponenttradeinfo = new JSONObject(result[1]);
					getCommentInfoById();
				}
				if (message.urlTag.equals("/mtb/user/tradeinfo/comment/" + opponentid)) { 
					opponentcommentinfo = new JSONArray(result[1]);
					// Users other than usertype 1 go straight to the detail request; usertype 1
					// first loads the publisher history, and that reply, handled below, then makes
					// the same detail request.
					if (usertype!= 1) { 
						switch (type) {
							case YUYUE:
								getYuyueInfoById();
								break;
							case ZHAOMU:
								getZhaomuInfoById();
								break;
							case DINGDAN:
								getDingdanInfoById();
								break;
						}
					} else {
						getAgentHistoryInfoById();
					}
				}
			
				// netWorkSuccess history
				if (message.urlTag.equals("/job/historylist")) {
					// mapper, from the base class, turns the JSON array into PublishedWorkInfo
					// objects that getHistory() returns.
					opponenthistoryinfo = (ArrayList<PublishedWorkInfo>) mapper.readValue(result[1], new TypeReference<ArrayList<PublishedWorkInfo>>() {});
					switch (type) {
						case YUYUE:
							getYuyueInfoById();
							break;
						case ZHAOMU:
							getZhaomuInfoById();
							break;
						case DINGDAN:
							getDingdanInfoById();
							break;
					}
				}
				if (message.urlTag.equals("/reserve/" + objid)) {
					// Only the first element is used; an empty array throws and ends in the catch
					// below.
					obj = new JSONArray(result[1]).getJSONObject(0);
					status = obj.getInt("result");
					// For result 6 the tab 3 label changes and the order id is looked up with
					// worktype 2; that reply then loads the order instead of a fragment being
					// shown here.
					if (status == 6) {
						tv_detail3.setText("订单详情");
						getOrderid(objid, 2);
					} else {
						if (usertype != 1) {
							currentTab = 1;
							selectInfoFragment();
						} else {
							currentTab = 3;
							selectTradeInfoFragment();
						}
					}
				}
				if (message.urlTag.equals("/work")) {
					obj = new JSONObject(result[1]);
					status = obj.getInt("recruitstatus");
					// recruitstatus 4 or 5 is handled like reservation result 6, but the lookup
					// uses worktype 1.
					if (status == 4 || status == 5) {
						tv_detail3.setText("订单详情");
						getOrderid(objid, 1);
					} else {
						if (usertype != 1) {
							currentTab = 1;
							selectInfoFragment();
						} else {
							currentTab = 3;
							selectTradeInfoFragment();
						}
					}
				}
				if (message.urlTag.equals("/apply/order/" + objid)) {
					obj = new JSONObject(result[1]);
					status = obj.getInt("status");
					if (usertype != 1) {
						// tab3.flag, a field of JobDetailTab3Fragment, keeps tab 3 on screen only
						// when that fragment already exists and has set the flag; otherwise the
						// info tab opens.
						if(tab3 != null && tab3.flag){
							currentTab = 3;
							selectTradeInfoFragment();
						}else{
							currentTab = 1;
							selectInfoFragment();
						}
					} else {
						currentTab = 3;
						selectTradeInfoFragment();
					}
				}
				if (message.urlTag.equals("/getorderid")) {
					obj = new JSONObject(result[1]);
					// From here the item is treated as an order: getType() returns 2 and
					// getObjId() returns the order id, which getDingdanInfoById uses both for its
					// path and for the /apply/order tag check above.
					type = 2;
					objid = obj.getInt("orderid");
					getDingdanInfoById();
				}
				if (message.urlTag.equals("/talkif")) {
					int talkif = new JSONObject(result[1]).getInt("talkif");
					// Any value other than 1 leaves chatting turned off.
					isChatable = (talkif == 1) ? true : false;
				}
				if (message.urlTag.equals("/job/status")) {
					applystatus = new JSONObject(result[1]).getInt("status");
				}
			} catch (Exception e) {
				Utils.showToast(JobOrderActivity.this, "JSON解析出错！");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void netWorkError(NetWorkMessage message) {
		// The failed request's chain stops here, so a failure before a detail reply leaves no
		// fragment shown.
		Utils.showToast(JobOrderActivity.this, "当前网络状态不好，请稍候重试！");

	}

	// 获取对方的个人信息
	private void getOpponentInfoById() {
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("id", opponentid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/me/", new JSONObject(mHash).toString());
	}

	private void getModelTradeInfoById() {
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("id", opponentid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/mtb/user/tradeinfo/"+opponentid, new JSONObject(mHash).toString());
	}

	private void getAgentTradeInfo() {
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("userid", opponentid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/mtb/user/agentinfo/"+opponentid, new JSONObject(mHash).toString());
	}

	/**
	 * 获取对方的评论信息
	 */
	private void getCommentInfoById() {
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("page", 1);
		// Integer.MAX_VALUE as the page size asks for every comment in a single page.
		mHash.put("perpage", Integer.MAX_VALUE);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/mtb/user/tradeinfo/comment/"+opponentid, new JSONObject(mHash).toString());
	}

	/**
	 * 获取发布者历史
	 */
	private void getAgentHistoryInfoById() {
		HashMap<String, Object> hHash = new HashMap<String, Object>();
		hHash.put("page", 1);
		hHash.put("per_page", Integer.MAX_VALUE);
		hHash.put("fromuserid", opponentid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/job/historylist", new JSONObject(hHash).toString());
	}

	// 获取预约信息
	private void getYuyueInfoById() {
		HashMap<String, Object> rHashIn = new HashMap<String, Object>();
		rHashIn.put("reserveid", objid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/reserve/" + objid, new JSONObject(rHashIn).toString());
	}
	
	/** 获取订单信息 GET /apply/order/{orderid} */
	public void getDingdanInfoById() {
		HashMap<String, Object> rHashIn = new HashMap<String, Object>();
		rHashIn.put("orderid", objid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/apply/order/" + objid, new JSONObject(rHashIn).toString());
	}
	
	// 获取招募信息
	private void getZhaomuInfoById() {
		HashMap<String, Object> jHashIn = new HashMap<String, Object>();
		jHashIn.put("workid", objid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/work", new JSONObject(jHashIn).toString());
	}

	/** 根据applyreserveid， worktype  1： 招募   2：预约 */
	private void getOrderid(int applyreserveid, int worktype) {
		HashMap<String, Object> rHashIn = new HashMap<String, Object>();
		rHashIn.put("applyreserveid", applyreserveid);
		rHashIn.put("worktype", worktype); 
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/getorderid", new JSONObject(rHashIn).toString());
	}

	/** 获取招募状态 GET /job/status worktype = 1 */
	private void getRecruitStatus() {
		HashMap<String, Object> mHash = new HashMap<String, Object>();
		mHash.put("worktype", "1");
		mHash.put("applyreserveid", applyid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/job/status", new JSONObject(mHash).toString());
	}

	/** 会话说明   GET   /talkif 返回是否可以发起会话*/
	private void checkTalkIf() {
		HashMap<String, Object> rHashIn = new HashMap<String, Object>();
		rHashIn.put("touserid", opponentid);
		HttpUtils.doMethodAsyn(JobOrderActivity.this, "GET", "/talkif"/* 会话说明 */, new JSONObject(rHashIn).toString());
	}
	
	/** 选中样式1 */
	private void selectInfoFragment() {
		iv_detail1.setSelected(true);
		iv_detail2.setSelected(false);
		iv_detail3.setSelected(false);
		// tab1 is created once per screen, and usertype is read only in initContentView, so the
		// cached fragment keeps matching it.
		if (usertype != 1) {
			if (tab1 == null) {
				tab1 = new JobDetailTab1Fragment();
			}
		} else {
			if (tab1 == null) {
				tab1 = new JobDetailTab1AgentInfoFragment();
			}
		}
		changeFragment(tab1);
	}
	
	/** 选中样式2 */
	private void selectChatFragment() {
		iv_detail1.setSelected(false);
		iv_detail2.setSelected(true);
		iv_detail3.setSelected(false);		
		if (tab2 == null) {
			tab2 = new JobDetailTab2Fragment();
		}
		changeFragment(tab2);
	}
	
	/** 选中样式3 */
	private void selectTradeInfoFragment() {
		iv_detail1.setSelected(false);
		iv_detail2.setSelected(false);
		iv_detail3.setSelected(true);
		if (tab3 == null) {
			tab3 = new JobDetailTab3Fragment();			
		}
		changeFragment(tab3);
	}

	/** 切换fragment
	 * @param fragment
	 */
	private void changeFragment(Fragment fragment) {
		// commit throws IllegalStateException once the activity state has been saved, as when a
		// late reply arrives in the background; the catch logs it instead of crashing.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			// replace removes whatever fragment fl_details held, so only one tab's fragment is
			// attached at a time, and the cached instance is attached again on the next selection.
			transaction.replace(R.id.fl_details, fragment, "");
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The tab fragments read these getters; the ones backed by replies return null or 0 until the
	 * matching reply has been parsed.
	 */
	public int getStatus() {
		return status;
	}

	public JSONObject getOpponentInfo() {
		return opponentinfo;
	}

	public JSONObject getOpponentTradeInfo() {
		return opponenttradeinfo;
	}

	public JSONArray getOpponentCommentInfo() {
		return opponentcommentinfo;
	}

	public boolean getIsChatable() {
		return isChatable;
	}

	public JSONObject getObj() {
		return obj;
	}

	public int getType() {
		return type;
	}

	public int getObjId() {
		return objid;
	}
	
	public int getApplyId() {
		return applyid;
	}
	
	public int getApplyStatus() {
		return applystatus;
	}
	
	public ArrayList<PublishedWorkInfo> getHistory() {
		return opponenthistoryinfo;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes processData read the new extras, since getIntent() would otherwise
		// return the intent that first created the screen; cached fragments and fields from the
		// previous item stay until new replies overwrite them.
		setIntent(intent);
		Log.i("JobOrderActivity", "onNewIntent");
		processData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

}
