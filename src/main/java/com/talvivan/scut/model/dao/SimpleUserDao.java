/*
 * Reads and writes mch_simple_user rows through the database of the open helper held by
 * MchDataBaseUtil, so setMchDataBaseOpenHelperContext must have run first. Each query hands its
 * Cursor to handleCursor, which maps columns onto SimpleUser objects by reflection. A query
 * returns null, not an empty list, when nothing matches or an error occurs. The update and delete
 * methods build SQL, run it with execSQL and print any exception.
 */
package com.talvivan.scut.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvivan.scut.model.pojo.MchPojo;
import com.talvivan.scut.model.pojo.SimpleUser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SimpleUserDao extends MchBasicDao {

	@Override
	public Object SelectByPrimaryId(MchPojo simpleUser) {

		try {
			SQLiteDatabase sd = MchDataBaseUtil.getInstance()
					.getMchDataBaseOpenHelper().getReadableDatabase();

			// The pojo supplies its own primary-key select. Only the first mapped row is returned.
			Cursor cs = sd.rawQuery(simpleUser.getPojoSelectByPKSql(), null);

			List<SimpleUser> users = handleCursor(cs);

			cs.close();

			if (users != null && users.size() > 0) {
				return users.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<SimpleUser> getList() {
		SQLiteDatabase sd = MchDataBaseUtil.getInstance()
				.getMchDataBaseOpenHelper().getReadableDatabase();

		try {
			// Returns every row, or null when the table is empty or the read fails.
			Cursor cs = sd.rawQuery("select * from mch_simple_user", null);
			List<SimpleUser> g = handleCursor(cs);
			cs.close();

			if (g != null && g.size() > 0) {
				return g;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public List<SimpleUser> getUsersByMeetingId(String meetingId) {
		SQLiteDatabase sd = MchDataBaseUtil.getInstance()
				.getMchDataBaseOpenHelper().getReadableDatabase();

		try {
			String querySqlString = "select * from mch_simple_user";
			// meetingId is bound as an argument. String.valueOf turns a null id into the text
			// "null", which matches no ordinary id.
			querySqlString += " where " + "meetingid" + "=?";

			Cursor cursor = sd.rawQuery(querySqlString,
					new String[] { String.valueOf(meetingId) });

			List<SimpleUser> g = handleCursor(cursor);
			cursor.close();

			if (g != null && g.size() > 0) {
				return g;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void updateNoticestate(SimpleUser simpleUser) {
		try {
			String UpdateSqlString = "update mch_simple_user";
			UpdateSqlString += " set " + "noticestate" + "="
					+ simpleUser.getNoticestate();
			// With noticestate 1 and id 5, the statement reads: update mch_simple_user set
			// noticestate=1 where id=5.
			UpdateSqlString += " where " + "id" + "=" + simpleUser.getId();
			SQLiteDatabase sd = MchDataBaseUtil.getInstance()
					.getMchDataBaseOpenHelper().getReadableDatabase();
			sd.execSQL(UpdateSqlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the same update on a database the caller supplies, so several updates can share one
	 * handle or transaction.
	 */
	public void updateNoticestate(SimpleUser simpleUser, SQLiteDatabase sd) {
		try {
			String UpdateSqlString = "update mch_simple_user";
			UpdateSqlString += " set " + "noticestate" + "="
					+ simpleUser.getNoticestate();
			UpdateSqlString += " where " + "id" + "=" + simpleUser.getId();
			sd.execSQL(UpdateSqlString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delUserByMeetingId(String meetingId) {
		try {
			// meetingId is bound as an argument rather than joined into the SQL text.
			String deleteSqlString = "delete from 'mch_simple_user' where meetingid=?";
			SQLiteDatabase sd = MchDataBaseUtil.getInstance()
					.getMchDataBaseOpenHelper().getReadableDatabase();
			sd.execSQL(deleteSqlString,
					new Object[] { String.valueOf(meetingId) });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null or empty cursor. Any reflection failure also gives null, and the
	 * rows mapped so far are dropped. For each row it builds a SimpleUser. For each column it
	 * looks up a public field with the same name and a setter declared on SimpleUser itself.
	 * Fields of types other than Integer, int, String, Float and Boolean are left unset.
	 */
	public List<SimpleUser> handleCursor(Cursor cs) {

		try {
			if (cs != null && cs.getCount() > 0) {
				if (cs.moveToFirst()) {
					List<SimpleUser> list = new ArrayList<SimpleUser>();
					do {

						SimpleUser simpleUser = new SimpleUser();
						Class<?> clazz = simpleUser.getClass();
						for (int i = 0; i < cs.getColumnCount(); i++) {
							String columnName = cs.getColumnName(i);
							// The setter name is set plus the column name with its first letter
							// upper-cased. For example, the column meetingid is written through
							// setMeetingid, which takes the field's type.
							String methodName = columnName.substring(0, 1)
									.toUpperCase()
									+ columnName.substring(1,
											columnName.length());
							Field field = clazz.getField(columnName);
							Method method = clazz.getDeclaredMethod("set"
									+ methodName, field.getType());
							if (field.getType().equals(Integer.class)
									|| field.getType().equals(int.class)) {
								method.invoke(simpleUser, cs.getInt(i));
							} else if (field.getType().equals(String.class)) {
								method.invoke(simpleUser, cs.getString(i));
							} else if (field.getType().equals(Float.class)) {
								method.invoke(simpleUser, cs.getFloat(i));
							} else if (field.getType().equals(Boolean.class)) {
								// Boolean fields are stored as integers: 0 maps to false and any
								// other value to true.
								int temp = cs.getInt(i);
								if (temp == 0) {
									method.invoke(simpleUser, false);
								} else {
									method.invoke(simpleUser, true);
								}
							}
						}
						list.add(simpleUser);
					} while (cs.moveToNext());
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
