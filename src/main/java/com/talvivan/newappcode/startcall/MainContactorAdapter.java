/*
 * Adapter for the list of participants being gathered for a call; each row shows a name, a number
 * and a delete button. The row whose number equals the logged-in account shows "我" (me) and hides
 * the button. Deleting a row removes the item, refreshes the list and sends a DATA_HAS_BEEN_DELETE
 * broadcast so other components can react. getContactsList removes the current account's entries
 * from the adapter's own list before returning it.
 */
package com.talvivan.newappcode.startcall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.model.pojo.MchContactor;

import java.util.ArrayList;

public class MainContactorAdapter extends BaseAdapter {

    private int isCheck = 1;

    private static final int TRUE = 1;

    private static final int FALSE = 0;

    private static final int ORDINARY = 1;

    private static final int GUEST = 2;

    private Context mContext;

    private LayoutInflater inflater;

    /**
     * Backing list: updateList and setItems replace the reference, while addtems appends to the
     * current list.
     */
    protected ArrayList<MchContactor> items = new ArrayList<MchContactor>();

    public MainContactorAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public void updateList(ArrayList<MchContactor> list) {
        this.items = list;
    }

    public ArrayList<MchContactor> getContactsList() {
        // Removes entries whose phone equals the current account number from the list the adapter
        // displays; it does not work on a copy.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPhone().equals(DFTApplication.getInstance().getAccount().getAccount())) {
                items.remove(i);
            }
        }

        return items;
    }

    public synchronized void modify(int index, MchContactor bean) {

        // The index must lie within 0 to size-1, or set throws.
        items.set(index, bean);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Captures the position this row was bound with; the delete handler removes that index.
        final int remPos = position;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_meeting_create_constans_item_new, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.contact_name);
            holder.phone = (TextView)convertView.findViewById(R.id.contact_number);
            holder.btn = (ImageView)convertView.findViewById(R.id.button_meeting_type);
            holder.rLayout = (LinearLayout)convertView.findViewById(R.id.RelativeLayout_ListView);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        final MchContactor bean = items.get(position);
        if (bean != null) {
            holder.name.setText(bean.getName());
            holder.phone.setText(bean.getPhone());
        }
        /** 本人不显示删除按钮 */
        if (bean.getPhone().equals(DFTApplication.getInstance().getAccount().getAccount())) {
            holder.name.setText("我");
            holder.btn.setVisibility(View.GONE);
        }
        else {
            holder.btn.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind, replacing the one from the row's previous
        // position.
        holder.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds the rows, so each remaining button gets a listener
                // with its new position.
                items.remove(remPos);
                notifyDataSetChanged();
                // 广播通知联系人已删除
                Intent mIntent = new Intent();
                mIntent.setAction("DATA_HAS_BEEN_DELETE");
                // The broadcast carries no extras; receivers only learn that a deletion happened.
                mContext.sendBroadcast(mIntent);
            }
        });
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addtems(ArrayList<MchContactor> items) {
        // Appends to the current list rather than replacing it.
        this.items.addAll(items);
    }

    public ArrayList<MchContactor> getItems() {
        return items;
    }

    public void setItems(ArrayList<MchContactor> items) {
        this.items = items;
    }

    private static class ViewHolder {

        TextView name;

        TextView phone;

        ImageView btn;

        LinearLayout rLayout;
    }

}
