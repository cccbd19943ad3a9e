/*
 * onCreate reads the peer JID, init wires the title bar and pager buttons, and showPage does all
 * the loading and rendering. The page field is the only navigation state: the pager buttons and
 * the clear action change it and then call showPage, which recounts the messages, clamps page and
 * redraws. Because the count is taken fresh each time, messages that arrive while the screen is
 * open change the page total on the next redraw.
 */
package com.quaralix.mobilemoko.activity.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quaralix.mobilemoko.R;
import com.quaralix.mobilemoko.activity.ActivitySupport;
import com.quaralix.mobilemoko.manager.MessageManager;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 与某人的聊天记录（extra "toUser"：对方的JID），从本地消息库分页读取，每页pageSize条。
 * 第1页是最新的一页，显示在最后，"上一页"翻向更早的消息；标题栏右边的"清空"删除与此人的全部记录。
 */
public class ChatHistoryActivity extends ActivitySupport implements View.OnClickListener {

	/**
	 * Also the divisor that turns the message count into the page total.
	 */
	private static final int pageSize = 20;

	private String toUser;
	/**
	 * Higher numbers are older pages; this can go up to pageCount.
	 */
	private int page = 1;// 1 = 最新一页
	private int pageCount;

	private TitleBar tb_title;
	private ListView lv_history;
	private Button btn_prev;
	private Button btn_next;
	private TextView tv_page;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_history);
		toUser = getIntent().getStringExtra("toUser");
		init();
		showPage();
	}

	private void init() {
		tb_title = (TitleBar) findViewById(R.id.tb_title);
		tb_title.setTitleValue(getString(R.string.chat_his_with_sb, peerName()));
		tb_title.getMenuLeft().setOnClickListener(this);
		tb_title.getMenuRightText().setText(R.string.chat_clear);
		tb_title.getMenuRightText().setVisibility(View.VISIBLE);
		tb_title.getMenuRightText().setOnClickListener(this);

		lv_history = (ListView) findViewById(R.id.lv_history);
		btn_prev = (Button) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		tv_page = (TextView) findViewById(R.id.tv_page);
	}

	private String peerName() {
		// For example "abc@host/res" gives "abc"; a null peer gives "".
		return toUser == null ? "" : toUser.split("@")[0];
	}

	/**
	 * 读取当前页，按时间从早到晚显示
	 */
	private void showPage() {
		MessageManager manager = MessageManager.getInstance(this);
		int count = manager.getChatCountWithSb(toUser);
		// Ceiling division: 41 messages give (41+19)/20 = 3 pages and 40 give 2. Zero messages
		// give 0, which is raised to 1 so an empty history still shows "1/1".
		pageCount = (count + pageSize - 1) / pageSize;
		if (pageCount < 1) {
			pageCount = 1;
		}
		// Clamps a page that no longer exists, for example page 3 after the history has shrunk to
		// 2 pages.
		if (page > pageCount) {
			page = pageCount;
		}
		List<IMMessage> messages = manager.getMessageListByFrom(toUser, page, pageSize);
		if (messages == null) {
			messages = new ArrayList<IMMessage>();
		}
		// Display order follows IMMessage's own compareTo.
		Collections.sort(messages);

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (IMMessage msg : messages) {
			Map<String, String> row = new HashMap<String, String>();
			// A msgType of 0 is labelled with the peer's name; every other type is labelled as the
			// user's own message.
			String who = msg.getMsgType() == 0 ? peerName() : getString(R.string.chat_history_me);
			row.put("title", who + "  " + timeFormat.format(new Date(msg.getTime())));
			row.put("content", contentText(msg));
			rows.add(row);
		}
		lv_history.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// Scrolls to the end so the page's newest row is visible.
		lv_history.setSelection(rows.size());

		// The label counts from the oldest page: with 3 pages, page 1 (the newest) shows "3/3" and
		// page 3 shows "1/3".
		tv_page.setText((pageCount - page + 1) + "/" + pageCount);
		btn_prev.setEnabled(page < pageCount);
		// The two buttons are disabled at each end, which keeps page from leaving the range
		// 1..pageCount; the upper end is also clamped in showPage.
		btn_next.setEnabled(page > 1);
	}

	/**
	 * 语音、图片、名片显示为占位文字，其余显示原文
	 */
	private String contentText(IMMessage msg) {
		if (IMMessage.MIME_TYPE_RECORD.equals(msg.getType())) {
			return "[语音]";
		} else if (IMMessage.MIME_TYPE_PHOTO.equals(msg.getType())) {
			return "[图片]";
		} else if (IMMessage.MIME_TYPE_CARD.equals(msg.getType())) {
			return "[名片]";
		}
		return msg.getContent() == null ? "" : msg.getContent();
	}

	private void confirmClear() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.chat_clear_confirm, peerName()))
				.setPositiveButton(R.string.chat_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MessageManager.getInstance(ChatHistoryActivity.this).delChatHisWithSb(toUser);
						// Goes back to the newest page; the recount then usually finds 0 messages
						// and shows one empty page.
						page = 1;
						showPage();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left and right view ids, as TitleBar lays them out.
		case R.id.tv_titls_left:
			finish();
			break;
		case R.id.tv_right_text:
			confirmClear();
			break;
		case R.id.btn_prev:
			page++;
			showPage();
			break;
		case R.id.btn_next:
			page--;
			showPage();
			break;
		default:
			break;
		}
	}
}
