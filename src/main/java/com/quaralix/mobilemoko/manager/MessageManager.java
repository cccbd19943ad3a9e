/*
 * Reads and writes chat messages in the im_msg_moko table of a per-user database, using
 * SQLiteTemplate over the shared DBManager. The database name comes from the username stored in
 * the eim_login_set preferences, so switchDatabase should be called after that value changes to
 * move the helper to the new user's file. Saving a message or updating a status by id notifies
 * MessageDataProvider.URI_MSG so observers reload. Queries map cursor rows to IMMessage or
 * ChartHisBean through anonymous RowMapper instances, and one recent-contacts query also counts
 * matching rows in im_notice_moko.
 */
package com.quaralix.mobilemoko.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.quaralix.mobilemoko.EimApplication;
import com.quaralix.mobilemoko.activity.im.MessageDataProvider;
import com.quaralix.mobilemoko.db.DBManager;
import com.quaralix.mobilemoko.db.SQLiteTemplate;
import com.quaralix.mobilemoko.model.ChartHisBean;
import com.quaralix.mobilemoko.model.IMMessage;
import com.quaralix.mobilemoko.util.StringUtil;

import java.util.List;

/**
 * 本地数据操作
 * 
 * 
 */
public class MessageManager {
	private Context context;
	private static MessageManager messageManager = null;
	private DBManager manager = null;

	/**
	 * Only the application context is used for the preferences and for DBManager. The passed
	 * context is kept for switchDatabase, and the singleton keeps whatever context the first
	 * caller supplied.
	 */
	private MessageManager(Context context) {
		Context contextApp = context.getApplicationContext();
		this.context = context;
		SharedPreferences userSpf = contextApp.getSharedPreferences(
				"eim_login_set", contextApp.MODE_PRIVATE);
		// With no stored username, the fallback string is used as the database name.
		String databaseName = userSpf.getString("username", "defualt_8888888888");
		manager = DBManager.getInstance(contextApp, databaseName);
	}

	public static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	public DBManager getManager() {
		return manager;
	}

	public void switchDatabase() {
		SharedPreferences userSpf = context.getSharedPreferences(
				"eim_login_set", context.MODE_PRIVATE);
		String databaseName = userSpf.getString("username", "defualt_8888888888");
		manager.switchDatabase(databaseName);
	}

