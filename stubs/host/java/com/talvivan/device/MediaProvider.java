/*
 * Stand-in for the phone's media provider (authority media), for runs under Robolectric: the
 * scan_file call that Android makes of a camera intent's file output gives the file a row in an
 * in-memory SQLite table and answers with its content address (content://media/external/file/#);
 * opening that address opens the file, as the camera app does to write the picture.
 */
package com.talvivan.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {

	public static final String AUTHORITY = MediaStore.AUTHORITY;

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE)");
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			throw new UnsupportedOperationException(method);
		ContentValues values = new ContentValues();
		values.put("_data", arg);
		db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		long id = DatabaseUtils.longForQuery(db, "SELECT _id FROM files WHERE _data = ?", new String[] { arg });
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		try {
			String path = DatabaseUtils.stringForQuery(db, "SELECT _data FROM files WHERE _id = ?",
					new String[] { String.valueOf(ContentUris.parseId(uri)) });
			return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
		} catch (SQLiteDoneException e) {
			throw new FileNotFoundException(uri.toString());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
