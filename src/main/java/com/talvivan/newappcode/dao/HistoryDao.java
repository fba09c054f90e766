/*
 * Wraps an ORMLite Dao for Meeting rows, keyed by a String id, behind methods that tag each
 * written record with an account and read call history back newest-first by startTime. The Dao
 * comes either from the process-wide helper handed out by OpenHelperManager or from a
 * DatabaseHelper passed in, and release() gives the helper back and clears both fields. Every
 * method catches its own exceptions: write methods then return null or -1, and list readers return
 * either an empty list or null, so callers check results rather than catch. After release() each
 * call fails inside its try and yields those same fallbacks.
 */
package com.talvivan.newappcode.dao;

import android.content.Context;
import android.text.TextUtils;

import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.scut.model.dao.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryDao {
	/**
	 * Typed access to the Meeting table; every query and write goes through it, and it stays null
	 * if getDao throws.
	 */
	private Dao<Meeting, String> MeetingDaoHelper = null; 
	private DatabaseHelper databaseHelper=null;

	public HistoryDao(Context context) {
		if (MeetingDaoHelper == null) {
			// OpenHelperManager counts each getHelper call, which is why release() must be called
			// once this object is done.
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
			try {
				MeetingDaoHelper = databaseHelper.getDao(Meeting.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reuses a helper the caller already owns; databaseHelper stays null on this path.
	 */
	public HistoryDao(DatabaseHelper databaseHelper) {
			try {
				MeetingDaoHelper = databaseHelper.getDao(Meeting.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		
	}
	/**
	 * Sets the account on the passed object itself before saving, so the caller's Meeting is
	 * changed too; returns null if the write throws.
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(String account, Meeting meeting) {
		meeting.setAccount(account);
		Dao.CreateOrUpdateStatus ret = null;
		try {
			ret = MeetingDaoHelper.createOrUpdate(meeting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * createIfNotExists hands back the stored row when the id already exists instead of inserting
	 * again; null comes back if the call throws.
	 */
	public Meeting create(String account, Meeting meeting) {
		meeting.setAccount(account);
		Meeting ret = null;
		try {
			ret = MeetingDaoHelper.createIfNotExists(meeting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns the count of rows changed, or -1 when the update throws.
	 */
	public int update(String account, Meeting meeting) {
		meeting.setAccount(account);
		int ret = -1;
		try {
			ret = MeetingDaoHelper.update(meeting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int delete(String account, Meeting meeting) {
		meeting.setAccount(account);
		int ret = -1;
		try {
			ret = MeetingDaoHelper.delete(meeting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Deletes every row sharing this meeting's account and userlist, not just one row; errors are
	 * dropped silently and leave -1.
	 */
	public int delete(Meeting m) {
		int res = -1;
		try {
			DeleteBuilder<Meeting, String> deleteBuiler = MeetingDaoHelper.deleteBuilder();
			deleteBuiler.where().eq("account", m.getAccount()).and().eq("userlist", m.getUserlist()).prepare();
			res = deleteBuiler.delete();
		} catch (Exception e) {
		}
		return res;
	}
	public int deleteById(int id) {
		int ret = -1;
		try {
			// Ids are stored as strings, so the int is turned into its decimal text, e.g. 42
			// becomes "42".
			ret = MeetingDaoHelper.deleteById(id+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Rows of all accounts, newest startTime first; an empty list, never null, on failure.
	 */
	public List<Meeting> getAllMeeting() {
		List<Meeting> ret = null;
		try {
			ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder()
					.orderBy("startTime", false).prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null)
			ret = new ArrayList<Meeting>();
		return ret;
	}

	/**
	 * One row per userlist for the given account, newest conversations first, capped at maxRows;
	 * falls back to an empty list.
	 */
	public List<Meeting> getLimitMeeting(String account, int maxRows) {
		List<Meeting> ret = null;
		try {
			// MAX() makes SQLite take each userlist's row from its newest call.
			ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder() .groupBy("userlist")
					.having("MAX(startTime) IS NOT NULL")
					.orderBy("startTime", false).limit(maxRows).where()
					.eq("account", account).prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null)
			ret = new ArrayList<Meeting>();
		return ret;
	}

	/**
	 * Looks the meeting up first, then lists up to maxRows calls with the same account and
	 * userlist, also matching groupID when it is set; yields null if the id is unknown, because
	 * reading the missing meeting throws inside the try.
	 */
	public List<Meeting> getLimitHisMeeting(int meetingId, int maxRows) {
		List<Meeting> ret = null;
		try {
			Meeting m = getMeetingById(meetingId);
			if(TextUtils.isEmpty(m.getGroupID())){
				ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder()
						.orderBy("startTime", false).limit(maxRows).where()
						.eq("account", m.getAccount()).and()
						.eq("userlist", m.getUserlist()).prepare());
			}else{
				ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder()
						.orderBy("startTime", false).limit(maxRows).where()
						.eq("account", m.getAccount()).and()
						.eq("userlist", m.getUserlist()).and()
						.eq("groupID", m.getGroupID()).prepare());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same filter as the id-based overload but built from the given Meeting directly, so no lookup
	 * is done; null on failure.
	 */
	public List<Meeting> getLimitHisMeeting(Meeting m, int maxRows) {
		List<Meeting> ret = null;
		try {
			if(TextUtils.isEmpty(m.getGroupID())){
				ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder()
						.orderBy("startTime", false).limit(maxRows).where()
						.eq("account", m.getAccount()).and()
						.eq("userlist", m.getUserlist()).prepare());
			}else{
				ret = MeetingDaoHelper.query(MeetingDaoHelper.queryBuilder()
						.orderBy("startTime", false).limit(maxRows).where()
						.eq("account", m.getAccount()).and()
						.eq("userlist", m.getUserlist()).and()
						.eq("groupID", m.getGroupID()).prepare());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	/**
	 * Groups by userlist like getLimitMeeting, but keeps rows whose userlist or title contains
	 * tempStr, for this account; tempStr goes into the LIKE pattern as is, so % or _ in it act as
	 * wildcards.
	 */
	public List<Meeting> getSearchMeeting(String account, int maxRows,
			String tempStr) {
		List<Meeting> ret = null;

		try {

			ret = MeetingDaoHelper.query(MeetingDaoHelper
					.queryBuilder()
					.groupBy("userlist")
					.having("MAX(startTime) IS NOT NULL")
					.orderBy("startTime", false)
					.limit(maxRows)
					.where()
					.like("userlist", "%"+tempStr+"%")
					
					.or()
					.like("title", "%"+tempStr+"%")
					.and()
					.eq("account", account)
					.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ret == null)
			ret = new ArrayList<Meeting>();
		return ret;
	}

	/**
	 * Unlimited form of getLimitHisMeeting: every call in the same conversation, newest first, or
	 * null on failure.
	 */
	public List<Meeting> getSearchHisMeeting(int meetingId) {
		List<Meeting> ret = null;
		try {
			Meeting m =getMeetingById(meetingId);
			if(TextUtils.isEmpty(m.getGroupID())){
				ret = MeetingDaoHelper
						.query(MeetingDaoHelper.queryBuilder()
								.orderBy("startTime", false)
								.where()
								.eq("account", m.getAccount())
								.and()
								.eq("userlist", m.getUserlist())
								.prepare());
			}else{
				ret = MeetingDaoHelper
						.query(MeetingDaoHelper.queryBuilder()
								.orderBy("startTime", false)
								.where()
								.eq("account", m.getAccount())
								.and()
								.eq("userlist", m.getUserlist()).and()
								.eq("groupID", m.getGroupID()).prepare());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public List<Meeting> getSearchHisMeeting(Meeting m) {
		List<Meeting> ret = null;
		try {
			if(TextUtils.isEmpty(m.getGroupID())){
				ret = MeetingDaoHelper
						.query(MeetingDaoHelper.queryBuilder()
								.orderBy("startTime", false)
								.where()
								.eq("account", m.getAccount())
								.and()
								.eq("userlist", m.getUserlist())
								.prepare());
			}else{
				ret = MeetingDaoHelper
						.query(MeetingDaoHelper.queryBuilder()
								.orderBy("startTime", false)
								.where()
								.eq("account", m.getAccount())
								.and()
								.eq("userlist", m.getUserlist()).and()
								.eq("groupID", m.getGroupID()).prepare());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//辅助方法
	public Meeting getMeetingById(int id){
		Meeting ret = null;
		try {
			// Returns null both when no row has this id and when the query throws.
			ret = MeetingDaoHelper.queryForId(id+"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	 public void release(){
	        // Only gives the helper back when a Dao was obtained; clearing the fields afterwards
	        // makes later calls fall into their catch blocks.
	        if(MeetingDaoHelper != null){
	            OpenHelperManager.releaseHelper();
	        }
			databaseHelper=null;
	        MeetingDaoHelper = null;
		}
}
