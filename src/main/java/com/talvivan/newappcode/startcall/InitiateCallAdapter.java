/*
 * List adapter that shows contacts with a photo, name, number and check box, and filters them by a
 * substring of the phone number. setList makes the full list and the visible list the same
 * reference. The filter builds a new visible list from the full list and swaps it in when results
 * are published, so the full list stays intact for the next query. A row's check box is ticked
 * when its contact's number is a key in the map.
 */
package com.talvivan.newappcode.startcall;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitiateCallAdapter extends BaseAdapter implements Filterable {

	Context ctx;
	/**
	 * Full source list; every filter run reads from this list.
	 */
	List<MchGroupContact> list;
	/**
	 * Visible list, read by getCount, getItem and getView.
	 */
	List<MchGroupContact> listFilter;
	/**
	 * Keyed by phone number; only the presence of a key is read here.
	 */
	Map<String,String> map = new HashMap<String,String>();
	Filter filter;
	
	public InitiateCallAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public List<MchGroupContact> getList() {
		return list;
	}

	public void setList(List<MchGroupContact> list) {
		this.list = list;
		this.listFilter = list;
	}

	public List<MchGroupContact> getFilterList(){
		return listFilter;
	}
	
	@Override
	public int getCount() {
		// Before setList is called, the count is 0 and getItem returns null.
		return listFilter == null ? 0 : listFilter.size();
	}

	@Override
	public Object getItem(int position) {
		return listFilter == null ? null : listFilter.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.item_initiate_call, null);
			holder = new Holder();
			holder.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			holder.tv_contact_name = (TextView) convertView
					.findViewById(R.id.tv_contact_name);
			holder.tv_contact_number = (TextView) convertView
					.findViewById(R.id.tv_contact_number);
			holder.cb_is_add = (CheckBox) convertView
					.findViewById(R.id.cb_is_add);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MchGroupContact item = listFilter.get(position);
		if (item != null) {
			// Both branches set the image, so a recycled row never keeps the previous contact's
			// picture; the photo bytes are decoded again on each bind.
			if (item.getPhoto() == null) {
				holder.iv_head.setImageResource(R.drawable.pic);
			} else {
				holder.iv_head.setImageBitmap(BitmapFactory.decodeByteArray(item.getPhoto(),0, item.getPhoto().length));
			}
			holder.tv_contact_name.setText(item.getContactname());
			holder.tv_contact_number.setText(item.getPhonenumber());
			// The tick is recomputed on every bind, so a recycled row shows the correct state for
			// its new contact.
			holder.cb_is_add.setChecked(map.containsKey(item.getPhonenumber()));
		}
		return convertView;
	}

	class Holder {
		ImageView iv_head;
		TextView tv_contact_name;
		TextView tv_contact_number;
		CheckBox cb_is_add;
	}

	class ContactKV{
		String name;
		String number;
		byte[] photo;
		boolean isAdd;
	}

	@Override
	public Filter getFilter() {
		// The Filter is created on the first call and the same instance is reused afterwards.
		if(filter==null){
			filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					listFilter = (ArrayList<MchGroupContact>) results.values;
					// With zero matches the list is invalidated rather than just notified of a
					// change.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// This local list shadows the field; it becomes the new visible list only in
					// publishResults.
					List<MchGroupContact> listFilter = new ArrayList<>();
					FilterResults res = new FilterResults();
					// Example: the constraint "138" keeps every number that contains "138"
					// anywhere. Null items are skipped, and an empty constraint keeps every
					// non-null contact because indexOf("") is 0.
					for (MchGroupContact item : list) {
						if (item == null) {
							continue;
						} else {
							if(item.getPhonenumber().indexOf(constraint.toString()) > -1)
								listFilter.add(item);
						}
					}
					res.values = listFilter;
					res.count = listFilter.size();
					return res;
				}
			};
		}
		return filter;
	}
}
