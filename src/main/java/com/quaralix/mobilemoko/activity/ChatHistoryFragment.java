/*
 * Shows the recent chat list and a badge with the server's count of pending messages, and sends
 * taps to the chat, group chat, add-friend, contacts and pending-message screens. onCreateView
 * reads the device id and user id from preferences and builds uiHandler. It then starts a
 * background GET for the pending count; the worker thread posts a NetWorkMessage back to uiHandler
 * with what 0 on success or -1 on failure, and the handler passes it to netWorkSuccess or
 * netWorkError. refresh rebuilds the list adapter from MessageManager's recent contacts, attaching
 * any user info cached from the previous GetUserInfoUtil query, then starts a new query whose
 * onFinish pushes fresh info into the current adapter.
 */
package com.quaralix.mobilemoko.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.im.ChatActivity;
import com.quaralix.mobilemoko.activity.im.MultiChatActivity;
import com.quaralix.mobilemoko.activity.im.NewFriendAddActivity;
import com.quaralix.mobilemoko.adapter.ChatUserInfoAdapter;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.model.ChartHisBean;
import com.quaralix.mobilemoko.model.User;
import com.quaralix.mobilemoko.util.GetUserInfoUtil;
import com.quaralix.mobilemoko.utils.HttpUtils2;
import com.quaralix.mobilemoko.utils.NetWorkMessage;
import com.quaralix.mobilemoko.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 聊天记录
 */
public class ChatHistoryFragment extends Fragment implements View.OnClickListener, com.quaralix.mobilemoko.util.GetUserInfoUtil.GetUserInfoListener {

    /**
     * Set to the fragment in onCreateView and cleared in onDestroyView only if it still refers to
     * this fragment, so getInstance returns null while no view is alive.
     */
    private static ChatHistoryFragment instance;
    private ListView list;
    private ListView chatList;
    private View view;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Created with the fragment; refresh posts the list rebuild through it so the rebuild runs on
     * a later turn of that thread's looper.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout rl_message;
    private TextView tv_messagecount;
    public String udid;
    public String userid;
    /**
     * Receives results from doMethodAsyn's worker thread: what 0 carries a success result and -1
     * an error, both with a NetWorkMessage in obj.
     */
    public Handler uiHandler;
    private GetUserInfoUtil userInfoUtil;
    /**
     * Last list delivered to onFinish; refresh uses it to label entries before the next query
     * returns.
     */
    private List<GetUserInfoUtil.UserInfo> userInfos;

