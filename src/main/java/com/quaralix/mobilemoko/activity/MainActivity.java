package com.quaralix.mobilemoko.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.comm.Emoticons;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.manager.OfflineMsgManager;
import com.quaralix.mobilemoko.manager.UserManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.CityNameResponseModel;
import com.quaralix.mobilemoko.model.Contact;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.model.LoginConfig;
import com.quaralix.mobilemoko.model.Province;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.StringUtil;
import com.quaralix.mobilemoko.view.Alert;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含work、chat、discover、me的主界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout work;
    private RelativeLayout chat;
    private RelativeLayout discover;
    private RelativeLayout me;
    private LinearLayout workTitle;
    private LinearLayout fragmentContainer;
    private LinearLayout chatTitle;
    private LinearLayout discoverTitle;
    private LinearLayout meTitle;
    private RelativeLayout titleLayout;
    private ImageView userimageView;
    private TextView usernameView;
    private TextView missedChats;
    private TextView tv_city;
    private View iv_replease;

    private Fragment discoverFragment;
    private Fragment meFragment;
    private Fragment fragment;
    private Fragment workFragment;
    private Fragment talentFragment;
    public static final int CITY_TYPE = 1;

    private Cursor contactCursor = null;
    private boolean refrefshContactListReady = false;
    private List<Province> provinces;
    private List<Province> provinces2;
    private List<Contact> contactList;
    private Emoticons emoticons;
    private static MainActivity instance;
    private boolean toChatFlag = false;
    private int newCount;
    private int count;

    private EimApplication eimApplication;
    private SharedPreferences preferences;
    private ContacterReceiver receiver = null;

    private String udid;
    private String userid;
    private Handler mHandler = new Handler();

    private MainFragmentsEnum nextFragment ;
    private MainFragmentsEnum currentFragment ;
    private MainFragmentsEnum firstFragment ;
    private UserManager userManager;
    private int type;
    private Fragment messageListFragment;

    private Fragment accountInfoFragment;

    private String isMefragment;
    private int usertype;
    private int usertype2;
    private TextView tbDialer;
    private Fragment homeActivity;
    private Fragment customNextFragment;
    private Fragment customFragment;
    private ChatHistoryFragment chatFragment;
    public static final boolean isInstanced()
    {
        return instance != null;
    }

    private View mWorkHit;

    public static MainActivity getInstance(){
        return instance;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Intent mIntent = getIntent();
        isMefragment =  mIntent.getStringExtra("isMefragment");
        SharedPreferences sharedPreferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        usertype2= mIntent.getIntExtra("usertype",0);
        usertype = sharedPreferences.getInt("usertype",0);
        RelativeLayout iv_replease = (RelativeLayout) findViewById(R.id.rl_replease);
        // The release button is hidden when either the stored usertype or the usertype extra of
        // the intent is 1.
        if(usertype==1){
            iv_replease.setVisibility(View.GONE);
        }else if(usertype2==1){
            iv_replease.setVisibility(View.GONE);
        }else {
            iv_replease.setVisibility(View.VISIBLE);
        }
        eimApplication = (EimApplication) getApplication();
        preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        udid = preferences.getString("deviceId", "");
        userid = preferences.getString("userid", "");
        boolean isOnline=preferences.getBoolean("is_online", false);
        // finish() does not return from onCreate, so the offline-message thread, the unread-count
        // request and init still run.
        if (!isOnline) {
            this.startLoginActivity();
            finish();
        }
        //处理离线消息
        processOfflineMsg();

        AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
            @Override
            public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                JSONObject object=(JSONObject)contentObj;
                try {
                    newCount=object.getInt("count");
                    count=NoticeManager.getInstance(MainActivity.this).getUnReadNoticeCount();
                    // The badge shows the server's "count" plus the local unread notice count.
                    displayMissedChats(newCount+count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },this);
        //获取未读消息
        asyncTask.setOperationName(AsynNetworkTask.operName.messageNewCount);
        asyncTask.execute();

        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        userManager=UserManager.getInstance(this);
        receiver = new ContacterReceiver();
        // initTitle must run before initView, which looks up tv_city inside workTitle.
        initTitle();
        initFragment();
        initView();
        iv_replease = findViewById(R.id.iv_replease);
        iv_replease.setOnClickListener(this);
        work = (RelativeLayout) findViewById(R.id.work);
        work.setOnClickListener(this);
        chat = (RelativeLayout) findViewById(R.id.chat);
        chat.setOnClickListener(this);
        discover = (RelativeLayout) findViewById(R.id.discover);
        discover.setOnClickListener(this);
        me = (RelativeLayout) findViewById(R.id.me);
        me.setOnClickListener(this);

        missedChats = (TextView)findViewById(R.id.missedChats);
        tbDialer = (TextView)findViewById(R.id.tbDialer);
        // Because currentFragment starts as WORK, the first tap on the work tab returns early in
        // changeCurrentFragment.
        currentFragment = nextFragment = MainFragmentsEnum.WORK;


        // The initial fragment is added only on a fresh start. After recreation the fragment
        // manager restores the fragment it already had.
        if (savedInstanceState == null) {
            if (findViewById(R.id.content_fl) != null) {
                // HomeActivity is used only when both user types are 0 or 1. Any other value shows
                // TalentFragment with the title bar hidden.
                if (usertype==1 || usertype==0) {
                    if (usertype2==1 || usertype2 == 0) {
                        homeActivity = new HomeActivity();
                    }else {
                        tbDialer.setText("人才库");
                        homeActivity = new TalentFragment();
                        titleLayout.setVisibility(View.GONE);
                    }
                }else{
                    tbDialer.setText("人才库");
                    homeActivity = new TalentFragment();
                    titleLayout.setVisibility(View.GONE);
                }

                getSupportFragmentManager().beginTransaction().add(R.id.content_fl, homeActivity, currentFragment.toString()).commit();
                selectMenu(MainFragmentsEnum.WORK);

            }
        }

        emoticons = Emoticons.getInstatnce(this);
        // instance is set only after the views and fragments exist. back() uses it as the dialog
        // context.
        instance = this;

        // 工作
        mWorkHit = findViewById(R.id.work_hit);

    }

    private void initView() {
        tv_city = (TextView) workTitle.findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        findViewById(R.id.et_search_bar).setOnClickListener(this);
    }

    private void initFragment() {
        talentFragment = new TalentFragment();
        workFragment = new HomeActivity();
        chatFragment = new ChatHistoryFragment();
        discoverFragment = new NewDiscoverFragmen();
        meFragment = new SettingFragment();

    }


    private void initTitle() {
        titleLayout = (RelativeLayout) findViewById(R.id.main_title);
        workTitle = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.fragment_home_title, null);
        chatTitle = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.fragment_chat_title, null);
        discoverTitle = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.fragment_discover_title, null);
        meTitle = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.fragment_setting_titile, null);
        LinearLayout.LayoutParams ls = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50)
        );
        workTitle.setLayoutParams(ls);
        chatTitle.setLayoutParams(ls);
        discoverTitle.setLayoutParams(ls);
        meTitle.setLayoutParams(ls);
        titleLayout.addView(workTitle, 0);
        tv_city = (TextView) findViewById(R.id.tv_city);
        SharedPreferences sharedPrefs = getSharedPreferences(
                "client_preferences", Context.MODE_PRIVATE);
        String city_tv = sharedPrefs.getString("city_tv", "");
        // A city saved in client_preferences skips location entirely. onActivityResult for request
        // 1005 writes that value.
        if (city_tv == null || city_tv.equals("")) {
            // 没有保存的城市时通过定位获取
            initLocation();
        } else {
            tv_city.setText(city_tv);
        }
        tv_city.setOnClickListener(this);
        findViewById(R.id.et_search_bar).setOnClickListener(this);
    }

    private void initLocation() {
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");  // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation();
    }

    private LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * 定位请求回调函数
     */
    private class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                // 不做操作直接结束定位
                mLocClient.stop();
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                String url = StringUtil.GetGeocoderURL(latitude, longitude);
                AsynNetworkTask asyncTask = new AsynNetworkTask(
                        new AsynNetworkTask.AsyncTaskCallbackInterface() {
                            @Override
                            public void asyncTaskFinishCallback(int retCode,
                                                                Object contentObj) {
                                try {
                                    Gson gson = new Gson();
                                    String jsonStr = contentObj.toString();
                                    CityNameResponseModel cityNameModel = gson
                                            .fromJson(jsonStr,
                                                    CityNameResponseModel.class);
                                    String cityName = cityNameModel.result
                                            .getAddressComponent().getCity();
                                    // Drops the last character of the city name, so a 3-character
                                    // name becomes 2 characters. An empty or null name throws, the
                                    // catch swallows it, and the label keeps its old text.
                                    cityName = cityName.substring(0,
                                            cityName.length() - 1);
                                    tv_city.setText(cityName);
                                    System.out.println(contentObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, MainActivity.this);
                asyncTask.setLocationUrl(url);
                asyncTask.setOperationName(AsynNetworkTask.operName.location);
                asyncTask.execute();
                // The client is stopped after the first fix. The 1000 ms scan span therefore never
                // produces a second lookup.
                mLocClient.stop();
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public void selectMenu(MainFragmentsEnum menuToSelect) {
        currentFragment = menuToSelect;
        resetSelection();
        switch (menuToSelect) {
            case WORK:
                work.setSelected(true);
                break;
            case CHAT:
                chat.setSelected(true);
                break;
            case DISCOVER:
                discover.setSelected(true);
                break;
            case ME:
                me.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // All tabs are deselected first, and each tab case then selects itself. Cases that open
        // another screen leave no tab selected.
        resetSelection();
        switch (v.getId()) {
            case R.id.btn_plus:
                titleLayout.setVisibility(View.VISIBLE);
                chatFragment.onClick(v);
                break;
            case R.id.tv_city:
                titleLayout.setVisibility(View.VISIBLE);

                Intent intent1 = new Intent(this, SelectProvinceActivity.class);
                intent1.putExtra("code", 1005);
                // The request code 1005 must match the case in onActivityResult.
                this.startActivityForResult(intent1, 1005);
                break;
            case R.id.et_search_bar:
                titleLayout.setVisibility(View.VISIBLE);
                Intent intt = new Intent();
                intt.setClass(this, SearchPageActivity.class);
                startActivity(intt);
                break;
            case R.id.btn_setting:
                titleLayout.setVisibility(View.VISIBLE);
                Intent intents = new Intent(this, SettingActivity.class);
                this.startActivity(intents);
                break;
            case R.id.work:
                if (startsOnHome()) {
                    titleLayout.setVisibility(View.VISIBLE);
                }else {
                    titleLayout.removeAllViews();
                    titleLayout.setVisibility(View.GONE);
                    if (work.isSelected()) {
                        FrameLayout content_fl = (FrameLayout) findViewById(R.id.content_fl);
                        content_fl.removeAllViews();
                    }
                }
                changeCurrentFragment(MainFragmentsEnum.WORK, null);
                work.setSelected(true);


                break;
            case R.id.chat:
                titleLayout.setVisibility(View.VISIBLE);
                gotoChatFragment();
                chat.setSelected(true);
                break;
            case R.id.iv_replease:
                Intent intentw = new Intent(this, WorkReleaseStep1Activity.class);
                this.startActivity(intentw);
                break;
            case R.id.discover:
                titleLayout.setVisibility(View.VISIBLE);
                changeCurrentFragment(MainFragmentsEnum.DISCOVER, null);
                discover.setSelected(true);
                break;
            case R.id.me:
                titleLayout.setVisibility(View.VISIBLE);
                changeCurrentFragment(MainFragmentsEnum.ME, null);
                me.setSelected(true);
                break;
            default:
                break;
        }
    }

    /** The user types that the start shows HomeActivity for: both 0 or 1. */
    private boolean startsOnHome() {
        return (usertype == 1 || usertype == 0) && (usertype2 == 1 || usertype2 == 0);
    }

    private void resetSelection() {
        work.setSelected(false);
        chat.setSelected(false);
        discover.setSelected(false);
        me.setSelected(false);
    }

    private void changeCurrentFragment(MainFragmentsEnum newFragmentType,
                                       Bundle extras) {
        changeCurrentFragment(newFragmentType, extras, false);
    }

    /**
     * 切换 Fragment
     */
    private void changeCurrentFragment(MainFragmentsEnum newFragmentType,
                                       Bundle extras, boolean withoutAnimation) {
        // Re-selecting the fragment already shown is a no-op, and the early return skips title
        // changes.
        if (newFragmentType == currentFragment) {
            Log.d("moko", "currentFragment is " + currentFragment);
            Log.d("moko", "newFragmentType is " + newFragmentType);
            return;
        }
        nextFragment = newFragmentType;
        Fragment newFragment = null;
        switch (newFragmentType) {
            case WORK:
                titleLayout.removeAllViews();
                // For the user types that start on HomeActivity, the shared workFragment and its
                // title are used. Otherwise a new TalentFragment is built on each switch and the
                // title bar is hidden.
                if (startsOnHome()) {
                    titleLayout.addView(workTitle, 0);
                    newFragment = workFragment;
                } else {
                    titleLayout.setVisibility(View.GONE);
                    tbDialer.setText("人才库");
                    newFragment = new TalentFragment();
                }


                break;
            case CHAT:
                newFragment = chatFragment;
                titleLayout.removeAllViews();
                titleLayout.addView(chatTitle, 0);
                // Remembered so that the broadcast receiver can refresh the chat list while this
                // tab is shown.
                messageListFragment = newFragment;
                (findViewById(R.id.btn_plus)).setOnClickListener(this);
                break;
            case DISCOVER:
                newFragment = discoverFragment;
                titleLayout.removeAllViews();
                titleLayout.addView(discoverTitle, 0);
                break;
            case ME:
                newFragment = meFragment;
                titleLayout.removeAllViews();
                titleLayout.addView(meTitle, 0);
                (findViewById(R.id.btn_setting)).setOnClickListener(this);
                break;
            default:
                break;
        }
        if (newFragment != null) {
            changeFragment((Fragment) newFragment, newFragmentType,
                    withoutAnimation);
        }
    }

    private void changeFragment(Fragment newFragment,
                                MainFragmentsEnum newFragmentType, boolean withoutAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        if (!withoutAnimation && currentFragment.shouldAnimate()) {
            if (newFragmentType.isRightOf(currentFragment)) {
            }
        }

        // popBackStackImmediate throws IllegalStateException once state is saved. Catching it lets
        // the replace still go through.
        try {
            getSupportFragmentManager().popBackStackImmediate(
                    newFragmentType.toString(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
        }
        transaction.addToBackStack(newFragmentType.toString());
        transaction.replace(R.id.content_fl, newFragment,
                newFragmentType.toString());
        // commitAllowingStateLoss allows a switch after state is saved. executePendingTransactions
        // applies it at once, so currentFragment matches what is on screen.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        currentFragment = newFragmentType;
    }

    public void gotoDiscoverFragment() {
        changeCurrentFragment(MainFragmentsEnum.DISCOVER, null);
        selectMenu(MainFragmentsEnum.DISCOVER);
    }

    public void gotoChatFragment() {
        changeCurrentFragment(MainFragmentsEnum.CHAT, null);
        NoticeManager.getInstance(this).cancelNotice(0);
    }

    public void cancelNotice() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits 800 ms on a background thread before cancelling notice 0.
                    sleep(800);
                } catch (Exception e) {
                }
                NoticeManager.getInstance(MainActivity.this).cancelNotice(0);
            }
        }.start();

    }

    class MyFileStatusThread extends Thread {
        private FileTransfer transfer;
        private IMMessage msg;
        private int type = 0;

        public MyFileStatusThread(FileTransfer tf, IMMessage msg, int ty, String _toUser) {
            this.transfer = tf;
            this.msg = msg;
            this.type = ty;
            toUser = _toUser;
            // Sets the activity-wide flag. onDestroy clears the flag, which ends the run loop.
            isTransfering = true;
        }

        private String toUser = "";

        @Override
        public void run() {
            while (isTransfering) {
                Message msgHandler = new Message();
                msgHandler.what = 3;
                // Polls every 100 ms until progress reaches 1, the transfer is done or
                // isTransfering is cleared. An interrupt clears isTransfering, so both loops end.
                while (isTransfering && transfer.getProgress() < 1 && !transfer.isDone()) {
                    Log.d("moko", "transfer.getStatus() is " + transfer.getStatus());
                    Log.d("moko", "transfer.getProgress() is " + transfer.getProgress());
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isTransfering = false;
                    }
                }
                // Cut short before the transfer ended: nothing is known yet, so nothing is recorded.
                if (transfer.getProgress() < 1 && !transfer.isDone()) {
                    break;
                }
                // Maps the final transfer status to a message status. Error gives STATUS[2],
                // refused gives STATUS[1] and cancelled STATUS[4]. Anything else gives STATUS[0], is
                // persisted with type, and refreshes the open chat only when it is with the same user.
                if (transfer.getStatus().equals(FileTransfer.Status.error)) {
                    msg.setReceive(IMMessage.STATUS[2]);
                } else if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
                    msg.setReceive(IMMessage.STATUS[1]);
                } else if (transfer.getStatus().equals(FileTransfer.Status.cancelled)) {
                    msg.setReceive(IMMessage.STATUS[4]);
                } else {
                    msg.setReceive(IMMessage.STATUS[0]);
                    MessageManager.getInstance(MainActivity.this).updateMessage(msg, type);
                    Log.d("moko", "update the msg.");

                    if (ChatActivity.getInstance() != null && ChatActivity.getInstance().getToUser().equals(toUser)) {
                        ChatActivity.getInstance().refreshMessagePool();
                    }
                }
                isTransfering = false;
            }
        }
    }

    private MyFileStatusThread fileStatusThread = null;

    private boolean isTransfering = false;//判断是否有文件在被传送。
    private FileTransferListener fileTransferListener = new FileTransferListener() {
        @Override
        public void fileTransferRequest(FileTransferRequest request) {
            Log.d("receivedFile ", " receive file");
            File file = new File(Constant.FILE_ROOT_PATH, request.getFileName());
            // The requested file name comes from the sender. A name that resolves outside
            // Constant.FILE_ROOT_PATH is rejected before accept(), so nothing is written for it.
            if (!isInsideFolder(new File(Constant.FILE_ROOT_PATH), file)) {
                request.reject();
                return;
            }
            //接受来自用户的文件
            IncomingFileTransfer transfer = request.accept();
            try {
                Log.d("moko", "request.getFileName() is " + request.getFileName());
                File path = new File(Constant.FILE_ROOT_PATH);
                // The root folder is created before recieveFile so that the target file's parent
                // directory exists.
                if (!path.exists()) {
                    path.mkdirs();
                }
                transfer.recieveFile(file);
                String toUser = request.getRequestor();
                // Strips the resource part of the requester's address, for example
                // "user@host/phone" becomes "user@host". Stored messages are looked up by that
                // bare form.
                if (toUser.contains("/")) {
                    toUser = toUser.split("/")[0];
                }
                IMMessage msgInfo = queryMsgForListMsg(toUser, file.getName());
                // The status thread only starts when a stored message carries this file name.
                // Otherwise the transfer still runs, but no message status is updated.
                if (msgInfo != null) {
                    msgInfo.setFilePath(file.getPath());
                    fileStatusThread = new MyFileStatusThread(transfer, msgInfo, 1, toUser);
                    fileStatusThread.start();
                    Log.d("moko", "找到相应的msg.");
                } else {
                    Log.d("moko", "没有找到相应的msg.");
                }
            } catch (XMPPException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Resolves both paths with getCanonicalPath, so ".." segments and symbolic links are followed
     * before comparing. A separator is appended to the base so that a sibling folder sharing the
     * prefix does not count as inside. For example, with root /data/files, the file /data/files2/a
     * fails the check. Any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private FileTransferManager fileTransferManager = null;

    public void unReceivedFile() {
        Log.d("moko", "MainActivity'fileTransferManager is " + fileTransferManager);
        if (fileTransferManager != null) {
            fileTransferManager.removeFileTransferListener(fileTransferListener);
            Log.d("moko", "MainActivity'removeFileTransferListener.");
        }
    }

    public void receivedFile() {
        if (connection != null && connection.isConnected()) {
            try {
                ServiceDiscoveryManager sdm = ServiceDiscoveryManager
                        .getInstanceFor(connection);
                // The discovery manager is created and given its features before the
                // FileTransferManager, because the transfer manager is built on the same
                // connection. Nothing is registered unless connection is already set and
                // connected. processOfflineMsg sets connection on its own thread.
                if (sdm == null) {
                    sdm = new ServiceDiscoveryManager(connection);
                    sdm.addFeature("http://jabber.org/protocol/disco#info");
                    sdm.addFeature("jabber:iq:privacy");
                }
                fileTransferManager = new FileTransferManager(connection);
                fileTransferManager.addFileTransferListener(fileTransferListener);
                // 注册接受文件监听
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
        super.onPause();

    }

    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.subscribe");//添加Action
        filter.addAction("roster.newmessage");//添加Action
        filter.addAction("action_sys_msg");//添加Action
        filter.addAction("action_reconnect_state");//添加Action
        registerReceiver(receiver, filter);//动态注册BroadcastReceiver
        // This is a one-shot flag set through setToChatFlag. It opens the chat tab on the next
        // resume and is then cleared.
        if (toChatFlag) {
            resetSelection();
            gotoChatFragment();
            toChatFlag = false;
        }

        prepareContactsInBackground();
        prepareCitiesInBackground();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ends the file status loop, detaches the transfer listener and clears instance, so
        // getInstance returns null afterwards.
        isTransfering = false;
        fileStatusThread = null;
        unReceivedFile();
        instance = null;
        super.onDestroy();
    }

    private class ContacterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.subscribe".equals(action)) {
            } else if ("roster.newmessage".equals(action)) {
                //未读消息总数 如果为0,不显示
                count = NoticeManager.getInstance(MainActivity.this).getUnReadNoticeCount();
                AsynNetworkTask asyncTask = new AsynNetworkTask(new AsynNetworkTask.AsyncTaskCallbackInterface() {
                    @Override
                    public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                        JSONObject object = (JSONObject) contentObj;
                        try {
                            newCount = object.getInt("count");
                            Log.i("count: ", "-----" + count);
                            Log.i("newCount: ", "-----" + newCount);
                            displayMissedChats(count + newCount);
                            if (currentFragment == MainFragmentsEnum.CHAT
                                    && messageListFragment != null) {
                                ((ChatHistoryFragment) messageListFragment).refresh();
                                cancelNotice();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, MainActivity.this);
                //获取未读消息
                asyncTask.setOperationName(AsynNetworkTask.operName.messageNewCount);
                asyncTask.execute();
            } else if ("action_reconnect_state".equals(action)) {
                boolean isSuccess = intent.getBooleanExtra("reconnect_state", false);
                handReConnect(isSuccess);
            } else if ("action_sys_msg".equals(action)) {
            }
        }
    }

    private XMPPConnection connection;

    private void processOfflineMsg() {
        new Thread() {
            @Override
            public void run() {
                try {
                    connection = XmppConnectionManager.getInstance().getConnection();
                    OfflineMsgManager.getInstance(getApplicationContext()).dealOfflineMsg(connection);
                } catch (Exception e) {
                    Log.e("moko", "processOfflineMsg error", e);
                }
            }
        }.start();
    }

    private void handReConnect(boolean isSuccess) {
    }
    //显示未读消息数
    public void displayMissedChats(final int missedChatCount) {
        // run on ui thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (missedChatCount > 0) {
                    missedChats.setText("" + missedChatCount);
                    // Two or more digits use the smaller text size, for example 10 is shown at 12
                    // and 9 at 18. Zero or negative counts hide the badge.
                    if (missedChatCount > 9) {
                        missedChats.setTextSize(12);
                    } else {
                        missedChats.setTextSize(18);
                    }
                    missedChats.setVisibility(View.VISIBLE);

                } else {
                    missedChats.clearAnimation();
                    missedChats.setVisibility(TextView.GONE);
                }
            }
        });
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    private IMMessage queryMsgForListMsg(String toUser, String filePath) {
        IMMessage msg = null;
        List<IMMessage> message_pool = MessageManager.getInstance(this).getMessageListByFrom(toUser, 1, 10);

        // Scans from the end of the returned list. The first message whose stored file path equals
        // the given name wins, and null means no match.
        for (int i = message_pool.size() - 1; i >= 0; i--) {
            IMMessage tempMsg = message_pool.get(i);
            if (filePath.equals(tempMsg.getFilePath())) {
                msg = tempMsg;
                break;
            }
        }

        return msg;
    }

    public void setToChatFlag(boolean b) {
        this.toChatFlag = b;
    }
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // With a network connection a confirm dialog is shown. Without one the activity finishes
        // directly, and no logout request is sent.
        boolean isNetConnect = detect(this);
        if (isNetConnect) {
            this.back();
        } else {
            finish();
        }
    }

    // 判断网络是否连接
    private boolean detect(Activity act) {
        ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // Only an active network that reports itself available counts as connected. A missing
            // ConnectivityManager counts as offline.
            if (networkinfo != null && networkinfo.isAvailable()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    private void back() {
        Log.d("moko", "back.");
        this.isExit(instance);
    }

    public void isExit(Context ctx) {
        new Alert.Builder(
                ctx,
                R.drawable.alert_club_icon_gantanhao
        )
                .setMessage("确定退出吗?").setOkButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The order is: mark offline, send the logout request, exit the
                        // application, then finish.
                        SharedPreferences sharedPrefs = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
                        sharedPrefs.edit().putBoolean("is_online", false).commit();

                        exitFromAPIServer();

                        eimApplication.exit();
                        finish();
                    }
                }).setCloseButton("取消", null).setCancelable(false).createShow();
    }

    public void isExitInLogin(Context ctx) {
        new Alert.Builder(
                ctx,
                R.drawable.alert_club_icon_gantanhao
        )
                .setMessage("确定退出吗?").setOkButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intents = new Intent(MainActivity.this, LoginActivity.class);
                        // The exitIM extra tells LoginActivity to leave IM. This activity is
                        // finished after starting it.
                        intents.putExtra("exitIM", true);
                        startActivity(intents);
                        finish();
                    }
                }).setCloseButton("取消", null).setCancelable(false).createShow();
    }

    /**
     * 删除过期缓存
     */
    private int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }
                    // Compares against the current time, so every file older than now qualifies.
                    // Subfolders are cleared first, because File.delete fails on a non-empty
                    // directory. A null listFiles result throws, and the catch ends the walk.
                    if (child.lastModified() < System.currentTimeMillis()) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    private void exitFromAPIServer() {
        try {
            AsynNetworkTask asynTask = new AsynNetworkTask(
                    new AsynNetworkTask.AsyncTaskCallbackInterface() {
                        @Override
                        public void asyncTaskFinishCallback(int retCode, Object contentObj) {
                            Log.d("moko", "handleMessage.");
                            Log.d("moko", "eixt retCode is " + retCode);
                        }
                    }, this);
            asynTask.setUser(preferences.getString("userid", ""));
            asynTask.setOperationName(AsynNetworkTask.operName.logout);
            asynTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1005:
                // A null result, for example when the picker is cancelled, leaves the city
                // unchanged. Otherwise the name and ids are shown and saved for the next launch.
                if (data != null) {
                    String city = data.getStringExtra("cityName");
                    String cityId = data.getStringExtra("cityId");
                    String provinceId = data.getStringExtra("provinceId");
                    System.out.println(city);
                    tv_city.setText(city);
                    work.setSelected(true);
                    SharedPreferences sharedPrefs = getSharedPreferences(
                            "client_preferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString("city_tv", city);
                    editor.putString("cityId", cityId);
                    editor.putString("provinceId", provinceId);
                    editor.commit();

                }
                break;
            default:
                break;
        }
    }


    public synchronized void prepareContactsInBackground() {
        // Any earlier cursor is closed before it is replaced. The method is synchronized, so two
        // calls cannot both swap the cursor at once.
        if (contactCursor != null)
            contactCursor.close();

        final Cursor cursor = getContactsCursor(getContentResolver());
        contactCursor = cursor;
        final List<Contact> list = new ArrayList<Contact>();
        Thread sipContactsHandler = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; !cursor.isClosed() && i < cursor.getCount(); i++) {
                    Contact contact = getContact(getContentResolver(), cursor, i);

                    if (contact != null) {
                        list.add(contact);
                    }
                }

                refrefshContactListReady = true;
            }
        });

        // The new list and the cleared ready flag are set before the thread starts, so the thread
        // only ever adds to this list. Until it finishes, getContactList can return a partly
        // filled list.
        contactList = list;
        refrefshContactListReady = false;
        sipContactsHandler.start();
    }

    public synchronized void prepareCitiesInBackground() {
        // Both lists are replaced before parsing starts. getProvinces and getProvinces2 return
        // them at once, possibly still being filled. Any exception stops parsing and leaves what
        // was added so far.
        provinces = new LinkedList<Province>();
        provinces2 = new LinkedList<Province>();
        final List<Province> provincesList = provinces;
        final List<Province> provincesList2 = provinces2;
        Thread analyseProvincesHandler = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = null;
                    Resources r;
                    InputStream inputStream = null;
                    sb = new StringBuilder();
                    r = getResources();
                    inputStream = r.openRawResource(R.raw.areas);
                    if (inputStream != null) {
                        int firstByte;
                        // The raw resource is read in 32 KB chunks, collected as bytes and decoded
                        // once into one string, which is then parsed as a JSON array.
                        byte[] bb = new byte[32 * 1024];
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while ((firstByte = inputStream.read(bb)) != -1) {
                            bos.write(bb, 0, firstByte);
                        }
                        sb.append(new String(bos.toByteArray()));
                        String inputContent = sb.toString();
                        inputStream.close();
                        JSONArray jsonArray = new JSONArray(inputContent);
                        JSONObject jsonObject;
                        Log.d("moko", "array.length is " + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = (JSONObject) jsonArray.get(i);
                            Province province = new Province();
                            String id = jsonObject.getString("id");
                            // Empty id or name values leave the province field unset. Empty city
                            // ids or names are skipped.
                            if (id != null && !id.equals("")) {
                                province.setId(id);
                            }
                            String name = jsonObject.getString("name");
                            if (name != null && !name.equals("")) {
                                province.setName(name);
                            }
                            JSONArray citysArray = jsonObject.getJSONArray("citys");
                            if (citysArray != null) {
                                JSONObject tempObject;
                                ArrayList<String> cityNames = new ArrayList<String>();
                                ArrayList<Integer> cityIds = new ArrayList<Integer>();
                                for (int j = 0; j < citysArray.length(); j++) {
                                    tempObject = (JSONObject) citysArray.get(j);
                                    String idStr = tempObject.getString("id");
                                    if (idStr != null && !idStr.equals("")) {
                                        cityIds.add(Integer.parseInt(idStr));
                                    }
                                    String nameStr = tempObject.getString("name");
                                    if (nameStr != null && !nameStr.equals("")) {
                                        cityNames.add(nameStr);
                                    }
                                }
                                province.setCityIds(cityIds);
                                province.setCityNames(cityNames);
                            }

                            // provinces2 keeps every entry. provinces leaves out the entry whose
                            // id is "99999".
                            provincesList2.add(province);
                            if(!"99999".equals(province.getId())){
                                provincesList.add(province);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        analyseProvincesHandler.start();
    }

    /**
     * 通过ContentResolver获得ContentProvider访问联系人数据的内容
     *
     * @return Cursor联系人的游标
     */
    public static Cursor getContactsCursor(ContentResolver cr) {
        // Only phone-number rows with a non-null number are returned, grouped by display name.
        String req = ContactsContract.Data.MIMETYPE
                + " = 'vnd.android.cursor.item/phone_v2' AND "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + " IS NOT NULL";
        Cursor crs = getGeneralContactCursor(cr, req, true);
        return crs;
    }

    private static Cursor getGeneralContactCursor(ContentResolver cr, String select, boolean key) {
        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // The caller's condition is wrapped in parentheses so that any OR inside it stays bound
        // under the DISPLAY_NAME check.
        String where = ContactsContract.Data.DISPLAY_NAME + " IS NOT NULL AND (" + select + ")";
        String[] selectArgs = null;
        String sortOrder = ContactsContract.Data.DISPLAY_NAME + " COLLATE NOCASE ASC";

        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection, where, selectArgs, sortOrder);
        // Create virtual cursor to group by name
        if (key && cursor != null) {
            // Collapses rows that share a display name, keeping the first row in case-insensitive
            // name order. The HashSet compares exactly, so "Anna" and "anna" both stay. Only
            // CONTACT_ID and DISPLAY_NAME are copied, so the NUMBER column of every new row is
            // null.
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
            Set<String> groupBy = new HashSet<String>();

            while (cursor.moveToNext()) {
                String name = cursor.getString(getCursorDisplayNameColumnIndex(cursor));

                if (!groupBy.contains(name)) {
                    groupBy.add(name);
                    Object[] newRow = new Object[cursor.getColumnCount()];

                    int contactIDColumn = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                    int displayNameColumn = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    newRow[contactIDColumn] = cursor.getString(contactIDColumn);
                    newRow[displayNameColumn] = cursor.getString(displayNameColumn);

                    matrixCursor.addRow(newRow);
                }
            }
            cursor.close();
            cursor = matrixCursor;
        }
        return cursor;
    }

    public static int getCursorDisplayNameColumnIndex(Cursor cursor) {

        return cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
    }


    private static String getContactDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
    }

    private static Uri getContactPictureUri(String id) {
        // Long.parseLong throws on a non-numeric id. In getContact that exception turns into a
        // null result.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
    }

    public static Contact getContact(ContentResolver cr, Cursor cursor, int position) {
        try {
            // moveToFirst followed by move(position) lands on row number position. A position past
            // the end makes move return false, and the method returns null. Any exception also
            // gives null.
            cursor.moveToFirst();

            if (!cursor.move(position))
                return null;

            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
            String name = getContactDisplayName(cursor);
            int nbid = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String number = cursor.getString(nbid);
            Log.d("Main ", "number" + number);

            Uri photoUri = getContactPictureUri(id);

            // 联系人头像的输入流
            InputStream input = getContactPictureInputStream(cr, id);

            Contact contact;


            if (input == null) {
                contact = new Contact(id, name);
            } else {

                Bitmap bm = null;
                // An OutOfMemoryError while decoding is swallowed, so the contact is still built
                // with the photo URI and a null bitmap.
                try {
                    bm = BitmapFactory.decodeStream(input);
                } catch (OutOfMemoryError om) {
                }
                contact = new Contact(id, name, photoUri, bm);
            }
            return contact;
        } catch (Exception e) {
        }
        return null;
    }

    public static InputStream getContactPictureInputStream(ContentResolver cr, String id) {
        Uri person = getContactPictureUri(id);
        return ContactsContract.Contacts.openContactPhotoInputStream(cr, person);
    }


    /**
     * 通过对应的 id 获取联系人名称
     *
     * @param id 联系人 id 号
     */
    public static String refreshContactName(ContentResolver cr, String id) {
        String contactName = null;
        // The id is quoted with sqlEscapeString because this condition is concatenated into the
        // selection and no selection arguments are passed.
        String select = ContactsContract.Data.CONTACT_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id));

        // Passing false keeps the raw cursor without grouping. The cursor is closed on both
        // branches, and the result is null when no row matches.
        Cursor cursor = getGeneralContactCursor(cr, select, false);

        if (cursor != null && cursor.moveToFirst()) {
            contactName = getContactDisplayName(cursor);
            cursor.close();
        } else if (cursor != null)
            cursor.close();

        return contactName;
    }

    /**
     * 提取联系人号码、联系人地址
     *
     * @return 联系人的号码、地址列表
     */
    public static List<String> extractContactNumbersAndAddresses(String id, ContentResolver cr) {
        List<String> addresses = new ArrayList<String>();

        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] columns = new String[]{ContactsContract.Data.DATA1};

        // Phone numbers
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.Data.DATA1},
                ContactsContract.Data.CONTACT_ID + " = ?",
                new String[]{id},
                null);
        if (c != null) {
            while (c.moveToNext()) {
                String address = c.getString(c.getColumnIndex(ContactsContract.Data.DATA1));
                addresses.add(address);
            }
            c.close();
        }

        // Sip Addresses
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE + "'";
        String[] projection = {ContactsContract.Data.DATA1};
        c = cr.query(uri, projection, where, new String[]{id}, null);
        if (c != null) {
            int nbId = c.getColumnIndex(ContactsContract.Data.DATA1);
            while (c.moveToNext()) {
                addresses.add("sip:" + c.getString(nbId));
            }
            c.close();
        }

        return addresses;
    }

    public LoginConfig getLoginConfig() {
        ActivitySupport support = ActivitySupport.getInstance();
        return support.getLoginConfig();
    }

    public boolean getIsTransfering() {
        return isTransfering;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public List<Province> getProvinces2() {
        return provinces2;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public Emoticons getEmoticons() {
        return emoticons;
    }



}
