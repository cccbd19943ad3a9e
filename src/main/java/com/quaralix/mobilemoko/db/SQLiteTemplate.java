package com.quaralix.mobilemoko.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain SQL helpers over the database of a DBManager. Every call uses the open helper's shared
 * database, which stays open (closing it would break other threads' use of it).
 */
public class SQLiteTemplate {

	private DBManager dBManager;

	private SQLiteTemplate(DBManager dBManager) {
		this.dBManager = dBManager;
	}

	/**
	 * isTransaction (always false from the callers) would mean the caller holds a transaction of its
	 * own; each call here runs on its own.
	 */
	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager);
	}

	private SQLiteDatabase getDb() {
		return dBManager.openDatabase();
	}

	public long insert(String table, ContentValues content) {
		return getDb().insert(table, null, content);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDb().update(table, values, whereClause, whereArgs);
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		return getDb().delete(table, whereClause, whereArgs);
	}

	public void execSQL(String sql) {
		getDb().execSQL(sql);
	}

	public int getCount(String sql, String[] args) {
		Cursor cursor = getDb().rawQuery(sql, args);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = getDb().rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
