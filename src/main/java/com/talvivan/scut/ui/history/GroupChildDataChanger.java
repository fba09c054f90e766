/*
 * Flattens Group objects into string maps for an expandable list: groupMapList holds one map per
 * group, and childMapListList holds that group's child maps at the same index. Each refresh
 * appends to both lists, so successive pages pile up, unless hasResort was set beforehand, which
 * empties them first. The getters hand out the live lists, so a holder of them sees later
 * refreshes.
 */
package com.talvivan.scut.ui.history;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupChildDataChanger {

	private static String groupIdFrom = "group_id";
	private static String groupNameFrom = "group_name";
	private static String groupPeoNumberFrom = "group_peoNumber";
	private static String groupTimeFrom = "group_time";
	
	private static String childIdFrom = "child_id";
	private static String childNameFrom = "child_name";
	private static String childPhoneNumberFrom = "child_phoneNumber";
	private static String childJoinTimeFrom = "child_JoinTime";
	private static String childQuitTimeFrom = "child_QuitTime";
	
	private List<Map<String, String>> groupMapList = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childMapListList = new ArrayList<List<Map<String, String>>>();
	
	/**
	 * The caller sets this to true before a refresh that starts over; onGroupListRefresh clears it
	 * after emptying the lists, so only that one call resets them.
	 */
	private boolean hasResort; 
	
	public void onGroupListRefresh(List<Group> groupList) {
		// Keyed by the content of the group map: two groups with equal id, name, count and time
		// collapse into one entry at the first one's position, which keeps the later child list.
		Map<Map<String, String>, List<Map<String, String>>> groupMap2childMapList = new LinkedHashMap<Map<String,String>, List<Map<String,String>>>();
		
		if (hasResort) {     //若从上到下重新查询了，则需要重新构造，因为存在多个组
			groupMapList.clear();
			childMapListList.clear();
			hasResort = false;
		}
		
		if ( groupList != null && groupList.size() > 0) {
			for (int i = 0; i < groupList.size(); i++ ) {
				Group group = groupList.get(i);

				List<Child> childList = group.getChildList();

				Map<String, String> groupMap = new HashMap<String, String>();
				groupMap.put(groupIdFrom, group.getGroupId());
				groupMap.put(groupNameFrom, group.getGroupName());
				// The count becomes display text, e.g. 5 becomes 5人.
				groupMap.put(groupPeoNumberFrom, group.getGroupPeoNumber() + "人");
				groupMap.put(groupTimeFrom, group.getGroupTime());

				List<Map<String, String>> childMapList = new ArrayList<Map<String, String>>();  
				// Each group's child list must be non-null here.
				for (int j = 0; j < childList.size(); j++ ) {
					Child child = childList.get(j);
					Map<String, String> childMap = new HashMap<String, String>();
					// Skips children whose id and name are both null or empty; the rest keep their
					// order.
					if (!TextUtils.isEmpty(child.getChildId()) || !TextUtils.isEmpty(child.getChildName())) {
						childMap.put(childIdFrom, child.getChildId());
						childMap.put(childNameFrom, child.getChildName());
						childMap.put(childPhoneNumberFrom, child.getChildPhoneNumber());
						childMap.put(childJoinTimeFrom, child.getChildJoinTime());
						childMap.put(childQuitTimeFrom, child.getChildQuitTime());

						childMapList.add(childMap);
					}
				}
				
				groupMap2childMapList.put(groupMap, childMapList);
				
			}
		}
		
		for ( Map<String, String> map : groupMap2childMapList.keySet() ) {
			groupMapList.add(map);
			childMapListList.add(groupMap2childMapList.get(map));
		}
		
	}

	public List<Map<String, String>> getGroupMapList() {
		return groupMapList;
	}

	public List<List<Map<String, String>>> getChildMapListList() {
		return childMapListList;
	}
	
	public boolean isHasResort() {
		return hasResort;
	}

	public void setHasResort(boolean hasResort) {
		this.hasResort = hasResort;
	}

}
