package com.quaralix.mobilemoko.manager;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import com.quaralix.mobilemoko.db.SQLiteTemplate;

/**
 * Notices (table im_notice_moko, in MessageManager's database): one row per received chat message,
 * status "1" while unread, "0" once read; type "3" is a chat message.
 */
public class NoticeManager {
	private static NoticeManager noticeManager = null;
	private Context context;

	private NoticeManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NoticeManager getInstance(Context context) {
		if (noticeManager == null) {
			noticeManager = new NoticeManager(context);
		}
		return noticeManager;
	}

	private SQLiteTemplate template() {
		return SQLiteTemplate.getInstance(MessageManager.getInstance(context).getManager(), false);
	}

	/**
	 * Saves an unread notice from from (a bare JID).
	 */
	public long saveNotice(String from, String content, String type, long time) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("content", content);
		values.put("notice_from", from);
		values.put("notice_time", time);
		values.put("status", "1");
		return template().insert("im_notice_moko", values);
	}

	public int getUnReadNoticeCount() {
		return template().getCount("select _id from im_notice_moko where status=?",
				new String[] { "1" });
	}

	public void updateStatusByFrom(String from, int status) {
		ContentValues values = new ContentValues();
		values.put("status", "" + status);
		template().update("im_notice_moko", values, "notice_from=?", new String[] { from });
	}

	public int delNoticeHisWithSb(String from) {
		return template().deleteByCondition("im_notice_moko", "notice_from=?", new String[] { from });
	}

	/**
	 * Removes the status-bar notification with this id.
	 */
	public void cancelNotice(int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}
}
