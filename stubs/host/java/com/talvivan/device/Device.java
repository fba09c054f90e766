/*
 * Stand-in for the phone itself, for the start and the tests under Robolectric: registers the
 * contacts, call-log and media stand-in providers, mounts its storage, grants the manifest's
 * permissions as a user would, and puts the user's contacts and calls into them.
 */
package com.talvivan.device;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

public class Device {

	/** Registers the providers (empty), mounts the storage and grants every permission the manifest asks for. */
	public static void setUp(Application app) {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (permissions != null)
				Shadows.shadowOf(app).grantPermissions(permissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Adds a contact with a name and mobile numbers; returns its contact id. */
	public static long addContact(Context context, String name, String... numbers) {
		long id = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		context.getContentResolver().insert(Data.CONTENT_URI, values);
		for (String number : numbers) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		return id;
	}

	/** Adds a call-log row (type: CallLog.Calls.INCOMING_TYPE etc., date in ms, duration in s); returns its _id. */
	public static long addCall(Context context, String number, String name, int type, long date, long duration) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, duration);
		return ContentUris.parseId(context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
	}
}
