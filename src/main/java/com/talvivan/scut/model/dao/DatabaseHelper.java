/*
 * Opens the ORMLite-managed SQLite database and owns the schema of four entity tables: account,
 * group, group contact and meeting. A fresh install creates all four tables. Any version change
 * drops and recreates them, so stored rows do not survive an upgrade. Each entity DAO is created
 * on first request and cached for later calls.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 
 * The DatabaseHelper
 *
 */

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "dft_orm.db";// 定义数据库名

	/**
	 * Raising this number makes onUpgrade run on the next open, which discards every table's data.
	 */
	private static final int DATABASE_VERSION = 21;

	/**
	 * These DAO fields stay null until their getter first runs, and the getter's result is reused
	 * after that.
	 */
	Dao<MchAccount, String> accountDao = null;
	
	Dao<MchGroup, String> groupDao=null;
	
	Dao<MchGroupContact, String> groupContactDao=null;
	
	Dao<Meeting, String> meetingDao=null;
	

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is where we need to create our databases
	 */
	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		// If one createTable fails, the tables after it are not created and the error is only
		// logged.
		try {
			TableUtils.createTable(connectionSource, MchAccount.class);
			TableUtils.createTable(connectionSource, MchGroup.class);
			TableUtils.createTable(connectionSource, MchGroupContact.class);
			TableUtils.createTable(connectionSource, Meeting.class);
			
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	/**
	 * This is where we need to upgrade our databases
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The true flag ignores errors for tables that are missing, so an older schema without
			// one of these tables still upgrades.
			TableUtils.dropTable(connectionSource, MchAccount.class, true);
			TableUtils.dropTable(connectionSource, MchGroup.class, true);
			TableUtils.dropTable(connectionSource, MchGroupContact.class, true);
			TableUtils.dropTable(connectionSource, Meeting.class, true);
			// Recreating the tables leaves an empty schema that matches the current entity
			// classes. A failure inside onCreate is logged there, not here.
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVer
							+ " to new " + newVer, e);
		}
	}

	/**
	 * Returns accountDao
	 */
	public Dao<MchAccount, String> getAccountDao() throws SQLException {
		// The getDao lookup happens once, and later calls return the cached field. The other three
		// getters follow the same pattern.
		if (accountDao == null) {
			accountDao = getDao(MchAccount.class);
		}
		return accountDao;
	}


	/**
	 * Returns the Dao to access the Group table
	 */
	public Dao<MchGroup, String> getGroupDao() throws SQLException {
		if (groupDao == null) {
			groupDao = getDao(MchGroup.class);
		}
		return groupDao;
	}
	
	/**
	 * Returns the Dao to access the GroupContact table
	 */
	public Dao<MchGroupContact, String> getGroupContactDao() throws SQLException {
		if (groupContactDao == null) {
			groupContactDao = getDao(MchGroupContact.class);
		}
		return groupContactDao;
	}
	
	
	/**
	 * Returns the Dao to access the Meeting table
	 */
	public Dao<Meeting, String> getMeetingDao() throws SQLException {
		if (meetingDao == null) {
			meetingDao = getDao(Meeting.class);
		}
		return meetingDao;
	}
	

	
}
