/*
 * Stand-in for the phone's call-log provider (authority call_log), for runs under Robolectric:
 * content://call_log/calls and calls/# over one in-memory SQLite table with the CallLog.Calls
 * columns the app reads (_id, number, name, type, duration, date, new).
 */
package com.talvivan.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {

	public static final String AUTHORITY = "call_log";
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calls", 1);
		MATCHER.addURI(AUTHORITY, "calls/#", 2);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
				+ " type INTEGER, duration INTEGER DEFAULT 0, date INTEGER, new INTEGER DEFAULT 1)");
		return true;
	}

	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case 1:
			return selection;
		case 2:
			return DatabaseUtils.concatenateWhere("_id = " + ContentUris.parseId(uri), selection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("calls", projection, where(uri, selection), selectionArgs, null, null,
				sortOrder == null ? "date DESC" : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		where(uri, null);
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("calls", values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("calls", where(uri, selection), selectionArgs);
	}

	/**
	 * getType gives null for both URIs in this stub, unlike Android's call-log provider, which
	 * gives CallLog.Calls.CONTENT_TYPE for calls and CONTENT_ITEM_TYPE for calls/#.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
