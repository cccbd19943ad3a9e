/*
 * Base chat screen for one conversation partner: it opens a Smack chat on the shared XMPP
 * connection, keeps the visible history in message_pool and leaves drawing to subclasses through
 * refreshMessage and receiveNewMessage. On each resume the first page of stored history is
 * reloaded and sorted, a receiver for "roster.newmessage" broadcasts is registered and that
 * partner's notices are marked read; onPause unregisters it, so live messages arrive only while
 * the screen is in front. Sending stores a local copy in the pool and database, redraws, then
 * sends a JSON-bodied message through the chat.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.bean.User;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.manager.NoticeManager;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.IMMessage;

import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * 抽象类
 */
public abstract class AChatActivity extends FragmentActivity {
	static final String TAG = "ChatActivity";
	/**
	 * Partner JID from the "toUser" intent extra; when it is absent, onCreate opens no connection
	 * or chat and chat stays null.
	 */
	protected String toUser;//和此人的聊天
	protected Chat chat = null;
	/**
	 * Messages shown on screen; replaced by onResume, appended to by the receiver, addNewMessage
	 * and sendMessage, and handed whole to refreshMessage.
	 */
	protected List<IMMessage> message_pool = null;
	protected String myself = "";// 发送者的用户名
	
	private XMPPConnection connection;
	protected static int pageSize  = 10;//获取消息记录 一页多少条数据
	
