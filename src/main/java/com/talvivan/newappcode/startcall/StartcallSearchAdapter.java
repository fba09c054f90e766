/*
 * Search adapter that shows contacts' names and numbers and filters them by a substring of either
 * field. assignment keeps the source list in tempList and shows it directly. Each filter run
 * builds a new list from tempList and replaces searchList with it, so tempList stays the base for
 * every later query. getFilter builds a new Filter object on each call.
 */
package com.talvivan.newappcode.startcall;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;

public class StartcallSearchAdapter extends BaseAdapter implements Filterable {

    private String TAG = "StartcallSearchAdapter";

    private Context mContext;

    /**
     * Shown list; it starts empty, so getCount is 0 before assignment.
     */
    private ArrayList<MchGroupContact> searchList;

    /**
     * Source list for filtering; published results never replace it.
     */
    private ArrayList<MchGroupContact> tempList;

    public StartcallSearchAdapter(Context mContext) {
        this.mContext = mContext;
        searchList = new ArrayList<MchGroupContact>();
    }

    public void assignment(ArrayList<MchGroupContact> list) {
        this.tempList = list;
        // Both fields refer to the same list until the first filter result is published.
        this.searchList = tempList;
    }

    public ArrayList<MchGroupContact> getSearchList() {
        return searchList;
    }

    public void setSearchList(ArrayList<MchGroupContact> searchList) {
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return searchList != null && searchList.size() > 0 ? searchList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_startsearch, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.contacts_name);
            holder.phone = (TextView)convertView.findViewById(R.id.contacts_num);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        bindDataToHolder(holder, position);
        return convertView;
    }

    private void bindDataToHolder(ViewHolder holder, int position) {

        // Reads from the shown list, which after filtering holds only the matches.
        MchGroupContact currContacts = searchList.get(position);
        holder.name.setText(currContacts.getContactname());
        holder.phone.setText(currContacts.getPhonenumber());

    }

    class ViewHolder {

        public TextView name;

        public TextView phone;

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so callers do not share one instance.
        Filter filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For a null or empty query, performFiltering leaves the values null and the count
                // 0. searchList then becomes null, getCount returns 0 and the list is invalidated,
                // so an empty query shows no rows.
                searchList = (ArrayList<MchGroupContact>)results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence s) {
                FilterResults results = new FilterResults();
                if (s != null && !s.toString().equals("")) {
                    String str = s.toString();
                    ArrayList<MchGroupContact> contactList = new ArrayList<MchGroupContact>();
                    // A null or empty source gives an empty result with count 0.
                    if (tempList != null && tempList.size() != 0) {
                        Log.e(TAG, "tempList.size()->" + tempList.size());
                        for (MchGroupContact cb : tempList) {
                            // A contact is kept when the query occurs in its name or in its
                            // number. Example: the query "139" keeps a contact whose number
                            // contains "139" even if the name does not; a miss on both falls into
                            // the empty branch and is skipped.
                            if (cb.getContactname().indexOf(str) < 0 && cb.getPhonenumber().indexOf(str) <= -1) {
                            }
                            else {
                                contactList.add(cb);
                            }
                        }
                    }
                    results.values = contactList;
                    results.count = contactList.size();
                }
                return results;
            }
        };
        return filter;
    }

}
