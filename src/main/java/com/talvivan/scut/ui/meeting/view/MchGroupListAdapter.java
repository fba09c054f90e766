/*
 * Renders a list of MchContactor beans as rows, each showing a name, a phone number and a check
 * image. Rows are recycled through a ViewHolder kept in each view's tag. The check image follows
 * each bean's isChecked() value. The backing list is swapped with setItems or edited one slot at a
 * time with modify; neither refreshes the view, so callers must call notifyDataSetChanged
 * afterwards.
 */
package com.talvivan.scut.ui.meeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchContactor;

import java.util.ArrayList;

/**
 * 群组适配类
 */
public class MchGroupListAdapter extends BaseAdapter {
	protected ArrayList<MchContactor> items = new ArrayList<MchContactor>();
	private LayoutInflater inflater;
	private final static int TRUE = 1;
	private final static int FALSE = 0;
	private final static int ORDINARY = 1;// 普通会议 checkBox 选中时 结果为 1
	private final static int GUEST = 2; // 临时飞话 checkBox 选中时 结果为 2

	private int isCheck = ORDINARY; // 初始值为 普通会议，为 1

	public MchGroupListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// items can become null through setItems, so a null list reports zero rows instead of
		// throwing.
		return (items != null) ? items.size() : 0;
	}

	/**
	 * 修改某一行的数据
	 * 
	 * @param index
	 * @param bean
	 */
	public synchronized void modify(int index, MchContactor bean) {
			// index must lie in 0..size-1 or ArrayList throws IndexOutOfBoundsException.
			items.set(index, bean);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; a recycled view reuses the
			// holder stored in its tag, which skips the findViewById lookups.
			if(convertView == null){
				convertView = inflater.inflate(
						R.layout.activity_meeting_create_constans_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.phone = (TextView) convertView
						.findViewById(R.id.contact_number);
				holder.btn = (ImageView) convertView
						.findViewById(R.id.button_meeting_type);
				
				holder.rLayout = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_ListView);
			
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MchContactor bean = items.get(position);
			// A null bean leaves a recycled row showing the text and image of whatever it
			// displayed before.
			if (bean != null) {
				holder.name.setText(bean.getName());
				holder.phone.setText(bean.getPhone());
				holder.btn.setVisibility(View.VISIBLE);
				// Only the value 1 shows goux_a; 0 or any other value shows goux.
				if (bean.isChecked() == 1) {
					holder.btn.setImageResource(R.drawable.goux_a);
				} else {
					holder.btn.setImageResource(R.drawable.goux);
				}
		  }

		return convertView;
	}
	private static class ViewHolder{
		TextView name;
		TextView phone;
		ImageView btn;
		RelativeLayout rLayout;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a removal every later row takes a new id.
		return position;
	}

	public ArrayList<MchContactor> getItems() {
		return items;
	}

	public void setItems(ArrayList<MchContactor> items) {
		// The list reference is stored as given, so later edits to the caller's list appear after
		// the next notifyDataSetChanged.
		this.items = items;
	}

	}
