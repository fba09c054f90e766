/*
 * Saves and loads history groups and the children that belong to them as raw SQL, reusing the
 * insert-or-update helper inherited from MchBasicDao. On save, each group row is written first,
 * then each child is probed by group id and phone number and updated or inserted. On load,
 * handleGroupCursor turns each group row into a Group and pulls that group's children through
 * getChildList and handleChildCursor. Every method opens the database through the MchDataBaseUtil
 * singleton and swallows exceptions, returning null or nothing on failure.
 */
package com.talvivan.scut.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvivan.scut.model.pojo.MchPojo;
import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChattingHistoryDao extends MchBasicDao{

	
	/**
	 * A group is always written before its children. The row count from a child's probe query
	 * picks the statement: any match gives an update, none gives an insert. An exception ends the
	 * loop, and no transaction wraps it, so statements already run stay applied.
	 */
	public void createOrUpdate(List<Group> groupList){
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			for(int i=0;i<groupList.size();i++){
				Group group = groupList.get(i);
				// The inherited createOrUpdate picks insert or update from the group's own
				// primary-key query.
				createOrUpdate(group);
				List<Child> childList = group.getChildList();
				Cursor mCursor = null ;
				for(int j=0;j<childList.size();j++){
					Child child = childList.get(j);
					mCursor = db.rawQuery(child.getPojoSelectByGroupIdAndPhoneNumberSql(), null);
					int recCount = 0;
					if (mCursor != null) {
						recCount = mCursor.getCount();
						mCursor.close();
					}
					if (recCount > 0) {
						db.execSQL(child.getPojoUpdateSql());
					} else {
						db.execSQL(child.getPojoInsertSql());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reads only the first row that matches the primary-key query. Returns null when no row
	 * matches or the query throws.
	 */
	public Object SelectByPrimaryId(MchPojo item) {
		Group group = null;
		try {	
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			Cursor mCursor = db.rawQuery(item.getPojoSelectByPKSql(), null);			
			List<Group> groupList = handleGroupCursor(mCursor);
			mCursor.close();
			if(groupList!=null && groupList.size()>0){
				group = groupList.get(0);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return group;
	}
		
	/**
	 * The loop keeps overwriting groupId, so the last row read wins. Returns null when there are
	 * no rows or on failure.
	 */
	public String getGroupId(Group group){
		
		try {
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			Cursor mCursor = db.rawQuery(group.getPojoPrimaryKeySql(), null);			
			String groupId = null;
			while(mCursor.moveToNext()){
				groupId = mCursor.getString(mCursor.getColumnIndex("groupId"));
			}
			mCursor.close();
			return groupId;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	
	
	
	/**
	 * The paging values are set on a scratch Group, whose getPojoListSelect_paging builds the SQL.
	 * An empty page gives null rather than an empty list.
	 */
	public List<Group> getGroupList(int pageindex,int pagesize,String phoneNumber){
		System.out.println("ChattingHistoryDao   getGroupList(int pageindex,int pagesize,String phoneNumber)");
		try {
			
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			
			Group group =new Group();
			group.setPageindex(pageindex);
			group.setPagesize(pagesize);
			group.setPhoneNumber(phoneNumber);
			Cursor mCursor = db.rawQuery(group.getPojoListSelect_paging(), null);
			System.out.println("ChattingHistoryDao   pageindex                         ="+pageindex);
			System.out.println("ChattingHistoryDao   pagesize                          ="+pagesize);
			System.out.println("ChattingHistoryDao   phoneNumber                       ="+phoneNumber);
			System.out.println("ChattingHistoryDao   group.getPojoListSelect_paging()  ="+group.getPojoListSelect_paging());
			
			List<Group> groupList = handleGroupCursor(mCursor);
			mCursor.close();
			System.out.println("ChattingHistoryDao   getGroupList(int pageindex,int pagesize)   groupList.size() ="+groupList.size());
			if(groupList!=null && groupList.size()>0){
				return groupList;
			}else{
				return null;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	/**
	 * Like the paged version, this returns null instead of an empty list when there are no rows.
	 */
	public  List<Group> getGroupList(){
		try {
			
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			Group group =new Group();
			Cursor mCursor = db.rawQuery(group.getPojoListSelect(), null);
			List<Group> groupList = handleGroupCursor(mCursor);
			mCursor.close();
			if(groupList!=null && groupList.size()>0){
				return groupList;
			}else{
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Consumes and closes the cursor, which must have groupId and groupTimeMillis columns. Each
	 * row runs one more query for its children, so n groups cost n+1 queries.
	 */
	public List<Group> handleGroupCursor(Cursor mCursor){
		List<Group> groupList = new ArrayList<Group>();
		while(mCursor.moveToNext()){
			Group group = null;
			Child child;
			String groupId = mCursor.getString(mCursor.getColumnIndex("groupId"));
			long groupTimeMillis = mCursor.getLong(mCursor.getColumnIndex("groupTimeMillis"));
			Date data = new Date(groupTimeMillis);
			// Both formatters use the device's default time zone, so the same millis can give a
			// different name and time on another device.
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy年MM月dd日");
			SimpleDateFormat df3 = new SimpleDateFormat("HH:mm:ss");
			String groupName = df2.format(data);
			String groupTime =df3.format(data);
			// Stays 0 for a childless group even though a placeholder is added below. For example,
			// a group with 3 children gets 3, while a group with none gets 0 and a one-entry list.
			int groupPeoNumber = 0  ;
			List<Child> childList = getChildList(groupId);
			if(childList!=null && childList.size()>0){
				groupPeoNumber = childList.size(); 
			}else{
				// placeholder entry for a group without members
				child = new Child();
				child.setChildName("空");
				child.setChildPhoneNumber("");
				child.setChildId("");
				child.setChildJoinTime("");
				child.setChildQuitTime("");
				childList = new ArrayList<Child>();
				childList.add(child);
			}
			
			group = new Group(groupId, groupName, groupPeoNumber, groupTime, groupTimeMillis, childList);
			groupList.add(group);
			
		}
		mCursor.close();
		return groupList  ;
	}
	
	/**
	 * The groupId is bound as a parameter after the list query. No match gives null, and
	 * handleGroupCursor reads null as an empty group.
	 */
	public List<Child> getChildList(String groupId){
		
		try {
			
			SQLiteDatabase db = MchDataBaseUtil.getInstance().getMchDataBaseOpenHelper().getReadableDatabase();
			
			Child child =new Child();
			Cursor mCursor = db.rawQuery( child.getPojoListSelect() + " where groupId = ?", new String[]{groupId});
			List<Child> childList = handleChildCursor(mCursor,groupId);
			mCursor.close();
			if(childList!=null && childList.size()>0){
				return childList;
			}else{
				return null;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * Each Child takes the groupId argument instead of reading one from the row. The cursor is
	 * closed before returning.
	 */
	public List<Child> handleChildCursor(Cursor mCursor , String groupId){
		List<Child> childList = new ArrayList<Child>();
		while(mCursor.moveToNext()){
			Child child = null;
			String childId = mCursor.getString(mCursor.getColumnIndex("childId"));
			String childName = mCursor.getString(mCursor.getColumnIndex("childName"));
			String childOrigin = mCursor.getString(mCursor.getColumnIndex("childOrigin"));
			String childPhoneNumber = mCursor.getString(mCursor.getColumnIndex("childPhoneNumber"));
			String childJoinTime = mCursor.getString(mCursor.getColumnIndex("childJoinTime"));
			String childQuitTime = mCursor.getString(mCursor.getColumnIndex("childQuitTime"));
			
			child = new Child(childId,childName, childOrigin,childPhoneNumber,childJoinTime, childQuitTime ,groupId);
			childList.add(child);
			
		}
		mCursor.close();
		return childList  ;
	}
	
	
	
	
	
	
	
}
