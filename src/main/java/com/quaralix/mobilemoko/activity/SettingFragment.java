/*
 * Builds the me page: a profile header with avatar and QR code image, and a list of rows whose
 * visibility and click handling depend on the stored user type. All state comes from the
 * "eim_login_set" preferences. init reads them once when the view is created, and onResume reloads
 * the avatar and QR images only when their stored URLs differ from those first values. onClick
 * routes each row to a screen and gates some rows behind isVIP or isMP, both read fresh from
 * preferences on every tap. When the VIP check fails for the job row, a network query re-reads the
 * membership value and may store it before that screen opens.
 */
package com.quaralix.mobilemoko.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.manager.UserManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.LoginConfig;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.view.Alert;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONObject;

/**
 * Me Page
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * This holds the last fragment whose view was created and is overwritten on every
	 * onCreateView() and cleared in onDestroyView().
	 */
	private static SettingFragment instance;
	
	private LayoutInflater mInflater;
	
	private View view;
	private RelativeLayout rl_myselfLyaer;
	private ImageView face;
	private ImageView erweima_icon;
	private TextView name;
	private TextView userid;
	private TextView erweima_text;
	private LinearLayout  ll_myjob;
	private LinearLayout  ll_recruit;
	private LinearLayout  ll_order;
	private LinearLayout  ll_tonggaotongji;
	private LinearLayout  ll_contant;
	private LinearLayout  ll_pool;
	private LinearLayout  ll_mokoshow;
	private LinearLayout  ll_icloud;

	private LinearLayout  ll_myshop;

	private LinearLayout  ll_account;

	private VCard vCard;

	private LoginConfig loginConfig;
	private UserManager userManager;
	private String logourl;
	private String qrcode;
	protected SharedPreferences preferences;
	/**
	 * Both start at -2 and are overwritten from preferences in init, where -2 is again the
	 * default. isMtb is also overwritten by the membership query in onClick, and it decides
	 * isShowData in startAddTalentActivity.
	 */
	private int level = -2;
	private int isMtb = -2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		view = inflater.inflate(R.layout.settings, container, false);
		// Set before init, so the static field points at this fragment while its view exists;
		// onDestroyView clears it only if no newer fragment has replaced it.
		instance = this;
		// Mode 0 is Context.MODE_PRIVATE. The same preferences are read again in isVIP, isMP and
		// onResume, so values written later by other screens are seen there.
		preferences = getActivity().getSharedPreferences("eim_login_set", 0);
		init();
		return view;
	}

	/**
	 * Initialize the controls
	 */
	private void init() {
		userManager = UserManager.getInstance(getActivity());				
		
		rl_myselfLyaer = (RelativeLayout) view.findViewById(R.id.rl_myselfLyaer);
		rl_myselfLyaer.setOnClickListener(this);
		face = (ImageView) view.findViewById(R.id.face);
		erweima_icon = (ImageView) view.findViewById(R.id.erweima_icon);
		erweima_text = (TextView) view.findViewById(R.id.erweima_text);
		name = (TextView) view.findViewById(R.id.name);
		userid = (TextView) view.findViewById(R.id.userid);
		ll_mokoshow = (LinearLayout) view.findViewById(R.id.ll_mokoshow);
		ll_mokoshow.setOnClickListener(this);
		ll_icloud = (LinearLayout) view.findViewById(R.id.ll_icloud);
		ll_icloud.setOnClickListener(this);
		ll_myjob = (LinearLayout) view.findViewById(R.id.ll_myjob);
		ll_recruit = (LinearLayout) view.findViewById(R.id.ll_recruit);
		ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
		ll_tonggaotongji = (LinearLayout) view.findViewById(R.id.ll_tonggaotongji);
		
		ll_contant = (LinearLayout) view.findViewById(R.id.ll_contant);
		ll_contant.setOnClickListener(this);
		ll_myshop = (LinearLayout) view.findViewById(R.id.ll_myshop);
		ll_myshop.setOnClickListener(this);
		ll_account = (LinearLayout) view.findViewById(R.id.ll_account);
		ll_account.setOnClickListener(this);
		ll_pool = (LinearLayout) view.findViewById(R.id.ll_pool);
		ll_pool.setOnClickListener(this);

		// With usertype 1, the mokoshow, icloud and pool rows stay visible, the myjob row becomes
		// clickable, and the recruit, order and tonggaotongji rows are hidden. Any other value,
		// including a missing key (default 0), hides myjob, mokoshow, icloud and pool instead. The
		// recruit, order and tonggaotongji rows get listeners only in that second branch.
		if( preferences.getInt( "usertype", 0 ) == 1 ){
			ll_myjob.setOnClickListener(this);
			view.findViewById(R.id.v_myjob).setVisibility(View.GONE);
			
			ll_recruit.setVisibility( View.GONE );
			ll_order.setVisibility( View.GONE );
			view.findViewById(R.id.v_recruit).setVisibility( View.GONE );
			
			ll_tonggaotongji.setVisibility(View.GONE);
			view.findViewById(R.id.v_recruit).setVisibility( View.GONE );
			
			view.findViewById(R.id.v_divider4).setVisibility(View.GONE);
		}else {
			ll_myjob.setVisibility(View.GONE);
			view.findViewById(R.id.v_myjob).setVisibility(View.GONE);
			
			ll_mokoshow.setVisibility(View.GONE);
			view.findViewById(R.id.v_mokoshow).setVisibility(View.GONE);
			ll_icloud.setVisibility(View.GONE);
			view.findViewById(R.id.v_divider1).setVisibility(View.GONE);
			ll_pool.setVisibility(View.GONE);
			view.findViewById(R.id.v_divider3).setVisibility(View.GONE);
			
			ll_tonggaotongji.setOnClickListener(this);
			ll_order.setOnClickListener(this);
			ll_recruit.setOnClickListener(this);
		}
		
		// getString returns the default "" for a missing key, so the empty check is the one that
		// matters; with no stored nickname the layout's own text stays.
		String  username = preferences.getString("nickname","");
		if( null != username && !username.equals("")){
			name.setText( username );
		}
		
		String  id = preferences.getString( "userid","");
		level = preferences.getInt( "level", -2);
		isMtb = preferences.getInt( "isMtb", -2);
		if( null != id && !id.equals("")){
			userid.setText( id );
		}
		logourl = preferences.getString("thumb","");
		// Each image loads only for a non-empty URL. The values read here stay in logourl and
		// qrcode, and onResume compares against them.
		Log.d("app", "logourl is--------------------- "+logourl);
		if( !logourl.equals("")){
			ImageLoader.getInstance().displayImage(logourl, face);
		}
		qrcode = preferences.getString("qrcode","");
		Log.d("app", "qrcode is "+qrcode  );
		if( !qrcode.equals("")){
			ImageLoader.getInstance().displayImage(qrcode, erweima_icon);
		}
	}

	/**
	 * OnClick Event
	 * */
	@Override

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_order://我的预约
			startWorkDatedActivity();
			break;
		case R.id.rl_myselfLyaer:
			startUserInfoActivity();
			break;
		case R.id.ll_mokoshow:
			// Either check is enough: for example isMtb 0 with level 2 still opens
			// MokoShowActivity, since isMP accepts levels 1 to 3.
			if( isVIP() || isMP() ){
				startMokoShowActivity();	
			}else{
				notVIPalert();
			}
			
			break;
		case R.id.ll_icloud:
			if( isVIP() || isMP() ){
				startCloudWorksActivity();
			}else{
				notVIPalert();
			}
			
			break;
		case R.id.ll_myjob:
			// Only isVIP counts here, not isMP, so a user with level 1 to 3 but no membership goes
			// through the query below.
			if( isVIP() ){
				startMyWorkActivity();
			}else{	//重新判断是否已经成为vip
				AsynNetworkTask  task = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
					@Override
					public void asyncTaskFinishCallback(int retCode, Object contentObj) {
						// Nothing happens unless retCode is 1 and the content is a JSONObject. A
						// missing "isMtb" key throws inside the try and ends the callback with
						// neither a screen nor an alert.
						if( retCode == 1 && null != contentObj && contentObj instanceof JSONObject ){
							try {
								JSONObject  jsonObject = (JSONObject)contentObj;
								// The field takes the returned value even when it is not 1 or 4,
								// and a later startAddTalentActivity sees it. For example, a
								// result of 3 shows the alert, and pressing its OK button opens
								// AddTalentActivity with isShowData true.
								SettingFragment.this.isMtb = jsonObject.getInt( "isMtb" );
								if( SettingFragment.this.isMtb == 1 || SettingFragment.this.isMtb ==4 ){
									// Only a 1 or 4 result is written back, so the next tap passes
									// isVIP without another query; commit writes synchronously.
									preferences.edit().putInt("isMtb", SettingFragment.this.isMtb).commit();
									startMyWorkActivity();
								}else {
									notVIPalert();
								}
							} catch (Exception e) {																	
							}							
						}						
						
					}
				}, getActivity() );
				// The query runs without a progress dialog and uses the stored userid, or an empty
				// string if none is stored.
				task.setShowDialog( false );
				task.setUser(preferences.getString("userid", ""));
				task.setOperationName( AsynNetworkTask.operName.queryUserInfo );
				task.execute();
			}			
			break;
		case R.id.ll_recruit:
				startWorkPublishedActivity();				
			break;
		case R.id.ll_account:
			startMoneyActivity();
			break;
		case R.id.ll_pool:
			if( isVIP() || isMP() ){
				startMoreInfoActivity();
			}else{
				// Non-members go straight to AddTalentActivity here rather than seeing the alert.
				startAddTalentActivity();
			}			
			break;
		case R.id.ll_contant:
			startContactUsActivity();				
			break;
		case R.id.ll_tonggaotongji:
			startTongGaoTongjiActivity();
			
			break;
		case R.id.ll_myshop:
			startActivity(new Intent(getActivity(), MyNetShopActivity.class));
			break;
			
		default:
			break;
		}
	}
	
	private boolean isVIP(){
		// Reads with default 0, unlike init's -2; either default fails the 1-or-4 test.
		int isMTB = preferences.getInt( "isMtb", 0);
		return ( isMTB == 1 || isMTB ==4);
	}
	
	protected boolean isMP(){
		// Only levels 1, 2 and 3 count; the default 0 does not.
		int level = preferences.getInt("level", 0);
		return (level == 1 || level ==2 || level==3);
	}
	
	private void notVIPalert(){
		// The alert's only action is the OK button, which opens AddTalentActivity.
		new Alert.Builder(getActivity(), R.drawable.alert_club_icon_gantanhao )
		.setMessage("您还不是人才库会员\n请先加入人才库").setOkButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				startAddTalentActivity();
			}
		}).createShow();
		
		return;
	}

	/**
	 * Start UserInfoActivity
	 * */
	private void startUserInfoActivity() {
		Intent intent;
		intent = new Intent(getActivity(), UserInfoActivity.class);
		startActivity(intent);
	}
	

	
	/**
	 * Start MokoShowActivity
	 * */
	private void startMokoShowActivity() {
		Intent intent = new Intent( getActivity(), MokoShowActivity.class );
		startActivity( intent );
	}
	
	/**
	 * Start CloudWorksActivity
	 * */
	private void startCloudWorksActivity() {
		Intent intent = new Intent( getActivity(), CloudWorksActivity.class );
		startActivity( intent );
	}
	
	
	/**
	 * Start MyWorksActivity
	 * */
	private void startMyWorkActivity() {
		Intent intent = new Intent( getActivity(), MyWorksActivity.class );
		startActivity( intent );
	}
	
	
	/**
	 * Start WorkDatedActivity
	 * */
	private void startWorkDatedActivity() {
		Intent intent = new Intent( getActivity(), WorkDatedActivity.class );
		startActivity( intent );
	}
	
	
	/**
	 * Start WorkPublishedActivity
	 * */
	private void startWorkPublishedActivity() {
		Intent intent = new Intent( getActivity(), WorkPublishedActivity.class );
		startActivity( intent );
	}
	
	private void startTongGaoTongjiActivity(){
		
		Intent intent = new Intent( getActivity(), TongGaoTongJiActivity.class );
		startActivity(intent);
	}
	
	
	/**
	 * Open a chat with the support account
	 * */
	private void startContactUsActivity() {
		Intent intent = new Intent( getActivity(), ChatActivity.class );
		XMPPConnection  con = 
				XmppConnectionManager.getInstance().getConnection();		
		// The recipient joins a fixed numeric account with the service name of the current XMPP
		// connection, so XmppConnectionManager must hold a connection when the row is tapped.
		intent.putExtra("toUser", "1000000@"+con.getServiceName());
		startActivity( intent );
	}
	
	private void  startMoneyActivity(){
		Intent intent = new Intent( getActivity(), MoneyActivity.class );
		startActivity(intent);
	}
	
	private void  startMoreInfoActivity(){
		Intent intent = new Intent( getActivity(), MoreInfoActivity.class );
		startActivity(intent);
	}
	
	private void  startAddTalentActivity(){
		Intent intent = new Intent( getActivity(), AddTalentActivity.class );
		// isShowData is true only when isMtb is exactly 3; the field holds the value read in init
		// or the last query result.
		intent.putExtra("isShowData", isMtb==3);
		startActivity(intent);
	}
	
	@Override
	public void onDestroyView() {
		// A newer fragment may already have replaced instance in its own onCreateView; clearing
		// only on a match keeps that newer reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		
		String  logourl2 = preferences.getString("thumb","");
		String  qrcode2  = preferences.getString("qrcode","");
		
		// logourl and qrcode keep the values read in init, so once a stored URL differs from them,
		// every resume loads it again. An empty stored URL leaves the current image in place.
		if( !logourl2.equals("") && !logourl2.equals(logourl)){
			ImageLoader.getInstance().displayImage(logourl2, face);
		}
		if( !qrcode2.equals("") && !qrcode2.equals(qrcode)){
			ImageLoader.getInstance().displayImage(qrcode2, erweima_icon);
		}
		super.onResume();
	}
}
