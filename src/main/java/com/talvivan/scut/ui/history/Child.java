/*
 * Holds one meeting participant and builds the SQLite statements required by MchPojo, so a DAO can
 * create, insert, update, select and delete rows of the child table without knowing its columns.
 * Text values are embedded directly in the SQL after their single quotes are doubled, while
 * childId is appended unquoted as the integer primary key. groupId ties each row to its owning
 * group.
 */
package com.talvivan.scut.ui.history;

import com.talvivan.scut.model.pojo.MchPojo;

import java.io.Serializable;

public class Child implements Serializable,MchPojo{
	private static final long serialVersionUID = -3312696889309869306L;
	public final static String TableName = "child";

	private String childId;
	private String childName;
	private String childPhoneNumber;
	private String childJoinTime;
	private String childQuitTime;
	private String groupId;// 所属的group主键值
	private String childOrigin;

	  public Child() {   }   
	    
	    /**
	     * The parameter order differs from the field order: childOrigin comes third and
	     * childPhoneNumber fourth, so callers must follow this signature.
	     */
	    public Child(String childId,String childName,String childOrigin,String childPhoneNumber,  String childJoinTime, String childQuitTime, String groupId) {   
	        this.childId = childId;   
	        this.childName = childName;   
	        this.childOrigin = childOrigin;   
	        this.childPhoneNumber = childPhoneNumber;   
	        this.childJoinTime = childJoinTime;   
	        this.childQuitTime = childQuitTime;   
	        this.groupId = groupId;   
	    }  

	public String getChildId() {
		return childId;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildOrigin() {
		return childOrigin;
	}

	public void setChildOrigin(String childOrigin) {
		this.childOrigin = childOrigin;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getChildPhoneNumber() {
		return childPhoneNumber;
	}

	public void setChildPhoneNumber(String childPhoneNumber) {
		this.childPhoneNumber = childPhoneNumber;
	}

	public String getChildJoinTime() {
		return childJoinTime;
	}

	public void setChildJoinTime(String childJoinTime) {
		this.childJoinTime = childJoinTime;
	}

	public String getChildQuitTime() {
		return childQuitTime;
	}

	public void setChildQuitTime(String childQuitTime) {
		this.childQuitTime = childQuitTime;
	}

	@Override
	public String toString() {
		return "GroupChild [childId=" + childId + ", childName=" + childName
				+ ", childPhoneNumber=" + childPhoneNumber + ", childJoinTime="
				+ childJoinTime + ", childQuitTime=" + childQuitTime
				+ ", groupId=" + groupId + ", childOrigin=" + childOrigin + "]";
	}

	// 单引号加倍，使值可以放在SQL字符串常量中
	private static String escapeSql(String value) {
		// String.valueOf turns a null field into the text null, which is stored as that word
		// rather than as SQL NULL; for example, O'Brien becomes O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * childId is left out so the autoincrement key assigns it, which means every call inserts a
	 * new row even for a participant already stored.
	 */
	public String getInsertSqlString() {
				
		String sql = "insert into child  (childName,childPhoneNumber,childOrigin,groupId,childJoinTime,childQuitTime) values('"+
				escapeSql(getChildName())+"', '"+escapeSql(getChildPhoneNumber())+"', '"+escapeSql(getChildOrigin())+"', '"+escapeSql(getGroupId())+
				"', '"+escapeSql(getChildJoinTime())+"', '"+escapeSql(getChildQuitTime())+"')";
		return sql;
	}
	
	@Override
	public String getPojoTableName() {
		return TableName;
	}

	@Override
	public String getPojoPrimaryKey() {
		return "childId";
	}

	@Override
	public String getPojoCreateSql() {
		// SQLite does not enforce the varchar lengths, so longer values are still stored.
		String sql = "create table if not exists "+getPojoTableName()+"(";
		sql=sql+"childId integer primary key autoincrement,";
		sql=sql+"childName varchar(20),";
		sql=sql+"childPhoneNumber varchar(11),";
		sql=sql+"childOrigin  varchar(20),";
		sql=sql+"groupId  varchar(20),";
		sql=sql+"childJoinTime  varchar(20),";
		sql=sql+"childQuitTime varchar(20)";
		sql=sql+")";
		return sql;
	}

	@Override
	public String getPojoInsertSql() {
		return getInsertSqlString();
	}

	@Override
	public String getPojoUpdateSql() {
		String sql = "update "+getPojoTableName()+" set ";
		sql=sql+"childName ='"+escapeSql(getChildName())+"',  ";
		sql=sql+"childPhoneNumber ='"+escapeSql(getChildPhoneNumber())+"',  ";
		sql=sql+"childOrigin ='"+escapeSql(getChildOrigin())+"',  ";
		sql=sql+"groupId ='"+escapeSql(getGroupId())+"',  ";
		sql=sql+"childJoinTime ='"+escapeSql(getChildJoinTime())+"',  ";
		sql=sql+"childQuitTime ='"+escapeSql(getChildQuitTime())+"'   ";
		// childId is appended without quotes, so it must be a numeric string; for example, "7"
		// gives where childId=7.
		sql=sql+" where "+getPojoPrimaryKey()+"="+getChildId();
		return sql;
	}

	@Override
	public String getPojoSelectByPKSql() {
		String sql = "select * from "+getPojoTableName();
		sql=sql+" where "+getPojoPrimaryKey()+"="+getChildId();
		return sql;
	}
	
	/**
	 * Finds a participant by owning group and phone number, with both values quoted and escaped.
	 */
	public String getPojoSelectByGroupIdAndPhoneNumberSql() {
		String sql = "select * from "+getPojoTableName();
		sql=sql+" where groupId = '"+escapeSql(getGroupId())+"' and childPhoneNumber = '"+escapeSql(getChildPhoneNumber())+"'";
		return sql;
	}
	

	public String getPojoListSelect() {
		String sql = "select * from "+getPojoTableName();
		return sql;
	}

	@Override
	public String getPojoDeleteSql() {
		String sql = "delete from "+getPojoTableName();
		sql=sql+" where "+getPojoPrimaryKey()+"="+getChildId();
		return sql;
	}

	/**
	 * Removes every row in the table, not only the rows of one group.
	 */
	@Override
	public String getPojoClearSql() {
		String sql = "delete from "+getPojoTableName();
		return sql;
	}
	
	/**
	 * Returns null for every sqlNumber, so this type provides no extra statements.
	 */
	@Override
	public String getExtraSql(int sqlNumber) {
		return null;		
	}
}
