/*
 * Lets the user choose which of the current account's contact groups a contact belongs to, and
 * create new groups on the way. Groups are loaded through the group DAOs, and each one gets its
 * contacts attached. The groups passed in through the "BelongGroupList" extra start out checked.
 * Tapping a row toggles it in selectedGroup, and the adapter derives each checkbox from that list
 * by group id. Confirm returns selectedGroup with result code 100. The add icon saves a new group
 * and reloads the whole list from the database.
 */
package com.talvivan.newappcode.activity.maillist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.util.PingYinUtil;

import java.util.ArrayList;
import java.util.List;

public class IsWhichGroupDialog extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;
	private MchAccount mAccount;
	private EditText et_new_group_name;
	private ImageView iv_add_new_group;
	private GroupRecordAdapter adapter;
	private Button btn_cancel,btn_true;
	private ListView lv_group_record;
	
	/**
	 * Rows shown in the list; onItemClick uses the clicked position to index into it, so it must
	 * stay the same list the adapter holds.
	 */
	private ArrayList<MchGroup> dftGroupList = new ArrayList<MchGroup>();
	private ArrayList<String> namelist = new ArrayList<String>();
	/**
	 * Replaced in initDatas by the list passed in by the caller; it then holds every group
	 * currently checked and is what the confirm button returns.
	 */
	private ArrayList<MchGroup> selectedGroup = new ArrayList<MchGroup>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_group_belong);
		// initViews must run before initDatas, because initDatas attaches the adapter to
		// lv_group_record; listeners are bound last, once the data exists.
		initViews();
		initDatas();
		bindEvent();
	}
	
	private void initViews() {
		lv_group_record = (ListView) findViewById(R.id.lv_group_record);
		et_new_group_name = (EditText) findViewById(R.id.et_new_group_name);
		iv_add_new_group = (ImageView) findViewById(R.id.iv_add_new_group);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_true = (Button) findViewById(R.id.btn_true);
	}

	private void initDatas() {
		
		mAccount = DFTApplication.getInstance().getAccount();
		groupDao = new MchGroupDao(this);
		groupContactDao = new MchGroupContactDao(this);
		// Must come after both DAOs are constructed, since getDftGroupList queries both of them.
		dftGroupList = getDftGroupList();
		selectedGroup = (ArrayList<MchGroup>) getIntent().getSerializableExtra("BelongGroupList");

		adapter = new GroupRecordAdapter(this);
		adapter.updata(dftGroupList);
		lv_group_record.setAdapter(adapter);
	}
	
	private void bindEvent() {
		lv_group_record.setOnItemClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_true.setOnClickListener(this);
		iv_add_new_group.setOnClickListener(this);
	}

	/**
	 * 获得我的通讯录信息
	 */
	private ArrayList<MchGroup> getDftGroupList() {
		// Cleared so that reloading after a new group is created does not append the names a
		// second time; names are added in row order.
		namelist.clear();
		List<MchGroup> groupL = new ArrayList<MchGroup>();
		// Only groups stored under the logged-in account's number are loaded.
		ArrayList<MchGroup> list = groupDao.getGroupList(DFTApplication
				.getInstance().getAccount().getAccount());

		for (int i = 0; i < list.size(); i++) {
			MchGroup mg = list.get(i);
			// Sort key is the pinyin of the group name with the original name appended after it.
			mg.setSortvalue(PingYinUtil.getPingYin(mg.getGroupname())
					+ mg.getGroupname());

			List<MchGroupContact> groupContacts = groupContactDao
					.getConList(mg.getGroupid());
			List<MchGroupContact> tempContacts = new ArrayList<MchGroupContact>();
			for (int j = 0; j < groupContacts.size(); j++) {
				// Keeps only contacts whose group id equals this group's, even though the query
				// was already made by that id.
				if (groupContacts.get(j).getGroupid().equals(mg.getGroupid())) {
					tempContacts.add(groupContacts.get(j));
					
                    // Registers the contact and the group as observers of each other, so a change
                    // on either side can notify the other.
                    groupContacts.get(j).addObserver(mg);
                    mg.addObserver(groupContacts.get(j));
				}	
			}
			
			mg.setGroupContactslist(tempContacts);
			groupL.add(mg);
			namelist.add(mg.getGroupname());
		}

		// Returns the DAO's list itself, whose group objects were filled in place above.
		return list;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.iv_add_new_group:
				String name = et_new_group_name.getText().toString();
				
				// With empty input only a toast is shown and nothing is created.
				if (name.equals("") || name == null) {
					Toast.makeText(this, "请先输入新的分组名称", Toast.LENGTH_SHORT).show();
				} else {
					createNewGroup(name);
					
					//显示新加的分组在列表
					et_new_group_name.setText("");
					// Reloading gives fresh group objects; the checkboxes still match
					// selectedGroup because getView compares by group id, not by reference.
					dftGroupList = getDftGroupList();
					if (adapter == null) {
						adapter = new GroupRecordAdapter(this);
					}
					adapter.updata(dftGroupList);
	    			// The adapter is set again and notified so the list redraws with the new group
	    			// included.
	    			lv_group_record.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

			break;

		case R.id.btn_true:
			Intent intent=new Intent();
			// The extra holds the selected MchGroup objects, not plain names, despite its key.
			intent.putExtra("NameList", selectedGroup);
			setResult(100, intent);
			finish();
			break;
		}
	}
	
	/**
	 * @param name
	 *            新建分组的名称
	 */
	private void createNewGroup(String name) {
		// Stores the current account number under "NativeNumber" in the "mch" preferences file
		// (mode 0 is private); commit writes it synchronously.
		SharedPreferences settings = getSharedPreferences("mch", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NativeNumber", mAccount.getAccount());
		editor.commit();

		MchGroup mchgroup = new MchGroup();
		// The id is whatever a fresh MchGroup holds by default; it is read and set back unchanged.
		String gi = mchgroup.getGroupid();
		mchgroup.setGroupname(name);
		mchgroup.setGroupowner(mAccount.getAccount());
		mchgroup.setGroupid(gi);
		ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
		mchgroup.setGroupContactslist(groupContactslist);
		// A new group has no contacts, so its count is always 0.
		mchgroup.setGroupcount(groupContactslist.size());

		groupDao.create(mchgroup);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The visible checkbox is toggled directly, while selectedGroup keeps the state that
		// getView restores when rows are recycled.
		CheckBox cb_select = (CheckBox)view.findViewById(R.id.cb_select_which);
		if (cb_select.isChecked()) {
			cb_select.setChecked(false);
			// remove reports whether the group was found in the selection, and that result is
			// logged.
			boolean b=selectedGroup.remove(dftGroupList.get(position));
			Log.e("移除", b+"");
		} else {
			cb_select.setChecked(true);
			selectedGroup.add(dftGroupList.get(position));
		}

	}

	/**
	 * 会议组信息适配类
	 */
	public class GroupRecordAdapter extends BaseAdapter {

		/**
		 * One holder field is reused and reassigned on every getView call.
		 */
		private ListHolder holder = null;
		private ArrayList<MchGroup> groupList = new ArrayList<MchGroup>();
		private Context context;

		public GroupRecordAdapter(Context context) {
			this.context = context;
		}
		/**
		 * Stores the caller's list by reference; the caller must notify the adapter afterwards.
		 */
		public void updata(ArrayList<MchGroup> groupList){
			this.groupList = groupList;
		}
		@Override
		public int getCount() {
			return (groupList == null) ? 0 : groupList.size();
		}
		@Override
		public Object getItem(int position) {
			// Positions outside the list, or a null list, give null rather than throwing.
			return (groupList == null || position < 0 || position >= groupList
					.size()) ? null : groupList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_group_record, null);
				holder = new ListHolder();
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				holder.cb_select_which = (CheckBox) convertView.findViewById(R.id.cb_select_which);
				convertView.setTag(holder);
			} else {
				holder = (ListHolder) convertView.getTag();
			}

			// A linear scan over the selection by group id for each row bound; for example, 10
			// selected groups means up to 10 comparisons per row.
			boolean boo = false;
			for (int i = 0; i < selectedGroup.size(); i++) {
				if (groupList.get(position).getGroupid().equals(selectedGroup.get(i).getGroupid())) {
					boo = true;
					break;
				} 
			}
			// Set on every bind, because a recycled row would otherwise keep the previous row's
			// check state.
			holder.cb_select_which.setChecked(boo);
			

			if (groupList != null) {				
				holder.tv_group_name.setText(groupList.get(position).getGroupname());				
			}
			
			return convertView;
		}

		class ListHolder {
			private TextView tv_group_name;
			private CheckBox cb_select_which;
		}

	}

}
