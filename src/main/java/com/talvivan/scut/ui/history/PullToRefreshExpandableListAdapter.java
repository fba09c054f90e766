/*
 * Feeds the parallel group and child map lists into an expandable list: index i of the group list
 * pairs with index i of the child list, and each map's keys match those GroupChildDataChanger
 * writes. The lists are held by reference and read on every call, so changes made elsewhere show
 * up at the next redraw. For the pull-to-refresh view it also reports a pinned-header state per
 * position, fills that header with a group's data, and remembers a click status for each group
 * position.
 */
package com.talvivan.scut.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PullToRefreshExpandableListAdapter extends BaseExpandableListAdapter implements PullToRefreshExpandableListView.RefreshHeaderAdapter{
	
	private PullToRefreshExpandableListView listView;
	
	/**
	 * Must be the same size as childMapListList, because getChildrenCount indexes the child list
	 * by group position.
	 */
	private List<Map<String, String>> groupMapList;      //记录组名的Map集合
	//每个组对应的子项Map集合
	private List<List<Map<String, String>>> childMapListList;
	
	private int groupViewId;
	
	private Context context;
	
	private static String groupIdFrom = "group_id";
	private static String groupNameFrom = "group_name";
	private static String groupPeoNumberFrom = "group_peoNumber";
	private static String groupTimeFrom = "group_time";
	
	private static String childIdFrom = "child_id";
	private static String childNameFrom = "child_name";
	private static String childPhoneNumberFrom = "child_phoneNumber";
	private static String childJoinTimeFrom = "child_JoinTime";
	private static String childQuitTimeFrom = "child_QuitTime";
	
	private static int groupIdTo = R.id.groupId;
	private static int groupNameTo = R.id.groupName;
	private static int groupPeoNumberTo = R.id.groupPeoNumber;
	private static int groupTimeTo = R.id.groupTime;
	
	private static int childIdTo = R.id.childId;
	private static int childNameTo = R.id.childName;
	private static int childPhoneNumberTo = R.id.childPhoneNumber;
	private static int childJoinTimeTo = R.id.childJoinTime;
	private static int childQuitTimeTo = R.id.childQuitTime;
	
	/**
	 * Holds the click status for each group position as set through setGroupClickStatus; a
	 * position never set reads as 0.
	 */
	private Map<Integer, Integer> groupStatusMap=new HashMap<Integer, Integer>();
	
	public PullToRefreshExpandableListAdapter(Context context,PullToRefreshExpandableListView listView, List<Map<String, String>> groupList, 
			List<List<Map<String, String>>> childMapListList){
		this.context = context;
		this.listView = listView;
		this.groupMapList = groupList;
		this.childMapListList = childMapListList;
		// Defaults the group row to the history group layout.
		this.groupViewId = R.layout.activity_chatting_history_list_group;
	}
	
	public PullToRefreshExpandableListAdapter(Context context, PullToRefreshExpandableListView listView,
			List<Map<String, String>> groupMapList,
			List<List<Map<String, String>>> childMapListList, int configureGrouId) {
		
		this.context = context;
		this.listView = listView;
		this.groupMapList = groupMapList;
		this.childMapListList = childMapListList;
		this.groupViewId = configureGrouId;
	}

	@Override
	public int getRefreshHeaderState(int groupPosition, int childPosition) {
		// The last child of a group yields 2, a collapsed group's own row (childPosition -1)
		// yields 0, and anything else yields 1. With 3 children, childPosition 2 gives 2 and
		// childPosition 0 gives 1. For a group with no children, childCount-1 is -1, so its own
		// row gives 2 even when collapsed.
		int childCount = getChildrenCount(groupPosition);
		if(childPosition == childCount - 1){
			return 2;
		}else if(childPosition == -1 && !listView.isGroupExpanded(groupPosition)){
			return 0;
		}else{
			return 1;
		}
	}

	
	@Override
	public void configureRefreshHeader(View header, int groupPosition, int childPosition, int alpha) {
		// The header always shows the down arrow along with the group's id, name, count and time.
		Map<String, String> groupMap =getGroup(groupPosition);
		ImageView iv=(ImageView) header.findViewById(R.id.groupIcon);
		TextView groupId_textView = (TextView) header.findViewById(R.id.groupId);
		TextView groupName_textView = (TextView) header.findViewById(R.id.groupName);
		TextView groupPeoNumber_textView = (TextView) header.findViewById(R.id.groupPeoNumber);
		TextView groupTime_textView = (TextView) header.findViewById(R.id.groupTime);
		iv.setImageResource(R.drawable.arrow_bottom);
		groupId_textView.setText(groupMap.get(groupIdFrom));
		groupName_textView.setText(groupMap.get(groupNameFrom));
		groupPeoNumber_textView.setText(groupMap.get(groupPeoNumberFrom));
		groupTime_textView.setText(groupMap.get(groupTimeFrom));
	}
	
	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}
	
	@Override
	public int getGroupClickStatus(int groupPosition) {
		if(groupStatusMap.containsKey(groupPosition)){
			return groupStatusMap.get(groupPosition);
		}else{
			return 0;
		}
		
	}

	//得到一个父项的视图
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		// Reuses convertView when the list supplies one and inflates only when it is null; every
		// field is then rewritten, so no text from a recycled group remains.
		if (convertView == null) {
			// The layout comes from groupViewId: the five-argument constructor's, else the history group row.
			convertView = LayoutInflater.from(context).inflate(groupViewId, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
		TextView groupId_textView = (TextView) convertView.findViewById(groupIdTo);
		TextView groupName_textView = (TextView) convertView.findViewById(groupNameTo);
		TextView groupPeoNumber_textView = (TextView) convertView.findViewById(groupPeoNumberTo);
		TextView groupTime_textView = (TextView) convertView.findViewById(groupTimeTo);
		
		// The arrow points down when the group is expanded and right when it is collapsed.
		iv.setImageResource(isExpanded ? R.drawable.arrow_bottom : R.drawable.arrow_right);
		groupId_textView.setText(groupMapList.get(groupPosition).get(groupIdFrom));
		groupName_textView.setText(groupMapList.get(groupPosition).get(groupNameFrom));
		groupPeoNumber_textView.setText(groupMapList.get(groupPosition).get(groupPeoNumberFrom));
		groupTime_textView.setText(groupMapList.get(groupPosition).get(groupTimeFrom));
		
		return convertView;
	}

	//得到子项的视图
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Child rows always use the history child layout, whatever groupViewId is.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_chatting_history_list_child, null);
		}
		    ImageView iv = (ImageView) convertView.findViewById(R.id.childIcon);
		    TextView childId_textView = (TextView) convertView.findViewById(R.id.childId);
		    TextView childName_textView = (TextView) convertView.findViewById(R.id.childName);
		    TextView childPhoneNumber_textView = (TextView) convertView.findViewById(R.id.childPhoneNumber);
		    TextView childJoinTime_textView = (TextView) convertView.findViewById(R.id.childJoinTime);
		    TextView childQuitTime_textView = (TextView) convertView.findViewById(R.id.childQuitTime);
		    
		    iv.setImageResource(R.drawable.pic);
		    // Both positions must lie within the lists; an out-of-range position throws
		    // IndexOutOfBoundsException from List.get.
		    childId_textView.setText(childMapListList.get(groupPosition).get(childPosition).get(childIdFrom));
		    childName_textView.setText(childMapListList.get(groupPosition).get(childPosition).get(childNameFrom));
		    childPhoneNumber_textView.setText(childMapListList.get(groupPosition).get(childPosition).get(childPhoneNumberFrom));
		    childJoinTime_textView.setText(childMapListList.get(groupPosition).get(childPosition).get(childJoinTimeFrom));
		    childQuitTime_textView.setText(childMapListList.get(groupPosition).get(childPosition).get(childQuitTimeFrom));
		    
		    return convertView;
	}

	public int getGroupCount() {
		return groupMapList.size();
	}

	public int getChildrenCount(int groupPosition) {
		return childMapListList.get(groupPosition).size();
	}

	public Map<String, String> getGroup(int groupPosition) {
		return groupMapList.get(groupPosition);
	}

	public Map<String, String> getChild(int groupPosition, int childPosition) {
		return childMapListList.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child rows receive click events.
		return true;
	}
	
	
	public boolean hasStableIds() {
		return true;
	}
}
