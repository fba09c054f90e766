/*
 * Holds a single process-wide instance that owns two things: the list of pojos whose tables make
 * up the database, and the open helper for that database file. The pojo list is filled once in the
 * private constructor, before any helper exists, and the helper reads it when it creates or
 * upgrades tables. Until setMchDataBaseOpenHelperContext has run, getMchDataBaseOpenHelper returns
 * null and the two transaction methods do nothing.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;

import com.talvivan.scut.model.pojo.MchPojo;
import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;

import java.util.ArrayList;
import java.util.List;

public class MchDataBaseUtil {

	public static final String Transaction_Lock = "Transaction_Lock";
	/**
	 * Built when the class loads, so the pojos are registered before any caller can get the
	 * instance.
	 */
	private static MchDataBaseUtil instance = new MchDataBaseUtil();
	private List<MchPojo> pojoList = new ArrayList<MchPojo>();
	private MchDataBaseOpenHelper mchDataBaseOpenHelper = null;

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "dft_raw.db";

	/**
	 * Marks the open transaction on the writable database as successful. Nothing is committed
	 * until endTransaction runs, and neither method begins a transaction.
	 */
	public void commitTransaction() {
		if (mchDataBaseOpenHelper != null) {
			synchronized (Transaction_Lock) {
				mchDataBaseOpenHelper.getWritableDatabase()
						.setTransactionSuccessful();
			}
		}
	}

	public void endTransaction() {
		if (mchDataBaseOpenHelper != null) {
			synchronized (Transaction_Lock) {
				mchDataBaseOpenHelper.getWritableDatabase().endTransaction();
			}
		}
	}

	public static MchDataBaseUtil getInstance() {
		return instance;
	}

	private MchDataBaseUtil() {
		registPojo();
	}

	public List<MchPojo> getPojoList() {
		return pojoList;
	}

	public MchDataBaseOpenHelper getMchDataBaseOpenHelper() {
		return mchDataBaseOpenHelper;
	}

	/**
	 * Closes any previous helper before replacing it, so calling this again with another context
	 * does not leave the old helper open.
	 */
	public void setMchDataBaseOpenHelperContext(Context context) {
		if (mchDataBaseOpenHelper != null) {
			mchDataBaseOpenHelper.close();
		}
		mchDataBaseOpenHelper = new MchDataBaseOpenHelper(context,
				DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Tables are created and upgraded in list order: Group first, then Child.
	 */
	private void registPojo() {
		pojoList.add(new Group());
		pojoList.add(new Child());
	}
}
