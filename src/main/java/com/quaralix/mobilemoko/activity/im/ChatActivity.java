/*
 * Chat screen for a one-to-one conversation with the peer in the inherited toUser. A support
 * CursorLoader queries the message provider for rows from that peer and feeds them to
 * MessageAdpater, which builds each row by mime type: text, picture, voice or contact card.
 * Outgoing pictures and recordings are first stored as "wait_new" rows and uploaded through
 * AsynNetworkTask. Each upload's completion handler then marks the row "success" and sends a
 * message carrying the remote URL. XMPP file transfers are watched by MyFileStatusThread, which
 * shares the isTransfering flag with onDestroy and onBackPressed and reports back through the
 * handler. Voice playback uses one lazily created MediaPlayer, with playMap recording which row
 * ids should show the playing animation.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.view.MotionEvent;
import android.view.View;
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
import com.quaralix.mobilemoko.activity.FriendInfoActivity;
import com.quaralix.mobilemoko.activity.MoreInfoActivity;
import com.quaralix.mobilemoko.activity.TalentsActivity;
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

/**
 * 单聊的界面
 * 
 */
public class ChatActivity extends AChatActivity implements View.OnClickListener,LoaderManager.LoaderCallbacks<Cursor>{
	/**
	 * Input-bar controls. btn_speaker and btn_keypad swap places, and so do btn_sendMessage and
	 * btn_moreOperations, so only one of each pair is visible at a time.
	 */
	private ImageView btn_speaker, btn_keypad, btn_face, btn_moreOperations,userInfo,iv_status;
	private LinearLayout btn_picture, btn_camera,btn_cloud,btn_card;
	private TextView btn_back, btn_sendMessage;
	private RecordButton mRecordButton;
	private RelativeLayout uploadLayout, messageButtonLayout,rl_recordLayer,rl_emotionLayer,rl_moreOperations;
	private ProgressBar progressBar;
	/**
	 * Set by takePic to the file the camera should write. onActivityResult reads it back for
	 * request 1001 rather than taking a path from the result Intent.
	 */
	private Uri imageToUploadUri;
	private Bitmap imageToUpload;
	private String toUserImage;
	
	// 顶部 对方名字
	private TextView tvChatTitle;

	/**
	 * Screen metrics, read in initEmoLayer to divide the width among the five emoticon tab
	 * indicators.
	 */
	private DisplayMetrics displayMetrics;
	private Resources resources;
	private TabHost tabHost;
	/**
	 * Animated emoticon previews; initEmoLayer binds each one and gives it its gif resource.
	 */
	private GifView gf_baokuya, gf_baoleiya, gf_baoyanya, gf_ciyaya, gf_haixiuya,
			gf_hanyaya, gf_huachiya, gf_jiaxiaoya, gf_jingyaya, gf_nuyaya,
			gf_piaoguoya, gf_tuyaya, gf_weiquya, gf_wuyuya, gf_xianbaiya,
			gf_yiwenya, gf_yumenya, gf_yunyaya, gf_zabianya , gf_koushuiya;
	/**
	 * Icon view of the voice row played last. Together with lastId and lastType it lets
	 * playRinging reset that row's icon when another recording starts.
	 */
	private ImageView lastView;

	private ListView listView;
	private MessageAdpater adapter = null;

	private EditText messageInput = null;
	private long beginTime;
	private MediaPlayer player;
	private int bytesSent; // 已发送的字节数
	// 文件发送的目标(JID/资源名)
	private String userChatSendFile = "";

	private Handler mHandler = new Handler();
	private Thread timerThread = null;
	private boolean timerFlag;
	// 文件发送传输对象
	public static String MY_RESOUCE_NAME = "Smack";
	/**
	 * Holds only the most recent outgoing transfer; onDestroy cancels it.
	 */
	private OutgoingFileTransfer sendTransfer = null;
	/**
	 * Set only by receivedFile; unReceivedFile removes the incoming-file listener from it when it
	 * is non-null.
	 */
	private FileTransferManager fileTransferManager = null;
	/**
	 * Shared with MyFileStatusThread. Its constructor sets the flag to true, while onDestroy and
	 * onBackPressed set it to false; it is the condition of the thread's outer loop.
	 */
	private boolean isTransfering = false;
	private MyFileStatusThread fileStatusThread = null;

	/**
	 * Login preferences file "eim_login_set", read for "userid", "level" and "isMtb".
	 */
	private SharedPreferences preferences;
	private String mokoId = "";
	private User user;
	private String to_name;
	// 对方的isMtb值
	private int toIsMtb = 0;
	private int recordCount;
	private Thread uploadThread;
	/**
	 * Request code for the card picker. The other result codes are literals: 1001 camera, 1002
	 * gallery, 1003 cloud album.
	 */
	private static final int REQUEST_SELECT_CARD = 10;

	/**
	 * Returns the activity registered in onCreate. onDestroy clears it, so callers get null when
	 * no chat screen is alive.
	 */
	public static ChatActivity getInstance() {
		return instance;
	}

	private static ChatActivity instance = null;

	/**
	 * Column indexes into MSG_PROJECT. The order of MSG_PROJECT must stay in step with these
	 * constants, because getView reads the cursor by position.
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
	 * Projection passed to the CursorLoader in onCreateLoader.
	 */
	public static final String[] MSG_PROJECT = { "_id",
		"content", "userid", "msg_from",
		"mime_type", "msg_type", "msg_time",
		"filepath", "receive", "avatar","json" };