    public static ChatHistoryFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getActivity().getSharedPreferences("eim_login_set", Context.MODE_PRIVATE);
        view = inflater.inflate(R.layout.frag_chat_history, container, false);
        context = getActivity();
        instance = this;
        // init must run after the inflate above, because it looks up the list and badge views
        // inside view.
        init();
        udid = preferences.getString("deviceId", "");
        userid = preferences.getString("userid", "");
        // Built before getPendingMessageCount below, since the worker thread posts to this field;
        // a request started earlier would find it null.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                NetWorkMessage message = (NetWorkMessage) msg.obj;
                if (msg.what == 0) {
                    netWorkSuccess(message);
                } else if (msg.what == -1) {
                    netWorkError(message);
                }

            }
        };
        getPendingMessageCount();
        return view;
    }


    /**
     * The reply comes back to netWorkSuccess tagged with this same path, which is how it is
     * recognised there.
     */
    public void getPendingMessageCount() {
        doMethodAsyn(this, "GET", "/message/new/count", "", udid, userid);
    }

    /**
     * 初始化控件
     */
    private void init() {
        chatList = (ListView) view.findViewById(R.id.chatList);
        rl_message = (RelativeLayout) view.findViewById(R.id.rl_message);
        rl_message.setOnClickListener(this);
        tv_messagecount = (TextView) view.findViewById(R.id.tv_messagecount);

    }

    /**
     * init registers only rl_message; the btn_plus branch opens the plus menu whenever this
     * listener is attached to that button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_message:
                startPendingMessageActivity();
                break;
            case R.id.btn_plus:
                showPlusMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a one-to-one chat keyed only by the user's JID, without the name and image extras that
     * chatClickListener passes.
     */
    protected void createChat(User user) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("toUser", user.getJID());
        startActivity(intent);
    }

    private ChatUserInfoAdapter noticeAdapter;

    @Override
    public void onDestroyView() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroyView();
    }

    /**
     * Every return to the foreground reloads both the pending count and the chat list.
     */
    @Override
    public void onResume() {
        chatList.setVisibility(View.VISIBLE);
        getPendingMessageCount();
        refresh();
        super.onResume();
    }

    public void refresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ChartHisBean> inviteNotices = MessageManager.getInstance(context).getRecentContactsWithLastMsg();
                // Cached info is matched only when an earlier query delivered a non-empty list;
                // e.g. with two cached users and three recent contacts, only contacts whose uid
                // equals a cached userId get setUserInfo, and the others stay without info until
                // onFinish.
                boolean isCanCheck = (userInfos == null || userInfos.size() <= 0) ? false : true;
                ArrayList<String> queryIds = new ArrayList<String>();
                if (inviteNotices != null && inviteNotices.size() > 0) {
                    for (ChartHisBean chb : inviteNotices) {
                        String uid = chb.jidToUid();
                        if (isCanCheck) {
                            for (com.quaralix.mobilemoko.util.GetUserInfoUtil.UserInfo ui : userInfos) {
                                if (uid.equals(ui.userId)) {
                                    chb.setUserInfo(ui);
                                }
                            }
                        }
                        // Each contact's uid is queued whether or not a cached match was found, so
                        // every refresh queries all of them again.
                        queryIds.add(uid);
                    }
                }
                if (queryIds != null && queryIds.size() > 0) {
                    // A new GetUserInfoUtil is made on each refresh; its onFinish result goes to
                    // whichever adapter is current when it arrives.
                    userInfoUtil = new GetUserInfoUtil(getActivity(), ChatHistoryFragment.this);
                    userInfoUtil.startQuery(queryIds);
                }
                // A new adapter replaces the old one on every refresh, and its rows report taps to
                // chatClickListener.
                noticeAdapter = new ChatUserInfoAdapter(context, inviteNotices);
                noticeAdapter.setOnClickListener(chatClickListener);
                chatList.setAdapter(noticeAdapter);
            }
        });
    }

    private View.OnClickListener chatClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads the ChartHisBean that the adapter stored as the tag of the row's new_content
            // view; a row without such a tag, or with a null sender, is ignored.
            if (v == null || v.findViewById(R.id.new_content) == null) {
                return;
            }
            if (v.findViewById(R.id.new_content).getTag() == null
                    || !(v.findViewById(R.id.new_content).getTag() instanceof ChartHisBean)) {
                return;
            }

            ChartHisBean chb = (ChartHisBean) v.findViewById(R.id.new_content).getTag();
            if (chb == null || chb.getFrom() == null) {
                return;
            }
            Intent intent = new Intent(context, ChatActivity.class);
            // Name and image fall back to empty strings while no user info has been matched to the
            // entry.
            intent.putExtra("toUserName", chb.getUserInfo() != null ? chb.getUserInfo().userName : "");
            intent.putExtra("toUserImage", chb.getUserInfo() != null ? chb.getUserInfo().userImage : "");
            intent.putExtra("toUser", chb.getFrom());
            NoticeManager manager = NoticeManager.getInstance(getActivity());
            // The sender is the key passed to NoticeManager.delNoticeHisWithSb before the chat
            // screen opens.
            manager.delNoticeHisWithSb(chb.getFrom());
            startActivity(intent);

        }
    };

    /**
     * Keeps the queried info for the next refresh and pushes it into the current adapter; if no
     * adapter exists yet, only the cache is updated.
     */
    @Override
    public void onFinish(List<GetUserInfoUtil.UserInfo> infos) {
        this.userInfos = infos;
        if (noticeAdapter != null) {
            noticeAdapter.setUserInfo(userInfos);
        }
    }

    /**
     * 聊天标题栏"+"的菜单：发起群聊、添加好友、通讯录、扫一扫
     */
    private void showPlusMenu() {
        // Item order fixes the dialog indexes: 0 group chat, 1 add friend, 2 contacts, and any
        // other index, here 3 for scan, opens FriendInfoActivity.
        String[] items = {getString(R.string.tabs_multichat), getString(R.string.tabs_add_friend),
                getString(R.string.tabs_contacts), getString(R.string.tabs_scan)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        startMulChatActivity();
                        break;
                    case 1:
                        startFriendAddActivity();
                        break;
                    case 2:
                        startContactListActivity();
                        break;
                    default:
                        startScanQRActivity();
                        break;
                }
            }
        }).show();
    }

    /**
     * 跳转到群聊天界面
     *
     * @return void
     * @desc 群聊天界面
     */
    private void startMulChatActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MultiChatActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到添加好友界面
     *
     * @return void
     * @desc 添加好友界面
     */
    private void startFriendAddActivity() {
        Intent intent = new Intent();
        intent.setClass(context, NewFriendAddActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到通讯录界面
     *
     * @return void
     * @desc 通讯录界面
     */
    private void startContactListActivity() {
        Intent intent = new Intent();
        intent.setClass(context, ContactListActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到好友信息界面
     */
    private void startScanQRActivity() {
        Intent intent = new Intent();
        intent.setClass(context, FriendInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到待处理消息
     */
    private void startPendingMessageActivity() {
        Intent intent = new Intent();
        intent.setClass(context, PendingMessageActivity.class);
        startActivity(intent);
    }

    /**
     * Runs HttpUtils2.doMethod on a new thread and hands the outcome to chat.uiHandler; urlTag
     * records the path so netWorkSuccess can tell which request answered. The ids sent are read
     * from the fragment's fields when the thread runs.
     */
    private void doMethodAsyn(final ChatHistoryFragment chat, final String method, final String uriStr, final String params, final String uuid, final String user) {
        new Thread() {
            @Override
            public void run() {
                NetWorkMessage msg = new NetWorkMessage();
                msg.urlTag = uriStr;
                try {
                    String result[] = HttpUtils2.doMethod(method, uriStr, params, chat.udid, chat.userid);
                    msg.result = result;
                    chat.uiHandler.sendMessage(chat.uiHandler.obtainMessage(0, msg));
                } catch (Exception e) {
                    // Any exception from the request becomes a what -1 message carrying
                    // HttpUtils2's text for it.
                    msg.error = HttpUtils2.exceptionValue(e);
                    chat.uiHandler.sendMessage(chat.uiHandler.obtainMessage(-1, msg));
                }
            }
        }.start();
    }

    /**
     * Expects result[1] to hold a JSON object with an integer count. E.g. count 3 with 2 unread
     * notices shows the badge "3" and passes 5 to MainActivity's missed-chat display, while count
     * 0 hides the badge and passes only the 2 notices.
     */
    private void netWorkSuccess(NetWorkMessage message) {
        String[] result = message.result;
        try {
            if (message.urlTag.equals("/message/new/count")) {
                JSONObject ob = new JSONObject(result[1]);
                int count = ob.getInt("count");
                if (count > 0) {
                    tv_messagecount.setVisibility(View.VISIBLE);
                    tv_messagecount.setText(count + "");

                    MainActivity main = MainActivity.getInstance();

                    int unReadNoticeCount = NoticeManager.getInstance(this.getActivity()).getUnReadNoticeCount();
                    main.displayMissedChats(count + unReadNoticeCount);
                } else {
                    tv_messagecount.setVisibility(View.GONE);
                    MainActivity.getInstance().displayMissedChats(NoticeManager.getInstance(this.getActivity()).getUnReadNoticeCount());
                }
            }
        } catch (Exception e) {
            // A parse failure, such as a missing count field, ends here with a toast instead of
            // updating the badge.
            e.printStackTrace();
            Utils.showToast(context, "用户信息获取失败");
        }

    }

    /**
     * Shows the error text that the worker thread built with HttpUtils2.exceptionValue.
     */
    private void netWorkError(NetWorkMessage message) {
        Utils.showToast(context, message.error);
    }

}
