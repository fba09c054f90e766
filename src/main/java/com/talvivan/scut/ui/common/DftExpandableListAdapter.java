/*
 * Adapter for a two-level list: groups, each holding a list of contacts. Group rows show a
 * truncated name, the stored member count and a generated group picture. When checkable mode is
 * on, they also show a checkbox. Child rows show the contact photo, loaded with Picasso, or a
 * name-based placeholder, plus the name, phone number and checked flag. Clicking a group checkbox
 * toggles the group's flag, refreshes every row and notifies the hosting activity. The group list
 * and selection list are shared by reference through the getters and setters.
 */
package com.talvivan.scut.ui.common;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DftExpandableListAdapter extends BaseExpandableListAdapter{
	/**
	 * When true, group rows show a checkbox and use a shorter name limit; change it through
	 * setCheckable so rows are rebuilt.
	 */
	private boolean chackable = false;
	/** group list */
	private ArrayList<MchGroup> _groupList = new ArrayList<MchGroup>();
	/** selected group list */
	private ArrayList<MchGroup> selectedGroup = new ArrayList<MchGroup>();

	/** Parent context. */
	private Context context;

	/** Inflater used to create expandable child items. */
	private LayoutInflater inflater;

	
	/**
	 * Creates a new DftExpandableListAdapter object.
	 */
	public DftExpandableListAdapter() {

	}

	/**
	 * Creates a new DftExpandableListAdapter object.
	 * 
	 * @param context
	 */
	public DftExpandableListAdapter(Context context) {
		this.context = context;
		// The inflater is created only here. The view-building methods depend on it, and
		// setContext does not refresh it.
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the list itself, so the caller and the adapter share it.
	 */
	public ArrayList<MchGroup> getSelectedGroup() {
		return selectedGroup;
	}

	public void setSelectedGroup(ArrayList<MchGroup> selectedGroup) {
		this.selectedGroup = selectedGroup;
	}

	public ArrayList<MchGroup> get_groupList() {
		return _groupList;
	}

	/**
	 * Replaces the backing list by reference; notifyDataSetChanged is not called here.
	 */
	public void set_groupList(ArrayList<MchGroup> _groupList) {
		this._groupList = _groupList;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getChild</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * 
	 * @return Object
	 * 
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Positions index straight into the group list and its contact list, so an out-of-range
		// position throws IndexOutOfBoundsException.
		return _groupList.get(groupPosition).getGroupContactslist()
				.get(childPosition);
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getChildId</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * 
	 * @return long
	 * 
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The contact id is a string parsed as a long; a null or non-numeric id throws
		// NumberFormatException.
		return Long.parseLong(_groupList.get(groupPosition)
				.getGroupContactslist().get(childPosition).getId());
	}

	public void setCheckable(boolean chackable) {
		this.chackable = chackable;
		// Rebinding every row is what shows or hides the group checkboxes after the mode changes.
		this.notifyDataSetChanged();
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getChildView</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 * @param convertView
	 * @param parent
	 * 
	 * @return View
	 * 
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final MchGroupContact child = (MchGroupContact) getChild(groupPosition,
				childPosition);

		// Recycled rows keep their old visibility, so every branch below sets both the photo view
		// and the placeholder explicitly.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_group_listview_items,
					null);
		}

		ImageView childImageView=(ImageView) convertView.findViewById(R.id.iv_child_image);
		TextView childNameTextView=(TextView) convertView.findViewById(R.id.tv_child_uesrname);
		TextView childPhoneTextView=(TextView) convertView.findViewById(R.id.tv_child_uesrphone);
		CheckBox childCheckBox=(CheckBox) convertView.findViewById(R.id.cb_child_chosen);
		TextView tv_head_photo_name=(TextView) convertView.findViewById(R.id.tv_head_photo_name);
		
		if (_groupList.get(groupPosition).
				getGroupContactslist().get(childPosition).getHeadUri() != null && !(_groupList.get(
				groupPosition).getGroupContactslist().get(childPosition).getHeadUri().equals("")) ) {
			
			// The stream is opened only to test whether the contact has a photo. It is closed at
			// once, and Picasso loads the image separately from the same URI.
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context
					.getContentResolver(), Uri.parse(_groupList.get(
					groupPosition).getGroupContactslist().get(childPosition).getHeadUri()));
			// No photo behind the URI: hide the image and draw a placeholder from the contact
			// name, keyed by child position.
			if (input == null) {
				childImageView.setVisibility(View.GONE);
				tv_head_photo_name.setVisibility(View.VISIBLE);
				ShowHeadPhoto.showHeadPhoto(tv_head_photo_name,childPosition, _groupList.get(
					groupPosition).getGroupContactslist().get(childPosition).getContactname());
			} else {
				childImageView.setVisibility(View.VISIBLE);
				tv_head_photo_name.setVisibility(View.GONE);
				try {
					input.close();
				} catch (IOException e) {
					// ignore
				}
				
				Picasso.with(context).load(_groupList.get(
					groupPosition).getGroupContactslist().get(childPosition).getHeadUri()).into(childImageView);
			}
		} else {
			// Same placeholder path when the contact has no photo URI at all, whether null or
			// empty.
			childImageView.setVisibility(View.GONE);
			tv_head_photo_name.setVisibility(View.VISIBLE);
			ShowHeadPhoto.showHeadPhoto(tv_head_photo_name,childPosition, _groupList.get(
					groupPosition).getGroupContactslist().get(childPosition).getContactname());
		}
		
		childNameTextView.setText(_groupList.get(groupPosition)
				.getGroupContactslist().get(childPosition).getContactname());
		childPhoneTextView.setText(_groupList.get(groupPosition)
				.getGroupContactslist().get(childPosition).getPhonenumber());
		
		// The checkbox mirrors the contact's checked flag on every bind, so a recycled row never
		// shows a stale state.
		childCheckBox.setChecked( _groupList.get(groupPosition)
				.getGroupContactslist().get(childPosition).getChecked());
		
		return convertView;
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getChildrenCount</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * 
	 * @return int
	 * 
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// The number of rows under a group is the size of its contact list.
		return _groupList.get(groupPosition).getGroupContactslist().size();
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getGroup</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * 
	 * @return Object
	 * 
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return _groupList.get(groupPosition);
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getGroupCount</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @return int
	 * 
	 */
	@Override
	public int getGroupCount() {
		return _groupList.size();
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getGroupId</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * 
	 * @return long
	 * 
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// The group id string is parsed as a long, so the same NumberFormatException rule applies
		// as for child ids.
		return Long.parseLong(_groupList.get(groupPosition).getGroupid());
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>getGroupView</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @param groupPosition
	 * @param isExpanded
	 * @param convertView
	 * @param parent
	 * 
	 * @return View
	 * 
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final MchGroup group = (MchGroup) getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_group_listview_title,
					null);
		}
		ImageView groupImageView=(ImageView) convertView.findViewById(R.id.iv_image);
		TextView groupNameTextView=(TextView) convertView.findViewById(R.id.tv_groupname);
		TextView groupNumberTextView=(TextView) convertView.findViewById(R.id.tv_groupnumber);
		CheckBox groupCheckBox=(CheckBox) convertView.findViewById(R.id.cb_chosen);
		TextView tv_group_photo=(TextView) convertView.findViewById(R.id.tv_group_photo);
		
		if (chackable) {
			groupCheckBox.setVisibility(View.VISIBLE);
			groupImageView.setVisibility(View.GONE);
			// In checkable mode, names over 8 characters become their first 7 plus "...". For
			// example, "Marketing Dept" becomes "Marketi...", while an 8-character name is shown
			// whole.
			if (_groupList.get(groupPosition).getGroupname().length() > 8) {
				groupNameTextView
					.setText(_groupList.get(groupPosition).getGroupname()
							.substring(0, 7)
							+ "...");
			} else {
				groupNameTextView.setText(_groupList
						.get(groupPosition).getGroupname());
			}
		} else {
			groupCheckBox.setVisibility(View.GONE);
			groupImageView.setVisibility(View.GONE);
			// Without the checkbox the limit is 11: a 12-character name is cut to its first 10
			// characters plus "...".
			if (_groupList.get(groupPosition).getGroupname().length() > 11) {
				groupNameTextView
					.setText(_groupList.get(groupPosition).getGroupname()
							.substring(0, 10)
							+ "...");
			} else {
				groupNameTextView.setText(_groupList
						.get(groupPosition).getGroupname());
			}
		}
		
		// Shows the group's stored count, not the contact list size, padded in parentheses, e.g. "
		// (5)  ".
		groupNumberTextView.setText("  (" + _groupList.get(groupPosition).getGroupcount()
				+ ")  ");
		
		ShowHeadPhoto.showGroupHeadPhoto(tv_group_photo, groupPosition, 
				_groupList.get(groupPosition).getGroupname());
		
		groupCheckBox.setChecked(_groupList.get(groupPosition).getChecked());
		
		if (isExpanded) {
			groupImageView.setImageResource(R.drawable.group_up);
		} else {
			groupImageView.setImageResource(R.drawable.group_down);
		}

		// A new listener is attached on every bind so it captures this row's group and position,
		// because the view may be recycled for a different group.
		groupCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles the model, rebinds all rows so the checkbox matches it, then reports the
				// position to the host. The cast requires the context to be an
				// AddMemberFromGroupActivity, or a ClassCastException is thrown.
				group.changeChecked();
				notifyDataSetChanged();
				((AddMemberFromGroupActivity)context).getSelectedGroup(groupPosition);
			}
		});
		return convertView;
	}

	/**
	 * 
	 * <ul>
	 * this method is for <b>hasStableIds</b> extends from
	 * {@link android.widget.ExpandableListAdapter}
	 * </ul>
	 * 
	 * @return boolean
	 * 
	 */
	@Override
	public boolean hasStableIds() {
		// Ids are not declared stable, so the list view must not rely on them across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Lets child rows receive click events.
		return true;
	}

	// assistant for ui
	class GroupHolder {
		TextView groupName;
		TextView groupMember;
		ImageView groupImage;
		CheckBox groupSelected;
	}

	class ChildHolder {
		TextView contactName;
		ImageView contactImage;
		TextView contactNumber;
		CheckBox contactSelected;
	}

}
