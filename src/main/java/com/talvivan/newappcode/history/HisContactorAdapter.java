/*
 * Shows one history row per Meeting: a single contact's name and number when the call had at most
 * two users, or a group label otherwise, plus the start time and a button that opens
 * CallDetailActivity for that meeting. Names come from a phone-to-name map taken from CacheHolder
 * on first use and kept afterwards, and they override the name stored in userlist. The owner can
 * replace, append to or change the backing list in place; none of these calls notify the view, so
 * the owner must refresh it.
 */
package com.talvivan.newappcode.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class HisContactorAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Loaded lazily in getView and not reloaded for the life of this adapter.
	 */
	private HashMap<String, String> nameMap;
	protected ArrayList<Meeting> items = new ArrayList<Meeting>();

	public HisContactorAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Replaces the reference rather than copying; a null list shows as empty through getCount.
	 */
	public void updateList(ArrayList<Meeting> list) {
		this.items = list;
	}

	public ArrayList<Meeting> getContactsList() {
		return items;
	}

	/**
	 * Replaces the entry at index, which must already exist.
	 */
	public synchronized void modify(int index, Meeting bean) {
		items.set(index, bean);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_history_constans_,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.phone = (TextView) convertView.findViewById(R.id.contact_number);
			holder.time = (TextView) convertView.findViewById(R.id.contact_time);
			holder.image =(TextView) convertView.findViewById(R.id.image_meeting_create);
			holder.multiContacts = (TextView) convertView.findViewById(R.id.contact_multi);
			holder.btn = (ImageView) convertView.findViewById(R.id.button_meeting_type);
			holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.rl_name_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Meeting bean = items.get(position);
		if (bean != null) {
			if(bean.getUsercount()<=2){
				holder.rLayout.setVisibility(View.VISIBLE);
				holder.multiContacts.setVisibility(View.GONE);
				
				// userlist is read as name,number: "x,y" gives name x and number y, while a bare
				// "y" gives the anonymous label with number y; parts past the second are ignored.
				String[]obj=bean.getUserlist().split(",");
				String  nameStr;
				String phoneStr;
				if(obj.length>1){
					nameStr = obj[0];
					phoneStr = obj[1];
				}else{
					nameStr = "匿名";
					phoneStr = obj[0];
				}
				
				if(nameMap==null){
					nameMap = CacheHolder.getInstance().getNameMap();	
				}
				
				// A cached name for the number wins over the one in userlist; if the result is
				// null or empty the anonymous label is used.
				String temp = nameMap.get(phoneStr);
				
				String contactName = nameStr;				
				if(temp!=null){
					contactName = temp;
				}
				
				if(contactName==null||"".equals(contactName)){
					contactName = "匿名";
				}
				
				
				holder.name.setText(contactName);
				ShowHeadPhoto.showHeadPhoto(holder.image, position,contactName);
				
				// Spaces are stripped so numbers stored with spacing display compactly.
				holder.phone.setText(phoneStr.replaceAll(" ", "").trim());
	
			}else{
				holder.rLayout.setVisibility(View.GONE);
				holder.multiContacts.setVisibility(View.VISIBLE);
				holder.multiContacts.setText("多人通话");
				ShowHeadPhoto.showHeadPhoto(holder.image, position,"多人" );
			}
			
			
			String dateStr = bean.getStartTime();
			// Same yyyyMMddHHmmss start-time format as the detail rows, rendered through
			// getDateStr.
			Date date = DateUtils.parse(dateStr, "yyyyMMddHHmmss", true);
			long currDate = date.getTime();
			String[] result = DateUtils.getDateStr(currDate);
			holder.time.setText(result[0] + " " +result[1]);
			
		}
		
		// Set on every bind, since a recycled row would otherwise still open the meeting it showed
		// before.
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, CallDetailActivity.class);
				mIntent.putExtra("meetingid", bean.getMeetingID());
				mIntent.putExtra("position", position);
				mContext.startActivity(mIntent);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView phone;
		TextView time;
		TextView image;
		ImageView btn;
		TextView multiContacts;
		RelativeLayout rLayout;		
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the current list, so that list must not be null.
	 */
	public void addtems(ArrayList<Meeting> items) {
		this.items.addAll(items);
	}

	public ArrayList<Meeting> getItems() {
		return items;
	}

	public void setItems(ArrayList<Meeting> items) {
		this.items = items;
	}

}