	/**
	 * 保存消息
	 * 
	 * @param msg
	 * @return
	 */
	public long saveIMMessage(IMMessage msg) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		if (StringUtil.notEmpty(msg.getUserid())) {
			String userid = msg.getUserid();
			// Drops the XMPP resource, so "alice@host/Android" becomes "alice@host". This way rows
			// from every device of one contact share the key that the queries match on msg_from.
			if (userid.contains("/")) {
				userid = userid.split("/")[0];
			}
			contentValues.put("userid", userid);
		}
		if (StringUtil.notEmpty(msg.getFromSubJid())) {
			String from = msg.getFromSubJid();
			if (from.contains("/")) {
				from = from.split("/")[0];
			}
			contentValues.put("msg_from", from);
		}
		contentValues.put("msg_type", msg.getMsgType());
		contentValues.put("mime_type", msg.getType());
		// Optional columns are not written at all when their value is empty.
		if (StringUtil.notEmpty(msg.getContent())) {
			contentValues.put("content", StringUtil.doEmpty(msg.getContent()));
		}
		contentValues.put("msg_time", msg.getTime());
		if (StringUtil.notEmpty(msg.getFilePath())) {
			contentValues.put("filepath", msg.getFilePath());
		}
		if (StringUtil.notEmpty(msg.getReceive())) {
			contentValues.put("receive", msg.getReceive());
		}
		contentValues.put("avatar", msg.getAvatar());
		// The whole message is also stored as JSON, including fields that have no column of their
		// own.
		contentValues.put("json", new Gson().toJson(msg));
		long insert = st.insert("im_msg_moko", contentValues);
		// Observers registered on URI_MSG are told to reload after every insert. The returned
		// value is whatever SQLiteTemplate.insert gives back.
		EimApplication.getInstance().getContentResolver()
				.notifyChange(MessageDataProvider.URI_MSG, null);
		return insert;
	}

	public void updateMessage(IMMessage msg, int type) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		String fileName = null;
		// type selects how rows are matched. With 0, rows match when filepath equals the message's
		// current path. With 1, the new path is written and rows match when filepath equals its
		// last segment, so "/sdcard/img/a.jpg" matches a row holding "a.jpg".
		if (type == 0) {
			fileName = msg.getFilePath();
		} else if (type == 1) {
			contentValues.put("filepath", msg.getFilePath());
			String[] pathStrings = msg.getFilePath().split("/");
			if (pathStrings != null && pathStrings.length > 0) {
				fileName = pathStrings[pathStrings.length - 1];
			}
		}
		contentValues.put("receive", msg.getReceive());
		String whereColums = "filepath = ?";
		String whereAgrs[] = { fileName };
		// Unlike the id-based update, this one sends no change notification.
		st.update("im_msg_moko", contentValues, whereColums, whereAgrs);
	}

	/**
	 * 更新消息发送状态
	 * 
	 * @param id
	 * @param status
	 */
	public void updateMessage(long id, String status) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		contentValues.put("receive", status);
		// Matches a single row by primary key, with the id passed as a string bind argument.
		String whereColums = "_id = ?";
		String whereAgrs[] = {  id+""};
		st.update("im_msg_moko", contentValues, whereColums, whereAgrs);
		EimApplication.getInstance().getContentResolver()
				.notifyChange(MessageDataProvider.URI_MSG, null);
	}

	/**
	 * 读取固定数量的聊天历史
	 * 
	 * @param fromUser
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public List<IMMessage> getMessageListByFrom(final String fromUser,
			int pageNum, int pageSize) {

		// An empty sender returns null rather than an empty list.
		if (StringUtil.empty(fromUser)) {
			return null;
		}
		// pageNum counts from 1. For example, pageNum 3 with pageSize 20 gives offset 40, which
		// returns rows 41 to 60 of the sender's history, newest first, because SQLite reads "limit
		// a , b" as offset a, count b.
		int fromIndex = (pageNum - 1) * pageSize;
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<IMMessage> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<IMMessage>() {
							@Override
							public IMMessage mapRow(Cursor cursor, int index) {
								// The json column is not read back, so only the selected columns
								// fill the message.
								IMMessage msg = new IMMessage();
								msg.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								msg.setContent(cursor.getString(cursor
										.getColumnIndex("content")));
								msg.setUserid(cursor.getString(cursor
										.getColumnIndex("userid")));
								msg.setFromSubJid(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								msg.setType(cursor.getString(cursor
										.getColumnIndex("mime_type")));
								msg.setMsgType(cursor.getInt(cursor
										.getColumnIndex("msg_type")));
								msg.setTime(cursor.getLong(cursor
										.getColumnIndex("msg_time")));
								msg.setFilePath(cursor.getString(cursor
										.getColumnIndex("filepath")));
								msg.setReceive(cursor.getString(cursor
										.getColumnIndex("receive")));
								msg.setAvatar(cursor.getString(cursor
										.getColumnIndex("avatar")));
								return msg;
							}
						},
						"select _id,content,userid,msg_from, "
								+ "mime_type,msg_type,msg_time,filepath,receive,avatar "
								+ "from im_msg_moko where msg_from=? "
								+ "order by msg_time desc limit ? , ? ",
						new String[] { "" + fromUser, "" + fromIndex,
								"" + pageSize });
		return list;
	}

	/**
	 * 同一来源聊天历史记录数量
	 * 
	 * @param fromUser
	 * @return
	 */
	public int getChatCountWithSb(String fromUser) {
		int count = 0;
		// Counts every stored message from this sender. An empty sender gives 0 without touching
		// the database.
		if (StringUtil.empty(fromUser)) {
			return 0;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		count = st.getCount("select _id,msg_from from im_msg_moko where msg_from=?",
				new String[] { "" + fromUser });
		return count;
	}

	/**
	 * 删除同一来源的聊天记录
	 * 
	 * @param fromUser
	 */
	public int delChatHisWithSb(String fromUser) {
		int back = 0;
		if (StringUtil.empty(fromUser)) {
			return 0;
		}
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		// Returns what deleteByCondition reports, or 0 for an empty sender.
		back = st.deleteByCondition("im_msg_moko",
				"msg_from=?", new String[] { "" + fromUser });
		return back;
	}

	public List<ChartHisBean> getRecentContactsWithLastMsg() {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		
		// The subquery finds each sender's latest msg_time, and the join keeps the messages with
		// exactly that time. Normally this gives one row per sender, but two messages sharing the
		// latest time both appear. Senders are ordered by their newest message first.
		String sqlStr="select m.[_id],m.[content],m.[msg_time],m.msg_from,m.mime_type from im_msg_moko  m join (select msg_from,max(msg_time) as time from im_msg_moko group by msg_from) as tem  on  tem.time=m.msg_time and tem.msg_from=m.msg_from order by m.msg_time desc";
		List<ChartHisBean> list = st.queryForList(
				new SQLiteTemplate.RowMapper<ChartHisBean>() {
					@Override
					public ChartHisBean mapRow(Cursor cursor, int index) {
						ChartHisBean notice = new ChartHisBean();
						notice.setId(cursor.getString(cursor
								.getColumnIndex("_id")));
						notice.setContent(cursor.getString(cursor
								.getColumnIndex("content")));
						notice.setFrom(cursor.getString(cursor
								.getColumnIndex("msg_from")));
						notice.setNoticeTime(cursor.getLong(cursor
								.getColumnIndex("msg_time")));
						notice.setType(cursor.getString(cursor
								.getColumnIndex("mime_type")));
						return notice;
					}
				}, sqlStr, null);
		for (ChartHisBean b : list) {
			Log.e("", "ChartHisBean:" + b.getFrom());
			// Runs one extra query per contact to count its notices with status "1" and type "3".
			// Type "3" is the type OfflineMsgManager passes when saving notices for offline chat
			// messages.
			int count = st
					.getCount("select _id from im_notice_moko where status=? and type=? and notice_from=?",
							new String[] { "1", "3", b.getFrom() });
			b.setNoticeSum(count);
		}
		return list;
	}

	/**
	 * 获取最近聊天记录
	 * 
	 * @return
	 */
	public List<ChartHisBean> getRecentContacts() {

		SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
		List<ChartHisBean> list = st
				.queryForList(
						new SQLiteTemplate.RowMapper<ChartHisBean>() {
							@Override
							public ChartHisBean mapRow(Cursor cursor, int index) {
								ChartHisBean notice = new ChartHisBean();
								notice.setId(cursor.getString(cursor
										.getColumnIndex("_id")));
								notice.setContent(cursor.getString(cursor
										.getColumnIndex("content")));
								notice.setFrom(cursor.getString(cursor
										.getColumnIndex("msg_from")));
								notice.setNoticeTime(cursor.getLong(cursor
										.getColumnIndex("msg_time")));
								return notice;
							}
						},
						"select m.[_id],m.[content],m.[msg_time],m.msg_from from im_msg_moko  m join (select msg_from,max(msg_time) as time from im_msg_moko group by msg_from) as tem "
								+ " on  tem.time=m.msg_time and tem.msg_from=m.msg_from ",
						null);
		return list;
	}

	// 清空所有数据
	public void clearDB() {
		// Deletes every message and notice for the current user. An exception in the first
		// statement skips the second and is swallowed, giving no signal to the caller.
		try {
			SQLiteTemplate st = SQLiteTemplate.getInstance(manager, false);
			st.execSQL("delete from im_msg_moko");
			st.execSQL("delete from im_notice_moko");
		} catch (Exception e) {
		}
	}

}
