/*
 * Maps one row of the "meeting" table through ORMLite annotations, with each annotated field
 * stored as a column. The primary key meetingID is kept as text but is exposed as an int, and its
 * getter and setter convert in both directions.
 */
package com.talvivan.newappcode.history.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One call in the history table: a server meeting, or a phone call-log row (id 10000000 + _id).
 * Column names are the field names, which HistoryDao queries. The id is an int to callers but is
 * kept as text, the key type of Dao<Meeting, String>, so HistoryDao's id+"" lookups and deletes
 * bind as they are.
 */
@DatabaseTable(tableName = "meeting")
public class Meeting {

	@DatabaseField(id = true)
	private String meetingID;
	@DatabaseField
	private String account;	//所属的本机账户
	@DatabaseField
	private String startTime;	//yyyyMMddHHmmss
	@DatabaseField
	private String endTime;
	@DatabaseField
	private String title;
	@DatabaseField
	private int usercount;
	/**
	 * Entries are separated by ';' and each holds a name and a phone separated by ','; usercount
	 * is stored separately and is never derived from this string here.
	 */
	@DatabaseField
	private String userlist;	//name,phone;name,phone
	@DatabaseField
	private String chairPhone;
	@DatabaseField
	private String groupID;
	@DatabaseField
	private int type;	//通话记录类型(CallLog.Calls.TYPE)，服务器的会议为0

	/**
	 * Parses the stored text on every call, so a non-numeric or null key throws
	 * NumberFormatException.
	 */
	public int getMeetingID() {
		return Integer.parseInt(meetingID);
	}
	/**
	 * Stores the decimal text, so 10000005 becomes "10000005".
	 */
	public void setMeetingID(int meetingID) {
		this.meetingID = String.valueOf(meetingID);
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getUsercount() {
		return usercount;
	}
	public void setUsercount(int usercount) {
		this.usercount = usercount;
	}
	public String getUserlist() {
		return userlist;
	}
	public void setUserlist(String userlist) {
		this.userlist = userlist;
	}
	public String getChairPhone() {
		return chairPhone;
	}
	public void setChairPhone(String chairPhone) {
		this.chairPhone = chairPhone;
	}
	public String getGroupID() {
		return groupID;
	}
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
