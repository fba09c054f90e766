/*
 * Holds one group record, with its child list and paging settings, and builds the SQL text that
 * MchPojo callers run against the groups table. Values are spliced into each statement as quoted
 * literals after escapeSql doubles their single quotes. Only the id, name, member count, phone
 * number, time text and time millis reach the table; childList and endTime stay in memory. Callers
 * set phoneNumber, and also pageindex and pagesize for paging, before asking for the list queries.
 */
package com.talvivan.scut.ui.history;

import com.talvivan.scut.model.pojo.MchPojo;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable, MchPojo {

	private static final long serialVersionUID = -7923862718248392416L;

	private String groupId; 
	private String groupName;
	private int groupPeoNumber;
	private String groupTime;
	private long groupTimeMillis;
	private List<Child> childList;
	private long endTime;
	private String phoneNumber;
	/**
	 * pageindex counts from 1 and pagesize is the number of rows per page; only
	 * getPojoListSelect_paging reads them.
	 */
	private int pageindex;
	private int pagesize;

	
	public Group() {
		super();
	}

	/**
	 * Leaves phoneNumber at null and endTime, pageindex and pagesize at 0, so phoneNumber must be
	 * set before the phone-filtered queries are built.
	 */
	public Group(String groupId, String groupName, int groupPeoNumber,
			String groupTime, long groupTimeMillis, List<Child> childList) {
		super();
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupPeoNumber = groupPeoNumber;
		this.groupTime = groupTime;
		this.groupTimeMillis = groupTimeMillis;
		this.childList = childList;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupPeoNumber() {
		return groupPeoNumber;
	}

	public void setGroupPeoNumber(int groupPeoNumber) {
		this.groupPeoNumber = groupPeoNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public List<Child> getChildList() {
		return childList;
	}

	public void setChildList(List<Child> childList) {
		this.childList = childList;
	}

	public String getGroupTime() {
		return groupTime;
	}

	public void setGroupTime(String groupTime) {
		this.groupTime = groupTime;
	}

	public long getGroupTimeMillis() {
		return groupTimeMillis;
	}

	public void setGroupTimeMillis(long groupTimeMillis) {
		this.groupTimeMillis = groupTimeMillis;
	}

	
	public int getPageindex() {
		return pageindex;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	@Override
	public String toString() {
		return "GroupChild [groupId=" + groupId + ", groupName=" + groupName
				+ ", groupPeoNumber=" + groupPeoNumber + ", phoneNumber="
				+ phoneNumber + ", groupTime=" + groupTime
				+ ", groupTimeMillis=" + groupTimeMillis + ", childList="
				+ childList + "]";
	}

		public static final String TableName = "groups";

		private int firstRow = 0;                    //刚开始要显示的数量

		private int firstShowNum = 10;      //首次显示的数量

		private int refreshAddRowsNum = 5;                      //如果上拉则添加的个数

		// 转义单引号，用于拼接到带引号的SQL值中
		private static String escapeSql(String value) {
			// String.valueOf turns a null field into the text null, so a null value is stored as
			// the string 'null' and not as SQL NULL; a name such as O'Brien becomes O''Brien.
			return String.valueOf(value).replace("'", "''");
		}

		/**
		 * groupPeoNumber and groupTimeMillis are quoted like the text columns, so a group of 3 is
		 * written as '3'.
		 */
		public String getInsertSqlString() {
			String insertSql = "insert into " +
					TableName +"  (groupId,groupName,groupPeoNumber,phoneNumber,groupTime,groupTimeMillis)" + " values"+
					"('" +escapeSql(getGroupId())+"', '" +escapeSql(getGroupName())+"', '" +getGroupPeoNumber()+"', "+"'"+escapeSql(getPhoneNumber())+"', "+
					"'" +escapeSql(getGroupTime())+"', '" +getGroupTimeMillis()+"')";
			return insertSql;								
		}

		@Override
		public String getPojoTableName() {
			return TableName;
		}

		@Override
		public String getPojoPrimaryKey() {
			return "groupId";                         //primary key
		}

		@Override
		public String getPojoCreateSql() {
			// Because of "if not exists", running this again when the table is already present
			// does not fail.
			String createSql = "create table if not exists "+getPojoTableName()+"(";
			createSql += "groupId  integer primary key,";
			createSql += "groupName varchar(32),";
			createSql += "groupPeoNumber int,";
			createSql += "phoneNumber varchar(11),";
			createSql += "groupTime varchar(20),";
			createSql += "groupTimeMillis BIGINT";
			createSql += ")";
			return createSql;
		}
		@Override
		public String getPojoInsertSql() {
			return getInsertSqlString();
		}

		@Override
		public String getPojoUpdateSql() {
			// Rewrites every stored column except the key and matches the row by groupId; if no
			// row has that id, the table is unchanged.
			String updateSql = "update "+getPojoTableName()+" set ";
			updateSql += "groupName ="+"'" +escapeSql(getGroupName())+"'"+",  ";
			updateSql += "groupPeoNumber ="+"'" +getGroupPeoNumber()+"'"+",  ";
			updateSql += "phoneNumber ="+"'" +escapeSql(getPhoneNumber())+"'"+",  ";
			updateSql += "groupTime ="+"'" +escapeSql(getGroupTime())+"'"+",  ";
			updateSql += "groupTimeMillis ="+"'" +getGroupTimeMillis()+"'"+"   ";
			updateSql += " where "+getPojoPrimaryKey()+"="+"'"+escapeSql(getGroupId())+"'";
			return updateSql;
		}
		@Override
		public String getPojoSelectByPKSql() {
			String selectSql = "select * from "+getPojoTableName();
			selectSql += " where "+getPojoPrimaryKey()+"="+"'"+escapeSql(getGroupId())+"'";
			return selectSql;
		}
		
		public String getPojoPrimaryKeySql() {
			String selectSql = "select * from "+getPojoTableName();
			// Matches on groupTimeMillis, written unquoted, and not on the groupId key.
			selectSql += " where " + " groupTimeMillis" + " = " + getGroupTimeMillis();
			return selectSql;
		}

		public String getPojoListSelect() {
			// A larger groupTimeMillis sorts first, so the newest groups for this phone number
			// come first.
			String selectSql = "select * from "+getPojoTableName() + " where " + "phoneNumber" + " = " + "'" + escapeSql(getPhoneNumber()) + "'" +" order by " + "groupTimeMillis" + " desc ";
			return selectSql;
		}
		
		public String getPojoListSelect_paging() {
			// The offset is (pageindex-1)*pagesize: pageindex 3 with pagesize 10 gives limit 10
			// offset 20, which is rows 21 to 30 of the newest-first list.
			String sql = "select * from " + getPojoTableName() + " where " + "phoneNumber"
	                   + " = " + "'" + escapeSql(getPhoneNumber()) + "'"  +" order by " + "groupTimeMillis" + " desc " + 
	               " limit " + pagesize + " offset " + (pageindex-1) * pagesize;
			return sql;
		}
		
		@Override
		public String getPojoDeleteSql() {
			String deleteSql = "delete from "+getPojoTableName();
			deleteSql += " where "+getPojoPrimaryKey()+"="+"'"+escapeSql(getGroupId())+"'";
			return deleteSql;
		}
		@Override
		public String getPojoClearSql() {
			// Deletes every row in groups, whatever this object's fields hold.
			String clearSql = "delete from "+getPojoTableName();
			return clearSql;
		}
		@Override
		public String getExtraSql(int tag) {
			return null;
		}

}
