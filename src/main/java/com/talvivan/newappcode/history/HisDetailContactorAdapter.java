/*
 * Lists the participants of a past call, one MchContactor per row with name and phone, and labels
 * the row holding the signed-in account as "我". The action button in the row layout is always
 * hidden. getContactsList strips the signed-in account from the backing list in place, so rows
 * drawn afterwards no longer include it.
 */
package com.talvivan.newappcode.history;

import android.content.Context;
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

public class HisDetailContactorAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private int isCheck ;					 //复选框是否选中
	private static final int  FALSE = 0;     //全未选
	private static final int TRUE = 1;       //全已选中
	private static final int ORDINARY = 1; 	 //普通用户
	private static final int GUEST = 2;   //游客
	protected ArrayList<MchContactor> items = new ArrayList<MchContactor>();
	
	public HisDetailContactorAdapter(Context context) {
		this.isCheck=TRUE;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	public void updateList(ArrayList<MchContactor> list) {
		this.items = list;
	}

	public ArrayList<MchContactor> getContactsList() {
		// Removes each entry whose phone equals the signed-in account; i-- re-checks the same
		// index after later items shift left, so consecutive matches are all removed. The
		// adapter's own list is changed, not a copy.
		for(int i=0;i<items.size();i++){
			if(items.get(i).getPhone().equals
					(DFTApplication.getInstance().getAccount().getAccount())) {
				items.remove(i);
				i--;
			}
		}
		return items;
	}

	public synchronized void modify(int index,MchContactor bean){
		items.set(index, bean);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_meeting_create_constans_item_new, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.phone = (TextView) convertView.findViewById(R.id.contact_number);
			holder.btn = (ImageView) convertView.findViewById(R.id.button_meeting_type);	
			holder.rLayout = (LinearLayout) convertView.findViewById(R.id.RelativeLayout_ListView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden before binding so recycled rows never show the button.
		holder.btn.setVisibility(View.GONE);
		
		final MchContactor bean = items.get(position);		
			
		if (bean != null) {
			holder.name.setText(bean.getName());
			holder.phone.setText(bean.getPhone());
		}
	
		// Compared against the signed-in account on each bind, so the label follows whoever is
		// logged in.
		if(bean.getPhone().equals(
				DFTApplication.getInstance().getAccount().getAccount())){
			//如果联系人正好是自己的账号
			holder.name.setText("我");
			holder.btn.setVisibility(View.GONE);
		}
		
		
		
		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		TextView phone;
		ImageView btn;
		LinearLayout rLayout;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the current list; updateList and setItems instead swap the reference.
	 */
	public void addtems(ArrayList<MchContactor> items) {
		this.items.addAll(items);
	}

	public ArrayList<MchContactor> getItems() {
		return items;
	}

	public void setItems(ArrayList<MchContactor> items) {
		this.items = items;
	}

}
