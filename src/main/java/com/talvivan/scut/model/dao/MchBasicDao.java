/*
 * Runs write operations for MchPojo objects as raw SQL on the database from the MchDataBaseUtil
 * singleton. Each pojo supplies its own insert, update, delete, select-by-key and clear
 * statements. Subclasses inherit these writes and supply SelectByPrimaryId for reads. Every method
 * catches and prints its exceptions, so callers get no sign of failure.
 */
package com.talvivan.scut.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvivan.scut.model.pojo.MchPojo;

/**
 * 
 * The base class of this application's DAOs.
 *
 */
public abstract class MchBasicDao {
	
	
	public void create(MchPojo item){
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			db.execSQL(item.getPojoInsertSql());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
		
	/**
	 * The row count from the pojo's primary-key query picks the statement. For example, a key
	 * already stored gives a count of 1 and runs the update, while a count of 0 runs the insert.
	 */
	public void createOrUpdate(MchPojo item){
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			Cursor mCursor = db.rawQuery(item.getPojoSelectByPKSql(), null);
			int recCount = 0;
			if (mCursor != null) {
				recCount = mCursor.getCount();
				mCursor.close();
			}
			if (recCount > 0) {
				db.execSQL(item.getPojoUpdateSql());
			} else {
				db.execSQL(item.getPojoInsertSql());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void executeRaw(String sqlStr){	
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			db.execSQL(sqlStr);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
		
	public void update(MchPojo item){
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			db.execSQL(item.getPojoUpdateSql());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	public void delete(MchPojo item){
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			db.execSQL(item.getPojoDeleteSql());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	// deletes all rows and resets the table's autoincrement counter
	public void clear(String tableName){
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			
			// Single quotes in the name are doubled so it stays inside the quoted identifier; for
			// example, a'b becomes 'a''b'.
			String delSql="delete from '"+tableName.replace("'", "''")+"'";
			db.execSQL(delSql);
			// Setting seq to 0 makes the next autoincrement id start at 1 again. The table name is
			// bound as a parameter here, not pasted into the SQL.
			String sequenceSql="update sqlite_sequence set seq=0 where name=?";
			db.execSQL(sequenceSql, new Object[]{tableName});	
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	public void clear(MchPojo item){		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			db.execSQL(item.getPojoClearSql());
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	
	/**
	 * Implementations return the matching record or null. The Object return type lets each
	 * subclass choose its own result type.
	 */
	public abstract Object SelectByPrimaryId(MchPojo item);
	
	public void release(){
	}

}
