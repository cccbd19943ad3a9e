package com.quaralix.mobilemoko.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The chat database: messages (im_msg_moko) and notices (im_notice_moko). An upgrade drops both
 * tables and makes them anew.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	public DataBaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// msg_type: 0 incoming, 1 outgoing; msg_time in ms; json holds the whole IMMessage
		db.execSQL("create table im_msg_moko (_id integer primary key autoincrement, content text, "
				+ "userid text, msg_from text, mime_type text, msg_type integer, msg_time integer, "
				+ "filepath text, receive text, avatar text, json text)");
		// status: 1 unread, 0 read; type 3: a chat message
		db.execSQL("create table im_notice_moko (_id integer primary key autoincrement, type text, "
				+ "content text, notice_from text, notice_time integer, status text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists im_msg_moko");
		db.execSQL("drop table if exists im_notice_moko");
		onCreate(db);
	}
}
