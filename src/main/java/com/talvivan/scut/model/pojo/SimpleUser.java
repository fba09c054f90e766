/*
 * Holds one meeting participant and generates the raw SQLite statements that create, insert,
 * update, select, delete and clear rows in mch_simple_user. The column names come from the Attr_
 * constants, so the schema and every statement stay in step. Rows are addressed by the integer id,
 * which the table fills through autoincrement on insert. Text values pass through escape or quote
 * before being spliced into the SQL. getExtraSql has no extra queries to offer.
 */
package com.talvivan.scut.model.pojo;

import java.io.Serializable;

public class SimpleUser implements Serializable,MchPojo {


	private static final long serialVersionUID = 9148267017212269545L;
	/**
	 * These constants are the single source of table and column names for every statement built
	 * below.
	 */
	public final static String TableName = "mch_simple_user";//表名
	public final static String Attr_Id = "id";//id
	public final static String Attr_Meetingid = "meetingid";//会议号
	public final static String Attr_Username = "username";//账户名称
	public final static String Attr_Phonenumber = "phonenumber";//目标号码
	public final static String Attr_Accessnumber = "accessnumber";//接入号码
	public final static String Attr_UserMode = "usermode";//用户模式  
	public final static String Attr_Userpwd = "userpwd";//主持人密码
	public final static String Attr_UserType = "usertype";//用户类型
	public final static String Attr_Noticestate = "noticestate";

	/**
	 * The values used for noticestate; new users start at 0, the unsent state.
	 */
	public static final int NOTICESTATE_UNSENT = 0;
	public static final int NOTICESTATE_SENT = 1;
	public int id;
	/**
	 * Defaults to "-1" because the meetingid column is declared not null.
	 */
	public String meetingid = "-1";
	public String username;
	public String phonenumber;
	public String accessnumber;
	public int usertype;
	public int usermode;
	// 用户pwd
	public String userpwd = "";

	public int noticestate = 0;

	public void setId(int id) {
		this.id = id;
	}

	public String getMeetingid() {
		return meetingid;
	}

	public void setMeetingid(String meetingid) {
		this.meetingid = meetingid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public int getId() {
		return id;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getAccessnumber() {
		return accessnumber;
	}

	public void setAccessnumber(String accessnumber) {
		this.accessnumber = accessnumber;
	}

	public int getUsertype() {
		return usertype;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public int getUsermode() {
		return usermode;
	}

	public void setUsermode(int usermode) {
		this.usermode = usermode;
	}

	public int getNoticestate() {
		return noticestate;
	}

	public void setNoticestate(int noticestate) {
		this.noticestate = noticestate;
	}

	// 转义单引号,避免SQL字符串被截断
	private static String escape(String value) {
		// Doubling quotes keeps the value literal, so O'Brien becomes O''Brien. Null passes
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 带引号的SQL字面量, null 写为 NULL
	private static String quote(String value) {
		// A null value becomes an unquoted NULL, while "ab" becomes 'ab'.
		return value == null ? "NULL" : "'" + escape(value) + "'";
	}

	/**
	 * id is left out so SQLite assigns it. meetingid and userpwd are always wrapped in quotes,
	 * while username, phonenumber and accessnumber go through quote and may become NULL.
	 */
	public String getInsertSqlString() {
		String sql = "insert into " + TableName + "  ("
				+ Attr_Meetingid + "," + Attr_Username + "," + Attr_Phonenumber
				+ "," + Attr_Accessnumber + "," + Attr_Userpwd
				+ "," + Attr_UserType + ", " + Attr_UserMode + ", " + Attr_Noticestate + ")" + " values" + "(" + "'"
				+ escape(getMeetingid()) + "', " + quote(getUsername()) + ", "
				+ quote(getPhonenumber()) + ", " + quote(getAccessnumber()) + ","
				+ "'" + escape(getUserpwd()) + "'," + getUsertype() + "," + getUsermode() + "," + getNoticestate() + ")";
		return sql;
	}

	/**
	 * The id column is an autoincrement integer primary key, which the insert relies on. "if not
	 * exists" makes repeated calls harmless.
	 */
	public String getPojoCreateSql() {
		String sCreate = "create table if not exists " + getPojoTableName() + "(";
		sCreate += Attr_Id + " integer primary key autoincrement,";
		sCreate += Attr_Meetingid + " varchar(32) not null,";
		sCreate += Attr_Username + " varchar(32),";
		sCreate += Attr_Phonenumber + " varchar(32),";
		sCreate += Attr_Accessnumber + " varchar(32),";
		sCreate += Attr_Userpwd + " varchar(32),";
		sCreate += Attr_UserType + " integer,";
		sCreate += Attr_UserMode + " integer,";
		sCreate += Attr_Noticestate + " integer";
		sCreate += ")";
		return sCreate;
	}

	public String getPojoInsertSql() {
		return getInsertSqlString();
	}

	/**
	 * noticestate is not in the set list, so an update keeps its stored value. The where clause
	 * uses the numeric id unquoted.
	 */
	public String getPojoUpdateSql() {
		String sUpdate = "update "+ getPojoTableName() +" set ";
		sUpdate += Attr_Meetingid + "='" + escape(getMeetingid()) + "',";
		sUpdate += Attr_Username + "=" + quote(getUsername()) + ",";
		sUpdate += Attr_Phonenumber + "=" + quote(getPhonenumber()) + ",";
		sUpdate += Attr_Accessnumber + "=" + quote(getAccessnumber()) + ",";
		sUpdate += Attr_Userpwd + "='" + escape(getUserpwd()) + "',";
		sUpdate += Attr_UserType + "=" + getUsertype() + ",";
		sUpdate += Attr_UserMode + "=" + getUsermode();
		sUpdate += " where "+ getPojoPrimaryKey() +"=" + getId();
		return sUpdate;
	}

	public String getPojoSelectByPKSql() {
		String sSelectByID = "select * from " + getPojoTableName();
		sSelectByID += " where "+ getPojoPrimaryKey() +"=" + getId();
		return sSelectByID;
	}

	/**
	 * Deletes only the row whose id matches this object's id.
	 */
	public String getPojoDeleteSql() {
		String sDelete = "delete from " + getPojoTableName();
		sDelete += " where "+ getPojoPrimaryKey() +"=" + getId();
		return sDelete;
	}

	/**
	 * No where clause, so every row in the table is removed.
	 */
	public String getPojoClearSql() {
		String sClear = "delete from " + getPojoTableName();
		return sClear;
	}

	/**
	 * Always null: this table defines no extra queries for any type.
	 */
	public String getExtraSql(int type) {
		return null;
	}

	@Override
	public String toString() {
		return "SimpleUser [id=" + id + ", meetingid=" + meetingid
				+ ", username=" + username + ", phonenumber=" + phonenumber
				+ ", accessnumber=" + accessnumber + ", usertype=" + usertype
				+ ", usermode=" + usermode + ", userpwd=" + userpwd
				+ ", noticestate=" + noticestate + "]";
	}

	public String getPojoTableName() {
		return TableName;
	}

	public String getPojoPrimaryKey() {
		return Attr_Id;
	}
	
	
	
	
	
	
	
	
}
