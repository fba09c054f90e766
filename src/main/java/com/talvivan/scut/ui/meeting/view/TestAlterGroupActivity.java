/*
 * Lets the user edit a contact group and save it. Setup reads the group name and existing members
 * from Intent extras, turns them into MchContactor beans and shows them through
 * MchContactorAdapter. Tapping a row toggles its checked flag. Members can be removed through a
 * context menu, or added by picking contacts in GroupContactListViewActivity under request code
 * 100. totalList holds the phone numbers already present and is shared by both conversion methods
 * and the delete handlers, so a number cannot be listed twice. Submitting stores the checked
 * members and the group through the DAOs and returns the group to the caller in the result Intent.
 */
package com.talvivan.scut.ui.meeting.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.DftExpandableListAdapter;
import com.talvivan.scut.ui.common.GroupContactListViewActivity;

import java.util.ArrayList;
import java.util.List;

public class TestAlterGroupActivity extends Activity implements
		OnClickListener {

	private ImageView iv_back = null;// 返回键

	private TextView memberNumbersTextView = null;// 成员个数

	private RelativeLayout rl_create_new_group_addmember = null;// “新建群组”

	private Button btn_groupSubmit = null; // 完成编辑按钮

	private String groupName=null;// group名字

	public Boolean onActivityResult = false;// 返回值检测

	private ExpandableListView expandableListView = null;// 可展开列表

	private TextView alterTitle;// 标题名字
	private EditText groupNameEt;//群组名

	 private ArrayList<MchGroup> totalGroupList = new ArrayList
	 <MchGroup>();// 存放Group列表
	
	
	 List<String> totalList = new ArrayList<String>();
	 

	private ArrayList<MchContactor> grouplist = new ArrayList<MchContactor>();// 添加到群中的成员

	private ArrayList<MchContactor> addedcontact=new ArrayList<MchContactor>();//被添加到群中的成员
	
	private ListView group_phone_listview = null;
	
	private MchContactorAdapter mchGroupAdapter = null;

	private ArrayList<Parcelable> mchGroupArrayList = null;
	
	private MchGroupDao groupDao = null;// 群组数据库访问

	private MchGroupContactDao groupContactDao = null;// 群组联系人数据库访问

	private ArrayList<String> namelist = new ArrayList<String>();//群组名称
	private boolean mIsAdd = false; // 是否新建


	private static DftExpandableListAdapter dftExpandableListAdapter;

	private static final int LISTVIEW = 0;// listview的type值

	private static final int DELETE_ID = 1;

	private static final int DELETE_ALL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestFeature before setContentView, otherwise it throws
		// AndroidRuntimeException.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_alert_new_group);
		// Order matters: initViews fills the view fields that bindEvent and initData dereference.
		initViews();
		bindEvent();
		initData();
	}
	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		memberNumbersTextView = (TextView) findViewById(R.id.tv_create_new_group_numbers);
		groupNameEt = (EditText) findViewById(R.id.et_alter_create_new_group_name);
		group_phone_listview = (ListView)findViewById(R.id.group_phone_listview);
		
		rl_create_new_group_addmember = (RelativeLayout) findViewById(R.id.rl_create_new_group_addmember);
		btn_groupSubmit = (Button) findViewById(R.id.btn_groupSubmit);
		}
	private void initData(){
		btn_groupSubmit.setText("完成编辑");
		groupDao = new MchGroupDao(this);// 群组数据库操作
		groupContactDao = new MchGroupContactDao(this);// 群组联系人数据库操作
		
		mchGroupAdapter = new MchContactorAdapter(this, 0);
		
		mIsAdd = getIntent().getBooleanExtra("isAdd", false);
	   // This local shadows the groupName field; the field is assigned only on submit.
	   String groupName = getIntent().getStringExtra("groupName"); 
	   groupNameEt.setText(groupName);
	   // A missing extra yields null here, which groupConsToMchConList turns into an empty list.
	   ArrayList<MchGroupContact> alterContacts = (ArrayList<MchGroupContact>) getIntent().getSerializableExtra("alterContacts"); 
	   ArrayList<MchContactor> contactorList = groupConsToMchConList(alterContacts);
	  
	   mchGroupAdapter.addtems(contactorList);
	   grouplist.addAll(contactorList);
	   // Shows the number of converted members; later updates show only the checked ones.
	   memberNumbersTextView.setText(contactorList.size()+"人");
	   
	   group_phone_listview.setAdapter(mchGroupAdapter);
	   mchGroupAdapter.notifyDataSetChanged();
	}
	private void bindEvent(){
	    iv_back.setOnClickListener(this);
	    rl_create_new_group_addmember.setOnClickListener(this);
		btn_groupSubmit.setOnClickListener(this);
		group_phone_listview.setOnItemClickListener(new OnItemClickListenerEvent());
		registerForContextMenu(group_phone_listview);

	}
	
	/**
	 * Each pass overwrites flag, so the returned value comes from the comparison with the final
	 * entry; an empty namelist returns true.
	 */
	private boolean nameIsfitable(String name){
		boolean flag = true;
		for(int i=0;i<namelist.size();i++){
			if(name.equals(namelist.get(i))){
				flag = false;
			}else{
				flag = true;
			}
		}
		return flag;
	
	}

	/**
	 * 群的成员与MchContactor的转换
	 * @param alterContacts
	 * @return
	 */
	public ArrayList<MchContactor> groupConsToMchConList (ArrayList<MchGroupContact> alterContacts){
		ArrayList<MchContactor> list ;
		int groupConSize;
		// Null or empty input gives a new empty list, never null. A number already in totalList is
		// skipped; for example, two contacts sharing a number yield one bean.
		if(alterContacts != null && !alterContacts.isEmpty()){
			list=new ArrayList<MchContactor>();
			 groupConSize = alterContacts.size();
			for (int i = 0; i < groupConSize; i++) {
				MchGroupContact groupContact = alterContacts.get(i);
				if (!totalList.contains(groupContact.getPhonenumber())) {
					MchContactor bean = new MchContactor();
					bean.setName(groupContact.getContactname());
					bean.setPhone(groupContact.getPhonenumber());
					totalList.add(groupContact.getPhonenumber());
					list.add(bean);
				}
			}
		}else{
			list = new ArrayList<MchContactor>();
		}
		return list;
	}
	
	
	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.iv_back:
			//加入list清空
			for(MchContactor mgc:grouplist){
				   grouplist.remove(mgc.getPhone());
				}
			 grouplist.clear();
			 memberNumbersTextView.setText(grouplist.size()+"人");
			finish();
			break;
		case R.id.rl_create_new_group_addmember:
			Intent it = new Intent();
			it.setClass(this, GroupContactListViewActivity.class);
			// Request code 100 is matched in onActivityResult to merge the picked contacts.
			startActivityForResult(it, 100);
			break;
		// 完成编辑按钮，保存群组并返回结果
		case R.id.btn_groupSubmit:
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard before validating the name.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					 groupName = groupNameEt.getText().toString().trim();
					// The text is trimmed first, so a name of only spaces counts as empty and gets
					// the toast.
					if (groupName.equals("")) {
						Toast.makeText(TestAlterGroupActivity.this, "请输入新的群组的名字",
								Toast.LENGTH_LONG).show();
					
					}else {
						
						if(!nameIsfitable(groupName)){//群组名称是否合法
							// A rejected name returns with no message shown.
							return;
						}
					
					// 群组的名单列表信息
					// 将群组Id，群组名字以及群组成员信息等返回
					Intent intent = this.getIntent();
					Bundle bundle = new Bundle();
				
					getSharedPreferences("mch", 0);
					String groupOwner = DFTApplication.getInstance().getAccount().getAccount();
					int i; 
					int count = 0;
					for (i = 0; i < grouplist.size(); i++) {
						if (grouplist.get(i).isChecked() == 1)
							count++;
					}
					// When no member is checked, nothing is written and the activity stays open.
					if (count == 0) {
						Toast.makeText(this, "当前选中联系人为0，请重新选择", Toast.LENGTH_LONG)
								.show();
					} else {
						if (grouplist != null && grouplist.size() > 0) {
							ArrayList<MchGroup> groups = new ArrayList<MchGroup>();

							MchGroup mchgroup = new MchGroup();
							// Each contact's group id is read from mchgroup, so the contacts and
							// the group share one id value.
							String gi = mchgroup.getGroupid();
							mchgroup.setGroupname(groupName);
							mchgroup.setGroupowner(groupOwner);
							mchgroup.setGroupid(gi);
							
							ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
							for (i = 0; i < grouplist.size(); i++) {
								// 获得所有需要被添加到组中的成员

								if (grouplist.get(i).isChecked() == 1) {
									// Only checked members become contacts, and each is written to
									// the database right away, before the group record.
									MchGroupContact contact = new MchGroupContact();// 创建新的成员类
									contact.setGroupid(mchgroup.getGroupid());
									contact.setContactname(grouplist.get(i).getName());// 设置姓名
									contact.setPhonenumber(grouplist.get(i).getPhone());// 设置电话号码
									  contact.addObserver(mchgroup);
							          mchgroup.addObserver(contact);// 群和成员要相互关联以随时更新对方的内容,该部分适用于群组成员发生改变的情况
									groupContactslist.add(contact);// 将该成员加入到群成员列表中
									// Contacts are written even if a later step fails.
									groupContactDao.create(contact);// 存储该成员到群组联系人数据库
								}
							}

							// 设置该查询得到的组成员列表给刚创建的成员列表对象
							mchgroup.setGroupContactslist(groupContactslist);
							// 设置该查询得到的组成员列表个数给刚创建的成员列表对象
							mchgroup.setGroupcount(groupContactslist.size());
							groups.add(mchgroup);// 将新创建的组保存到组列表中
							// When editing, the old group record named by the groupId extra is
							// deleted before the new one is created; when isAdd is true nothing is
							// deleted.
							if(!mIsAdd){
								String groupNumber = getIntent().getStringExtra("groupId");
								groupDao.deleteById(groupNumber);
							}
							// 将组保存到群组数据库中，用于下次显示
							groupDao.create(mchgroup);
				
							// 把群组Id以及群组列表名字,该群主ID以及群组名等等返回
							bundle.putString("groupowner", groupOwner);
							bundle.putString("groupid", mchgroup.getGroupid());
							bundle.putString("groupName",groupName);
							bundle.putSerializable("Groups", groups);
							
							// The launching Intent carries the result, so its original extras go
							// back along with the new ones.
							intent.putExtras(bundle);
							// 然后把数据返给UI
							if (getParent() == null) {
								setResult(Activity.RESULT_OK, intent);
							} else {
								getParent().setResult(Activity.RESULT_OK, intent);
							}
							
							// The DAOs are released only on this successful path.
							groupDao.release();// 记得释放资源
							groupContactDao.release();// 记得释放资源
							grouplist.clear();//清空当前的list
							addedcontact.clear();
							finish();// 关闭窗口

						} else {
							Toast.makeText(TestAlterGroupActivity.this,
									"请选中联系人加入新群组", Toast.LENGTH_LONG).show();

						}

					}
			
				}
				break;
		}
	}
	

	
	
	/**
	 * 创建上下文菜单
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderIcon(R.drawable.img07);
		menu.setHeaderTitle("操作");
		// Recolours the view that opened the menu, which here is the list itself.
		v.setBackgroundColor(this.getResources().getColor(
				R.color.background_color));
		switch (v.getId()) {
		case R.id.group_phone_listview:// 群组成员
			// Both items use group LISTVIEW, which onContextItemSelected checks before acting.
			menu.add(LISTVIEW, DELETE_ID, 0, "删除此成员");
			menu.add(LISTVIEW, DELETE_ALL, 0, "删除所有成员");
			break;
		default:
			break;
		}
	}

	/**
	 * 上下文菜单的挑选函数
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.position is the long-pressed row and is used as an index into grouplist.
		AdapterContextMenuInfo info=(AdapterContextMenuInfo)item.getMenuInfo();
				

		switch (item.getItemId()) {
		// 删除单一的群组成员
		case DELETE_ID: {
			if (item.getGroupId() == LISTVIEW) {
				// The removed member's number is also dropped from totalList, so the picker can
				// add it again later.
				totalList.remove(grouplist.remove(info.position).getPhone());
				// The adapter gets grouplist itself, so list and adapter hold the same list.
				mchGroupAdapter.setItems(grouplist);
				mchGroupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(group_phone_listview);
				memberNumbersTextView.setText(grouplist.size()+"人");
	
			}
			break;
		}
		
		// 删除所有群组成员
		case DELETE_ALL: {
			if (item.getGroupId() == LISTVIEW) {
				 // Frees every member's number in totalList before the list is emptied.
				 for(MchContactor mgc:grouplist){
				   totalList.remove(mgc.getPhone());
				}
			 grouplist.clear();
			 mchGroupAdapter.setItems(grouplist);
			 mchGroupAdapter.notifyDataSetChanged();
			 setListViewHeightBasedOnChildren(group_phone_listview);
			 memberNumbersTextView.setText(grouplist.size()+"人");
				
			}
			
		   break;
		}
        
	
		default:
			// Unhandled ids go to super; handled ones fall through to return true.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/*
	 * 动态计算ListView的高度
	 */

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// The cast assumes the list's adapter is a MchContactorAdapter; any other adapter throws
		// ClassCastException.
		MchContactorAdapter cAdapter = (MchContactorAdapter) listView
				.getAdapter();
		if (cAdapter == null) {
			return;
		}

		int totalHeight = 0;
		if (cAdapter.getCount() > 0) {
			for (int i = 0; i < cAdapter.getCount(); i++) {
				// Passing a null convertView inflates a fresh row for each item so it can be
				// measured.
				View listItem = cAdapter.getView(i, null, listView);
				// Both specs have zero mode bits, so they are MeasureSpec.UNSPECIFIED and each row
				// reports its natural height.
				listItem.measure(0, 50);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds the dividers between rows, for example three 60px rows with a 2px divider give
			// 180 + 2*2 = 184.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (cAdapter.getCount() - 1));

			listView.setLayoutParams(params);
		} else {
			// An empty list is hidden; onActivityResult makes it visible again after members are
			// added.
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * 监听器,该部分的ActivityResult是刷新界面数据的
	 */

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		//从GroupContactListViewActivity联系人列表中获得数据
		switch (requestCode) {
		case 100: {
			if (resultCode == Activity.RESULT_OK) {
				// 从联系人列表返回的成员
				mchGroupArrayList = data.getParcelableArrayListExtra("MchGroupContactList");
				ArrayList<MchContactor> temp=toList(mchGroupArrayList);
			if(mchGroupArrayList != null && mchGroupArrayList.size() > 0) {					
				// addedcontact buffers only this result's new beans; it is cleared at the end of
				// the method.
				addedcontact.addAll(temp);//添加到要用到的集合中,方便进行pk
				grouplist.addAll(temp);
					if (addedcontact.size() > 0)
					{		
					    // Re-setting the adapter and list makes the rows reappear after the list
					    // was hidden for being empty.
					    group_phone_listview.setAdapter(mchGroupAdapter);
						mchGroupAdapter.setItems(grouplist);
					    mchGroupAdapter.notifyDataSetChanged();
					    setListViewHeightBasedOnChildren(group_phone_listview);
					    group_phone_listview.setVisibility(View.VISIBLE);
					
					}
				}
			}
			break;
		}
	}

		// 将选中成员的数量显示在界面中
		int allmember =0;
		// Runs for every request and result code, so even a cancelled pick refreshes the count of
		// checked members.
		for(int i=0;i<grouplist.size();i++){
			if(grouplist.get(i).isChecked()==1){
				allmember++;
			}
		}
		memberNumbersTextView.setText(allmember+"人");
		addedcontact.clear();
	}
	
	/**
	 * 将从集合中传出来的Oject类转成ArrayList<MchContactor>,方便进行列表初始化
	 * @param bundle
	 */
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle){

		// Uses the same dedup as groupConsToMchConList against the shared totalList, so picking a
		// number already in the group adds nothing.
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		int groupConSize = bundle.size();
		for (int i = 0; i < groupConSize; i++) {
			// Any other Parcelable type in the extra throws ClassCastException.
			MchGroupContact groupContact = (MchGroupContact) bundle.get(i);
			if(!totalList.contains(groupContact.getPhonenumber())){
				MchContactor bean = new MchContactor();
				bean.setName(groupContact.getContactname());
				bean.setPhone(groupContact.getPhonenumber());
				totalList.add(groupContact.getPhonenumber());
				list.add(bean);
			}
		}
		return list;
	}
	
	
	/**
	 * Toggles a member's checked flag between 0 and 1 on tap. The tapped row's image is updated
	 * directly instead of through notifyDataSetChanged. Checked members are then recounted for the
	 * counter text.
	 */
	class OnItemClickListenerEvent implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			  int count=0;// 被添加成员的个数
			// A flag value other than 0 or 1 matches neither branch, and the tap does nothing.
			if (grouplist.get(position).isChecked() == 0) {
				// 更新当前列表
				MchContactor temp = (MchContactor) grouplist.get(position);
				temp.setChecked(1);
				ImageView button_meeting_type_selector = (ImageView) view
						.findViewById(R.id.button_meeting_type);
				button_meeting_type_selector
						.setImageResource(R.drawable.goux_a);		
				
				for (int i = 0; i < grouplist.size(); i++) {
					if (grouplist.get(i).isChecked() == 1)
						count++;
				}		
				memberNumbersTextView.setText(count + "人");
			} else if (grouplist.get(position).isChecked() == 1) {
				MchContactor temp = (MchContactor) grouplist.get(position);
				temp.setChecked(0);
				for (int i = 0; i < grouplist.size(); i++) {
					if (grouplist.get(i).isChecked() == 1)
						count++;
				}
				ImageView button_meeting_type_selector = (ImageView) view
						.findViewById(R.id.button_meeting_type);
				button_meeting_type_selector
						.setImageResource(R.drawable.goux);
				memberNumbersTextView.setText(count + "人");
				
			}

		}
}
}
