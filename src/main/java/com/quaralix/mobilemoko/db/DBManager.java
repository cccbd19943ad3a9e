/*
 * Holds one process-wide DataBaseHelper for a named SQLite database and hands out writable handles
 * from it. getInstance creates the helper on the first call. switchDatabase closes the helper and
 * builds a new one when the name changes, and openDatabase always asks whichever helper is
 * current.
 */
package com.quaralix.mobilemoko.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	/**
	 * 自定义的数据库操作对象
	 * 
	 */

	private static DBManager dBManager = null;
	DataBaseHelper helper;
	private int version = 2;// 标注当前数据库版本,每次增减表都需要升级version
	private String databaseName;
	private Context mContext = null;

	private DBManager(Context context, String databaseName) {
		this.mContext = context;
		helper = new DataBaseHelper(context, databaseName, null, version);
	}

	public static DBManager getInstance(Context context, String databaseName) {
		if (dBManager == null) {
			dBManager = new DBManager(context, databaseName);
		}
		// On later calls the context is ignored and the existing helper is kept, and only the
		// stored name is replaced. The helper itself is rebuilt only by switchDatabase.
		dBManager.databaseName = databaseName;
		return dBManager;
	}

	public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
		if (dataBase != null)
			dataBase.close();
		if (cursor != null)
			cursor.close();
	}

	public SQLiteDatabase openDatabase() {
		return getDatabaseHelper().getWritableDatabase();
	}

	public DataBaseHelper getDatabaseHelper() {
		return helper;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	public void switchDatabase(String databaseName) {
		if (!(this.databaseName.equals(databaseName))) {
			this.databaseName = databaseName;
			helper.close();
			helper = new DataBaseHelper(mContext, databaseName, null,
					version);
		}
	}

}
