/*
 * onCreate calls init, which leaves send and invite disabled, and then createRoom, which joins the
 * room on a background thread and enables them once the room is ready. messageListener adds
 * incoming lines to the adapter on the UI thread. The worker thread and onDestroy share muc and
 * destroyed under a lock on the activity, so exactly one of them leaves the room, whichever runs
 * last. Nothing is added to the list locally: a sent message appears only when the room echoes it
 * back to the listener.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.manager.XmppConnectionManager;
import com.quaralix.mobilemoko.model.TimeLine;
import com.quaralix.mobilemoko.view.TitleBar;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 发起群聊：在聊天服务器的群聊服务（conference.&lt;服务名&gt;）上新建一个房间并进入，
 * 标题栏右边的"邀请"从通讯录（SelectContactActivity）选人邀请进群，下面收发群消息（纯文本）。
 * 离开界面即退出房间。
 */
public class MultiChatActivity extends ActivitySupport implements View.OnClickListener {

	private static final int REQUEST_SELECT_MEMBER = 1;

	private TitleBar tb_title;
	private ListView lv_messages;
	private EditText et_content;
	private Button btn_send;
	private ArrayAdapter<String> adapter;

	private XMPPConnection connection;
	/**
	 * Written by the worker thread and read without the lock on the UI thread, in sendMessage and
	 * onActivityResult.
	 */
	private volatile MultiUserChat muc;
	/**
	 * Read and written only inside synchronized(this), together with muc.
	 */
	private boolean destroyed;

	private PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			final Message message = (Message) packet;
			// Packets that have no body are skipped.
			if (message.getBody() == null) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 发言人是房间JID的资源部分（昵称）
					adapter.add(StringUtils.parseResource(message.getFrom()) + ": " + message.getBody());
					// Keeps the newest line in view.
					lv_messages.setSelection(adapter.getCount() - 1);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_chat);
		init();
		createRoom();
	}

	private void init() {
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue(getString(R.string.tabs_multichat));
		tb_title.getMenuLeft().setOnClickListener(this);
		tb_title.getMenuRightText().setText(R.string.multichat_invite);
		tb_title.getMenuRightText().setVisibility(View.VISIBLE);
		tb_title.getMenuRightText().setOnClickListener(this);
		// Stays disabled until the room is configured, so no invitation can go out for a room that
		// does not yet exist.
		tb_title.getMenuRightText().setEnabled(false);

		lv_messages = (ListView) findViewById(R.id.lv_messages);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_messages.setAdapter(adapter);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		btn_send.setEnabled(false);
	}

	/**
	 * 新建房间"<自己的id>_<时间>"并以自己的id为昵称进入，提交空的配置表单（即时房间），房间才对别人开放
	 */
	private void createRoom() {
		connection = XmppConnectionManager.getInstance().getConnection();
		new Thread() {
			@Override
			public void run() {
				try {
					// Thrown into the catch below, which shows the failure toast and closes the
					// screen.
					if (connection == null || !connection.isAuthenticated()) {
						throw new IllegalStateException("not logged in");
					}
					String nickname = StringUtils.parseName(connection.getUser());
					// The JID has the form <nickname>_<current millis>@conference.<service name>,
					// so each call creates a new room.
					String room = nickname + "_" + System.currentTimeMillis() + "@conference."
							+ connection.getServiceName();
					MultiUserChat chat = new MultiUserChat(connection, room);
					// The listener is attached before join, so messages sent during the join are
					// not missed.
					chat.addMessageListener(messageListener);
					chat.join(nickname);
					boolean gone;
					// This is the handshake with onDestroy: if onDestroy has already run, this
					// thread sees destroyed and leaves the room itself. Otherwise onDestroy will
					// later find muc set and do the leaving.
					synchronized (MultiChatActivity.this) {
						muc = chat;
						gone = destroyed;
					}
					if (gone) {
						chat.removeMessageListener(messageListener);
						chat.leave();
						return;
					}
					chat.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							btn_send.setEnabled(true);
							tb_title.getMenuRightText().setEnabled(true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(getString(R.string.multichat_create_failed));
							finish();
						}
					});
				}
			}
		}.start();
	}

	private void sendMessage() {
		String text = et_content.getText().toString().trim();
		// Before the room is ready, sending does nothing and the typed text is kept.
		if (text.length() == 0 || muc == null) {
			return;
		}
		try {
			muc.sendMessage(text);
			// The input is cleared only after a successful send, so on failure the text stays for
			// a retry.
			et_content.setText("");
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.multichat_send_failed));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			startActivityForResult(new Intent(this, SelectContactActivity.class), REQUEST_SELECT_MEMBER);
			break;
		case R.id.btn_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * 选中的联系人（SelectContactActivity.EXTAR_USER）收到进群邀请
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A contact picked before the room exists is dropped silently.
		if (requestCode == REQUEST_SELECT_MEMBER && resultCode == RESULT_OK && muc != null) {
			TimeLine.User user = (TimeLine.User) data.getSerializableExtra(SelectContactActivity.EXTAR_USER);
			if (user != null && user.getUserid() != null) {
				// The invitee's JID is built as userid@service, with no resource part.
				muc.invite(user.getUserid() + "@" + connection.getServiceName(), getString(R.string.multichat_invite_reason));
				showToast(getString(R.string.multichat_invited, user.getNickname()));
			}
		}
	}

	@Override
	protected void onDestroy() {
		MultiUserChat chat;
		// Setting destroyed and reading muc in one step means createRoom either sees destroyed and
		// leaves the room itself, or has already stored muc for this method to leave.
		synchronized (this) {
			destroyed = true;
			chat = muc;
		}
		if (chat != null) {
			chat.removeMessageListener(messageListener);
			chat.leave();
		}
		super.onDestroy();
	}
}
