/*
 * Runs a one-to-one XMPP chat inside a JobOrderActivity tab. onCreateView reads the opponent JSON
 * from the activity, appends the connection's service name to form the peer JID and opens a Smack
 * Chat; only if that Chat exists are the views, emoticon tabs and title set up. The list rows come
 * from a CursorLoader over MessageDataProvider filtered by msg_from, and MessageAdpater builds
 * each row from cursor columns picked by the MSG_* indices. Outgoing text, cards, pictures and
 * voice clips are saved locally through MessageManager and then sent as a Smack message whose body
 * is the IMMessage JSON. Pictures and voice clips are uploaded first and are sent only when the
 * upload returns a key. message_pool is a separate in-memory list, filled when the tab becomes
 * visible and extended by the broadcast receiver, the Handler and the send paths.
 */
package com.quaralix.mobilemoko.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatHistoryActivity;
import com.quaralix.mobilemoko.activity.im.MessageDataProvider;
import com.quaralix.mobilemoko.activity.im.SelectContactActivity;
import com.quaralix.mobilemoko.cloud.SelectAlbumActivity;
import com.quaralix.mobilemoko.comm.Constant;
import com.quaralix.mobilemoko.manager.ContacterManager;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.Card;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.model.User;
import com.quaralix.mobilemoko.task.AsynNetworkTask;
import com.quaralix.mobilemoko.util.ImageDisplayUtil;
import com.quaralix.mobilemoko.util.IntentUtil;
import com.quaralix.mobilemoko.util.StringUtil;
import com.quaralix.mobilemoko.utils.Utils;
import com.quaralix.mobilemoko.utils.HttpUtils;
import com.quaralix.mobilemoko.view.GifAndPngTextViewEx;
import com.quaralix.mobilemoko.view.RecordButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailTab2Fragment extends Fragment implements OnClickListener, LoaderManager.LoaderCallbacks<Cursor>{
	
	static final String TAG = "ChatActivity";
	
	/** 消息列表中每屏最多显示的消息个数 **/
	protected static int pageSize = 10;
	/** 聊天対象jid **/
	protected String toUser;
	/** 与聊天的连接 **/
	protected Chat chat = null;
	/** 存储消息数据 **/
	protected List<IMMessage> message_pool = null;
	/** 我自己 **/
	protected String myself = "";
	/**
	 * Set in onCreateView and cleared in onDestroyView, so getInstance returns null before the
	 * view exists and after it is torn down.
	 */
	private static JobDetailTab2Fragment instance = null;
	/**
	 * File URI the camera writes to. It is kept in a field because onActivityResult reads it back
	 * for request 1001 instead of reading the result intent.
	 */
	private Uri imageToUploadUri;
	/**
	 * Request code for the contact picker. The other request codes are the literals 1001 (camera),
	 * 1002 (gallery) and 1003 (cloud album).
	 */
	private static final int REQUEST_SELECT_CARD = 10;
	/** 录音按钮 **/ 
	private RecordButton mRecordButton;
	/** 消息adpater **/
	private MessageAdpater adapter = null;
	/** 消息列表控件 **/
	private ListView listView;
	/** 消息输入栏 **/
	private RelativeLayout messageButtonLayout;
	/** 上传提示 **/
	private RelativeLayout uploadLayout;
	/** 录音layout **/
	private RelativeLayout rl_recordLayer;
	/** 表情layout **/
	private RelativeLayout rl_emotionLayer;
	/** 其他操作layout **/
	private RelativeLayout rl_moreOperations;
	/** 消息文本 **/
	private EditText messageInput = null;
	/** 发送按钮 **/
	private TextView btn_sendMessage;
	/** 录音按钮 **/
	private ImageView btn_speaker;
	private ImageView btn_keypad;
	private ImageView btn_moreOperations;
	private ImageView btn_face;
	private LinearLayout btn_picture;
	private LinearLayout btn_camera;
	private LinearLayout btn_cloud;
	private LinearLayout btn_card;
	private View view;
	
	private ProgressBar progressBar;
	private String userChatSendFile = "";
	/**
	 * Interrupted by the cancelUpload click case.
	 */
	private Thread uploadThread = null;
	/**
	 * Outgoing transfer created by sendFile and cancelled in onDestroyView so it does not outlive
	 * the view.
	 */
	private OutgoingFileTransfer sendTransfer = null;
	/**
	 * Column positions in MSG_PROJECT. Each value must equal the index of its name in that array,
	 * because MessageAdpater.getView reads cursor columns by these numbers, not by name.
	 */
	public static final int MSG_ID = 0;
	public static final int MSG_CONTENT = 1;
	public static final int MSG_USERID = 2;
	public static final int MSG_MSG_FROM = 3;
	public static final int MSG_MIME_TYPE = 4;
	public static final int MSG_MSG_TYPE = 5;
	public static final int MSG_MSG_TIME = 6;
	public static final int MSG_FILEPATH = 7;
	public static final int MSG_RECEIVE = 8;
	public static final int MSG_AVATAR = 9;
	public static final int MSG_JSON = 10;
	/**
	 * Projection handed to the CursorLoader in onCreateLoader; its order defines the MSG_* indices
	 * above.
	 */
	public static final String[] MSG_PROJECT = new String[]{"_id", "content", "userid", "msg_from", "mime_type", "msg_type", "msg_time", "filepath", "receive","avatar","json"};
	
	/**
	 * Set only by receivedFile; unReceivedFile uses it to detach fileTransferListener.
	 */
	private FileTransferManager fileTransferManager = null;
	/**
	 * Shared by every MyFileStatusThread and by onDestroyView: each thread's constructor sets it
	 * true, and clearing it ends the polling loop of any running thread.
	 */
	private boolean isTransfering = false;
	/**
	 * Resource part appended to the peer JID in sendFile, giving a full JID of the form
	 * jid/resource.
	 */
	public static String MY_RESOUCE_NAME = "Smack";
	/**
	 * Holds the thread started for an incoming transfer; onDestroyView drops the reference.
	 */
	private MyFileStatusThread fileStatusThread = null;
	private XMPPConnection connection;
	private SharedPreferences preferences;
	private TabHost tabHost;
	
	/**
	 * Icon of the voice clip that played last, with lastId and lastType; playRinging uses it to
	 * reset that icon when another clip starts.
	 */
	private ImageView lastView;
	
	/**
	 * Screen metrics used by initEmoLayer to size the emoticon tab indicators.
	 */
	private DisplayMetrics displayMetrics;
	
	private User user;
	private String to_name;
	private TextView tvChatTitle;
	private ImageView userInfo;
	
	private Resources resources;
	
	private GifView gf_baokuya;
	private GifView gf_baoleiya;
	private GifView gf_baoyanya;
	private GifView gf_ciyaya;
	private GifView gf_haixiuya;
	private GifView gf_hanyaya;
	private GifView gf_huachiya;
	private GifView gf_jiaxiaoya;
	private GifView gf_jingyaya;
	private GifView gf_koushuiya;
	private GifView gf_nuyaya;
	private GifView gf_piaoguoya;
	private GifView gf_tuyaya;
	private GifView gf_weiquya;
	private GifView gf_wuyuya;
	private GifView gf_xianbaiya;
	private GifView gf_yiwenya;
	private GifView gf_yumenya;
	private GifView gf_yunyaya;
	private GifView gf_zabianya;
	/**
	 * Own user id from the "eim_login_set" preferences, passed to every upload task as the user.
	 */
	private String mokoId = "";
	/**
	 * Taken from JobOrderActivity; when false, init hides the input bar and onCreateView shows a
	 * toast.
	 */
	private boolean isChatable = false;
	/**
	 * Opponent JSON from the activity. It must hold nickname, id, logo and isMtb, or the JSON
	 * reads in onCreateView and initUserinfo throw.
	 */
	private JSONObject opponentinfo;
	private String toUserImage;
	/**
	 * Opponent's isMtb value; isVIP(false) treats 1 and 4 as VIP.
	 */
	private int toIsMtb = 0;
	/**
	 * Tracks whether receiver is registered, because Context.unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * The activity's content view plus its layout listener, kept so onDestroyView can remove a
	 * listener that would otherwise stay on a view that outlives this fragment's view.
	 */
	private View rootContentView;
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	/**
	 * Builds the chat screen: inflates R.layout.chat, hides the top bar and back button, and hides
	 * the cloud button unless usertype is 1. It then resolves the peer and opens the Chat. Any
	 * JSONException is caught here, so a malformed opponent JSON yields a view with no adapter or
	 * listeners.
	 */
	@Override    
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = null;
		// Starts with the soft keyboard hidden, so the screen opens on the message list.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		view = View.inflate(getActivity(), R.layout.chat, null);
		LinearLayout top_layout = (LinearLayout) view.findViewById(R.id.top_layout);
		top_layout.setVisibility(View.GONE);
		TextView btn_back = (TextView) view.findViewById(R.id.btn_back);
		btn_back.setVisibility(View.GONE);
		
		LinearLayout person_works = (LinearLayout) view.findViewById(R.id.btn_cloud);
		
		int usertype = getActivity().getSharedPreferences("eim_login_set", 0).getInt("usertype", 0);
		if (usertype != 1) {
			person_works.setVisibility(View.GONE);
		}
		
		instance = this;
		displayMetrics = getActivity().getApplicationContext().getResources().getDisplayMetrics();
		resources = getActivity().getResources();
		preferences = getActivity().getSharedPreferences("eim_login_set", 0);
		mokoId = preferences.getString("userid", "");
		
		// Assumes the host activity is JobOrderActivity; any other host fails with
		// ClassCastException here.
		JobOrderActivity act = (JobOrderActivity)getActivity();
		isChatable = act.getIsChatable();
		if(!isChatable){
			Utils.showToast(getActivity(), "当前状态不能聊天！");
		}
		// With a null opponent object the method returns the bare inflated view and nothing below
		// runs.
		opponentinfo = act.getOpponentInfo();
		if(opponentinfo!=null){
			try {
				to_name = opponentinfo.getString("nickname");
				toUser = opponentinfo.getString("id");
				// "logo" holds a JSON object encoded as a string, or null. A missing key here throws
				// JSONException, which skips init and returns a view with no listeners or adapter.
				String logoString = opponentinfo.getString("logo");
				if (!"null".equals(logoString)) {
					JSONObject joImage = new JSONObject(logoString);
					// Overwritten by initUserinfo with the "thumb" URL once init has succeeded.
					toUserImage = joImage.getString("large");
				}
				if(toUser!=null){
					Log.d("TAg", "toUser is "+toUser);
					connection = XmppConnectionManager.getInstance().getConnection();
					if(connection!=null){
						myself = connection.getUser();
						Log.d("TAg", "myself is "+myself);
						// Turns the bare id into a full JID: id 42 becomes "42@" followed by the
						// connection's service name. The loader, the receiver and NoticeManager
						// all match on this form.
						toUser = toUser + "@" + connection.getServiceName();
						Log.d("TAg", "toUser is "+toUser);
						ChatManager chatmanager = connection.getChatManager();
						// No message listener is passed, so this Chat is only used to send;
						// incoming messages reach the screen through the broadcast receiver.
						chat = chatmanager.createChat(toUser, null);
						Log.d("chat", "chat is " + chat);
						// Order matters: init locates tvChatTitle, which initUserinfo writes to,
						// and init builds the adapter that later callbacks use.
						if(chat!=null){
							init();
							initEmoLayer();
							initUserinfo();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return view;
	}

	/**
	 * Finishes the header from the opponent JSON. It reads isMtb, which throws JSONException if
	 * absent and is caught in onCreateView. The title falls back to the user part of the JID when
	 * the nickname is blank or the text "null".
	 */
	private void initUserinfo() throws JSONException {
		Log.d("TAg", "initUserinfo()");
		toIsMtb = opponentinfo.getInt("isMtb");
		to_name = opponentinfo.getString("nickname");
		if (to_name == null || to_name.trim().length() <= 0
				|| to_name.equals("null")) {
			to_name = StringUtil.getUserNameByJid(toUser);
		}
		
		tvChatTitle.setText(to_name);
		
		// get() throws for a missing key. JSONObject.NULL has the string form "null", so that
		// string check covers a JSON null logo.
		Object logoObject = opponentinfo.get("logo");
		
		if (logoObject != null && !logoObject.toString().equals("null")) {
			JSONObject logo = new JSONObject(logoObject.toString());
			toUserImage = logo.getString("thumb");
		}
		
	}
	
	/**
	 * For the local user it reads isMtb from preferences; for the peer it uses toIsMtb. Either way
	 * only 1 and 4 count: for example isMtb 4 gives true and 2 gives false.
	 */
	private boolean isVIP(boolean isme) {
		if (isme) {
			int isMtb = preferences.getInt("isMtb",0);
			if (isMtb == 1 || isMtb == 4) {
				return true;
			}
		} else {
			if (toIsMtb == 1 || toIsMtb == 4) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True for a stored level of 1, 2 or 3; a missing level defaults to 0 and gives false.
	 */
	private boolean isMP() {
		int level = preferences.getInt("level",0);
		if (level == 1 || level == 2 || level == 3) {
			return true;
		}
		return false;
	}
	
	public static JobDetailTab2Fragment getInstance() {
		return instance;
	}
	
	 /**
	  * Callback that reports how many bytes a bulk write passed on.
	  */
	 interface OutputStreamListener {
	        void onBytesWrite(int bytes);
	    }

	 /**
	  * Wraps a stream and reports bytes only through the array write. Single-byte writes pass
	  * through without notifying. setListener must be called before any array write, because the
	  * listener is called without a null check.
	  */
	 class ProgressOutputStream extends OutputStream {

		 private OutputStreamListener listener;
		    OutputStream outputStream;

		    public ProgressOutputStream(OutputStream outputStream) {
		        this.outputStream = outputStream;
		    }

		    public void setListener(OutputStreamListener listener) {
		        this.listener = listener;
		    }

		    @Override
		    public void write(int oneByte) throws IOException {
		        outputStream.write(oneByte);
		    }

		    @Override
		    public void write(byte[] buffer, int offset, int count) throws IOException {
		    	listener.onBytesWrite(count);
		        outputStream.write(buffer, offset, count);
		    }
	 }
	
	/**
	 * 初始化消息窗口
	 */
	private void init(){
		// Wires the chat screen once a Chat exists. It sets the title, the message list, the input
		// bar and its buttons, and the voice recorder, then starts loader 5, which fills the list.
		tvChatTitle = (TextView) view.findViewById(R.id.to_chat_name);
		user = ContacterManager.getByUserJid(toUser, XmppConnectionManager.getInstance().getConnection());
		Log.d("TAg", "user is "+user);
		// Keeps the JSON nickname unless it is blank, "null", or just the user part of the JID; in
		// those cases it prefers the roster name, then the roster JID, then the user part of the
		// JID.
		if (to_name == null || to_name.trim().length() <= 0
				|| to_name.equals("null") || to_name.equals(StringUtil.getUserNameByJid(toUser)) ) {
			if (user == null) {
				to_name = StringUtil.getUserNameByJid(toUser);
			} else {
				to_name = (user.getName()==null?user.getJID():user.getName());
			}
		}
		Log.d("TAg", "to_name is "+to_name);
		tvChatTitle.setText(to_name);
		userInfo = (ImageView) view.findViewById(R.id.user_info);

		userInfo.setOnClickListener(this);
		
		listView = (ListView) view.findViewById(R.id.chat_list);
		listView.setCacheColorHint(0);
		// Created with a null cursor, so the list stays empty until onLoadFinished swaps in the
		// loader's cursor.
		adapter = new MessageAdpater(getActivity(), null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		messageButtonLayout = (RelativeLayout) view.findViewById(R.id.messageButtonLayout);
		if(isChatable){
			messageButtonLayout.setVisibility(View.VISIBLE);
		}else{
			messageButtonLayout.setVisibility(View.GONE);
		}
		uploadLayout = (RelativeLayout) view.findViewById(R.id.uploadLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		rl_recordLayer = (RelativeLayout) view.findViewById(R.id.rl_recordLayer);
		rl_emotionLayer = (RelativeLayout) view.findViewById(R.id.rl_emotionLayer);
		rl_moreOperations = (RelativeLayout) view.findViewById(R.id.rl_moreOperations);
		messageInput = (EditText) view.findViewById(R.id.chat_content);
		// The layout and text listeners added here use the layers and the send and more buttons
		// lazily. All of these are assigned in this method before any layout or text event can
		// reach them.
		addEntryHandler(messageInput);
		btn_sendMessage = (TextView) view.findViewById(R.id.btn_sendMessage);
		btn_sendMessage.setOnClickListener(this);
		btn_speaker = (ImageView) view.findViewById(R.id.btn_speaker);
		btn_speaker.setOnClickListener(this);
		btn_keypad = (ImageView) view.findViewById(R.id.btn_keypad);
		btn_keypad.setOnClickListener(this);
		btn_moreOperations = (ImageView) view.findViewById(R.id.btn_moreOperations);
		btn_moreOperations.setOnClickListener(this);
		btn_face = (ImageView) view.findViewById(R.id.btn_face);
		btn_face.setOnClickListener(this);
		btn_picture = (LinearLayout) view.findViewById(R.id.btn_picture);
		btn_picture.setOnClickListener(this);
		btn_camera = (LinearLayout) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_cloud = (LinearLayout) view.findViewById(R.id.btn_cloud);
		btn_cloud.setOnClickListener(this);
		btn_card = (LinearLayout) view.findViewById(R.id.btn_card);
		btn_card.setOnClickListener(this);
		
		mRecordButton = (RecordButton) view.findViewById(R.id.record_button);
		// The first save path is set here, with the current time in the name, e.g.
		// RECORD_ROOT_PATH/1400000000000.amr. Each finished recording sets a new one.
		String path = Constant.RECORD_ROOT_PATH;
		File file = new File(path);
		file.mkdirs();
		path += "/" + System.currentTimeMillis() + ".amr";
		mRecordButton.setSavePath(path);
		// After each recording the next save path is set before the upload starts, so the
		// following recording gets a new file and does not overwrite the clip being sent.
		mRecordButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			
			@Override
			public void onFinishedRecord(String audioPath, int lenght) {
				Log.d("moko", "RECORD finished.save toUser "+audioPath);
				mRecordButton.setSavePath(Constant.RECORD_ROOT_PATH + "/" + System.currentTimeMillis() + ".amr");
				showRelativeLayout(rl_recordLayer, false);
				showRecorderButton(false);
				uploadRadioFile(audioPath, lenght);
			}
		});
		
		// Uses the activity's LoaderManager, so id 5 is shared with any other loader on that
		// activity. Callbacks go to this fragment's onCreateLoader, onLoadFinished and
		// onLoaderReset.
		getActivity().getSupportLoaderManager().initLoader(5, null, this);
	}
	
	/**
	 * Builds the five-page emoticon TabHost, routes every emoticon view to onClick, and loads the
	 * animated drawables into the GifView cells.
	 */
	private void initEmoLayer() {
		Log.d("TAg", "initEmoLayer()");
		tabHost = (TabHost) view.findViewById(R.id.tabhost);
		tabHost.setup();
		
		// Each tab indicator gets a fifth of the screen width less 20 px, for example (1080 - 20)
		// / 5 = 212 px wide, at a fixed 100 px high.
		int margin = (displayMetrics.widthPixels-20)/5;
		LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(margin, 100);

		TabHost.TabSpec spec1 = tabHost.newTabSpec("Tag1");
		spec1.setContent(R.id.emo_layer_1);
		ImageView imageView1 = new ImageView(getActivity());
		imageView1.setLayoutParams(wrapParam);
		imageView1.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_1));
		spec1.setIndicator(imageView1);
		tabHost.addTab(spec1);

		TabHost.TabSpec spec2 = tabHost.newTabSpec("Tag2");
		spec2.setContent(R.id.emo_layer_2);
		ImageView imageView2 = new ImageView(getActivity());
		imageView2.setLayoutParams(wrapParam);
		imageView2.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_2));
		spec2.setIndicator(imageView2);
		tabHost.addTab(spec2);

		TabHost.TabSpec spec3 = tabHost.newTabSpec("Tag3");
		spec3.setContent(R.id.emo_layer_3);
		ImageView imageView3 = new ImageView(getActivity());
		imageView3.setLayoutParams(wrapParam);
		imageView3.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_3));
		spec3.setIndicator(imageView3);
		tabHost.addTab(spec3);

		TabHost.TabSpec spec4 = tabHost.newTabSpec("Tag4");
		spec4.setContent(R.id.emo_layer_4);
		ImageView imageView4 = new ImageView(getActivity());
		imageView4.setLayoutParams(wrapParam);
		imageView4.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_4));
		spec4.setIndicator(imageView4);
		tabHost.addTab(spec4);

		TabHost.TabSpec spec5 = tabHost.newTabSpec("Tag5");
		spec5.setContent(R.id.emo_layer_5);
		ImageView imageView5 = new ImageView(getActivity());
		imageView5.setLayoutParams(wrapParam);
		imageView5.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_5));
		spec5.setIndicator(imageView5);
		tabHost.addTab(spec5);
		tabHost.setCurrentTab(0);

		Log.d("TAg", "initEmotions");
		// Every im_ view goes to onClick, which looks up the string resource of the same name and
		// appends it in brackets to the input.
		view.findViewById(R.id.im_bishiya).setOnClickListener(this);
		view.findViewById(R.id.im_fuyunya).setOnClickListener(this);
		view.findViewById(R.id.im_guilianmao).setOnClickListener(this);
		view.findViewById(R.id.im_guzhangya).setOnClickListener(this);
		view.findViewById(R.id.im_koukeya).setOnClickListener(this);
		view.findViewById(R.id.im_landeli).setOnClickListener(this);
		view.findViewById(R.id.im_niubiya).setOnClickListener(this);
		view.findViewById(R.id.im_penxueya).setOnClickListener(this);
		view.findViewById(R.id.im_shuaiyaya).setOnClickListener(this);
		view.findViewById(R.id.im_shuijiaoya).setOnClickListener(this);
		view.findViewById(R.id.im_touxiaoya).setOnClickListener(this);
		view.findViewById(R.id.im_weiguanya).setOnClickListener(this);
		view.findViewById(R.id.im_weiwuya).setOnClickListener(this);
		view.findViewById(R.id.im_woshouya).setOnClickListener(this);
		view.findViewById(R.id.im_wudaogang).setOnClickListener(this);
		view.findViewById(R.id.im_shangbuqi).setOnClickListener(this);
		view.findViewById(R.id.im_shenmaya).setOnClickListener(this);
		view.findViewById(R.id.im_yeyeye).setOnClickListener(this);
		view.findViewById(R.id.im_youmuyou).setOnClickListener(this);
		view.findViewById(R.id.im_zhutoua).setOnClickListener(this);
		
		view.findViewById(R.id.im_baotuya).setOnClickListener(this);
		view.findViewById(R.id.im_buzhengjing).setOnClickListener(this);
		view.findViewById(R.id.im_caimiya).setOnClickListener(this);
		view.findViewById(R.id.im_canyaya).setOnClickListener(this);
		view.findViewById(R.id.im_huaiyaya).setOnClickListener(this);
		view.findViewById(R.id.im_jingleya).setOnClickListener(this);
		view.findViewById(R.id.im_jingnuya).setOnClickListener(this);
		view.findViewById(R.id.im_ruomoya).setOnClickListener(this);
		view.findViewById(R.id.im_sanzhiyan).setOnClickListener(this);
		view.findViewById(R.id.im_taideyi).setOnClickListener(this);
		view.findViewById(R.id.im_wanleya).setOnClickListener(this);
		view.findViewById(R.id.im_xiaowuyu).setOnClickListener(this);
		view.findViewById(R.id.im_xiaoxiee).setOnClickListener(this);
		view.findViewById(R.id.im_zhangsheguai).setOnClickListener(this);
		view.findViewById(R.id.im_jizeiya).setOnClickListener(this);
		view.findViewById(R.id.im_menyaya).setOnClickListener(this);
		view.findViewById(R.id.im_zhenxiaoqi).setOnClickListener(this);
		view.findViewById(R.id.im_zhongnuya).setOnClickListener(this);
		view.findViewById(R.id.im_zhudeyi).setOnClickListener(this);
		
		view.findViewById(R.id.im_mixiya).setOnClickListener(this);
		view.findViewById(R.id.im_aaa).setOnClickListener(this);
		view.findViewById(R.id.im_baonuya).setOnClickListener(this);
		view.findViewById(R.id.im_chouyanya).setOnClickListener(this);
		view.findViewById(R.id.im_dabiantai).setOnClickListener(this);
		view.findViewById(R.id.im_guaichunya).setOnClickListener(this);
		view.findViewById(R.id.im_heisehui).setOnClickListener(this);
		view.findViewById(R.id.im_koushuiya).setOnClickListener(this);
		view.findViewById(R.id.im_kulouya).setOnClickListener(this);
		view.findViewById(R.id.im_liubixue).setOnClickListener(this);
		view.findViewById(R.id.im_maolianya).setOnClickListener(this);
		view.findViewById(R.id.im_meipoya).setOnClickListener(this);
		view.findViewById(R.id.im_wabishi).setOnClickListener(this);
		view.findViewById(R.id.im_woyunya).setOnClickListener(this);
		
		view.findViewById(R.id.im_bishini).setOnClickListener(this);
		view.findViewById(R.id.im_huaiyiya).setOnClickListener(this);
		view.findViewById(R.id.im_jiongyaya).setOnClickListener(this);
		view.findViewById(R.id.im_kelianya).setOnClickListener(this);
		view.findViewById(R.id.im_xiongmaoyan).setOnClickListener(this);
		view.findViewById(R.id.im_zhoubapi).setOnClickListener(this);
		view.findViewById(R.id.im_zhutouya).setOnClickListener(this);
		view.findViewById(R.id.im_atongmu).setOnClickListener(this);
		view.findViewById(R.id.im_banguilian).setOnClickListener(this);
		view.findViewById(R.id.im_bitigui).setOnClickListener(this);
		view.findViewById(R.id.im_buniaoni).setOnClickListener(this);
		view.findViewById(R.id.im_chaorenya).setOnClickListener(this);
		
		view.findViewById(R.id.im_dadunzhong).setOnClickListener(this);
		view.findViewById(R.id.im_feiwenya).setOnClickListener(this);
		view.findViewById(R.id.im_gezhongzhuai).setOnClickListener(this);
		view.findViewById(R.id.im_guaideyi).setOnClickListener(this);
		view.findViewById(R.id.im_hanhanhan).setOnClickListener(this);
		view.findViewById(R.id.im_kongyaya).setOnClickListener(this);
		view.findViewById(R.id.im_lenghanya).setOnClickListener(this);
		view.findViewById(R.id.im_piaoleia).setOnClickListener(this);
		view.findViewById(R.id.im_qianaa).setOnClickListener(this);
		view.findViewById(R.id.im_shaoxianga).setOnClickListener(this);
		
		
		view.findViewById(R.id.im_waizuia).setOnClickListener(this);
		view.findViewById(R.id.im_xiangchangzui).setOnClickListener(this);
		view.findViewById(R.id.im_xiaoemo).setOnClickListener(this);
		view.findViewById(R.id.im_xiaopiaoa).setOnClickListener(this);
		view.findViewById(R.id.im_xiuxiuxiu).setOnClickListener(this);
		
		
		view.findViewById(R.id.im_baokuya).setOnClickListener(this);
		view.findViewById(R.id.im_baoleiya).setOnClickListener(this);
		view.findViewById(R.id.im_baoyanya).setOnClickListener(this);
		view.findViewById(R.id.im_ciyaya).setOnClickListener(this);
		view.findViewById(R.id.im_haixiuya).setOnClickListener(this);
		view.findViewById(R.id.im_hanyaya).setOnClickListener(this);
		view.findViewById(R.id.im_huachiya).setOnClickListener(this);
		view.findViewById(R.id.im_jiaxiaoya).setOnClickListener(this);
		view.findViewById(R.id.im_jingyaya).setOnClickListener(this);
		view.findViewById(R.id.im_nuyaya).setOnClickListener(this);
		view.findViewById(R.id.im_piaoguoya).setOnClickListener(this);
		view.findViewById(R.id.im_tuyaya).setOnClickListener(this);
		view.findViewById(R.id.im_weiquya).setOnClickListener(this);
		view.findViewById(R.id.im_wuyuya).setOnClickListener(this);
		view.findViewById(R.id.im_xianbaiya).setOnClickListener(this);
		view.findViewById(R.id.im_yiwenya).setOnClickListener(this);
		view.findViewById(R.id.im_yumenya).setOnClickListener(this);
		view.findViewById(R.id.im_yunyaya).setOnClickListener(this);
		view.findViewById(R.id.im_zabianya).setOnClickListener(this);
		
		
		// Each GifView loads the matching _gif drawable. The same names also have im_ click
		// targets above.
		gf_baokuya = (GifView) view.findViewById(R.id.gf_baokuya);
		gf_baokuya.setGifImage(R.drawable.emo_baokuya_gif);

		gf_baoleiya = (GifView) view.findViewById(R.id.gf_baoleiya);
		gf_baoleiya.setGifImage(R.drawable.emo_baoleiya_gif);
		
		gf_baoyanya = (GifView) view.findViewById(R.id.gf_baoyanya);
		gf_baoyanya.setGifImage(R.drawable.emo_baoyanya_gif);

		gf_ciyaya = (GifView) view.findViewById(R.id.gf_ciyaya);
		gf_ciyaya.setGifImage(R.drawable.emo_ciyaya_gif);
		
		gf_haixiuya = (GifView) view.findViewById(R.id.gf_haixiuya);
		gf_haixiuya.setGifImage(R.drawable.emo_haixiuya_gif);
		
		gf_hanyaya = (GifView) view.findViewById(R.id.gf_hanyaya);
		gf_hanyaya.setGifImage(R.drawable.emo_hanyaya_gif);
		
		gf_huachiya = (GifView) view.findViewById(R.id.gf_huachiya);
		gf_huachiya.setGifImage(R.drawable.emo_huachiya_gif);
		
		gf_jiaxiaoya = (GifView) view.findViewById(R.id.gf_jiaxiaoya);
		gf_jiaxiaoya.setGifImage(R.drawable.emo_jiaxiaoya_gif);
		
		gf_jingyaya = (GifView) view.findViewById(R.id.gf_jingyaya);
		gf_jingyaya.setGifImage(R.drawable.emo_jingyaya_gif);
		
		gf_nuyaya = (GifView) view.findViewById(R.id.gf_nuyaya);
		gf_nuyaya.setGifImage(R.drawable.emo_nuyaya_gif);
		
		gf_piaoguoya = (GifView) view.findViewById(R.id.gf_piaoguoya);
		gf_piaoguoya.setGifImage(R.drawable.emo_piaoguoya_gif);
		
		gf_tuyaya = (GifView) view.findViewById(R.id.gf_tuyaya);
		gf_tuyaya.setGifImage(R.drawable.emo_tuyaya_gif);
		
		gf_weiquya = (GifView) view.findViewById(R.id.gf_weiquya);
		gf_weiquya.setGifImage(R.drawable.emo_weiquya_gif);
		
		gf_wuyuya = (GifView) view.findViewById(R.id.gf_wuyuya);
		gf_wuyuya.setGifImage(R.drawable.emo_wuyuya_gif);
		
		gf_xianbaiya = (GifView) view.findViewById(R.id.gf_xianbaiya);
		gf_xianbaiya.setGifImage(R.drawable.emo_xianbaiya_gif);
		
		gf_yiwenya = (GifView) view.findViewById(R.id.gf_yiwenya);
		gf_yiwenya.setGifImage(R.drawable.emo_yiwenya_gif);
		
		gf_yumenya = (GifView) view.findViewById(R.id.gf_yumenya);
		gf_yumenya.setGifImage(R.drawable.emo_yumenya_gif);
		
		gf_yunyaya = (GifView) view.findViewById(R.id.gf_yunyaya);
		gf_yunyaya.setGifImage(R.drawable.emo_yunyaya_gif);
		
		gf_zabianya = (GifView) view.findViewById(R.id.gf_zabianya);
		gf_zabianya.setGifImage(R.drawable.emo_zabianya_gif);
		
		gf_koushuiya = (GifView) view.findViewById(R.id.gf_koushuiya);
		gf_koushuiya.setGifImage(R.drawable.emo_koushuiya_gif);
	}
	
	
	/**
	 * Hook with an empty body, called by the receiver after a matching message is appended to
	 * message_pool.
	 */
	protected void receiveNewMessage(IMMessage message) {
	}

	/**
	 * Marks notices from toUser with status 0 and then clears notification 0 after a delay.
	 */
	protected void refreshMessage(List<IMMessage> message_pool) {
		NoticeManager.getInstance(getActivity()).updateStatusByFrom(toUser, 0);
		cancelNotice();
	}

	/**
	 * Cancels notification id 0 on a background thread after sleeping 800 ms. An interrupted sleep
	 * is ignored and the cancel still runs.
	 */
	private void cancelNotice(){
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(800);
				} catch (Exception e) {
				}
				NoticeManager.getInstance(getActivity()).cancelNotice(0);
			};
		}.start();
	}
	
	/**
	 * Dispatches every click in the screen by view id. The panel buttons keep the emoticon and
	 * more-operations layers and the recorder mutually exclusive; emoticon ids insert text; card,
	 * camera, gallery and cloud start pickers whose results come back in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_info:
			startFriendInfoActivity();
			break;
		// Voice mode hides both layers, swaps the text field for the record button and closes the
		// keyboard.
		case R.id.btn_speaker:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			showRecorderButton(true);
			closeInput();//隐藏输入键盘
			break;
		case R.id.btn_keypad:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			showRecorderButton(false);
			break;
		// Closes the keyboard before toggling emoticons so the two never share the screen. The
		// more-operations layer is always closed.
		case R.id.btn_face:
			closeInput();
			hideOrDisplayRelativeLayout(rl_emotionLayer);
			showRelativeLayout(rl_moreOperations, false);
			break;
		case R.id.btn_moreOperations:
			closeInput();
			showRelativeLayout(rl_emotionLayer, false);
			hideOrDisplayRelativeLayout(rl_moreOperations);
			break;
		case R.id.btn_sendMessage:
			sendMessage();
			break;
		case R.id.btn_camera:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			takePic();
			break;
		case R.id.btn_picture:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			pickPic();
			break;
		// The cloud picker opens only for a VIP (isMtb 1 or 4) or a level 1-3 user; others get a
		// toast.
		case R.id.btn_cloud:
			if (isVIP(true) || isMP()) {
				pickPicFromClouds();
			} else {
				Toast.makeText(getActivity(), "您还不是人才库会员,请先加入人才库才能使用此功能", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.btn_card:
			startSelectCard();
			break;
			
		// Each emoticon case appends the bracketed form of its string resource to the input; none
		// sends anything.
		case R.id.im_bishiya:
			setMessageInputEmoContent(resources.getString(R.string.bishiya));
			break;
		case R.id.im_fuyunya:
			setMessageInputEmoContent(resources.getString(R.string.fuyunya));
			break;
		case R.id.im_guilianmao:
			setMessageInputEmoContent(resources.getString(R.string.guilianmao));
			break;
		case R.id.im_guzhangya:
			setMessageInputEmoContent(resources.getString(R.string.guzhangya));
			break;
		case R.id.im_koukeya:
			setMessageInputEmoContent(resources.getString(R.string.koukeya));
			break;
		case R.id.im_landeli:
			setMessageInputEmoContent(resources.getString(R.string.landeli));
			break;
		case R.id.im_niubiya:
			setMessageInputEmoContent(resources.getString(R.string.niubiya));
			break;
		case R.id.im_shuaiyaya:
			setMessageInputEmoContent(resources.getString(R.string.shuaiyaya));
			break;
		case R.id.im_shuijiaoya:
			setMessageInputEmoContent(resources.getString(R.string.shuijiaoya));
			break;
		case R.id.im_touxiaoya:
			setMessageInputEmoContent(resources.getString(R.string.touxiaoya));
			break;
		case R.id.im_weiguanya:
			setMessageInputEmoContent(resources.getString(R.string.weiguanya));
			break;
		case R.id.im_weiwuya:
			setMessageInputEmoContent(resources.getString(R.string.weiwuya));
			break;
		case R.id.im_woshouya:
			setMessageInputEmoContent(resources.getString(R.string.woshouya));
			break;
		case R.id.im_wudaogang:
			setMessageInputEmoContent(resources.getString(R.string.wudaogang));
			break;
		case R.id.im_penxueya:
			setMessageInputEmoContent(resources.getString(R.string.penxueya));
			break;
		case R.id.im_shangbuqi:
			setMessageInputEmoContent(resources.getString(R.string.shangbuqi));
			break;
		case R.id.im_shenmaya:
			setMessageInputEmoContent(resources.getString(R.string.shenmaya));
			break;
		case R.id.im_yeyeye:
			setMessageInputEmoContent(resources.getString(R.string.yeyeye));
			break;
		case R.id.im_youmuyou:
			setMessageInputEmoContent(resources.getString(R.string.youmuyou));
			break;
		case R.id.im_zhutoua:
			setMessageInputEmoContent(resources.getString(R.string.zhutoua));
			break;
		case R.id.im_baotuya:
			setMessageInputEmoContent(resources.getString(R.string.baotuya));
			break;
		case R.id.im_buzhengjing:
			setMessageInputEmoContent(resources.getString(R.string.buzhengjing));
			break;
		case R.id.im_caimiya:
			setMessageInputEmoContent(resources.getString(R.string.caimiya));
			break;
		case R.id.im_canyaya:
			setMessageInputEmoContent(resources.getString(R.string.canyaya));
			break;
		case R.id.im_huaiyaya:
			setMessageInputEmoContent(resources.getString(R.string.huaiyaya));
			break;
		case R.id.im_jingleya:
			setMessageInputEmoContent(resources.getString(R.string.jingleya));
			break;
		case R.id.im_jingnuya:
			setMessageInputEmoContent(resources.getString(R.string.jingnuya));
			break;
		case R.id.im_ruomoya:
			setMessageInputEmoContent(resources.getString(R.string.ruomoya));
			break;
		case R.id.im_sanzhiyan:
			setMessageInputEmoContent(resources.getString(R.string.sanzhiyan));
			break;
		case R.id.im_taideyi:
			setMessageInputEmoContent(resources.getString(R.string.taideyi));
			break;
		case R.id.im_wanleya:
			setMessageInputEmoContent(resources.getString(R.string.wanleya));
			break;
		case R.id.im_xiaowuyu:
			setMessageInputEmoContent(resources.getString(R.string.xiaowuyu));
			break;
		case R.id.im_xiaoxiee:
			setMessageInputEmoContent(resources.getString(R.string.xiaoxiee));
			break;
		case R.id.im_zhangsheguai:
			setMessageInputEmoContent(resources.getString(R.string.zhangsheguai));
			break;
		case R.id.im_jizeiya:
			setMessageInputEmoContent(resources.getString(R.string.jizeiya));
			break;
		case R.id.im_menyaya:
			setMessageInputEmoContent(resources.getString(R.string.menyaya));
			break;
		case R.id.im_mixiya:
			setMessageInputEmoContent(resources.getString(R.string.mixiya));
			break;
		case R.id.im_zhenxiaoqi:
			setMessageInputEmoContent(resources.getString(R.string.zhenxiaoqi));
			break;
		case R.id.im_zhongnuya:
			setMessageInputEmoContent(resources.getString(R.string.zhongnuya));
			break;
		case R.id.im_zhudeyi:
			setMessageInputEmoContent(resources.getString(R.string.zhudeyi));
			break;
		case R.id.im_aaa:
			setMessageInputEmoContent(resources.getString(R.string.aaa));
			break;
		case R.id.im_baonuya:
			setMessageInputEmoContent(resources.getString(R.string.baonuya));
			break;
		case R.id.im_bishini:
			setMessageInputEmoContent(resources.getString(R.string.bishini));
			break;
		case R.id.im_chouyanya:
			setMessageInputEmoContent(resources.getString(R.string.chouyanya));
			break;
		case R.id.im_dabiantai:
			setMessageInputEmoContent(resources.getString(R.string.dabiantai));
			break;
		case R.id.im_guaichunya:
			setMessageInputEmoContent(resources.getString(R.string.guaichunya));
			break;
		case R.id.im_heisehui:
			setMessageInputEmoContent(resources.getString(R.string.heisehui));
			break;
		case R.id.im_kulouya:
			setMessageInputEmoContent(resources.getString(R.string.kulouya));
			break;
		case R.id.im_liubixue:
			setMessageInputEmoContent(resources.getString(R.string.liubixue));
			break;
		case R.id.im_maolianya:
			setMessageInputEmoContent(resources.getString(R.string.maolianya));
			break;
		case R.id.im_meipoya:
			setMessageInputEmoContent(resources.getString(R.string.meipoya));
			break;
		case R.id.im_wabishi:
			setMessageInputEmoContent(resources.getString(R.string.wabishi));
			break;
		case R.id.im_woyunya:
			setMessageInputEmoContent(resources.getString(R.string.woyunya));
			break;
		case R.id.im_huaiyiya:
			setMessageInputEmoContent(resources.getString(R.string.huaiyiya));
			break;
		case R.id.im_jiongyaya:
			setMessageInputEmoContent(resources.getString(R.string.jiongyaya));
			break;
		case R.id.im_kelianya:
			setMessageInputEmoContent(resources.getString(R.string.kelianya));
			break;
		case R.id.im_xiongmaoyan:
			setMessageInputEmoContent(resources.getString(R.string.xiongmaoyan));
			break;
		case R.id.im_zhoubapi:
			setMessageInputEmoContent(resources.getString(R.string.zhoubapi));
			break;
		case R.id.im_zhutouya:
			setMessageInputEmoContent(resources.getString(R.string.zhutouya));
			break;
		case R.id.im_atongmu:
			setMessageInputEmoContent(resources.getString(R.string.atongmu));
			break;
		case R.id.im_banguilian:
			setMessageInputEmoContent(resources.getString(R.string.banguilian));
			break;
		case R.id.im_bitigui:
			setMessageInputEmoContent(resources.getString(R.string.bitigui));
			break;
		case R.id.im_buniaoni:
			setMessageInputEmoContent(resources.getString(R.string.buniaoni));
			break;
		case R.id.im_chaorenya:
			setMessageInputEmoContent(resources.getString(R.string.chaorenya));
			break;
		case R.id.im_dadunzhong:
			setMessageInputEmoContent(resources.getString(R.string.dadunzhong));
			break;
		case R.id.im_feiwenya:
			setMessageInputEmoContent(resources.getString(R.string.feiwenya));
			break;
		case R.id.im_kongyaya:
			setMessageInputEmoContent(resources.getString(R.string.kongyaya));
			break;
		case R.id.im_lenghanya:
			setMessageInputEmoContent(resources.getString(R.string.lenghanya));
			break;
		case R.id.im_piaoleia:
			setMessageInputEmoContent(resources.getString(R.string.piaoleia));
			break;
		case R.id.im_qianaa:
			setMessageInputEmoContent(resources.getString(R.string.qianaa));
			break;
		case R.id.im_shaoxianga:
			setMessageInputEmoContent(resources.getString(R.string.shaoxianga));
			break;
		case R.id.im_waizuia:
			setMessageInputEmoContent(resources.getString(R.string.waizuia));
			break;
		case R.id.im_xiangchangzui:
			setMessageInputEmoContent(resources.getString(R.string.xiangchangzui));
			break;
		case R.id.im_gezhongzhuai:
			setMessageInputEmoContent(resources.getString(R.string.gezhongzhuai));
			break;
		case R.id.im_guaideyi:
			setMessageInputEmoContent(resources.getString(R.string.guaideyi));
			break;
		case R.id.im_hanhanhan:
			setMessageInputEmoContent(resources.getString(R.string.hanhanhan));
			break;
		case R.id.im_xiaoemo:
			setMessageInputEmoContent(resources.getString(R.string.xiaoemo));
			break;
		case R.id.im_xiaopiaoa:
			setMessageInputEmoContent(resources.getString(R.string.xiaopiaoa));
			break;
		case R.id.im_xiuxiuxiu:
			setMessageInputEmoContent(resources.getString(R.string.xiuxiuxiu));
			break;
		case R.id.im_baokuya:
			setMessageInputEmoContent(resources.getString(R.string.baokuya));
			break;
		case R.id.im_baoleiya:
			setMessageInputEmoContent(resources.getString(R.string.baoleiya));
			break;
		case R.id.im_baoyanya:
			setMessageInputEmoContent(resources.getString(R.string.baoyanya));
			break;
		case R.id.im_ciyaya:
			setMessageInputEmoContent(resources.getString(R.string.ciyaya));
			break;
		case R.id.im_haixiuya:
			setMessageInputEmoContent(resources.getString(R.string.haixiuya));
			break;
		case R.id.im_hanyaya:
			setMessageInputEmoContent(resources.getString(R.string.hanyaya));
			break;
		case R.id.im_huachiya:
			setMessageInputEmoContent(resources.getString(R.string.huachiya));
			break;
		case R.id.im_nuyaya:
			setMessageInputEmoContent(resources.getString(R.string.nuyaya));
			break;
		case R.id.im_piaoguoya:
			setMessageInputEmoContent(resources.getString(R.string.piaoguoya));
			break;
		case R.id.im_tuyaya:
			setMessageInputEmoContent(resources.getString(R.string.tuyaya));
			break;
		case R.id.im_weiquya:
			setMessageInputEmoContent(resources.getString(R.string.weiquya));
			break;
		case R.id.im_wuyuya:
			setMessageInputEmoContent(resources.getString(R.string.wuyuya));
			break;
		case R.id.im_xianbaiya:
			setMessageInputEmoContent(resources.getString(R.string.xianbaiya));
			break;
		case R.id.im_yiwenya:
			setMessageInputEmoContent(resources.getString(R.string.yiwenya));
			break;
		case R.id.im_jiaxiaoya:
			setMessageInputEmoContent(resources.getString(R.string.jiaxiaoya));
			break;
		case R.id.im_jingyaya:
			setMessageInputEmoContent(resources.getString(R.string.jingyaya));
			break;
		case R.id.im_koushuiya:
			setMessageInputEmoContent(resources.getString(R.string.koushuiya));
			break;
		case R.id.im_yumenya:
			setMessageInputEmoContent(resources.getString(R.string.yumenya));
			break;
		case R.id.im_yunyaya:
			setMessageInputEmoContent(resources.getString(R.string.yunyaya));
			break;
		case R.id.im_zabianya:
			setMessageInputEmoContent(resources.getString(R.string.zabianya));
			break;
		case R.id.cancelUpload:
			uploadThread.interrupt();
			uploadLayout.setVisibility(View.GONE);
			messageButtonLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			break;
		case R.id.buttonChatHistory:
			toChatHistoryActivity();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Opens the album picker with choice_mode 1. Only the first returned path is used, in
	 * onActivityResult under request 1003.
	 */
	private void pickPicFromClouds() {
		Intent intent = new Intent(getActivity(),SelectAlbumActivity.class);
		intent.putExtra("choice_mode", 1);
		startActivityForResult(intent, 1003);
	}

	private void startSelectCard() {
		Intent intent = new Intent(getActivity(),SelectContactActivity.class);
		startActivityForResult(intent, REQUEST_SELECT_CARD);
		
	}

	/**
	 * Appends "[" + name + "]" to the end of the current text, so "hi" becomes "hi[name]". Setting
	 * the text fires the TextWatcher, which shows the send button.
	 */
	private void setMessageInputEmoContent(String string) {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(string).append("]");
		messageInput.setText(messageInput.getText().append(sb.toString()));
	}

	/**
	 * Reloads and sorts message_pool on the UI thread. The list view is fed by the loader cursor,
	 * so this changes only the in-memory list.
	 */
	public void refreshMessagePool() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				message_pool = MessageManager.getInstance(getActivity()).getMessageListByFrom(toUser,1,pageSize);
				if(message_pool!=null&&message_pool.size()>0)
					Collections.sort(message_pool);
				Log.d("moko", "notifyDataSetChanged.");
			}
		});
	}
	
	/**
	 * Pairs registration with visibility. Becoming visible reloads message_pool, registers
	 * receiver for "roster.newmessage" and marks notices from toUser; becoming hidden stops any
	 * playing clip and unregisters once, guarded by receiverRegistered.
	 */
	@SuppressLint("NewApi")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser){
			message_pool = MessageManager.getInstance(getActivity()).getMessageListByFrom(toUser,1,pageSize);
			if(message_pool!=null&&message_pool.size()>0)
				Collections.sort(message_pool);
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("roster.newmessage");
			getActivity().registerReceiver(receiver, filter);
			receiverRegistered = true;
			NoticeManager.getInstance(getActivity()).updateStatusByFrom(toUser, 0);
		}else{
			if(player!=null&&player.isPlaying()){
				player.stop();
			}
			if(receiverRegistered){
				getActivity().unregisterReceiver(receiver);
				receiverRegistered = false;
			}
		}
	}
	
	/**
	 * Tears down everything tied to this view: it stops status polling, cancels the outgoing
	 * transfer, detaches the file listener, clears the static instance, releases the MediaPlayer,
	 * unregisters the receiver and removes the layout listener.
	 */
	@Override
	public void onDestroyView() {
		// Clearing the shared flag ends the outer loop of any MyFileStatusThread once its inner
		// wait returns.
		isTransfering = false;
		fileStatusThread = null;
		if(sendTransfer!=null){
			sendTransfer.cancel();
			sendTransfer = null;
		}
		
		unReceivedFile();
		instance = null;
		if(player!=null&&player.isPlaying()){
			player.stop();
		}
		// release frees the native player; nulling the field makes the next playRinging create a
		// new one.
		if(player!=null){
			player.release();
			player = null;
		}
		if(receiverRegistered){
			getActivity().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		// The listener sits on the activity's content view, which outlives this fragment's view,
		// so it must be removed here or it keeps calling into this fragment.
		if(rootContentView!=null&&globalLayoutListener!=null){
			rootContentView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
			rootContentView = null;
			globalLayoutListener = null;
		}
		super.onDestroy();
	}

	protected List<IMMessage> getMessages(){
		return message_pool;
	}
	
	/**
	 * Saves a local copy of a text message first (type "0", msgType 1, participant as fromSubJid,
	 * current time). It then builds a separate IMMessage for the wire and passes it to
	 * sendMessage(IMMessage). Exceptions propagate to the caller, which restores the input text.
	 */
	protected void sendMessage(String msgContent) throws Exception {
		long time = System.currentTimeMillis();
		Log.d("moko", "chat.getParticipant() is " + chat.getParticipant());
		Log.d("moko", "myself is " + myself);
		
		IMMessage newMessage = new IMMessage();
		newMessage.setUserid(myself);
		newMessage.setType("0");
		newMessage.setMsgType(1);
		newMessage.setFromSubJid(chat.getParticipant());
		newMessage.setContent(msgContent);
		newMessage.setTime(time);
		
		MessageManager.getInstance(getActivity()).saveIMMessage(newMessage);
		refreshMessage(message_pool);

		IMMessage sendChatMsg = new IMMessage(chat.getParticipant(),
				myself, msgContent, 0L, IMMessage.FROM_TYPE[0],
				"0", IMMessage.STATUS[3], "");
		sendMessage(sendChatMsg);
	}
	
	/**
	 * Fills the sender fields from the logged-in user and sends the IMMessage as JSON in the body
	 * of a Smack Message. It overwrites any time already on chatMsg with the current time, and
	 * adds time, userid and type properties. XMPPException from the send propagates to the caller.
	 */
	protected void sendMessage(IMMessage chatMsg) throws XMPPException {
		com.quaralix.mobilemoko.bean.User user = EimApplication.getInstance().getLoginUser();
		// Bare receiver id: the part of toUser before "@".
		String reciverUserUd = toUser.split("@")[0];
		long currentTimeMillis = System.currentTimeMillis();
		String sendUserId = user.getUserId();
		boolean max = true;
		try {
			// Orders the room name so both sides compute the same value: sender 7 to receiver 12
			// gives "7_TO_12", and sender 12 to receiver 7 also gives "7_TO_12". If either id is
			// not numeric the exception is caught and max stays true, putting the sender first.
			if (Integer.parseInt(reciverUserUd)>Integer.parseInt(sendUserId)) {
				max = true ;
			}else {
				max = false ;
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
					
		chatMsg.setAvatar(user.getAvatarThumb());
		chatMsg.setTime(currentTimeMillis);
		chatMsg.setNickName(user.getNickName());
		chatMsg.setSuid(sendUserId);
		chatMsg.setMsgType(IMMessage.FROM_TYPE[0]);
		chatMsg.setRuid(reciverUserUd);
		chatMsg.setRname("匿名");
		// The message id combines sender id and send time, for example "7_1400000000000".
		chatMsg.setMsgid(sendUserId+"_"+currentTimeMillis);
		chatMsg.setRoom(  max ? sendUserId+"_TO_"+reciverUserUd :reciverUserUd+"_TO_"+sendUserId );
		chatMsg.setChatState(1);
		
		org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
		message.setProperty("immessage.time", String.valueOf(currentTimeMillis));
		message.setProperty("userid".toString(), myself.toString());
		message.setProperty("type", chatMsg.getType().toString());
		message.setBody(IMMessage.toJson(chatMsg).toString());
		
		chat.sendMessage(message);
	}

	/**
	 * Loads message_pool on first use, appends the message and saves it. Returns the id from
	 * saveIMMessage; the upload paths keep it so they can later mark the row success or fail.
	 */
	protected long addNewMessage(IMMessage message) {
		if(message_pool==null){
			message_pool = MessageManager.getInstance(getActivity()).getMessageListByFrom(toUser,1,pageSize);
			
		}
		message_pool.add(message);
		return MessageManager.getInstance(getActivity()).saveIMMessage(message);
	}

	/**
	 * Fetches the next page using the current pool size as the start argument, appends it and
	 * re-sorts. Returns true only when rows came back. message_pool must already be non-null.
	 */
	protected Boolean addNewMessage(){
		List<IMMessage> newMsgList = MessageManager.getInstance(getActivity()).getMessageListByFrom(toUser, message_pool.size(), pageSize);
		Boolean b = false;
		if(newMsgList!=null&&newMsgList.size()>0){
			message_pool.addAll(newMsgList);
			Collections.sort(message_pool);
			b = true;
		}
		return b;
	}
	
	protected void resh(){
		refreshMessage(message_pool);
	}

	/**
	 * Adds three behaviours to the text field: a layout listener on the activity's content view, a
	 * TextWatcher that swaps send and more buttons, and Enter-to-send. The content view and
	 * listener go into fields so onDestroyView can remove the listener.
	 */
	private void addEntryHandler(EditText field){
        final View view = getActivity().findViewById(android.R.id.content);
        final int height = getResources().getDisplayMetrics().heightPixels;
        rootContentView = view;
        globalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    	// Treats a content view shorter than screen height / 1.7 as the soft
                    	// keyboard being open and hides both layers. On a 1920 px screen the
                    	// threshold is about 1129 px.
                    	if(view.getHeight() < height/1.7f) {
                    		showRelativeLayout(rl_emotionLayer, false);
                    		showRelativeLayout(rl_moreOperations, false);
                    	}
                    }
                };
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        field.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showRelativeLayout(rl_recordLayer, false);
				// Any text shows the send button and hides the more button; emptying the field
				// swaps them back. Any edit also closes the record layer.
				if (s.length() > 0 && !s.equals("")) {
					showSendButtom(true);
				} else {
					showSendButtom(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
        field.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is KeyEvent.KEYCODE_ENTER. The send runs on key down only. Returning false
				// lets the field handle the key as well.
				if (keyCode == 66 && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendMessage();
				}
				return false;
			}
		});
	}

	/**
	 * Keeps exactly one of the send and more-operations buttons visible, since both share the slot
	 * beside the input.
	 */
	private void showSendButtom(boolean isSendButtonVisible) {
		if (isSendButtonVisible) {
			btn_sendMessage.setVisibility(View.VISIBLE);
			btn_moreOperations.setVisibility(View.GONE);
		} else {
			btn_sendMessage.setVisibility(View.GONE);
			btn_moreOperations.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Closes both layers, rejects blank input with a toast, and sends. On success it clears the
	 * field and shows the more button again. On any exception it puts the text back so the user
	 * can retry. The keyboard is closed in every case except blank input.
	 */
	private void sendMessage() {
		showRelativeLayout(rl_emotionLayer, false);
		showRelativeLayout(rl_moreOperations, false);
		String message = messageInput.getText().toString();
		if("".equals(message.trim()) || message == null){
		    Toast.makeText(getActivity(), "不能为空", Toast.LENGTH_SHORT).show();  
		    return;
		}
		try {
			sendMessage(message);
			messageInput.getText().clear();
			showSendButtom(false);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("信息发送失败");
			messageInput.setText(message);
		}
		closeInput();
	}

	/**
	 * Flips a layer between VISIBLE and GONE. A layer that is INVISIBLE counts as hidden and is
	 * shown.
	 */
	private void hideOrDisplayRelativeLayout(RelativeLayout relativeLayout) {
		if (relativeLayout.getVisibility() == View.VISIBLE) {
			relativeLayout.setVisibility(View.GONE);
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Voice mode hides the speaker button and text field and shows the keypad button and recorder;
	 * text mode is the reverse.
	 */
	private void showRecorderButton(boolean isShow) {
		if (isShow) {
			btn_speaker.setVisibility(View.GONE);
			btn_keypad.setVisibility(View.VISIBLE);
			messageInput.setVisibility(View.GONE);
			mRecordButton.setVisibility(View.VISIBLE);
		} else {
			btn_speaker.setVisibility(View.VISIBLE);
			btn_keypad.setVisibility(View.GONE);
			messageInput.setVisibility(View.VISIBLE);
			mRecordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the full peer JID under "name".
	 */
	private void startFriendInfoActivity() {
		Intent itt = new Intent();
		itt.setClass(getActivity(), FriendInfoActivity.class);
		itt.putExtra("name", toUser);
		startActivity(itt);
	}

	/**
	 * Sets a layer to VISIBLE or GONE; GONE also frees its space in the layout.
	 */
	private void showRelativeLayout(RelativeLayout relativeLayout, boolean isShow) {
		if (isShow) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the camera to write to FILE_ROOT_PATH/<millis>.jpg, creating the folder if needed. With
	 * EXTRA_OUTPUT set, the result intent does not carry the image, so onActivityResult reads
	 * imageToUploadUri.
	 */
	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String imagePath = System.currentTimeMillis()+".jpg";
		File dir = new File(Constant.FILE_ROOT_PATH);
		if(!dir.exists())
			dir.mkdirs();
		File file = new File(dir, imagePath);
		imageToUploadUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Gallery pick under request 1002; onActivityResult resolves the returned content URI to a
	 * file path.
	 */
	private void pickPic() {
		Intent picked = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
		picked.setType("image/*"); 
		startActivityForResult(picked, 1002);   
	}
	
	/**
	 * Runs loadInBackground on the calling thread, so the query blocks it. Returns the DATA column
	 * of the first row, or null when the cursor is null or empty.
	 */
	public String getRealPathFromURI(Uri contentUri) {
			String[] proj = { MediaStore.Images.Media.DATA };
			CursorLoader loader = new CursorLoader(getActivity(), contentUri, proj, null, null, null);
			Cursor cursor = loader.loadInBackground();
			String result = null;
			if(cursor!=null&&cursor.moveToFirst()){
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				result = cursor.getString(column_index);
				cursor.close();
			}
			
			return result;
	}
	
	/**
	 * Blocking download: reads the whole response one byte at a time into a buffer that starts at
	 * 50 bytes and grows, then decodes it. Returns null on any exception or if the bytes are not
	 * an image. On Android it must run off the main thread or it throws
	 * NetworkOnMainThreadException.
	 */
	public static Bitmap downloadImage(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            byte[] imageData = baf.toByteArray();                       
            bm = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            bis.close();
        } catch (Exception e){
        	e.printStackTrace();
        }
        return bm;
    }
	
	private void toChatHistoryActivity(){
		Intent in = new Intent(getActivity(), ChatHistoryActivity.class);
		in.putExtra("toUser", toUser);
		startActivity(in);
	}
	
	/**
	 * Handles picker and camera results only when the result is RESULT_OK; every other result goes
	 * to super. Cards and cloud images are sent directly, while camera and gallery images are
	 * downscaled if needed and then uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_SELECT_CARD) {
				// The contact picker must return a TimeLine.User under "user"; its fields are
				// copied into a Card and sent.
				TimeLine.User user = (TimeLine.User) data.getSerializableExtra("user");
				
				Card card = new Card();
				card.setArea(user.getArea());
				card.setLogoUrl(user.getLogourl());
				card.setNickname(user.getNickname());
				card.setUserid(user.getUserid());
			
				sendCard(card);
				
				
			} else if (requestCode == 1003) {
				if (data != null) {
					ArrayList<String> arraypaths = (ArrayList<String>) data.getSerializableExtra("paths");
					if (arraypaths != null && arraypaths.size() > 0) {
						sendColudMessage(arraypaths.get(0));
					} 
				}
			} else {
				// Request codes other than 1001 and 1002 reach this branch with an empty path and
				// are skipped by the check below.
				String filePath = "";
				if (requestCode == 1002) {
					if (data == null || data.getData() == null) {
						return;
					}
					Uri selectedImage = data.getData();
					filePath = Constant.getRealPathFromURI(getActivity(),selectedImage);
					Log.d("moko", "PICK_PHOTO, filePath is "+filePath);
				} else if (requestCode == 1001) {
					Log.d("moko", "TAKE_PHOTO, imageToUploadUri is "+imageToUploadUri);
					if (imageToUploadUri != null) {
						filePath = imageToUploadUri.getPath();
					}
				}
				if (!filePath.equals("")) {
//					缩放图片
					try {
						int max = 500;
						// Sampled down while decoding, so a large picture is never decoded at full size.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(filePath, opts);
						opts.inSampleSize = 1;
						// Doubles the sample size while the longest side, divided by twice the
						// current sample, is still at least 500. For 4000x3000: 4000/2=2000,
						// 4000/4=1000 and 4000/8=500 all pass, and 4000/16=250 stops, so the
						// sample is 8 and decoding gives about 500x375.
						while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= max) {
							opts.inSampleSize *= 2;
						}
						opts.inJustDecodeBounds = false;
						Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
						boolean scale = opts.inSampleSize > 1;
						// Caps the longer side at 500 px and keeps the aspect ratio: 2000x1500
						// becomes 500x375, and 1200x3000 becomes 200x500. A square image is only
						// sampled down, because both checks need a strictly longer side.
						if (bm.getWidth() > bm.getHeight() && bm.getWidth() > max) {
							bm = Bitmap.createScaledBitmap(bm, max, bm.getHeight() * max / bm.getWidth(), false);
							scale = true;
						} else if (bm.getHeight() > bm.getWidth() && bm.getHeight() > max) {
							bm = Bitmap.createScaledBitmap(bm, bm.getWidth() * max / bm.getHeight(), max, false);
							scale = true;
						}
						// A new JPEG at quality 100 is written only when the image was sampled or
						// rescaled; otherwise the original file is uploaded unchanged.
						if (scale) {
							String fileName = System.currentTimeMillis()+".jpg";
							File dir = new File(Constant.FILE_ROOT_PATH);
							if(!dir.exists()){
								dir.mkdirs();
							}
							File newBmp = new File(dir, fileName);
							OutputStream outStream = new FileOutputStream(newBmp);
							if(bm!=null){
								bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
							}
							outStream.close();
							filePath = newBmp.getAbsolutePath();
						}
						Log.d("moko", "new filePath is "+filePath);
						uploadImageFile(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Serializes the Card with Gson into a type "4" message, saves it, then sends it.
	 * MessageAdpater parses type "4" content back into a Card. Any failure shows a toast.
	 */
	private void sendCard(Card card) {
		try {
			Gson gson = new Gson();
			
			String content = gson.toJson(card);
			IMMessage newMessage = new IMMessage(myself, chat.getParticipant(),content, System.currentTimeMillis(), 
					IMMessage.FROM_TYPE[1],"4" , "success" ,null);
			MessageManager.getInstance(getActivity()).saveIMMessage(newMessage);
			sendMessage(newMessage);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("名片发送失败");
		}
	}
	
	
	/**
	 * Sends a file to toUser/Smack and starts a MyFileStatusThread of type 0 to record the
	 * outcome. sendFile returns before the transfer ends; an XMPPException here is only logged.
	 */
	public void sendFile(String filePath, IMMessage msg) {
		userChatSendFile = toUser + "/" + MY_RESOUCE_NAME;
		Log.d(TAG, "userChatSendFile is " + userChatSendFile);
		FileTransferManager sendFilemanager = new FileTransferManager(
				XmppConnectionManager.getInstance().getConnection());
		sendTransfer = sendFilemanager
				.createOutgoingFileTransfer(userChatSendFile);
		try {
			sendTransfer.sendFile(new File(filePath), "send file");
			// 这里新开一个线程，
			// 线程中判断发送是否完成。
			new MyFileStatusThread(sendTransfer, msg,0).start();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public void showToast(final String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 接收到文件之后退出此界面，处理此情况
	 */
	public void unReceivedFile() {
		// Detaches fileTransferListener if receivedFile attached it; with no manager there is
		// nothing to remove.
		Log.d("moko", "ChatActivity'fileTransferManager is "+fileTransferManager);
		if (fileTransferManager == null) {
		} else {
			fileTransferManager.removeFileTransferListener(fileTransferListener);
			Log.d("moko", "ChatActivity'removeFileTransferListener.");
		}
	}
	

	/**
	 * Subscribes to incoming file transfers, but only while the connection is connected. It
	 * creates a ServiceDiscoveryManager with two features when none exists for the connection, and
	 * builds a new FileTransferManager on each call.
	 */
	public void receivedFile() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null) {
			if (connection.isConnected()) {
				ServiceDiscoveryManager sdm = ServiceDiscoveryManager
						.getInstanceFor(connection);
				if (sdm == null) {
					sdm = new ServiceDiscoveryManager(connection);
					sdm.addFeature("http://jabber.org/protocol/disco#info");

					sdm.addFeature("jabber:iq:privacy");
				}

				fileTransferManager = new FileTransferManager(connection);
				fileTransferManager.addFileTransferListener(fileTransferListener);
			}
		}
	}

	/**
	 * Accepts every request, then keeps only the last path segment of the sender's file name under
	 * FILE_ROOT_PATH. If isDirectChild rejects the result, the transfer is cancelled. Progress is
	 * tracked only when message_pool holds a message whose filePath equals that bare name; that
	 * message gets the full local path.
	 */
	private FileTransferListener fileTransferListener = new FileTransferListener() {

		@Override
		public void fileTransferRequest(final FileTransferRequest request) {

			Log.d("receivedFile ", " receive file");
			final IncomingFileTransfer transfer = request.accept();
			try {
				Log.d(TAG, "request.getFileName() is "+request.getFileName());
				File dir = new File(Constant.FILE_ROOT_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(Constant.FILE_ROOT_PATH,
						new File(request.getFileName()).getName());
				if (!isDirectChild(dir, file)) {
					Log.d(TAG, "rejected file name " + request.getFileName());
					transfer.cancel();
					return;
				}
				transfer.recieveFile(file);
//				查询本地消息,并设置路径,否则不回显
				IMMessage msgInfo = queryMsgForListMsg(file.getName());
				if(msgInfo!=null){
					msgInfo.setFilePath(file.getPath());
					fileStatusThread = new MyFileStatusThread(transfer, msgInfo,1);
					fileStatusThread.start();
				}else{
					Log.d("moko", "没有找到相应的msg.");
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Compares canonical paths, so a name such as ".." resolves above dir, its parent differs and
	 * the file is refused. Any IOException also gives false.
	 */
	private boolean isDirectChild(File dir, File file) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Searches message_pool newest first and returns the last-added message whose filePath equals
	 * fileName, or null. message_pool must be non-null.
	 */
	private IMMessage queryMsgForListMsg(String fileName){
		IMMessage msg = null;
		for (int i = message_pool.size()-1; i >= 0; i--) {
			msg = message_pool.get(i);
			if(fileName.equals(msg.getFilePath())){
				break;
			}else{
				msg = null;
			}
		}
		return msg;
	}
	
	public String getToUser() {
		return toUser;
	}

	/**
	 * Reacts only to "roster.newmessage". It strips any resource from the "toUser" extra, and only
	 * for this peer appends the "immessage.key" message to message_pool. The displayed list
	 * changes through the loader, not here.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent it) {
			String action = it.getAction();
			if("roster.newmessage".equals(action)){
				String tmpUser = it.getStringExtra("toUser");
				if (tmpUser.contains("/")) {
					tmpUser = tmpUser.split("/")[0];
				}
				if(toUser.equals(tmpUser)){
					IMMessage message = (IMMessage) it.getSerializableExtra("immessage.key");
					message_pool.add(message);
					receiveNewMessage(message);
					refreshMessage(message_pool);
				}
			}
		}
		
	};
	
	/**
	 * 消息适配器
	 */
	private class MessageAdpater extends CursorAdapter{
		/**
		 * Parses card JSON in type "4" rows.
		 */
		private Gson mGson = new Gson();
		private LayoutInflater inflater;
		private Context context;
		private String mAvatarThumb;
		private Resources resources;
		private int width ;
		private int height ;
		private int recoderWith;
		/**
		 * FLAG_REGISTER_CONTENT_OBSERVER makes the adapter follow changes to the cursor it holds.
		 * The own avatar URL and the three pixel sizes are read once here.
		 */
		public MessageAdpater(Context context,Cursor c){
			super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;  
			mAvatarThumb = EimApplication.getInstance().getLoginUser().getAvatarThumb();
			resources = context.getResources();
			width = resources.getDimensionPixelOffset(R.dimen.dp_100);
			height = resources.getDimensionPixelOffset(R.dimen.dp_140);
			recoderWith = resources.getDimensionPixelOffset(R.dimen.dp_20);
			
		} 

		/**
		 * Builds every row from the cursor at the given position and inflates a new view each
		 * time; convertView is not reused. msgType 0 gives the incoming layout, and any other
		 * value the outgoing layout with a spinner while receive is "wait_new". The mime type then
		 * picks text, card, voice or picture rendering.
		 */
		@SuppressLint("InflateParams") 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Cursor cursor = (Cursor) getItem(position);
			final int id = cursor.getInt(MSG_ID);
			final int msgType = cursor.getInt(MSG_MSG_TYPE);
			final String receive = cursor.getString(MSG_RECEIVE);
			final String avatarStr = cursor.getString(MSG_AVATAR);
			final String msgFrom = cursor.getString(MSG_MSG_FROM);
			final String type = cursor.getString(MSG_MIME_TYPE);
			final String content = cursor.getString(MSG_CONTENT);
			final String json = cursor.getString(MSG_JSON);
			View itemView = null;
			AnimationDrawable voiceDrawable = null;
			if (msgType == 0) {
				itemView = inflater.inflate(R.layout.formclient_chat_in, null);
				voiceDrawable = (AnimationDrawable) resources.getDrawable(R.drawable.chat_left_voice);
			}else {
				itemView = inflater.inflate(R.layout.formclient_chat_out, null);
				voiceDrawable = (AnimationDrawable) resources.getDrawable(R.drawable.chat_right_voice);
				 View progressBar = itemView.findViewById(R.id.progressBar);
				if ("wait_new".equals(receive)) {
					progressBar.setVisibility(View.VISIBLE);
				}else {
					progressBar.setVisibility(View.GONE);
				}
			}
			TextView useridView = (TextView) itemView.findViewById(R.id.formclient_row_userid);
			ImageView avatar = (ImageView) itemView.findViewById(R.id.from_head);
			avatar.setImageResource(R.drawable.default_avatar);
			String headString = null ;
			if (msgType == 0) {
				useridView.setText(msgFrom.split("@")[0]);
				if(toUserImage!=null && toUserImage.trim().length()>0 && toUserImage.startsWith("http://")){
					headString = toUserImage;
				}else{
					headString = avatarStr;
				}
				// The tag tells headClickListener whose avatar was tapped: "me" for the local
				// user, anything else for the peer.
				avatar.setTag("he");
			}else {
				useridView.setText("me");
				headString = mAvatarThumb;
				avatar.setTag("me");
			}
			avatar.setOnClickListener(headClickListener);
			ImageDisplayUtil.display(avatar, headString,ImageDisplayUtil.USER_OPTIONS);
			
			final GifAndPngTextViewEx msgView = (GifAndPngTextViewEx) itemView.findViewById(R.id.formclient_row_msg);
			final ImageView pictureView = (ImageView) itemView.findViewById(R.id.picture);
			TextView durtion = (TextView) itemView.findViewById(R.id.durtion);
			durtion.setVisibility(View.GONE);
			// Mime type "0" is text, "4" a card, "2" voice and "1" a picture. Any other type
			// leaves an empty picture view visible.
			if (content != null) {
				if ("0".equals(type)) {
					msgView.setVisibility(View.VISIBLE);
					pictureView.setVisibility(View.GONE);
					msgView.setContent(content);
				} else {
					msgView.setVisibility(View.GONE);
					if("4".equals(type)){
						final Card c = mGson.fromJson(content, Card.class);
						View card = itemView.findViewById(R.id.card);
						card.setVisibility(View.VISIBLE);
						card.setTag(c);
						card.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Card card = (Card) v.getTag();
								TimeLine.User u = new TimeLine.User();
								u.setNickname(card.getNickname());
								u.setArea(card.getArea());
								u.setUserid(card.getUserid());
								u.setLogourl(card.getLogoUrl());
								u.setIsbuddy(2);
								Intent it = new Intent(v.getContext(),FriendInfoActivity.class);
								it.putExtra("user", u);
								startActivity(it);
							}
						});
						
						TextView nick = (TextView) card.findViewById(R.id.nickname);
						nick.setText(c.getNickname());
						
						ImageView carA = (ImageView) card.findViewById(R.id.card_avatar);
						ImageDisplayUtil.display(carA, c.getLogoUrl(),ImageDisplayUtil.USER_OPTIONS);
						
					}else{
						pictureView.setVisibility(View.VISIBLE);
						// The last path segment of content names the clip, so a URL and a local
						// path with the same file name map to the same file under
						// RECORD_ROOT_PATH.
						String[] strArray = content.split("/");
						final String fileName = strArray[strArray.length-1];
						
						 if ("2".equals(type)) {//录音消息
								// A row id present in playMap means that clip is playing, so the
								// animated drawable is shown; otherwise the static first frame is
								// shown.
								if(playMap.containsKey(""+id)){
									pictureView.setImageDrawable(voiceDrawable);
									voiceDrawable.start();
								}else{
									pictureView.setImageResource(msgType==0?R.drawable.chat_left_voice_1:R.drawable.chat_right_voice_1);
								}
								final File recordFile = new File(Constant.RECORD_ROOT_PATH,fileName);
								int Margintimemax = recoderWith * 8;
								try {
									IMMessage imMessage = mGson.fromJson(json, IMMessage.class);
									int length = imMessage.getLength();
									durtion.setVisibility(View.VISIBLE);
									durtion.setText(String.format("%d\"", length));
									// 宽度随录音时长增加，最多为8个单位
									int Margintime = recoderWith * 2 + recoderWith * length;
									if (Margintime > Margintimemax) {
										Margintime = Margintimemax;
									}
									
								if (msgType == 0) {
									ViewGroup.LayoutParams layoutParams = msgView.getLayoutParams();
									layoutParams.width = Margintime;
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									// The incoming text view is made INVISIBLE, not GONE, so its
									// width still takes up space in the row.
									msgView.setVisibility(View.INVISIBLE);
									msgView.setLayoutParams(layoutParams);
								}else {
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
									layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									layoutParams.leftMargin = (int) (Margintime - recoderWith * 0.5);
									pictureView.setLayoutParams(layoutParams);
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// A local copy plays on tap; otherwise the clip is downloaded
								// first, and the tap handler is attached only when the download
								// succeeds.
								if(recordFile.exists()){
									itemView.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											playRinging(recordFile, ""+id,pictureView,msgType);
										}
									});
								}else{
									downloadHttpFile(content , itemView, ""+id, pictureView,msgType);
								}
							} else if ("1".equals(type)) {//图片消息
								// Pictures get a fixed box from the two dimension resources, a
								// placeholder, and a tap that opens the full image from content.
								itemView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										IntentUtil.startViewImage(context, content, true);
									}
								});
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
								layoutParams.width = width;
								layoutParams.height = height;
								layoutParams.leftMargin = 0;
								layoutParams.rightMargin = 0;
								pictureView.setLayoutParams(layoutParams);
								pictureView.setImageResource(R.drawable.defualt_img);
								ImageDisplayUtil.display(pictureView, content);
							}
					}
				}
			}
			return itemView;
		}

		/**
		 * Empty, and newView returns null, because getView builds each row itself and the
		 * CursorAdapter base never reaches these methods.
		 */
		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

	}

	/**
	 * Refreshes one clip's icon: animated when its id is in playMap, otherwise the static first
	 * frame matching the row direction.
	 */
	private void update(String id,final ImageView pictureView, int msgType){
		if(playMap.containsKey(""+id)){
			AnimationDrawable voiceDrawable = null;
			if (msgType == 0) {
				voiceDrawable = (AnimationDrawable) resources.getDrawable(R.drawable.chat_left_voice);
			}else{
				voiceDrawable = (AnimationDrawable) resources.getDrawable(R.drawable.chat_right_voice);
			}
			pictureView.setImageDrawable(voiceDrawable);
			voiceDrawable.start();
		}else{
			pictureView.setImageResource(msgType==0?R.drawable.chat_left_voice_1:R.drawable.chat_right_voice_1);
		}
	}
	
	
	/**
	 * Opens a profile only when isVIP holds for the side that was tapped. The own avatar opens
	 * MoreInfoActivity; the peer's opens TalentsActivity with the user part of toUser and
	 * isShowGetWorks false.
	 */
	private OnClickListener headClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v != null && v.getTag() != null) {
				boolean isme = v.getTag().toString().equals("me") ;
				if (!isVIP(isme)) {
					return ;
				}
				if ( isme ) {
					Intent intent = new Intent(getActivity(),MoreInfoActivity.class);
					startActivity(intent);
				}else {
					Intent it = new Intent(getActivity(), TalentsActivity.class);
					it.putExtra("userid", StringUtil.getUserNameByJid(toUser));
					it.putExtra("isShowGetWorks", false);
					startActivity(it);
				}
			}
		}
	};
	
	
	/**
	 * One player shared by every voice row, so starting a clip stops the one before.
	 */
	private MediaPlayer player;
	/**
	 * Row ids of clips marked as playing; only the keys are read.
	 */
	private HashMap<String,String> playMap = new HashMap<String, String>();
	/**
	 * Id of the clip played before; empty until the first playback.
	 */
	private String lastId = "";
	private int lastType;
	/**
	 * Plays a local clip and keeps the icons in step. The first call, with no player yet, records
	 * the clip in lastId, lastView and lastType. Later calls first restore the previous clip's
	 * icon, record the new clip, then stop and reset the player. The id goes into playMap before
	 * preparing and is removed if anything throws. The final update shows the result.
	 */
	public void playRinging(File path,final String id,final ImageView view,final int msgType) {
		FileInputStream fis = null;
		try {
			if(!"".equals(lastId)){
				playMap.remove(lastId);
				update(lastId, lastView, lastType);
				lastId = id;
				lastView = view;
				lastType = msgType;
			}
			if (player == null) {
				player = new MediaPlayer();
				lastId = id;
				lastView = view;
				lastType = msgType;
			} else {
					if(player.isPlaying()){
						player.stop();
					}
					player.reset();
			}
			playMap.put(id, "");
			fis = new FileInputStream(path);
			// Plays from the stream's file descriptor, after which the stream is closed.
			player.setDataSource(fis.getFD());
			player.prepare();
			player.setLooping(false);
			player.start();

			// On completion the player is reset for reuse, the id leaves playMap, and the icon
			// goes back to the static frame.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.reset();
					playMap.remove(id);
					update(id, view, msgType);
				}
			});
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			playMap.remove(id);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
				}
			}
		}
		update(id, view, msgType);
	}

	
		/**
		* 下载录音文件，完成后为条目设置播放点击事件
		* @param url 录音文件的网址
		*/
		private void downloadHttpFile(final String url , final View convertView,final String id,final ImageView img,final int type) {
		if (url.startsWith("http://")) {
		AsynNetworkTask mAsynNetworkTask = new AsynNetworkTask(
				new AsynNetworkTask.AsyncTaskCallbackInterface() {

					public void asyncTaskFinishCallback(int retCode,
							Object contentObj) {
						Log.d("moko", "handleMessage.");
						handleDownloadRadioFileResult(retCode, contentObj,convertView,id,img,type);
					}
				}, getActivity());
		mAsynNetworkTask.setShowDialog(false);
		mAsynNetworkTask.setUrl(url);
		// The download goes under RECORD_ROOT_PATH with the .amr suffix, where getView looks for
		// local clips.
		mAsynNetworkTask.setPath(Constant.RECORD_ROOT_PATH);
		mAsynNetworkTask.setSuffix(".amr");
		mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.asycDownloadFile);
		mAsynNetworkTask.execute();
		}
		}
    	
	/**
	 * Attaches playback to the row only when retCode is 1 and the result is a File; other outcomes
	 * leave the row without a tap handler.
	 */
	private void handleDownloadRadioFileResult(int retCode, Object contentObj,final View convertView,final String id,final ImageView img,final int type){
		Log.d("moko", "retCode is "+retCode);
		if (retCode == 1) {
			if (contentObj != null && contentObj instanceof File) {
				final File recordFile = (File)contentObj;
				Log.d("moko", "Record filePath is "+recordFile.getAbsolutePath());
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						playRinging(recordFile, id,img,type);
					}
				});
			}
		}
	}
	

	/**
	 * Waits for a file transfer to finish, records its final status on the message once, and asks
	 * the Handler to refresh the list. type is passed to MessageManager.updateMessage: 0 from
	 * sendFile, 1 for incoming transfers.
	 */
	class MyFileStatusThread extends Thread {
		private FileTransfer transfer;
		private IMMessage msg;
		private boolean hasUpdated;
		private int type;

		/**
		 * Setting the shared isTransfering flag here means constructing the thread is enough to
		 * arm its loop.
		 */
		public MyFileStatusThread(FileTransfer tf, IMMessage msg,int type) {
			transfer = tf;
			this.msg = msg;
			this.type = type;
			isTransfering = true;
			hasUpdated = false;
		}

		/**
		 * The outer loop runs at most once, since it clears the flag at the end. The inner loop
		 * checks every 100 ms until the transfer is done or progress reaches 1; an interrupt
		 * clears the shared flag, and the loop then continues until one of those holds.
		 */
		@Override
		public void run() {
			Message message;
			while (isTransfering) {
				message = new Message();
				message.what = 3;
				while (!transfer.isDone() && transfer.getProgress() < 1) {
					Log.d(TAG, "transfer.getStatus() is "
							+ transfer.getStatus());
					Log.d(TAG,
							"transfer.getProgress() is "
									+ transfer.getProgress());
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isTransfering = false;
					}
				}
				if (!hasUpdated) {
					// Maps the final status: error to STATUS[2], refused to STATUS[1], cancelled
					// to STATUS[4], and anything else to STATUS[0]. Only the last case is written
					// through updateMessage; the others change just the in-memory message.
					if (transfer.getStatus().equals(FileTransfer.Status.error)) {
						msg.setReceive(IMMessage.STATUS[2]);
					} else if (transfer.getStatus().equals(FileTransfer.Status.refused)) {
						msg.setReceive(IMMessage.STATUS[1]);
					} else if (transfer.getStatus().equals(FileTransfer.Status.cancelled)) {
						msg.setReceive(IMMessage.STATUS[4]);
					}else {
						msg.setReceive(IMMessage.STATUS[0]);
						MessageManager.getInstance(getActivity()).updateMessage(
								msg,type);
						Log.d(TAG, "update the msg.");
					}
					// what 3 makes the Handler call notifyDataSetChanged on the main thread, where
					// the adapter may be touched.
					handler.sendMessage(message);
					hasUpdated = true;
				}
				isTransfering = false;
			}
		}
	}

   /**
    * Created during field initialisation, so it handles messages on the thread that constructed
    * the fragment. what 1 carries a message body string, what 3 only refreshes the list, and what
    * 5 carries an IMMessage to append.
    */
   @SuppressLint("HandlerLeak")
private Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           switch (msg.what) {
               case 1:
            	   Log.d(TAG, "msg is "+msg.obj);
           		if(msg.obj!=null){
           			// A body that analyseMsgBody cannot parse gives null and is dropped.
           			IMMessage chatMsg = IMMessage.analyseMsgBody(msg.obj.toString());
           			if (chatMsg != null) {
           				addNewMessage(chatMsg);
           				adapter.notifyDataSetChanged();
           			}
           		}
                   break;
               case 3:
            	   Log.d(TAG, "msg.what =3");
            	   adapter.notifyDataSetChanged();
            	   break;
               case 5:
            	   Log.d(TAG, "msg.what =5");
            	   IMMessage msg2 = (IMMessage) msg.obj;
            	   Log.d(TAG, "msg2.getFrom() is " + msg2.getFromSubJid());
            	   addNewMessage(msg2);
            	   adapter.notifyDataSetChanged();
            	   break;
               default:
            	   break;
           }
       }
   };

	/**
	 * 关闭输入法
	 */
   public void closeInput() {
		// Hides the keyboard only when the activity has a focused view, since
		// hideSoftInputFromWindow needs that view's window token.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
   
   private void uploadImageFile(final String filePath) {
	   Log.d("moko", "uploadImage 's filepath is" + filePath);
	   try {
		   
		   final long currentTimeMillis = System.currentTimeMillis();
		   IMMessage myChatMsg = new IMMessage(myself,
				   chat.getParticipant(), "file://" + filePath,
				   currentTimeMillis, IMMessage.FROM_TYPE[1],
				   "1", "wait_new", filePath);
		   final long id = addNewMessage(myChatMsg);
		   myChatMsg.setId(""+id);
		   adapter.notifyDataSetChanged();
		   refreshMessage(message_pool);
		   // The task callback is empty; completion is handled by the UpCompletionHandler set
		   // below.
		   AsynNetworkTask mAsynNetworkTask = new AsynNetworkTask(
				   new AsynNetworkTask.AsyncTaskCallbackInterface() {

					   public void asyncTaskFinishCallback(int retCode,
							   Object mObj) {
					   }
				   }, getActivity());
		   mAsynNetworkTask.setUser(mokoId);
		   mAsynNetworkTask.setShowDialog(false);
		   mAsynNetworkTask.setFile(filePath);
		   mAsynNetworkTask.setUpCompletionHandler(new UpCompletionHandler() {
			
			@Override
			public void complete(String key, ResponseInfo info,JSONObject response) {
				Log.i("moko","key is"+key);
				if (key != null && !key.equals("")) {
					String imagePath = key;
					MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "success");
					Log.i("moko","imagePath is "+imagePath);
					sendPictureMessage(HttpUtils.fileUrl(getActivity(), imagePath),filePath ,currentTimeMillis,id);
				}
			}
		});
		   mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.uploadFile);
		   mAsynNetworkTask.execute();
											
	} catch (Exception e1) {
		e1.printStackTrace();
	}
	   
}
   
   /**
    * Sends an uploaded picture with its URL as content and its dimensions as "width_height", read
    * from the local file's bounds; a 500x375 file gives "500_375". A null URL or an exception
    * marks row id as "fail". An empty URL only shows a toast.
    */
   private void sendPictureMessage(String imagePath , String localPath,long time,long id) {
	   if (imagePath != null) {
		   try {
			   Log.d(TAG, "imagePath is " + imagePath);
			   if (!imagePath.equals("")) {
				   IMMessage sendChatMsg = new IMMessage(chat.getParticipant(), myself,
						   imagePath,time, IMMessage.FROM_TYPE[0],
						   "1", IMMessage.STATUS[3], imagePath);
				   BitmapFactory.Options opts = new BitmapFactory.Options();
				   opts.inJustDecodeBounds = true;
				   BitmapFactory.decodeFile(localPath,opts);
				   String imageSize = opts.outWidth+"_"+opts.outHeight;
				   sendChatMsg.setImagesize(imageSize);
				   sendMessage(sendChatMsg);
			   } else {
				   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
			   MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "fail");
			   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
		   }
	   } else {
		   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
		   MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "fail");
	   }
	   closeInput();
   }
   
   /**
    * Sends a cloud picture without uploading. Its URL must already be in ImageLoader's disk cache,
    * because the cached file is read only for its size. The message is stored as "success" before
    * sending; if the URL is not cached, nothing is stored and a toast is shown.
    */
   private void sendColudMessage(String filePath) {
	   String imagePath = filePath;
	   File cachedImageFile = ImageLoader.getInstance().getDiskCache().get(filePath);
	   if (cachedImageFile != null && cachedImageFile.exists()) {
		   String fileName = cachedImageFile.getAbsolutePath();
		   try {
			   Log.d(TAG, "imagePath is " + imagePath);
			   
			   IMMessage sendChatMsg = new IMMessage(myself,chat.getParticipant(),
					   imagePath, System.currentTimeMillis(),
					   IMMessage.FROM_TYPE[1],
					   "1", "success", imagePath);
			   addNewMessage(sendChatMsg);
			   
				   BitmapFactory.Options opts = new BitmapFactory.Options();
				   opts.inJustDecodeBounds = true;
				   BitmapFactory.decodeFile(fileName,opts);
				   String imageSize = opts.outWidth+"_"+opts.outHeight;
				   sendChatMsg.setImagesize(imageSize);
				   sendMessage(sendChatMsg);
			   
		   } catch (Exception e) {
			   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
			   e.printStackTrace();
		   }
	   } else {
		   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
	   }
	   closeInput();
   }
   
   /**
    * Same flow as uploadImageFile for a voice clip: a type "2" "wait_new" row with the recorded
    * length, then an upload whose non-empty key marks the row "success" and sends the clip's URL.
    * A null path does nothing.
    */
   private void uploadRadioFile(final String radioPath,final int radiolength) {
	   Log.d("moko", "uploadImage 's filepath is" + radioPath);
	   if(radioPath != null){
		   IMMessage myChatMsg = new IMMessage(myself,
				   chat.getParticipant(), radioPath,
				   System.currentTimeMillis(), IMMessage.FROM_TYPE[1],
				   "2", "wait_new", radioPath);
		   myChatMsg.setLength(radiolength);
		   final long id = addNewMessage(myChatMsg);
		   myChatMsg.setId(""+id);
		   adapter.notifyDataSetChanged();
		   refreshMessage(message_pool);
		   try {
			   AsynNetworkTask mAsynNetworkTask = new AsynNetworkTask(
					   new AsynNetworkTask.AsyncTaskCallbackInterface() {

						   public void asyncTaskFinishCallback(int retCode,
								   Object mObj) {
						   }
					   }, getActivity());
			   mAsynNetworkTask.setUser(mokoId);
			   mAsynNetworkTask.setShowDialog(false);
			   mAsynNetworkTask.setFile(radioPath);
			   mAsynNetworkTask.setUpCompletionHandler(new UpCompletionHandler() {
				
				@Override
				public void complete(String key, ResponseInfo info,JSONObject response) {
					Log.i("moko","key is"+key);
					if (key != null && !key.equals("")) {
						MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "success");
						String radioPath = key;
						Log.i("moko","radioPath is "+radioPath);
						sendRecordMessage(HttpUtils.fileUrl(getActivity(), radioPath),id,radiolength);
					}
				}
			});
			   mAsynNetworkTask.setOperationName(AsynNetworkTask.operName.uploadRadioFile);
			   mAsynNetworkTask.execute();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	   }
   }
   /**
    * Sends the uploaded clip's URL with its last path segment as the file path and the duration as
    * length, so getView can size the bubble. A null URL or any exception marks row id as "fail".
    */
   private void sendRecordMessage(String radioPath,long id,int radiolength) {
	   try {
		   if(radioPath != null){
			   String[] pathStrings = radioPath.split("/");
			   String fileName = null;
			   if (pathStrings != null && pathStrings.length>0) {
				   fileName = pathStrings[pathStrings.length-1];
			   }
			   IMMessage sendChatMsg = new IMMessage(chat.getParticipant(), myself,
					   radioPath, System.currentTimeMillis(),
					   IMMessage.FROM_TYPE[0], "2",
					   IMMessage.STATUS[3], fileName);
			   sendChatMsg.setLength(radiolength);
			   sendMessage(sendChatMsg);
		   }else{
			   MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "fail");
			   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
		   MessageManager.getInstance(getActivity().getApplicationContext()).updateMessage(id, "fail");
		   Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
	   }
   }
	
	/**
	 * Returns null for every input.
	 */
	public Spannable getSmiledText(Context context, Spanned text, String content)
	{
		return null;
	}
	
	/**
	 * Selects this peer's rows by msg_from = toUser, oldest first, in the MSG_PROJECT column
	 * order. toUser is the full JID by the time init starts the loader.
	 */
	@Override
	public android.support.v4.content.CursorLoader onCreateLoader(int id, Bundle arg1) {
		return new android.support.v4.content.CursorLoader(getActivity(), MessageDataProvider.URI_MSG, MSG_PROJECT, 
				"msg_from=?", new String[]{toUser},"msg_time asc");
	}

	/**
	 * Swaps in the new cursor and scrolls to the last row so the newest message is visible.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Drops the cursor reference before the loader closes it, so the adapter does not read from a
	 * closed cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}
	

}