	/**
	 * Main-thread Handler. what 1 carries a raw body string that IMMessage.analyseMsgBody parses;
	 * what 5 carries a ready IMMessage; what 3 only refreshes the list. A parse result of null and
	 * any other what value are ignored.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.d("ChatActivity", "msg is " + msg.obj);
				if (msg.obj != null) {
					IMMessage chatMsg = IMMessage.analyseMsgBody(msg.obj
							.toString());
					// 将消息存入message_pool
					if (chatMsg != null) {
						addNewMessage(chatMsg);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 3:
				Log.d("ChatActivity", "msg.what =3");
				// 刷新ListView
				adapter.notifyDataSetChanged();
				break;
			case 5:
				Log.d("ChatActivity", "msg.what =5");
				IMMessage msg2 = (IMMessage) msg.obj;
				Log.d("ChatActivity", "msg2.getFrom() is " + msg2.getFromSubJid());
				addNewMessage(msg2);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Handles an incoming XMPP file offer. It makes sure FILE_ROOT_PATH exists and puts the file
	 * there under the sender's file name. It rejects the offer when the canonical target falls
	 * outside that folder, so a name like "../x" is refused. Otherwise it accepts, starts
	 * receiving and, if a pooled message matches, watches the transfer with a type-1 status
	 * thread.
	 */
	private FileTransferListener fileTransferListener = new FileTransferListener() {
		public void fileTransferRequest(FileTransferRequest request) {
			Log.d("receivedFile ", " receive file");
			try {
				Log.d("ChatActivity", "request.getFileName() is "
						+ request.getFileName());
				// 判断指定的文件夹是否存在，如果不存在的话 创建
				File path = new File(Constant.FILE_ROOT_PATH);
				if (!path.exists())
					path.mkdirs();
				File file = new File(Constant.FILE_ROOT_PATH, request.getFileName());
				if (!isInsideFolder(path, file)) {
					request.reject();
					return;
				}
				IncomingFileTransfer transfer = request.accept();
				transfer.recieveFile(file);
				// The lookup compares pooled file paths with the bare file name, so only a message
				// whose filePath equals that name is found. With no match, the file is still
				// received but no status is updated.
				IMMessage msgInfo = queryMsgForListMsg(file.getName());
				if (msgInfo != null) {
					msgInfo.setFilePath(file.getPath());
					fileStatusThread = new MyFileStatusThread(transfer,msgInfo,1);
					fileStatusThread.start();
				}else{
					Log.d("chatapp", "没有找到相应的msg.");
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	};

	public String getToUser() {
		return toUser;
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved before the check. The separator
	 * suffix means "/sd/moko/a.jpg" passes for base "/sd/moko", while "/sd/mokox/a.jpg" and the
	 * folder itself fail. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Polls one transfer and records its final state on msg. The type argument is 0 for sends and
	 * 1 for receives and is passed to MessageManager.updateMessage.
	 */
	class MyFileStatusThread extends Thread {
		private FileTransfer transfer;
		private IMMessage msg;
		private int type;
		private boolean hasUpdated;

		public MyFileStatusThread(FileTransfer tf, IMMessage msg, int type) {
			this.transfer = tf;
			this.msg = msg;
			this.type = type;
			isTransfering = true;
			hasUpdated = false;
		}

		/**
		 * If isTransfering is already false at start, nothing is updated. Otherwise the inner poll
		 * runs, the status is mapped once, and what=3 is posted so the list refreshes on the UI
		 * thread.
		 */
		public void run() {
			while (isTransfering) {
				Message message = new Message();
				message.what = 3;

				// This polls every 100 ms until the transfer errors, is refused, is cancelled,
				// completes or reaches full progress. Clearing isTransfering elsewhere does not end
				// this inner loop. Only an interrupt does.
				while (!transfer.isDone() && transfer.getProgress() < 1.0) {
					Log.d("ChatActivity",
							"transfer.getStatus() is " + transfer.getStatus());
					Log.d("ChatActivity",
							"transfer.getProgress() is "
									+ transfer.getProgress());
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
						isTransfering = false;
					}
				}
				// hasUpdated and the break at the end make the outer loop do its
				// work once. The message status is set and the list refreshed a single time.
				if (hasUpdated == false) {
					// Error maps to STATUS[2], refused to STATUS[1] and cancelled to STATUS[4].
					// Any other final state counts as success, STATUS[0], and only that branch
					// persists the message through MessageManager.
					if (transfer.getStatus().equals(
							FileTransfer.Status.error)) {
						msg.setReceive(IMMessage.STATUS[2]);
					} else if (transfer.getStatus().equals(
							FileTransfer.Status.refused)) {
						msg.setReceive(IMMessage.STATUS[1]);
					} else if (transfer.getStatus().equals(
							FileTransfer.Status.cancelled)) {
						msg.setReceive(IMMessage.STATUS[4]);
					} else {
						msg.setReceive(IMMessage.STATUS[0]);
						MessageManager.getInstance(ChatActivity.this)
								.updateMessage(msg, type);
						Log.d("ChatActivity", "update the msg.");
					}
					handler.sendMessage(message);
					hasUpdated = true;
				}
				break;
			}
		}
	}

	/**
	 * init runs after to_name and toUserImage are read from the Intent, because it builds the
	 * title from to_name. queryToUserInfo runs last, because its callback writes tvChatTitle,
	 * which init assigns. The soft keyboard starts hidden.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.chat);
		instance = this;
		displayMetrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		resources = getResources();
		preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		mokoId = preferences.getString("userid", "");
		to_name = getIntent().getStringExtra("toUserName");
		toUserImage = getIntent().getStringExtra("toUserImage");
		init();
		initEmoLayer();
		queryToUserInfo();
	}
	
	/**
	 * 根据登录用户的level判断是否MP
	 *
	 * @return
	 */
	private boolean isMP() {
		int level = preferences.getInt("level", 0);
		return level == 1 || level == 2 || level == 3;
	}

	/**
	 * Looks up the peer's profile asynchronously. On retCode 1 with a JSONObject, it takes isMtb,
	 * then nickname, falling back to the JID's user part when that is blank or "null". It then
	 * sets the title and parses "logo", a nested JSON string, for its "thumb" URL. Any exception
	 * stops the update where it happens: a missing "isMtb" leaves the title unchanged as well.
	 */
	private void queryToUserInfo(){
		try {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							if(retCode==1 && contentObj!=null && (contentObj instanceof JSONObject)){
								try {
									JSONObject jsonObject = (JSONObject) contentObj;
									toIsMtb = jsonObject.getInt("isMtb");
									to_name = jsonObject.getString("nickname");
									if(to_name==null || to_name.trim().length()<=0 ||
											to_name.equals("null")){
										to_name = StringUtil.getUserNameByJid(toUser);
									}
									tvChatTitle.setText(to_name);
									Object obj = jsonObject.get("logo");
									if(obj!=null && !obj.toString().equals("null")){
										JSONObject logoObj = new JSONObject(obj.toString());
										toUserImage = logoObj.getString("thumb");
									}
								}catch (Exception e){


								}
							}
						}
					},ChatActivity.this);
			task.setShowDialog(false);
			// The user argument is the peer JID's user part, not the full JID.
			task.setUser(StringUtil.getUserNameByJid(toUser));
			task.setOperationName(AsynNetworkTask.operName.queryUserInfo);
			task.execute();
		}catch (Exception e){

		}
	}

