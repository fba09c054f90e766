/*
 * Builds the database schema from the pojo list held by the MchDataBaseUtil singleton. onCreate
 * runs each pojo's create statement. onUpgrade drops each pojo's table and then recreates it, so a
 * version change throws away the stored rows of every registered table.
 */
package com.talvivan.scut.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvivan.scut.model.pojo.MchPojo;

import java.util.List;

public class MchDataBaseOpenHelper extends SQLiteOpenHelper {

	public MchDataBaseOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		/* regist */
		List<MchPojo> pojoList = MchDataBaseUtil.getInstance().getPojoList();

		// Each pojo gets its own try block, so a failing statement is printed and the remaining
		// tables are still created. Null or empty create SQL is skipped.
		for (int i = 0; i < pojoList.size(); i++) {
			try {
				String createTableSql = pojoList.get(i).getPojoCreateSql();
				if (createTableSql != null && createTableSql.length() > 0) {
					db.execSQL(createTableSql);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/* regist */
		List<MchPojo> pojoList = MchDataBaseUtil.getInstance().getPojoList();

		for (int i = 0; i < pojoList.size(); i++) {
			try {
				// The drop must come before the create, or the create statement would meet an
				// existing table. IF EXISTS lets a table that was never created pass without
				// error.
				String dropSql = "DROP TABLE IF EXISTS "
						+ pojoList.get(i).getPojoTableName();
				if (dropSql != null && dropSql.length() > 0) {
					db.execSQL(dropSql);
				}

				String createTableSql = pojoList.get(i).getPojoCreateSql();
				if (createTableSql != null && createTableSql.length() > 0) {
					db.execSQL(createTableSql);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
