/*
 * Pulls the messages the XMPP server held while the user was offline and stores each as a received
 * chat message with a matching notice. It then deletes them from the server and announces
 * available presence. Bodies of type MIMETYPE[2] are stored as they are, while other bodies are
 * parsed by IMMessage.analyseMsgBody.
 */
package com.quaralix.mobilemoko.manager;

import android.content.Context;
import android.util.Log;

import com.quaralix.mobilemoko.model.IMMessage;

import java.util.Iterator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.OfflineMessageManager;

/**
 * 离线消息管理类
 *
 */

public class OfflineMsgManager {
	private static OfflineMsgManager offlineMsgManager=null;
	private Context context;	
	
	private OfflineMsgManager(Context context) {
	    this.context=context;	
	}

	public static OfflineMsgManager getInstance(Context context){
		if (offlineMsgManager == null) {
			offlineMsgManager = new OfflineMsgManager(context);
		}
		return offlineMsgManager;
	}

	public void dealOfflineMsg(XMPPConnection connection) {
		OfflineMessageManager offlineManager = new OfflineMessageManager(
				connection);
		try {
			int count = offlineManager.getMessageCount();
			Log.i("离线消息数量: ", "" + count);
			if (count > 0) {
				Iterator<Message> it = offlineManager.getMessages();
				while (it.hasNext()) {
					Message message = it.next();
					Log.i("收到离线消息", "Received from 【" + message.getFrom()	+ "】 message: " + message.getBody());
					if (message==null) {
						continue;
					}
					// Stanzas with no body, or with the literal text "null", carry nothing to
					// store.
					if(message.getBody()==null||message.getBody().equals("null")){
						continue;
					}

					// MIMETYPE[2] messages get the time of retrieval rather than the time of
					// sending, while parsed messages keep their own time.
					long time=System.currentTimeMillis();
					IMMessage msg = null;
					String msgBody = message.getBody();
					String userid= (String)message.getProperty("userid");
					String type = (String) message.getProperty("type");
					if(IMMessage.MIMETYPE[2].equals(type)) {
						msg = new IMMessage();
						msg.setTime(time);
						String from = message.getFrom().split("/")[0];
						msg.setUserid(userid);
						msg.setFromSubJid(from);
						msg.setType(type);
						String content = message.getBody();
						msg.setContent(content);
					}else{
						try {
							msg = IMMessage.analyseMsgBody(msgBody);
							String from = msg.getFromSubJid();
							long t = msg.getTime();
							String c = msg.getContent();
						} catch (Exception e) {
							e.printStackTrace();
						}


					}
					// 无法解析的消息会被跳过
					if (msg == null) {
						// An unparseable message is skipped; the rest of the batch is still handled.
						continue;
					}
					// kept like a message received online: under the sender of the stanza, unread
					msg.setFromSubJid(message.getFrom().split("/")[0]);
					msg.setMsgType(IMMessage.FROM_TYPE[0]);
					MessageManager.getInstance(context).saveIMMessage(msg);
					// Notice type "3" is the type MessageManager counts per contact for the
					// recent-chat list.
					NoticeManager.getInstance(context).saveNotice(msg.getFromSubJid(), msg.getContent(), "3", msg.getTime());
				}
				// Messages are deleted after the whole batch has been read.
				offlineManager.deleteMessages();
			}
			// Available presence is sent only after the offline messages are retrieved, because
			// the server may otherwise push the stored messages as ordinary stanzas.
			connection.sendPacket(new Presence(Presence.Type.available));
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, the user is still announced as available if the connection is up.
			// Messages that were not yet deleted stay on the server.
			if (connection.isConnected()) {
				connection.sendPacket(new Presence(Presence.Type.available));
			}
		}
	}
}