	//接收消息广播
	private BroadcastReceiver receiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("roster.newmessage".equals(action)) {
				// The incoming sender may carry a resource, e.g. "bob@host/phone" becomes
				// "bob@host", so it can match the bare toUser.
				String tmpUser = intent.getStringExtra("toUser");
				if (tmpUser.contains("/"))
					tmpUser = tmpUser.split("/")[0];
				if (toUser.equals(tmpUser)) {//只添加 跟对方的消息
					IMMessage message=(IMMessage) intent.getSerializableExtra("immessage.key");
					message_pool.add(message);
					receiveNewMessage(message);
					refreshMessage(message_pool);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toUser = getIntent().getStringExtra("toUser");

		if (toUser != null) {
			Log.d("TAg", "toUser is " + toUser);
			connection = getConnection();
			myself = connection.getUser();
			Log.d("TAg", "myself is " + myself);
			chat = connection.getChatManager().createChat(toUser, null);
		}		
	}

	@Override
	protected void onPause() {
		//取消注册消息接收者
		unregisterReceiver(receiver );
		super.onPause();
	}

	@Override
	protected void onResume() {
		//获取数据库中我和他的消息记录  pagesize默认10条数据
		message_pool = MessageManager.getInstance(this).getMessageListByFrom(toUser, 1, pageSize);
		// Sorting uses IMMessage's natural order; the null and size check skips it when there is
		// no stored history.
		if (message_pool != null && message_pool.size() > 0) {
			Collections.sort(message_pool);
		}
		//注册消息接收者
		IntentFilter filter = new IntentFilter();
        filter.addAction("roster.newmessage");
        // Registered here and removed in onPause, so each resume and pause pair adds and removes
        // the receiver exactly once.
        registerReceiver(receiver, filter );
		//更新回话消息  未读变已读
        NoticeManager.getInstance(this).updateStatusByFrom(this.toUser, 0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取所有消息
	 * 
	 * @return
	 */
	protected List<IMMessage> getMessages() {
		return message_pool;
	}

	/**
	 * 发送消息
	 * 
	 * @param messageContent
	 */
	protected void sendMessage(String messageContent) throws Exception {
		// This timestamp belongs to the local copy only; sendMessage(IMMessage) stamps the
		// outgoing message with its own time.
		long time = System.currentTimeMillis();
		Log.d("moko", "chat.getParticipant() is " + chat.getParticipant());
		Log.d("moko", "myself is " + myself);
		// 发出消息 添加入库
		IMMessage newMessage = new IMMessage();
		newMessage.setUserid(myself);
		newMessage.setType("0");
		newMessage.setMsgType(1);
		newMessage.setFromSubJid(chat.getParticipant());
		newMessage.setContent(messageContent);
		newMessage.setTime(time);
		// The local copy joins the pool and is saved before the network send, so it is already on
		// screen even if sending throws.
		addNewMessage(newMessage);

		refreshMessage(message_pool);//不能先 clear 否则会有短暂空白
		IMMessage sendChatMsg = new IMMessage(this.chat.getParticipant(), myself, messageContent, 0, IMMessage.FROM_TYPE[0], "0",IMMessage.STATUS[3],"");
		sendMessage(sendChatMsg);
	}
	
	
	/**
	 * 发送消息 	
	 * @param chatMsg
	 * @throws XMPPException 
	 */
	protected void sendMessage(IMMessage chatMsg) throws XMPPException{
		 User user = EimApplication.getInstance().getLoginUser();
		 // Receiver id is the part of toUser before "@".
		 String reciverUserUd = toUser.split("@")[0];
		 long currentTimeMillis = System.currentTimeMillis();
		 String sendUserId = user.getUserId();
		 boolean max = true;
		 try {
			// Room name puts the smaller numeric id first: receiver 20 and sender 7 give
			// "7_TO_20", receiver 5 and sender 7 give "5_TO_7", so both sides derive the same
			// name. If either id is not a number, max stays true and the sender id comes first.
			max = Integer.parseInt(reciverUserUd) > Integer
					.parseInt(sendUserId)
					;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		 chatMsg.setAvatar(user.getAvatarThumb());
		 chatMsg.setTime(currentTimeMillis);
		 chatMsg.setNickName(user.getNickName());
		 chatMsg.setSuid(sendUserId);
		 chatMsg.setMsgType(IMMessage.FROM_TYPE[0]);
		 chatMsg.setRuid(reciverUserUd);
		 chatMsg.setRname("匿名");
		 // Message id joins the sender id and the send time in milliseconds with "_", e.g. "7_"
		 // followed by the millisecond value.
		 chatMsg.setMsgid(sendUserId+"_"+currentTimeMillis);
		 chatMsg.setRoom(max ? sendUserId + "_TO_"
                 + reciverUserUd : reciverUserUd + "_TO_" + sendUserId);
		 chatMsg.setChatState(1);
		 
		 
             Message message = new Message();
             message.setProperty("immessage.time", currentTimeMillis);
             message.setProperty("userid", myself.toString());
             message.setProperty("type", chatMsg.getType().toString());
                         
             // The whole IMMessage travels as JSON in the body, while time, user id and type also
             // go along as packet properties.
             message.setBody(IMMessage.toJson(chatMsg));
             chat.sendMessage(message);
	}
	
	

	/**
	 * 接收新消息
	 * 
	 * @param message
	 */
	protected long addNewMessage(IMMessage message) {
		message_pool.add(message);
		return MessageManager.getInstance(this).saveIMMessage(message);
	}
	
	/**
	 * 获取与某人的消息记录 pagesize默认是10条
	 * @return
	 */
	protected Boolean addNewMessage() {
		// Passes the current pool size as the second argument where onResume passes 1; any rows
		// returned are merged and the pool re-sorted, and the result tells whether anything was
		// added.
		List<IMMessage> newMsgList = MessageManager.getInstance(this).getMessageListByFrom(toUser,message_pool.size(), pageSize);
		
		Boolean b= false;
		if (newMsgList != null && newMsgList.size() > 0) {
			message_pool.addAll(newMsgList);
			Collections.sort(message_pool);
			b = true;
		}
		return b;
	}

	/**
	 * 刷新显示
	 * 
	 */
	protected abstract void refreshMessage(List<IMMessage> messages);
	
	/**
	 * Redraws the current pool without changing it.
	 */
	protected void resh() {
		refreshMessage(message_pool);
	}

	/**
	 * 界面显示新的信息
	 * 
	 * @param message
	 */
	protected abstract void receiveNewMessage(IMMessage message);

	private XMPPConnection getConnection() {
		return XmppConnectionManager.getInstance().getConnection();
	}
}
