/*
 * Serves read-only queries against im_msg_moko on MessageManager's open database. The projection,
 * selection, arguments and sort order are passed through unchanged, while insert, update and
 * delete all throw.
 */
package com.quaralix.mobilemoko.activity.im;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quaralix.mobilemoko.manager.MessageManager;

/**
 * Chat messages (table im_msg_moko of MessageManager's database) for the chat screens' loaders. The
 * cursor watches URI_MSG, which MessageManager notifies after each insert or update. Read only.
 */
public class MessageDataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.quaralix.mobilemoko.provider.msg";
	public static final Uri URI_MSG = Uri.parse("content://" + AUTHORITY + "/msg");

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The uri argument is not used to choose a table, so every query reads im_msg_moko, with
		// no grouping or having clause.
		Cursor cursor = MessageManager.getInstance(getContext()).getManager().openDatabase()
				.query("im_msg_moko", projection, selection, selectionArgs, null, null, sortOrder);
		// When a notifyChange is sent on URI_MSG, loaders that hold this cursor query again.
		cursor.setNotificationUri(getContext().getContentResolver(), URI_MSG);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