	/**
	 * Binds the views and listeners, starts the chat-permission check and the message loader, and
	 * prepares the voice recorder's first output file.
	 */
	private void init() {
		btn_back = (TextView) findViewById(R.id.btn_back);
		// Any touch event on the back label, including the first ACTION_DOWN, finishes the
		// activity; returning false lets the view go on handling the event.
		btn_back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return false;
			}
		});

		tvChatTitle = (TextView) findViewById(R.id.to_chat_name);
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		user = ContacterManager.getByUserJid(toUser, connection);
		// The Intent name is replaced when it is missing, blank, the literal "null" or only the
		// JID's user part. The roster name is used when the contact is known, then the JID when
		// that name is null, and the JID's user part when the contact is not in the roster.
		if(to_name==null || to_name.trim().length()<=0 ||
				to_name.equals("null") ||
				to_name.equals(StringUtil.getUserNameByJid(toUser))){
			if(user==null){
				to_name = StringUtil.getUserNameByJid(toUser);
			}else{
				to_name = user.getName()==null?user.getJID():user.getName();
			}
		}

		tvChatTitle.setText(to_name);
		
		// For every peer except the one whose JID user part is "2527711", the server is asked
		// whether chatting is allowed. talkif 1 shows the input bar. Any other value hides it, and
		// 0 also shows a toast.
		if(!"2527711".equals(toUser.split("@")[0])){
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							JSONObject object = (JSONObject) contentObj;
							try {
								int talkif = object.getInt("talkif");
								if(talkif == 0){
									Utils.showToast(ChatActivity.this, "当前状态下不能聊天！");
								}
								messageButtonLayout.setVisibility(talkif == 1 ? View.VISIBLE : View.GONE);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},ChatActivity.this);
			task.setTouserid(toUser.split("@")[0]);
			task.setOperationName(AsynNetworkTask.operName.talkIf);
			task.execute();
		}
		userInfo = (ImageView) findViewById(R.id.user_info);
		userInfo.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.chat_list);
		listView.setCacheColorHint(0);

		// Starts with no cursor; onLoadFinished swaps the loaded cursor in.
		adapter = new MessageAdpater(this,null);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		/*
		 * 下面是添加對/正常信息/文件 层（隐藏或者显示）業務邏輯（editor text）
		 */

		messageButtonLayout = (RelativeLayout) findViewById(R.id.messageButtonLayout);
		uploadLayout = (RelativeLayout) findViewById(R.id.uploadLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		rl_recordLayer = (RelativeLayout) findViewById(R.id.rl_recordLayer);
		rl_emotionLayer = (RelativeLayout) findViewById(R.id.rl_emotionLayer);
		rl_moreOperations = (RelativeLayout) findViewById(R.id.rl_moreOperations);

		messageInput = (EditText) findViewById(R.id.chat_content);
		addEntryHandler(messageInput);
		btn_sendMessage = (TextView) findViewById(R.id.btn_sendMessage);
		btn_sendMessage.setOnClickListener(this);

		btn_speaker = (ImageView) findViewById(R.id.btn_speaker);
		btn_speaker.setOnClickListener(this);
		btn_keypad = (ImageView) findViewById(R.id.btn_keypad);
		btn_keypad.setOnClickListener(this);

		btn_moreOperations = (ImageView) findViewById(R.id.btn_moreOperations);
		btn_moreOperations.setOnClickListener(this);
		btn_face = (ImageView) findViewById(R.id.btn_face);
		btn_face.setOnClickListener(this);

		btn_picture = (LinearLayout) findViewById(R.id.btn_picture);
		btn_picture.setOnClickListener(this);
		btn_camera = (LinearLayout) findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		btn_cloud = (LinearLayout) findViewById(R.id.btn_cloud);
		btn_cloud.setOnClickListener(this);
		SharedPreferences preferences = getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
		// The cloud-album entry stays visible only for usertype 1; a missing key reads as 0 and
		// hides it.
		if(preferences.getInt("usertype", 0) != 1){
			btn_cloud.setVisibility(View.GONE);
		}
		btn_card = (LinearLayout) findViewById(R.id.btn_card);
		btn_card.setOnClickListener(this);

		mRecordButton = (RecordButton) findViewById(R.id.record_button);
		
		// The directory is created first so the recorder can write its first file there.
		String path = Constant.RECORD_ROOT_PATH;
		File file = new File(path);
		file.mkdirs();
		// The first recording path carries the creation time; each finished recording sets a new
		// one.
		path = path + "/" + System.currentTimeMillis() + ".amr";
		mRecordButton.setSavePath(path);
		
		mRecordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					// The next save path is set before the upload starts, so the next recording
					// gets a new file. The record layer is hidden and the bar returns to keypad
					// mode, and then the finished file is uploaded with its duration.
					public void onFinishedRecord(String audioPath, int time) {

						Log.d("chatapp", "RECORD finished." + "save toUser "
								+ audioPath);													
						mRecordButton.setSavePath(Constant.RECORD_ROOT_PATH + "/" + System.currentTimeMillis() + ".amr");
						showRelativeLayout(rl_recordLayer, false);
						showRecorderButton(false);
						uploadRadioFile(audioPath,time);

					}
				});
		
		// Loader id 5 goes to onCreateLoader, which selects this peer's messages; later data
		// changes reach the adapter through onLoadFinished.
		getSupportLoaderManager().initLoader(5, null, this);		
	}

	/**
	 * Builds five emoticon tabs whose image indicators each take a fifth of the width minus 20 px,
	 * at a fixed height of 100 px. On a 1080 px screen that is (1080 − 20) / 5 = 212 px. It then
	 * registers this activity as the click listener of every emoticon image and loads the gif
	 * previews.
	 */
	private void initEmoLayer() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		int width = (displayMetrics.widthPixels - 20) / 5;
		LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(
				width, 100);

		TabHost.TabSpec spec;
		spec = tabHost.newTabSpec("Tag1");
		spec.setContent(R.id.emo_layer_1);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(wrapParam);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_1));
		spec.setIndicator(imageView);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Tag2");
		spec.setContent(R.id.emo_layer_2);
		ImageView imageView2 = new ImageView(this);
		imageView2.setLayoutParams(wrapParam);
		imageView2.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_2));
		spec.setIndicator(imageView2);
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("Tag3");
		spec.setContent(R.id.emo_layer_3);
		ImageView imageView3 = new ImageView(this);
		imageView3.setLayoutParams(wrapParam);
		imageView3.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_3));
		spec.setIndicator(imageView3);
		tabHost.addTab(spec);

		 spec = tabHost.newTabSpec("Tag4");
		 spec.setContent(R.id.emo_layer_4);
		 ImageView imageView4 = new ImageView(this);
		 imageView4.setLayoutParams(wrapParam);
		 imageView4.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_4));
		 spec.setIndicator(imageView4);
		 tabHost.addTab(spec);

		 spec = tabHost.newTabSpec("Tag5");
		 spec.setContent(R.id.emo_layer_5);
		 ImageView imageView5 = new ImageView(this);
		 imageView5.setLayoutParams(wrapParam);
		 imageView5.setImageDrawable(getResources().getDrawable(R.drawable.emo_tab_5));
		 spec.setIndicator(imageView5);
		 tabHost.addTab(spec);

		// The first tab is selected explicitly so the panel opens on page one.
		tabHost.setCurrentTab(0);

		findViewById(R.id.im_bishiya).setOnClickListener(this);
		findViewById(R.id.im_fuyunya).setOnClickListener(this);
		findViewById(R.id.im_guilianmao).setOnClickListener(this);
		findViewById(R.id.im_guzhangya).setOnClickListener(this);
		findViewById(R.id.im_koukeya).setOnClickListener(this);
		findViewById(R.id.im_landeli).setOnClickListener(this);
		findViewById(R.id.im_niubiya).setOnClickListener(this);
		findViewById(R.id.im_penxueya).setOnClickListener(this);
		findViewById(R.id.im_shuaiyaya).setOnClickListener(this);
		findViewById(R.id.im_shuijiaoya).setOnClickListener(this);
		findViewById(R.id.im_touxiaoya).setOnClickListener(this);
		findViewById(R.id.im_weiguanya).setOnClickListener(this);
		findViewById(R.id.im_weiwuya).setOnClickListener(this);
		findViewById(R.id.im_woshouya).setOnClickListener(this);
		findViewById(R.id.im_wudaogang).setOnClickListener(this);
		findViewById(R.id.im_shangbuqi).setOnClickListener(this);
		findViewById(R.id.im_shenmaya).setOnClickListener(this);
		findViewById(R.id.im_yeyeye).setOnClickListener(this);
		findViewById(R.id.im_youmuyou).setOnClickListener(this);
		findViewById(R.id.im_zhutoua).setOnClickListener(this);

		findViewById(R.id.im_baotuya).setOnClickListener(this);
		findViewById(R.id.im_buzhengjing).setOnClickListener(this);
		findViewById(R.id.im_caimiya).setOnClickListener(this);
		findViewById(R.id.im_canyaya).setOnClickListener(this);
		findViewById(R.id.im_huaiyaya).setOnClickListener(this);
		findViewById(R.id.im_jingleya).setOnClickListener(this);
		findViewById(R.id.im_jingnuya).setOnClickListener(this);
		findViewById(R.id.im_ruomoya).setOnClickListener(this);
		findViewById(R.id.im_sanzhiyan).setOnClickListener(this);
		findViewById(R.id.im_taideyi).setOnClickListener(this);
		findViewById(R.id.im_wanleya).setOnClickListener(this);
		findViewById(R.id.im_xiaowuyu).setOnClickListener(this);
		findViewById(R.id.im_xiaoxiee).setOnClickListener(this);
		findViewById(R.id.im_zhangsheguai).setOnClickListener(this);

		findViewById(R.id.im_jizeiya).setOnClickListener(this);
		findViewById(R.id.im_menyaya).setOnClickListener(this);
		findViewById(R.id.im_zhenxiaoqi).setOnClickListener(this);
		findViewById(R.id.im_zhongnuya).setOnClickListener(this);
		findViewById(R.id.im_zhudeyi).setOnClickListener(this);
		findViewById(R.id.im_mixiya).setOnClickListener(this);

		findViewById(R.id.im_aaa).setOnClickListener(this);
		findViewById(R.id.im_baonuya).setOnClickListener(this);
		findViewById(R.id.im_chouyanya).setOnClickListener(this);
		findViewById(R.id.im_dabiantai).setOnClickListener(this);
		findViewById(R.id.im_guaichunya).setOnClickListener(this);
		findViewById(R.id.im_heisehui).setOnClickListener(this);
		findViewById(R.id.im_koushuiya).setOnClickListener(this);
		findViewById(R.id.im_kulouya).setOnClickListener(this);
		findViewById(R.id.im_liubixue).setOnClickListener(this);
		findViewById(R.id.im_maolianya).setOnClickListener(this);
		findViewById(R.id.im_meipoya).setOnClickListener(this);
		findViewById(R.id.im_wabishi).setOnClickListener(this);
		findViewById(R.id.im_woyunya).setOnClickListener(this);

		findViewById(R.id.im_bishini).setOnClickListener(this);
		findViewById(R.id.im_huaiyiya).setOnClickListener(this);
		findViewById(R.id.im_jiongyaya).setOnClickListener(this);
		findViewById(R.id.im_kelianya).setOnClickListener(this);
		findViewById(R.id.im_xiongmaoyan).setOnClickListener(this);
		findViewById(R.id.im_zhoubapi).setOnClickListener(this);
		findViewById(R.id.im_zhutouya).setOnClickListener(this);
		findViewById(R.id.im_atongmu).setOnClickListener(this);
		findViewById(R.id.im_banguilian).setOnClickListener(this);
		findViewById(R.id.im_bitigui).setOnClickListener(this);
		findViewById(R.id.im_buniaoni).setOnClickListener(this);
		findViewById(R.id.im_chaorenya).setOnClickListener(this);
		findViewById(R.id.im_dadunzhong).setOnClickListener(this);
		findViewById(R.id.im_feiwenya).setOnClickListener(this);
		findViewById(R.id.im_gezhongzhuai).setOnClickListener(this);
		findViewById(R.id.im_guaideyi).setOnClickListener(this);
		findViewById(R.id.im_hanhanhan).setOnClickListener(this);
		findViewById(R.id.im_kongyaya).setOnClickListener(this);
		findViewById(R.id.im_lenghanya).setOnClickListener(this);
		findViewById(R.id.im_piaoleia).setOnClickListener(this);
		findViewById(R.id.im_qianaa).setOnClickListener(this);
		findViewById(R.id.im_shaoxianga).setOnClickListener(this);
		findViewById(R.id.im_waizuia).setOnClickListener(this);
		findViewById(R.id.im_xiangchangzui).setOnClickListener(this);

		findViewById(R.id.im_xiaoemo).setOnClickListener(this);
		findViewById(R.id.im_xiaopiaoa).setOnClickListener(this);
		findViewById(R.id.im_xiuxiuxiu).setOnClickListener(this);

		findViewById(R.id.im_baokuya).setOnClickListener(this);
		findViewById(R.id.im_baoleiya).setOnClickListener(this);
		findViewById(R.id.im_baoyanya).setOnClickListener(this);
		findViewById(R.id.im_ciyaya).setOnClickListener(this);
		findViewById(R.id.im_haixiuya).setOnClickListener(this);
		findViewById(R.id.im_hanyaya).setOnClickListener(this);
		findViewById(R.id.im_huachiya).setOnClickListener(this);
		findViewById(R.id.im_jiaxiaoya).setOnClickListener(this);
		findViewById(R.id.im_jingyaya).setOnClickListener(this);
		findViewById(R.id.im_nuyaya).setOnClickListener(this);
		findViewById(R.id.im_piaoguoya).setOnClickListener(this);
		findViewById(R.id.im_tuyaya).setOnClickListener(this);
		findViewById(R.id.im_weiquya).setOnClickListener(this);
		findViewById(R.id.im_wuyuya).setOnClickListener(this);
		findViewById(R.id.im_xianbaiya).setOnClickListener(this);
		findViewById(R.id.im_yiwenya).setOnClickListener(this);
		findViewById(R.id.im_yumenya).setOnClickListener(this);
		findViewById(R.id.im_yunyaya).setOnClickListener(this);
		findViewById(R.id.im_zabianya).setOnClickListener(this);

		gf_baokuya = (GifView) findViewById(R.id.gf_baokuya);
		gf_baokuya.setGifImage(R.drawable.emo_baokuya_gif);
		gf_baoleiya = (GifView) findViewById(R.id.gf_baoleiya);
		gf_baoleiya.setGifImage(R.drawable.emo_baoleiya_gif);
		gf_baoyanya = (GifView) findViewById(R.id.gf_baoyanya);
		gf_baoyanya.setGifImage(R.drawable.emo_baoyanya_gif);
		gf_ciyaya = (GifView) findViewById(R.id.gf_ciyaya);
		gf_ciyaya.setGifImage(R.drawable.emo_ciyaya_gif);
		gf_haixiuya = (GifView) findViewById(R.id.gf_haixiuya);
		gf_haixiuya.setGifImage(R.drawable.emo_haixiuya_gif);
		gf_hanyaya = (GifView) findViewById(R.id.gf_hanyaya);
		gf_hanyaya.setGifImage(R.drawable.emo_hanyaya_gif);
		gf_huachiya = (GifView) findViewById(R.id.gf_huachiya);
		gf_huachiya.setGifImage(R.drawable.emo_huachiya_gif);
		gf_jiaxiaoya = (GifView) findViewById(R.id.gf_jiaxiaoya);
		gf_jiaxiaoya.setGifImage(R.drawable.emo_jiaxiaoya_gif);
		gf_jingyaya = (GifView) findViewById(R.id.gf_jingyaya);
		gf_jingyaya.setGifImage(R.drawable.emo_jingyaya_gif);
		gf_nuyaya = (GifView) findViewById(R.id.gf_nuyaya);
		gf_nuyaya.setGifImage(R.drawable.emo_nuyaya_gif);
		gf_piaoguoya = (GifView) findViewById(R.id.gf_piaoguoya);
		gf_piaoguoya.setGifImage(R.drawable.emo_piaoguoya_gif);
		gf_tuyaya = (GifView) findViewById(R.id.gf_tuyaya);
		gf_tuyaya.setGifImage(R.drawable.emo_tuyaya_gif);
		gf_weiquya = (GifView) findViewById(R.id.gf_weiquya);
		gf_weiquya.setGifImage(R.drawable.emo_weiquya_gif);
		gf_wuyuya = (GifView) findViewById(R.id.gf_wuyuya);
		gf_wuyuya.setGifImage(R.drawable.emo_wuyuya_gif);
		gf_xianbaiya = (GifView) findViewById(R.id.gf_xianbaiya);
		gf_xianbaiya.setGifImage(R.drawable.emo_xianbaiya_gif);
		gf_yiwenya = (GifView) findViewById(R.id.gf_yiwenya);
		gf_yiwenya.setGifImage(R.drawable.emo_yiwenya_gif);
		gf_yumenya = (GifView) findViewById(R.id.gf_yumenya);
		gf_yumenya.setGifImage(R.drawable.emo_yumenya_gif);
		gf_yunyaya = (GifView) findViewById(R.id.gf_yunyaya);
		gf_yunyaya.setGifImage(R.drawable.emo_yunyaya_gif);
		gf_zabianya = (GifView) findViewById(R.id.gf_zabianya);
		gf_zabianya.setGifImage(R.drawable.emo_zabianya_gif);
		gf_koushuiya = (GifView) findViewById(R.id.gf_koushuiya);
		gf_koushuiya.setGifImage(R.drawable.emo_koushuiya_gif);
	}

	/**
	 * Left empty: new rows reach the list through the cursor loader or the handler rather than
	 * through this hook.
	 */
	protected void receiveNewMessage(IMMessage message) {}

	/**
	 * Ignores its argument. It marks this peer's notices with status 0 through NoticeManager and
	 * then schedules removal of notification 0.
	 */
	protected void refreshMessage(List<IMMessage> messages) {
		NoticeManager.getInstance(this).updateStatusByFrom(toUser, 0);
		cancelNotice();
	}

	/**
	 * A background thread sleeps 800 ms and then cancels notice 0. An interrupted sleep is ignored
	 * and the cancel still runs.
	 */
	private void cancelNotice() {
		new Thread() {
			public void run() {
				try {
					sleep(800);
				} catch (Exception e) {

				}
				NoticeManager.getInstance(ChatActivity.this).cancelNotice(0);
			}
		}.start();
	}

	/**
	 * 这个是views中需要触发事件的控件实现的接口 其内部的那些功能不在添加注释
	 */
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.user_info:
			startFriendInfoActivity();
			break;
		case R.id.btn_speaker:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			showRecorderButton(true);
			closeInput();
			break;
		case R.id.btn_keypad:
			showRelativeLayout(rl_emotionLayer, false);
			showRelativeLayout(rl_moreOperations, false);
			showRecorderButton(false);
			break;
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
		case R.id.btn_cloud:
			// The cloud album is allowed for members whose own isMtb is 1 or 4, or whose level is
			// 1 to 3; everyone else gets a toast.
			if (isVIP(true) || isMP()) {
				pickPicFromClouds();
			} else {
				Toast.makeText(ChatActivity.this,
						"您还不是人才库会员,请先加入人才库才能使用此功能", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_card:
			startSelectCard();
			break;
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
			setMessageInputEmoContent(resources
					.getString(R.string.zhangsheguai));
			break;
		case R.id.im_jizeiya:
			setMessageInputEmoContent(resources.getString(R.string.jizeiya));
			break;
		case R.id.im_menyaya:
			setMessageInputEmoContent(resources.getString(R.string.menyaya));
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
		case R.id.im_mixiya:
			setMessageInputEmoContent(resources.getString(R.string.mixiya));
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
			setMessageInputEmoContent(resources
					.getString(R.string.xiangchangzui));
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
		// Interrupts the upload thread, hides the progress layout, restores the input bar and
		// resets the progress to 0.
		case R.id.cancelUpload:
			uploadThread.interrupt();
			uploadLayout.setVisibility(View.GONE);
			messageButtonLayout.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			break;
		case R.id.buttonChatHistory:
			toChatHistoryActivity();
			break;
		}
	}

	/**
	 * Opens the album picker with choice_mode 1. The result under 1003 carries a "paths" list, and
	 * onActivityResult sends only its first entry.
	 */
	private void pickPicFromClouds() {
		Intent intent = new Intent(this,SelectAlbumActivity.class);
		intent.putExtra("choice_mode",1);
		startActivityForResult(intent,1003);

	}

	/**
	 * The picker returns a TimeLine.User under "user", which onActivityResult turns into a Card.
	 */
	private void startSelectCard(){
		Intent intent = new Intent(this,SelectContactActivity.class);
		startActivityForResult(intent,REQUEST_SELECT_CARD);
	}
	/**
	 * Appends the tag in square brackets to the existing text: "hi" with tag text t becomes
	 * "hi[t]". The text is set again so the new content is displayed.
	 */
	private void setMessageInputEmoContent(String string) {
		messageInput.setText(messageInput.getText().append("[").append(string)
				.append("]"));
	}

	/**
	 * Replaces message_pool on the UI thread with page 1 (pageSize rows) of this peer's messages
	 * and sorts it by IMMessage's natural order when it is not empty. It does not notify the
	 * adapter.
	 */
	public void refreshMessagePool() {
		runOnUiThread(new Runnable() {
			public void run() {
				message_pool = MessageManager.getInstance(ChatActivity.this)
						.getMessageListByFrom(toUser, 1, pageSize);
				if (message_pool != null && message_pool.size() > 0) {
					Collections.sort(message_pool);
				}
				Log.d("chatapp", "notifyDataSetChanged.");
			}
		});
	}

	/**
	 * Activity resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		timerFlag = false;
	}

	/**
	 * Activity销毁(non-Javadoc)
	 * 
	 */
	@Override
	protected void onDestroy() {
		isTransfering = false;
		fileStatusThread = null;
		if (sendTransfer != null) {
			sendTransfer.cancel();
			sendTransfer = null;
		}
		unReceivedFile();
		instance = null;
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.reset();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	/**
	 * 点击文本输入框弹出键盘是键盘的事件
	 * 
	 * @param editText
	 */
	private void addEntryHandler(EditText editText) {
		final View activityRootView = findViewById(android.R.id.content);

		final int heightDiff = getResources().getDisplayMetrics().heightPixels;
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(// 软键盘弹出时隐藏表情层和更多操作层
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								int heightView = activityRootView.getHeight();
								if (heightView < heightDiff / 1.7f) {
									showRelativeLayout(rl_emotionLayer, false);
									showRelativeLayout(rl_moreOperations,false);
								}
							}
						});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				showRelativeLayout(rl_recordLayer, false);
				if (s.length() > 0 && !s.equals("")) {
					showSendButtom(true);
				} else {
					showSendButtom(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This fires for the key-down event with the Enter code. Returning false lets the
				// EditText still handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendMessage();
				}
				return false;
			}
			});
	}

	/**
	 * Send and more-operations share one spot: true shows Send, false shows More.
	 */
	private void showSendButtom(boolean is_sendMessage_button) {
		if (is_sendMessage_button == true) {
			btn_sendMessage.setVisibility(View.VISIBLE);
			btn_moreOperations.setVisibility(View.GONE);
		} else {
			btn_sendMessage.setVisibility(View.GONE);
			btn_moreOperations.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * view 发送信息的方法
	 */
	private void sendMessage() {
		showRelativeLayout(rl_emotionLayer, false);
		showRelativeLayout(rl_moreOperations, false);

		String message = messageInput.getText().toString();
		if ("".equals(message.trim()) || message==null) {
			Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
		} else {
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
	}

	/**
	 * Flips between VISIBLE and GONE; an INVISIBLE layout becomes VISIBLE.
	 */
	private void hideOrDisplayRelativeLayout(RelativeLayout relativeLayout) {
		if (relativeLayout.getVisibility() == View.VISIBLE)
			relativeLayout.setVisibility(View.GONE);
		else
			relativeLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * true switches to voice mode, where the record button replaces the text field and keypad
	 * replaces speaker; false switches back.
	 */
	private void showRecorderButton(boolean show) {
		if (show) {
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

	private void startFriendInfoActivity() {
		Intent intent = new Intent();
		intent.setClass(this, FriendInfoActivity.class);
		// The full JID is passed under "name", not only its user part.
		intent.putExtra("name", toUser);
		startActivity(intent);
	}

	private void showRelativeLayout(RelativeLayout relativeLayout,
			boolean show) {
		if (show)
			relativeLayout.setVisibility(View.VISIBLE);
		else
			relativeLayout.setVisibility(View.GONE);
	}

	/**
	 * The photo goes to FILE_ROOT_PATH under "<millis>.jpg". The folder is created first so the
	 * camera can write there.
	 */
	private void takePic() {

		Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		String name = System.currentTimeMillis() + ".jpg";

		// 判断指定的文件夹是否存在，如果不存在的话 创建
		File path = new File(Constant.FILE_ROOT_PATH);
		if (!path.exists())
			path.mkdirs();

		File file = new File(path, name);
		imageToUploadUri = Uri.fromFile(file);
		Log.i("", "imageToUploadUri:----" + imageToUploadUri);
		// 指定照片保存路径
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
		startActivityForResult(captureIntent, 1001);

	}

	/**
	 * The gallery result returns under 1002 with a content Uri in the Intent data.
	 */
	private void pickPic() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		startActivityForResult(pickIntent, 1002);
	}

	/**
	 * 通过返回的intent取得选择的图片的path
	 * @param contentUri
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(this, contentUri, proj, null,
				null, null);
		Cursor cursor = loader.loadInBackground();
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String string = cursor.getString(column_index);
			cursor.close();
			return string;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}

	}

	/**
	 * 因为android本身对图片大小的限制，在进行发送图片的时候必须对图片进行压缩～～这个是压缩图片的
	 * @param filePath
	 * @param imageSize 形如SMALL, MEDIUM, REAL
	 * @return 返回压缩了的图片路径
	 */
	private String compressPicture(String filePath,Constant.ImageSize imageSize) {
		String newFilePath = "";
		try {
			if (filePath != null) {

				Bitmap bm = BitmapFactory.decodeFile(filePath);
				if (bm != null && imageSize!=Constant.ImageSize.REAL) {
					int pixelsMax;
					if (imageSize == Constant.ImageSize.SMALL) {
						pixelsMax = 500;
					}else if (imageSize == Constant.ImageSize.MEDIUM) {
						pixelsMax = 1000;
					}else {
						pixelsMax = 1500;
					}
					if (bm.getWidth() > bm.getHeight() && bm.getWidth() > pixelsMax) {
						bm = Bitmap.createScaledBitmap(bm, pixelsMax,
								bm.getHeight() * pixelsMax / bm.getWidth(), false);
					} else if (bm.getHeight() > bm.getWidth() && bm.getHeight() > pixelsMax) {
						bm = Bitmap.createScaledBitmap(bm, bm.getWidth()
								* pixelsMax / bm.getHeight(), pixelsMax, false);
					}
				}
				ExifInterface exifInterface = new ExifInterface(filePath);
				int pictureOrientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED);
				Matrix matrix = new Matrix();
				switch (pictureOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
				default:
					break;
				}
				// If decoding returned null this throws, and the catch below turns the failure
				// into the empty path.
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
						matrix, true);

				File file = new File(Constant.FILE_ROOT_PATH, System.currentTimeMillis()
						+ ".jpg");
				FileOutputStream outStream = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
				newFilePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the new absolute path, or "" when filePath is null or any step throws.
		return newFilePath;
	}

	/**
	 * Reads the whole response one byte at a time into a growable buffer and decodes it. It
	 * returns null when the URL, connection or read fails, or when the bytes are not an image.
	 */
	public static Bitmap downloadImage(String imageHttpStr) {

		Bitmap bm = null;
		InputStream is = null;
		ByteArrayBuffer baf = null;

		try {
			URL url = new URL(imageHttpStr);
			URLConnection ucon = url.openConnection();
			is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			byte[] rawImage = baf.toByteArray();
			bm = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);

			bis.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 转向聊天记录界面
	 */
	private void toChatHistoryActivity() {
		Intent in = new Intent(this, ChatHistoryActivity.class);
		in.putExtra("toUser", toUser);
		startActivity(in);
	}

	/**
	 * 处理选择名片、云相册图片、本地相册图片和拍照的返回结果。
	 * 本地图片过大时先按比例缩小并保存到SD卡，再调用uploadImageFile上传
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if(requestCode == REQUEST_SELECT_CARD){
				// The card branch reads "user" without checking data for null.
				TimeLine.User user = (TimeLine.User) data.getSerializableExtra("user");
				Card card = new Card();
				card.setArea(user.getArea());
				card.setLogoUrl(user.getLogourl());
				card.setNickname(user.getNickname());
				card.setUserid(user.getUserid());
				sendCard(card);

			}else if(requestCode ==1003){
				if (data != null) {
					ArrayList<String> paths = (ArrayList<String>) data
							.getSerializableExtra("paths");
					if (paths != null && paths.size() > 0) {
						sendColudMessage(paths.get(0));
					}
				}
				
			} else {
				
			String filePath = "";
			if (requestCode == 1002) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					String uristr=uri.toString();
					// Gallery Uris whose text contains "cloud" are refused with a toast, and
					// nothing is uploaded.
					if(uristr.contains("cloud")){
						Utils.showToast(this, "请选择本地图片！");
						return;
					}
					
					filePath = Constant.getRealPathFromURI(ChatActivity.this,
							data.getData());
					Log.d("chatapp", "PICK_PHOTO, filePath is " + filePath);

				}
			} else if (requestCode == 1001) {
				Log.d("chatapp", "TAKE_PHOTO, imageToUploadUri is "
						+ imageToUploadUri);
				// The camera path comes from the Uri saved in takePic. If that Uri is null,
				// filePath stays "" and nothing is uploaded.
				if (imageToUploadUri != null) {
					filePath = imageToUploadUri.getPath();
				}
			}

			if (!filePath.equals("")) {
				try {
					int pixelsMax = 500;
					// Sampled down while decoding, so a large picture is never decoded at full size.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(filePath, opts);
					opts.inSampleSize = 1;
					// The sample size doubles while half of the longer side at that size is still
					// at least 500. For 4000 px it goes 1, 2, 4, 8 and stops because 4000 / 16 =
					// 250. Images whose longer side is under 1000 px keep size 1.
					while (Math.max(opts.outWidth, opts.outHeight) / (opts.inSampleSize * 2) >= pixelsMax) {
						opts.inSampleSize *= 2;
					}
					opts.inJustDecodeBounds = false;
					Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
					// The longer side is scaled down to at most 500 px, keeping the aspect ratio.
					// For example, 4000×3000 becomes 500×375. Square images are only sampled down,
					// because both tests are strict. If decoding returns null, the exception is
					// caught and nothing is uploaded.
					boolean isScaled = opts.inSampleSize > 1;
					// 将图片等比例缩小，使较长的一边不超过pixelsMax
					if (bm.getWidth() > bm.getHeight()
							&& bm.getWidth() > pixelsMax) {
						bm = Bitmap
								.createScaledBitmap(
										bm,
										pixelsMax,
										bm.getHeight()
												* pixelsMax
												/ bm.getWidth(),
										false);
						isScaled = true;
					} else if (bm.getHeight() > bm.getWidth()
							&& bm.getHeight() > pixelsMax) {
						bm = Bitmap
								.createScaledBitmap(
										bm,
										bm.getWidth()
												* pixelsMax
												/ bm.getHeight(),
										pixelsMax, false);
						isScaled = true;
					}

					// Only a sampled or scaled bitmap is re-encoded as a quality-100 JPEG in a new
					// "<millis>.jpg" file. An image already within 500 px is uploaded from its
					// original path.
					if (isScaled) {
						String name = System.currentTimeMillis() + ".jpg";

						// 判断指定的文件夹是否存在，如果不存在的话 创建
						File path = new File(Constant.FILE_ROOT_PATH);
						if (!path.exists())
							path.mkdirs();

						File newBmp = new File(path, name);

						OutputStream outStream = new FileOutputStream(newBmp);
						if (bm != null) {
							bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
						}

						outStream.close();
						filePath = newBmp.getAbsolutePath();
					}

					Log.d("chatapp", "new filePath is " + filePath);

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
	 * The Card is serialised to JSON as the message content with mime type "4". It is saved
	 * locally as "success" before sending, so a send failure leaves the saved row in place and
	 * only shows a toast.
	 */
	private void sendCard(Card card) {
		try{
			Gson gson = new Gson();
			String content = gson.toJson(card);
			IMMessage message = new IMMessage(myself, chat.getParticipant(), content, System.currentTimeMillis(),
					IMMessage.FROM_TYPE[1], "4", "success", null);
			MessageManager.getInstance(this)
					.saveIMMessage(message);
			sendMessage(message);
		}catch (Exception e){
			e.printStackTrace();
			showToast("名片发送失败");
		}
	}

	/**
	 * 不处理表情文本，直接返回null
	 */
	public Spannable getSmiledText(Context context, Spanned spanned,String text) {
		return null;
	}
	
	/**
	 * 设置返回的行为
	 */
	public void onBackPressed() {
		if (uploadLayout.getVisibility() == View.VISIBLE) {
			showRelativeLayout(uploadLayout, false);
		} else if (rl_moreOperations.getVisibility() == View.VISIBLE) {
			showRelativeLayout(rl_moreOperations, false);
		} else if (rl_emotionLayer.getVisibility() == View.VISIBLE) {
			showRelativeLayout(rl_emotionLayer, false);
		} else if (rl_recordLayer.getVisibility() == View.VISIBLE) {
			showRelativeLayout(rl_recordLayer, false);
		} else {
			timerFlag = false;
			isTransfering = false;
			fileStatusThread = null;
			finish();
			System.gc();
		}
	}

	/**
	 * 数据流监听接口
	 * 
	 */
	interface OutputStreamListener {

		void onBytesWrite(int bytesWRiten);

	}

	/*
	 * 进度条outputstream，让他具备接口回调功能，类似于observer+observerable。
	 */
	class ProgressOutputStream extends OutputStream {

		OutputStream outputStream;
		private OutputStreamListener listener;

		public ProgressOutputStream(OutputStream outputStream) {
			this.outputStream = outputStream;
		}

		/**
		 * Must be called before any array write, because write(byte[], int, int) calls the
		 * listener without a null check.
		 */
		public void setListener(OutputStreamListener listener) {
			this.listener = listener;
		}

		public void write(int oneByte) throws IOException {
			this.outputStream.write(oneByte);
		}

		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			listener.onBytesWrite(count);
			outputStream.write(buffer, offset, count);
		}
	}

	/**
	 * 发送文件
	 * @param path
	 * @param msg
	 */
	public void sendFile(String path, IMMessage msg) {
		userChatSendFile = toUser + "/" + MY_RESOUCE_NAME;
		Log.d("ChatActivity", "userChatSendFile is " + userChatSendFile);
		FileTransferManager sendFilemanager = new FileTransferManager(XmppConnectionManager.getInstance().getConnection());
		sendTransfer = sendFilemanager.createOutgoingFileTransfer(userChatSendFile);
		try {
			sendTransfer.sendFile(new File(path), "send file");
			new MyFileStatusThread(sendTransfer,msg,0).start();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pairs with receivedFile; it does nothing when no manager was created.
	 */
	public void unReceivedFile() {
		Log.d("chatapp", "ChatActivity'fileTransferManager is " + fileTransferManager);
		if(fileTransferManager != null){
			fileTransferManager.removeFileTransferListener(fileTransferListener);
			Log.d("chatapp", "ChatActivity'removeFileTransferListener.");
		}
	}

	/**
	 * 这个是接收传递请求之后改变界面的办法
	 */
	public void receivedFile() {
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		if (connection != null && connection.isConnected()) {
			// 创建一个ServiceDiscoveryManager。FileTransferManager需要使用它。
			ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
			if (sdm == null) {
				sdm = new ServiceDiscoveryManager(connection);
				sdm.addFeature("http://jabber.org/protocol/disco#info");
				// add other feature you support
				sdm.addFeature("jabber:iq:privacy");
			}
			// 创建FileTransferManager。
			fileTransferManager = new FileTransferManager(connection);
			fileTransferManager.addFileTransferListener(fileTransferListener);
		}
	}

	/**
	 * 这个函数是搜索msg的办法。搜索fileTransfer发送来msg和本地数据库中的msg一样不就可以把消息 加载到界面上了嘛。
	 * @param filePath
	 * @return 数据库中的msg。因为该方法是私有的，只是用于上面的函数，用于查询filetransfer 返回过来的path在对应的msg中替换，方便加载到界面
	 */
	private IMMessage queryMsgForListMsg(String filePath) {
		IMMessage msg = null;
		for (int i = message_pool.size() - 1; i >= 0; i--) {
			IMMessage candidate = message_pool.get(i);
			if (filePath.equals(candidate.getFilePath())) {
				msg = candidate;
				break;
			}
		}
		return msg;
	}

	/**
	 * 短Toast
	 * @param text
	 */
	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 隐藏键盘的方法
	 */
	public void closeInput() {
		// 隐藏输入框
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// hide inputBar
		if (imm != null && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow( // 隐藏
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/* 上传图片文件到七牛，上传成功后发送图片消息 */
	private void uploadImageFile(final String filePath){
		Log.d("chatapp", "uploadImage 's filepath is" + filePath);

		try {
			final long currentTimeMillis=System.currentTimeMillis();
			IMMessage myChatMsg = new IMMessage(myself,chat.getParticipant(),
					"file://" + filePath, currentTimeMillis,
					IMMessage.FROM_TYPE[1], "1", "wait_new",
					filePath);			
			final long id=addNewMessage(myChatMsg);
			myChatMsg.setId(id+"");
			adapter.notifyDataSetChanged();						
			refreshMessage(message_pool);
			
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {
						@Override
						public void asyncTaskFinishCallback(int retCode,Object contentObj) {
							
						}
					}, this);
			task.setUser(mokoId);
			task.setShowDialog(false);
			task.setFile(filePath);

			task.setUpCompletionHandler(new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info,
									JSONObject response) {
								Log.i("chatapp","key is" + key);

								if (key != null && !key.equals("")) {
									String imagePath = key;
									MessageManager
											.getInstance(getApplicationContext())
											.updateMessage(id,"success");
									Log.i("chatapp", "imagePath is " + imagePath);
									sendPictureMessage(HttpUtils.fileUrl(getApplicationContext(), imagePath), filePath,
											currentTimeMillis, id);
								}
							}
						});
			task.setOperationName(AsynNetworkTask.operName.uploadFile);
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the outgoing picture message from the remote URL with status STATUS[3]. Only the
	 * bounds of the local file are read, to attach its size as "width_height", for example
	 * "500_375". A null URL or a thrown exception marks the row "fail"; an empty URL only shows a
	 * toast.
	 */
	private void sendPictureMessage(String filePath, String localPath,
			long time, long id) {
		String imagePath = filePath;
		if (imagePath != null) {
			try {
				Log.d("ChatActivity", "imagePath is " + imagePath);
				if (!imagePath.equals("")) {
					final IMMessage sendChatMsg = new IMMessage(chat.getParticipant(),myself,
							imagePath, time, IMMessage.FROM_TYPE[0],
							"1", IMMessage.STATUS[3],
							imagePath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(localPath, opts);
					String imageSize = opts.outWidth + "_" + opts.outHeight;
					sendChatMsg.setImagesize(imageSize);
					sendMessage(sendChatMsg);
				} else {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MessageManager.getInstance(getApplicationContext()).updateMessage(
						id, "fail");
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			MessageManager.getInstance(getApplicationContext()).updateMessage(
					id, "fail");
		}
		closeInput();
	}

	/**
	 * Sends an already remote cloud image without uploading. It needs the image in ImageLoader's
	 * disk cache to read its size, and otherwise only toasts. The row is added as "success" before
	 * the message is sent.
	 */
	private void sendColudMessage(final String filePath) {
		String imagePath = filePath;
		File file = ImageLoader.getInstance()
				.getDiskCache().get(filePath);
		if (file != null && file.exists()) {
			String localPath = file.getAbsolutePath();
			try {
				Log.d("ChatActivity", "imagePath is " + imagePath);
				final IMMessage sendChatMsg = new IMMessage(myself, chat.getParticipant(),
						imagePath, System.currentTimeMillis(), IMMessage.FROM_TYPE[1],
						"1", "success",
						imagePath);
				addNewMessage(sendChatMsg);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(localPath, opts);
				String imageSize = opts.outWidth + "_" + opts.outHeight;
				sendChatMsg.setImagesize(imageSize);
				sendMessage(sendChatMsg);
			} catch (Exception e) {
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
		closeInput();
	}
	
	/**
	 * Same flow as uploadImageFile, for a recording: mime "2", the duration stored through
	 * setLength, and a "wait_new" row until the upload key arrives. A null path does nothing.
	 */
	private void uploadRadioFile(final String filePath,final int time) {
		Log.d("chatapp", "uploadImage 's filepath is" + filePath);

		if (filePath != null) {
			IMMessage myChatMsg = new IMMessage(myself,chat.getParticipant(),
					filePath, System.currentTimeMillis(),
					IMMessage.FROM_TYPE[1], "2", "wait_new",
					filePath);			
			myChatMsg.setLength(time);
			final long id=addNewMessage(myChatMsg);
			myChatMsg.setId(id+"");
			adapter.notifyDataSetChanged();						
			refreshMessage(message_pool);

			try {
					
					AsynNetworkTask task = new AsynNetworkTask(
							new AsynNetworkTask.AsyncTaskCallbackInterface() {
								@Override
								public void asyncTaskFinishCallback(
										int retCode, Object contentObj) {
									
								}
							}, this);
					task.setUser(mokoId);
					task.setShowDialog(false);
					task.setFile(filePath);

					task.setUpCompletionHandler(new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										Log.i("chatapp",
												"key is" + key);

										if (key != null
												&& !key.equals("")) {

											MessageManager
													.getInstance(
															getApplicationContext())
													.updateMessage(
															id,"success");

											String imagePath = key;

											Log.i("chatapp",
													"radioPath is " + imagePath);

											sendRecordMessage(
													HttpUtils.fileUrl(getApplicationContext(), imagePath), id, time);
										}
									}
								});
					task.setOperationName(AsynNetworkTask.operName.uploadRadioFile);
					task.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void sendRecordMessage(String filePath, long id, int time) {
		if (filePath != null) {
			try {
				String []pathStrings=filePath.split("/");
				String fileName=null;
				if(pathStrings!=null && pathStrings.length>0)
				{
					fileName=pathStrings[pathStrings.length-1];
				}
				final IMMessage sendChatMsg = new IMMessage(chat.getParticipant(),myself,
						filePath, System.currentTimeMillis(), IMMessage.FROM_TYPE[0],
						"2", IMMessage.STATUS[3],
						fileName);
				sendChatMsg.setLength(time);
				sendMessage(sendChatMsg);
			} catch (Exception e) {
				e.printStackTrace();
				MessageManager.getInstance(getApplicationContext()).updateMessage(
						id, "fail");
				Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			MessageManager.getInstance(getApplicationContext()).updateMessage(
					id, "fail");
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/********************聊天录音下载******************************/	
	
	private void downloadHttpFile(String url, final View convertView, final String id, final ImageView img,final int type) {
		if (url.startsWith("http://")) {
			AsynNetworkTask task = new AsynNetworkTask(
					new AsynNetworkTask.AsyncTaskCallbackInterface() {

						@Override
						public void asyncTaskFinishCallback(int retCode, Object contentObj) {
							Log.d("chatapp", "handleMessage.");
							handleDownloadRadioFileResult(retCode, contentObj,convertView,id,img,type);
						}
					}, this);
			task.setShowDialog(false);
			task.setUrl(url);
			task.setPath(Constant.RECORD_ROOT_PATH);
			task.setSuffix(".amr");
			task.setOperationName(AsynNetworkTask.operName.asycDownloadFile);
			task.execute();
		}
	}

	/**
	 * 下载录音回调
	 * 
	 * @param retCode
	 * @param contentObj
	 * @param img
	 */
	private void handleDownloadRadioFileResult(int retCode, Object contentObj, View convertView,final String id,final ImageView img,final int type) {
		Log.d("chatapp", "retCode is " + retCode);
		if (retCode == 1 && contentObj != null && contentObj instanceof File) {
			final File recordFile = (File) contentObj;
			Log.d("chatapp", "Record filePath is " + recordFile.getAbsolutePath());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playRinging(recordFile,id,img,type);
				}
			});
		}
	}	
	
	//播放录音
	private HashMap<String, String> playMap = new HashMap<String, String>();
	private String lastId = "";
	private int lastType;
	
	/**
	 * Before starting a new clip, the row recorded as last played is dropped from playMap and its
	 * icon restored, and the current row becomes the last one. The first call only creates the
	 * player. A playing clip is stopped and reset, and then the new file is prepared from its
	 * descriptor and started. Completion resets the player and restores the icon. Any exception
	 * clears the id, so the closing update shows the static icon.
	 */
	public void playRinging(File path, final String id, final ImageView view,final int type) {
		try {

			if (!"".equals(lastId)) {
				playMap.remove(lastId);
				update(lastId, lastView,lastType);
				lastId = id;
				lastView = view;
				lastType = type;
			}

			// The first player is created lazily and records id, view and type as the last played.
			// Later calls update lastId, lastView and lastType in the block above.
			if (player == null) {
				player = new MediaPlayer();
				lastId = id;
				lastView = view;
				lastType = type;
			} else if (player.isPlaying()) {
				player.stop();
				player.reset();
			}
			this.playMap.put(id, "");
			FileInputStream fis = new FileInputStream(path);
			try {
				player.setDataSource(fis.getFD());
				player.prepare();
			} finally {
				fis.close();
			}
			player.setLooping(false);
			player.start();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer arg0) {
					arg0.reset();
					playMap.remove(id);
					update(id, view, type);
				}
			});
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
			playMap.remove(id);
		}
		update(id, view,type);
	}

	/**
	 * Stops and resets playback when leaving the screen; the row icons are not updated here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(player != null && player.isPlaying()){
			player.stop();
			player.reset();
		}
	}

	/**
	 * Shows the animated voice drawable while the id is in playMap, otherwise its static first
	 * frame. Type 0 uses the left (incoming) set, any other value the right set.
	 */
	private void update(String id, ImageView view,int type) {
		if (this.playMap.containsKey("" + id)) {
			AnimationDrawable voiceDrawable;
			if(type == 0){
				voiceDrawable = (AnimationDrawable) this.resources.getDrawable(R.drawable.chat_left_voice);
			}else{
				voiceDrawable = (AnimationDrawable) this.resources.getDrawable(R.drawable.chat_right_voice);
			}
			view.setImageDrawable(voiceDrawable);
			voiceDrawable.start();
		} else {
			view.setImageResource(type == 0 ? R.drawable.chat_left_voice_1:R.drawable.chat_right_voice_1);

		}
	}

	/**
	 * isMe为true时判断自己是否vip人才，否则判断对方是否vip人才
	 * @param isMe
	 * @return
	 */
	private boolean isVIP(boolean isMe) {
		boolean vip = false;
		if(isMe){
			int isMtb = preferences.getInt("isMtb", 0);
			if(isMtb == 1 || isMtb == 4){
				vip = true;
			}
		}else {
			if(toIsMtb == 1 || toIsMtb ==4){
				vip = true;
			}
		}
		return vip;
	}	

	/**
	 * Selects rows whose msg_from equals toUser, oldest first, so the newest message is the last
	 * row.
	 */
	@Override
	public android.support.v4.content.CursorLoader onCreateLoader(int arg0, Bundle arg1) {
		return new android.support.v4.content.CursorLoader(ChatActivity.this, MessageDataProvider.URI_MSG,
				MSG_PROJECT, "msg_from=?", new String[] {toUser}, "msg_time asc");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor newCursor) {
		// After swapping the cursor, the list jumps to the last row; for an empty cursor the index
		// passed is −1.
		adapter.swapCursor(newCursor);
		listView.setSelection(adapter.getCount() - 1);
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor reference when the loader is reset so the adapter no longer reads it.
		adapter.swapCursor(null);
		
	}
	
    /**
     * getView is overridden and inflates a new row for every position without reusing convertView,
     * so newView and bindView are never reached. The flag 2 passed to the base constructor is
     * CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
     */
    private class MessageAdpater extends CursorAdapter {
		
		private LayoutInflater inflater;
		private Context context;
		private String mAvatarThumb;
		private Resources resources;
		private int width;
		private int height;
		private int recoderWith;
		private Gson mGson = new Gson();

		public MessageAdpater(Context context,Cursor c) {
			super(context, c, 2);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			// The login user's avatar thumbnail is read once here and used for every outgoing row.
			mAvatarThumb = EimApplication.getInstance().getLoginUser().getAvatarThumb();
			resources = context.getResources();
			// width and height set the fixed picture box; recoderWith is the unit for voice bubble
			// widths.
			width = resources.getDimensionPixelOffset(R.dimen.dp_100);
			height = resources.getDimensionPixelOffset(R.dimen.dp_140);
			recoderWith = resources.getDimensionPixelOffset(R.dimen.dp_20);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// getItem moves the shared cursor to this position, so all the reads below come from
			// that row.
			Cursor cursor = (Cursor) getItem(position);
			
			final int id = cursor.getInt(MSG_ID);
			final int msgType = cursor.getInt(MSG_MSG_TYPE);
			final String receive = cursor.getString(MSG_RECEIVE);
			final String avatarStr = cursor.getString(MSG_AVATAR);
			final String msgFrom = cursor.getString(MSG_MSG_FROM);
			final String type = cursor.getString(MSG_MIME_TYPE);
			final String content = cursor.getString(MSG_CONTENT);
			final String json = cursor.getString(MSG_JSON);
			AnimationDrawable voiceDrawable;
			View view;
			
			// msg_type 0 means incoming and uses the left layout. Any other value uses the right
			// layout, where a "wait_new" status shows the upload spinner.
			if (msgType == 0) {
				view = inflater.inflate(R.layout.formclient_chat_in, null);
				voiceDrawable = (AnimationDrawable) resources
						.getDrawable(R.drawable.chat_left_voice);
			} else {
				view = inflater.inflate(R.layout.formclient_chat_out, null);
				voiceDrawable = (AnimationDrawable) resources
						.getDrawable(R.drawable.chat_right_voice);
				View process = view.findViewById(R.id.progressBar);
				if("wait_new".equals(receive)){
					process.setVisibility(View.VISIBLE);
				}else{
					process.setVisibility(View.GONE);
				}
			}
			TextView useridView = (TextView) view.findViewById(R.id.formclient_row_userid);
			ImageView avatar = (ImageView) view.findViewById(R.id.from_head);
			avatar.setImageResource(R.drawable.default_avatar);

			String avatarUrl;
			
			// Incoming rows show the peer's name part and the peer's http avatar, falling back to
			// the row's stored avatar. The "he" and "me" tags tell headClickListener which profile
			// to open.
			if (msgType == 0) {
				useridView.setText(msgFrom.split("@")[0]);
				if(toUserImage!= null && toUserImage.trim().length()>0
						&& toUserImage.startsWith("http://")){
					avatarUrl = toUserImage;
				}else{
					avatarUrl = avatarStr;
				}
				avatar.setTag("he");
			} else {
				avatarUrl = mAvatarThumb;
				useridView.setText("me");
				avatar.setTag("me");
			}
			
			avatar.setOnClickListener(headClickListener);
			
			ImageDisplayUtil.display(avatar,avatarUrl,ImageDisplayUtil.USER_OPTIONS);
			
			final GifAndPngTextViewEx msgView = (GifAndPngTextViewEx) view.findViewById(R.id.formclient_row_msg);
			final ImageView pictureView = (ImageView) view.findViewById(R.id.picture);
			TextView durtion = (TextView) view.findViewById(R.id.durtion);
			durtion.setVisibility(View.GONE);
			
			// Rows with null content show only the avatar and name. Mime "0" is text, "4" a card,
			// "2" voice and "1" a picture. Other non-zero types show an empty picture view.
			if (content != null) {
				if (!"0".equals(type)) { // 不是文本内容（名片，图片，录音）
					msgView.setVisibility(View.GONE);
					if("4".equals(type)){
						// The card JSON is parsed back into a Card. A click opens
						// FriendInfoActivity with a user built from it and isbuddy set to 2.
						Card c = mGson.fromJson(content, Card.class);
						View card = view.findViewById(R.id.card);
						card.setVisibility(View.VISIBLE);
						card.setTag(c);
						card.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Card card =  (Card) v.getTag();
								TimeLine.User u =new TimeLine.User();
								u.setNickname(card.getNickname());
								u.setArea(card.getArea());
								u.setUserid(card.getUserid());
								u.setLogourl(card.getLogoUrl());
								u.setIsbuddy(2);
								Intent intent = new Intent(v.getContext(), FriendInfoActivity.class);
								intent.putExtra("user",u);
								startActivity(intent);
							}
						});
						TextView nick = (TextView) card.findViewById(R.id.nickname);
						nick.setText(c.getNickname());
						ImageView carA = (ImageView) card.findViewById(R.id.card_avatar);
						ImageDisplayUtil.display(carA,c.getLogoUrl(),ImageDisplayUtil.USER_OPTIONS);
					}else {

						pictureView.setVisibility(View.VISIBLE);
						String [] strArray = content.split("/");
						String fileName=strArray[strArray.length-1];
						if("2".equals(type)){ // 录音
							// Checking playMap keeps the animation running when a row is rebuilt
							// during playback.
							if (playMap.containsKey("" + id)) {
								pictureView.setImageDrawable(voiceDrawable);
								voiceDrawable.start();
							} else {
								pictureView.setImageResource(msgType == 0 ? R.drawable.chat_left_voice_1
										: R.drawable.chat_right_voice_1);

							}

							final File recordFile = new File(Constant.RECORD_ROOT_PATH, fileName);
							try {
								IMMessage imMessage = mGson.fromJson(json, IMMessage.class);
								int length = imMessage.getLength();
								durtion.setVisibility(View.VISIBLE);
								durtion.setText(String.format("%d\"", length));
								// The bubble grows from 2 units plus one unit per second and is
								// capped at 8 units, so 3 s gives 5 units and 6 s or more gives 8.
								// If the row's JSON cannot be parsed, the exception is caught and
								// the duration stays hidden.
								int max = recoderWith * 2 + recoderWith * length;
								if (max > recoderWith * 8) {
									max = recoderWith * 8;
								}
								//设置relayoutView的属性
								if(msgType == 0){
									ViewGroup.LayoutParams  layoutParams = msgView.getLayoutParams();
									layoutParams.width = max;
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									msgView.setVisibility(View.INVISIBLE);
									msgView.setLayoutParams(layoutParams);
								}else{
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
									layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
									layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
									layoutParams.leftMargin = (int) (max - recoderWith * 0.5);

									pictureView.setLayoutParams(layoutParams);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							// A recording that is already stored locally plays on tap. Otherwise a
							// download is started, and its callback attaches the play listener.
							if (recordFile.exists()) {
								view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										playRinging(recordFile, "" + id, pictureView, msgType);
									}
								});
							} else {
								downloadHttpFile(content, view, "" + id, pictureView, msgType);
							}
						} else if ("1".equals(type)) { // 图片
							// Picture rows use a fixed box with no margins and show a placeholder
							// until ImageDisplayUtil loads the content URL. A tap opens the image
							// viewer for that URL.
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									IntentUtil.startViewImage(context, content,true);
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

				} else {
					// Text rows hide the picture view and pass the raw content to
					// GifAndPngTextViewEx.setContent for display.
					msgView.setVisibility(View.VISIBLE);
					pictureView.setVisibility(View.GONE);
					msgView.setContent(content);
				}
			}
			
			return view;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Never called, because getView builds every row itself.
			return null;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
		}

	}

	/**
	 * A tap does something only for a VIP, judged from the avatar's tag. Your own avatar opens
	 * MoreInfoActivity. The peer's avatar opens TalentsActivity with the peer's user id and
	 * isShowGetWorks set to false.
	 */
	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v!= null && v.getTag()!= null){
				boolean isMe = v.getTag().toString().equals("me");
				if(isVIP(isMe)){
					if(isMe){
						Intent intent = new Intent(ChatActivity.this, MoreInfoActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(ChatActivity.this, TalentsActivity.class);
						intent.putExtra("userid",StringUtil.getUserNameByJid(toUser));
						intent.putExtra("isShowGetWorks",false);
						startActivity(intent);
					}
				}
			}
		}
	};
}
