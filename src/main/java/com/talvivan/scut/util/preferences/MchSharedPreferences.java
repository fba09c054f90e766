/*
 * Wraps one private SharedPreferences file with typed getters and setters for an account, a
 * service id, meeting and history paging ids and update times, a password and several flags. Most
 * getters take a caller default: when the key is missing they write that default through the
 * matching setter and return it, so the first read fixes the stored value. The integer flag uses
 * -1 as its missing marker, while the boolean getter just falls back to false without writing.
 * Setters commit synchronously, so a read right after a write in the same process sees the new
 * value.
 */
package com.talvivan.scut.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class MchSharedPreferences {
	
    /**
     * Opened once in the constructor; every accessor reads and writes through this one handle.
     */
    private SharedPreferences sharedPreferences = null;
	private Context context = null;
	/**
	 * Preferences file name; any instance built with it shares the same stored values.
	 */
	private final String SharedPreferencesTable = "cell.mch.com";
	private final String MchAccount = "MchAccount";
	private final String Serviceid = "Serviceid";
	private final String isShowAllMeetings = "isShowAllMeetings";
	private final String meetingFirstShowId = "meetingFirstShowId";
	private final String meetingLastShowId = "meetingLastShowId";
	private final String meetingLastUpdateTime = "meetingLastUpdateTime";
	/**
	 * These keys are not final, but nothing in this class reassigns them.
	 */
	private String historyFirstShowId = "historyFirstShowId";
	private String historyLastShowId = "historyLastShowId";
	private String historyLastUpdateTime = "historyLastUpdateTime";
	private String createMeetingVisitPassword = "createMeetingVisitPassword";
	private String alreadyRegisted = "alreadyRegisted";
	private String nameFlag = "nameFlag";
	private String alreadyLogined = "alreadyLogined";

	/**
	 * The context must be non-null, otherwise opening the preferences file throws before any
	 * accessor can run.
	 */
	public MchSharedPreferences(Context context){
		this.context = context;
		sharedPreferences = this.context.getSharedPreferences(SharedPreferencesTable, Context.MODE_PRIVATE);
	}
	
	// Each getter stores and returns the given default when the key is not set yet
	public String getAlreadyLogined(String d){
		// Null marks a missing key, because getString returns the supplied default only when the
		// key is absent.
		String Logined = sharedPreferences.getString(alreadyLogined, null);
		if(Logined == null){
			// Persisting the default means later calls, even after a restart, return this value
			// until a setter changes it. A null default is returned, and the key stays unset.
			setAlreadyLogined(d);
			Logined = d;
		}
		return Logined;
	}
	
	public void setAlreadyLogined(String Logined){
		// commit writes synchronously to disk; its boolean success result is ignored.
		sharedPreferences.edit().putString(alreadyLogined, Logined).commit();
	}
	
	public String getMchAccount(String d){
		String mchAccount = sharedPreferences.getString(MchAccount, null);
		if(mchAccount == null){
			setMchAccount(d);
			mchAccount = d;
		}
		return mchAccount;
	}
	
	public void setMchAccount(String mchAccount){
		sharedPreferences.edit().putString(MchAccount, mchAccount).commit();
	}
	
	
	public String getServiceid(String d){
		String serviceid = sharedPreferences.getString(Serviceid, null);
		if(serviceid == null){
			setServiceid(d);
			serviceid = d;
		}
		return serviceid;
	}
	
	public void setServiceid(String serviceid){
		sharedPreferences.edit().putString(Serviceid, serviceid).commit();
	}
	
	public boolean getIsShowAllMeetings(){
		// No write here: the flag stays unset, and reads as false, until setIsShowAllMeetings is
		// called.
		boolean isShowAllMeetings_b = sharedPreferences.getBoolean(isShowAllMeetings, false);
		return isShowAllMeetings_b;
	}
	
	public void setIsShowAllMeetings(boolean isShow){
		sharedPreferences.edit().putBoolean(isShowAllMeetings, isShow).commit();
	}
	
	public String getMeetingFirstShowId(String d){
		String firstShowId = sharedPreferences.getString(meetingFirstShowId, null);
		if(firstShowId == null){
			setMeetingFirstShowId(d);
			firstShowId = d;
		}
		return firstShowId;
	}
	
	public void setMeetingFirstShowId(String firstShowId){
		sharedPreferences.edit().putString(meetingFirstShowId, firstShowId).commit();
	}
	
	public String getMeetingLastShowId(String d){
		// The local name says first, but this reads the last-show key.
		String meetingFirstShowId = sharedPreferences.getString(meetingLastShowId, null);
		if(meetingFirstShowId == null){
			setMeetingLastShowId(d);
			meetingFirstShowId = d;
		}
		return meetingFirstShowId;
	}
	
	public void setMeetingLastShowId(String lastShowId){
		sharedPreferences.edit().putString(meetingLastShowId, lastShowId).commit();
	}
	
	public String getMeetingLastUpdateTime(String d){
		String lastUpadteTime = sharedPreferences.getString(meetingLastUpdateTime, null);
		if(lastUpadteTime == null){
			setMeetingLastUpdateTime(d);
			lastUpadteTime = d;
		}
		return lastUpadteTime;
	}
	
	public void setMeetingLastUpdateTime(String lastUpadteTime){
		sharedPreferences.edit().putString(meetingLastUpdateTime, lastUpadteTime).commit();
	}
	
	public String getHistoryFirstShowId(String d){
		String firstShowId = sharedPreferences.getString(historyFirstShowId, null);
		if(firstShowId == null){
			setHistoryFirstShowId(d);
			firstShowId = d;
		}
		return firstShowId;
	}
	
	public void setHistoryFirstShowId(String firstShowId){
		sharedPreferences.edit().putString(historyFirstShowId, firstShowId).commit();
	}
	
	public String getHistoryLastShowId(String d){
		String lastShowId = sharedPreferences.getString(historyLastShowId, null);
		if(lastShowId == null){
			setHistoryLastShowId(d);
			lastShowId = d;
		}
		return lastShowId;
	}
	
	public void setHistoryLastShowId(String lastShowId){
		sharedPreferences.edit().putString(historyLastShowId, lastShowId).commit();
	}
	
	public String getHistoryLastUpdateTime(String d){
		String lastUpdateTime = sharedPreferences.getString(historyLastUpdateTime, null);
		if(lastUpdateTime == null){
			setHistoryLastUpdateTime(d);
			lastUpdateTime = d;
		}
		return lastUpdateTime;
	}
	
	public void setHistoryLastUpdateTime(String lastUpdateTime){
		sharedPreferences.edit().putString(historyLastUpdateTime, lastUpdateTime).commit();
	}
	
	public String getCreateMeetingVisitPassword(String d){
		String password = sharedPreferences.getString(createMeetingVisitPassword, null);
		if(password == null){
			setCreateMeetingVisitPassword(d);
			password = d;
		}
		return password;
	}
	
	public void setCreateMeetingVisitPassword(String password){
		sharedPreferences.edit().putString(createMeetingVisitPassword, password).commit();
	}


	public String getAlreadyRegisted(String d) {
		String alreadyregisted = sharedPreferences.getString(alreadyRegisted, null);
		if(alreadyregisted == null){
			setAlreadyRegisted(d);
			alreadyregisted = d;
		}
		return alreadyregisted;
	}
	
	public void setAlreadyRegisted(String alreadyregisted){
		sharedPreferences.edit().putString(alreadyRegisted, alreadyregisted).commit();
	}
	
	public int getNameFlag(int d) {
		// With -1 as the missing marker, a stored -1 counts as unset: getNameFlag(3) with nothing
		// stored, or with -1 stored, writes 3 and returns 3, while a stored 5 returns 5.
		int nameflag = sharedPreferences.getInt(nameFlag, -1);
		if(nameflag == -1){
			setNameFlag(d);
			nameflag = d;
		}
		return nameflag;
	}
	
	public void setNameFlag(int nameflag){
		// Storing -1 here only makes the next getNameFlag call replace it with that call's
		// default.
		sharedPreferences.edit().putInt(nameFlag, nameflag).commit();
	}
	
}
