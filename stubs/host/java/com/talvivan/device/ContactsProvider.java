/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), for runs under
 * Robolectric. An in-memory SQLite database holds raw_contacts and data rows; every raw contact is
 * its own aggregate contact (contacts._id == raw_contacts._id, sort_key is the display name).
 * Answers the URIs the app uses: contacts, contacts/#/data, contacts/#/photo, raw_contacts, data,
 * data/phones and data/phones/filter/*. Deleting a raw contact removes it and its data rows.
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

public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.contacts";
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";

	private static final int CONTACTS = 1, CONTACT_DATA = 2, CONTACT_PHOTO = 3, RAW = 4, DATA = 5,
			PHONES = 6, PHONES_FILTER = 7;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER);
		MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
				+ " mimetype TEXT, data1, data2, data3, data15 BLOB)");
		db.execSQL("CREATE VIEW v_raw AS SELECT r._id AS _id, r._id AS contact_id, (SELECT data1 FROM data"
				+ " WHERE raw_contact_id = r._id AND mimetype = '" + NAME + "' ORDER BY _id LIMIT 1) AS display_name"
				+ " FROM raw_contacts r");
		db.execSQL("CREATE VIEW v_contacts AS SELECT _id, display_name, display_name AS sort_key,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = v_raw._id AND mimetype = '" + PHONE + "')"
				+ " AS has_phone_number, (SELECT _id FROM data WHERE raw_contact_id = v_raw._id AND mimetype = '"
				+ PHOTO + "' AND data15 IS NOT NULL ORDER BY _id LIMIT 1) AS photo_id FROM v_raw");
		db.execSQL("CREATE VIEW v_data AS SELECT d.*, c._id AS contact_id, c.display_name AS display_name,"
				+ " c.photo_id AS photo_id FROM data d JOIN v_contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "v_data", where = null;
		String[] args = null;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			table = "v_contacts";
			if (sortOrder == null)
				sortOrder = "_id";
			break;
		case CONTACT_DATA:
			where = "contact_id = ?";
			args = new String[] { uri.getPathSegments().get(1) };
			break;
		case CONTACT_PHOTO:
			where = "contact_id = ? AND _id = photo_id";
			args = new String[] { uri.getPathSegments().get(1) };
			break;
		case RAW:
			table = "v_raw";
			break;
		case DATA:
			break;
		case PHONES:
			where = "mimetype = '" + PHONE + "'";
			break;
		case PHONES_FILTER:
			where = "mimetype = '" + PHONE + "'";
			if (uri.getPathSegments().size() > 3) {
				String s = "%" + uri.getLastPathSegment() + "%";
				where += " AND (display_name LIKE ? OR data1 LIKE ?)";
				args = new String[] { s, s };
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return db.query(table, projection, DatabaseUtils.concatenateWhere(where, selection),
				DatabaseUtils.appendSelectionArgs(args, selectionArgs == null ? new String[0] : selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (MATCHER.match(uri)) {
		case RAW:
			return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "deleted", values));
		case DATA:
			return ContentUris.withAppendedId(uri, db.insert("data", null, values));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Only data rows can be updated in this stub; Android's contacts provider also takes updates
	 * through its raw_contacts and contacts URIs, which throw IllegalArgumentException here.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) != DATA)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return db.update("data", values, in("v_data", selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case RAW:
			int n = db.delete("raw_contacts", in("v_raw", selection), selectionArgs);
			db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
			return n;
		case DATA:
			return db.delete("data", in("v_data", selection), selectionArgs);
		// Deleting through a contacts URI throws here, while Android's contacts provider accepts
		// Contacts.CONTENT_URI and a single contact's URI and deletes the raw contacts behind
		// them.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The app's selections name view columns (display_name, contact_id); rows are picked through the view. */
	private static String in(String view, String selection) {
		return "_id IN (SELECT _id FROM " + view + (selection == null ? "" : " WHERE " + selection) + ")";
	}

	/**
	 * getType gives null for every URI in this stub, unlike Android's contacts provider, which
	 * gives the directory or item MIME type, such as Contacts.CONTENT_TYPE.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
