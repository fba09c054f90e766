/*
 * Shows the members of one contact group in a list, starting from the MchGroup passed in the
 * intent. Users can tick members, open a tapped member's contact card or offer to create the
 * contact, and drive the add, delete, call, rename and delete-group actions through child screens.
 * Results return through onActivityResult, which mostly reloads members from MchGroupContactDao by
 * groupNumber and rebuilds the adapter. grouplist backs both the adapter and the count label.
 * mgc_query holds the last tapped contact for the cache updates on result codes 200 and 300.
 * initViews must run before bindEvent and initData, which use the views it finds.
 */
package com.talvivan.newappcode.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.maillist.EditLinkManActivity;
import com.talvivan.newappcode.activity.maillist.LookContactActivity;
import com.talvivan.newappcode.widget.GroupCommonDialog;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.GroupContactListViewActivity;
import com.talvivan.scut.ui.meeting.view.MchContactorAdapter;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LookGroupInfoActivity extends Activity implements OnClickListener {
	private TextView alterTitle;
	private ImageView iv_back, iv_menu_dialog;
	private EditText groupNameEt;
	private Button btn_groupSubmit;
	private TextView memberNumbersTextView = null;

	private TextView tv_title;
	private int clickPos;// 记录下点击的item位置
	private ArrayList<MchContactor> grouplist;// 当前群组成员

	private ListView group_phone_listview;// 显示每个群组中包含的人员信息
	private RelativeLayout rl_create_new_group_addmember;// 用来点击增加群组成员
	private ArrayList<MchContactor> addedcontact = new ArrayList<MchContactor>();
	private RelativeLayout rel_no_member;

	/**
	 * Compared with the selected menu item's group id and item id in onContextItemSelected; only
	 * group 0 with item 1 or 2 is handled here.
	 */
	private static final int LISTVIEW = 0;
	private static final int DELETE_ID = 1;// 删除单个
	private static final int DELETE_ALL = 2;// 全部删除
	/**
	 * Phone numbers already converted by toList and groupConsToMchConList; both skip any number
	 * listed here, and nothing clears it, so a number converted once is skipped on every later
	 * call.
	 */
	List<String> totalList = new ArrayList<String>();
	private MchGroup groupInfo;// 取出分组信息
	/**
	 * Set on every list tap to the matching cached contact, or to a new one built from the row;
	 * result codes 200 and 300 remove it from the shared cache, so a tap must come before those
	 * results.
	 */
	private MchGroupContact mgc_query;
	/**
	 * Group id taken from the "groupId" extra and used as the key for every queryByGroupId and
	 * SelectByPrimaryId call; being static, it is shared by all instances and the latest onCreate
	 * overwrites it.
	 */
	private static String groupNumber;

	private MchContactorAdapter mchGroupAdapter = null;
	private ArrayList<Parcelable> mchGroupArrayList = null;
	
	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;

	private String groupName = null;
	/**
	 * Starts as an empty list in initData; nameIsfitable compares candidate names against it.
	 */
	private ArrayList<String> namelist;

	/**
	 * Read from the "isAdd" extra, defaulting to false.
	 */
	private boolean mIsAdd = false; // 利用这个参数判断是不是为增加群组成员操作
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, which is why this runs first
		// in onCreate.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_alert_new_group);
		
		// 初始化组件
		initViews();
		// Listeners are attached to views that initViews has just looked up; initData only fills
		// those views with data.
		bindEvent();
		// 初始化相关数据
		initData();
	}

	/**
	 * 组件初始化
	 */
	private void initViews() {
		tv_title= (TextView) findViewById(R.id.tv_title);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_menu_dialog = (ImageView) findViewById(R.id.iv_check);// 选择群组弹出的菜单

		// 用来显示群组成员的数量
		memberNumbersTextView = (TextView) findViewById(R.id.tv_create_new_group_numbers);
		groupNameEt = (EditText) findViewById(R.id.et_alter_create_new_group_name);
		group_phone_listview = (ListView) findViewById(R.id.group_phone_listview);
		rl_create_new_group_addmember = (RelativeLayout) findViewById(R.id.rl_create_new_group_addmember);
		
			btn_groupSubmit = (Button) findViewById(R.id.btn_groupSubmit);
			rel_no_member = (RelativeLayout) findViewById(R.id.rel_no_member);
	}

	/**
	 * 初始化相关数据
	 */
	@SuppressWarnings("unchecked")
	private void initData() {
		
			// The bottom button is labelled for adding members, and onClick starts
			// OperateGroupMemActivity with "add" for it.
			btn_groupSubmit.setText("添加成员");
		if (grouplist == null) {
			grouplist = new ArrayList<MchContactor>();
		}
		
		this.namelist = new ArrayList<String>();

		groupDao = new MchGroupDao(this);
		groupContactDao = new MchGroupContactDao(this);
		
		mchGroupAdapter = new MchContactorAdapter(this, 1);

		// The "GroupInfo" extra may be absent; then the list and the empty-state view keep their
		// layout visibility and grouplist stays empty.
		groupInfo = (MchGroup) getIntent().getSerializableExtra("GroupInfo");
		mIsAdd = getIntent().getBooleanExtra("isAdd", false);
		groupNumber = getIntent().getStringExtra("groupId");
		// This local shadows the groupName field, which stays null. The caller must supply
		// "groupName", or the equals call below throws NullPointerException.
		String groupName = getIntent().getStringExtra("groupName");

		// Only the title swaps this fixed marker name for a placeholder; the edit box below still
		// receives the raw name.
		if (groupName.equals("多方通话hgfq")) {
			tv_title.setText("未命名");
		}else{
			tv_title.setText(groupName);
		}
		
		groupNameEt.setText(groupName);
		
		if(groupInfo != null){
			List<MchGroupContact> alterContacts = groupInfo
					.getGroupContactslist();
			if (alterContacts != null && alterContacts.size() > 0) {
				rel_no_member.setVisibility(View.GONE);
				group_phone_listview.setVisibility(View.VISIBLE);
				// toList2 converts every member without de-duplication, and grouplist then refers
				// to the same list object that was handed to the adapter.
				final ArrayList<MchContactor> contactorList = toList2(alterContacts);
				mchGroupAdapter.setItems(contactorList);
				grouplist = contactorList;
				// Here the label shows the total member count; after item clicks and activity
				// results it is rewritten with the number of ticked members.
				memberNumbersTextView.setText(contactorList.size() + "人");
				group_phone_listview.setAdapter(mchGroupAdapter);
				mchGroupAdapter.notifyDataSetChanged();
			} else {
				// 没有群组成员的情况，显示点击增加群组成员
				rel_no_member.setVisibility(View.VISIBLE);
				group_phone_listview.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 绑定事件
	 */
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		
		rl_create_new_group_addmember.setOnClickListener(this);
		
		btn_groupSubmit.setOnClickListener(this);
		
		iv_menu_dialog.setOnClickListener(this);
		
		group_phone_listview
				.setOnItemClickListener(new OnItemClickListenerEvent());
		// A long press on a row now opens a context menu built by onCreateContextMenu, and the
		// choice arrives in onContextItemSelected.
		registerForContextMenu(group_phone_listview);// 创建长按菜单

	}

	/**
	 * Returns false when name equals any entry in namelist and true otherwise, which includes an
	 * empty namelist. The break after a match means the else branch never undoes a false.
	 */
	private boolean nameIsfitable(String name) {
		boolean flag = true;

		for (int i = 0; i < namelist.size(); i++) {
			if (name.equals(namelist.get(i))) {
				flag = false;
				break;
			} else {
				flag = true;
			}
		}
		return flag;

	}

	/**
	 * Converts group contacts to contactors, skipping numbers already in totalList and adding new
	 * ones to it. Null or empty input yields a new empty list. Example: with totalList empty,
	 * numbers A, B, A give two contactors and totalList [A, B]; a later call with [A] returns an
	 * empty list.
	 */
	public ArrayList<MchContactor> groupConsToMchConList(
			ArrayList<MchGroupContact> alterContacts) {
		ArrayList<MchContactor> list;
		if (alterContacts != null && !alterContacts.isEmpty()) {
			list = new ArrayList<MchContactor>();
			MchGroupContact groupContact;
			final int groupConSize = alterContacts.size();
			for (int i = 0; i < groupConSize; i++) {
				groupContact = alterContacts.get(i);
				if (!totalList.contains(groupContact.getPhonenumber())) {
					MchContactor bean = new MchContactor();
					bean.setName(groupContact.getContactname());
					bean.setPhone(groupContact.getPhonenumber());
					bean.setLookHeadUri(groupContact.getHeadUri());
					totalList.add(groupContact.getPhonenumber());
					list.add(bean);
				}
			}
		} else {
			list = new ArrayList<MchContactor>();
		}

		return list;
	}

	/**
	 * Runs ContactsLoader.queryCompanyEmail off the UI thread, then opens LookContactActivity on
	 * the UI thread. The background result is only logged; mchCon itself goes out as
	 * "LinkManInfo".
	 */
	private void getCompanyEmail(final MchGroupContact mchCon,
			final int position) {

		new AsyncTask<MchGroupContact, String, MchGroupContact>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected MchGroupContact doInBackground(
					MchGroupContact... params) {
				MchGroupContact mgc = new MchGroupContact();
				mgc = ContactsLoader.queryCompanyEmail(
						LookGroupInfoActivity.this, mchCon);
				Log.e("mgc", "" + mgc);
				return mgc;
			}

			@Override
			protected void onPostExecute( MchGroupContact result) {
				Intent intent = new Intent(LookGroupInfoActivity.this,
						LookContactActivity.class);
				intent.putExtra("LinkManInfo", (java.io.Serializable) mchCon);
				intent.putExtra("Position", position);
				// Request code 100 sends the return into onActivityResult's reload branch, where
				// result codes 200 and 300 update the shared cache using mgc_query.
				startActivityForResult(intent, 100);
			}
		}.execute();

	}

	/**
	 * Shows a confirmation dialog. On confirm it opens EditLinkManActivity with the contact and
	 * "isAddContact" set to true, using request code 100 so the return reloads the group.
	 */
	public void createNewContact(final MchGroupContact mgc) {
		final GroupCommonDialog gcdialog = new GroupCommonDialog(
				LookGroupInfoActivity.this);
		gcdialog.setTitle("提示");
		gcdialog.setContentNoEdit("通讯录中没有该联系人，是否添加？");
		gcdialog.show();
		gcdialog.setBtnSureNoEditOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gcdialog.cancel();

				Intent intent = new Intent(LookGroupInfoActivity.this,
						EditLinkManActivity.class);
				intent.putExtra("LinkManInfo", (java.io.Serializable) mgc);
				intent.putExtra("isAddContact", true);
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent it;
		
		switch (v.getId()) {
		// Empties grouplist and shows a count of 0 before finishing.
		case R.id.iv_back:// 返回
			// 清空所有选择后退出.

			Iterator<MchContactor> iter = grouplist.iterator();
			MchContactor mgc;
			while (iter.hasNext()) {
				mgc = iter.next();
				grouplist.remove(mgc.getPhone());
			}
			grouplist.clear();
			memberNumbersTextView.setText(grouplist.size() + "人");
			finish();
			break;
			
		// GroupMenuActivity replies with a result code under request 222, and onActivityResult
		// maps that code to call, add, delete, rename or delete-group.
		case R.id.iv_check:
			Intent intent_menu = new Intent(this, GroupMenuActivity.class);
			startActivityForResult(intent_menu, 222);
			break;

		// The picker's "MchGroupContactList" result is merged into this group under request code
		// 100.
		case R.id.rl_create_new_group_addmember:// 继续添加成员或者是添加参会人
			it = new Intent();
			it.setClass(this, GroupContactListViewActivity.class);
			startActivityForResult(it, 100);
			break;

		// Request code 100 makes the return reload members from the database and rewrite the group
		// record.
		case R.id.btn_groupSubmit:// 这儿是查看群组详细信息中底部的按钮，
			Intent it_add = new Intent(LookGroupInfoActivity.this , OperateGroupMemActivity.class);
			it_add.putExtra("GroupInfo", groupInfo);
			it_add.putExtra("Operate", "add");
			startActivityForResult(it_add, 100);
			break;

		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	/**
	 * 长按删除,从群组的grouplist中移除掉联系人,更新viwe.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case DELETE_ID:
			if (item.getGroupId() == LISTVIEW) {
				grouplist.remove(info.position);
				mchGroupAdapter.setItems(grouplist);
				mchGroupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(group_phone_listview);
				memberNumbersTextView.setText(grouplist.size() + "人");
			}
			break;
		case DELETE_ALL:
			if (item.getGroupId() == LISTVIEW) {
				Iterator<MchContactor> iter = grouplist.iterator();
				MchContactor mgc;
				while (iter.hasNext()) {
					mgc = iter.next();
					grouplist.remove(mgc.getPhone());
				}
				grouplist.clear();
				mchGroupAdapter.setItems(grouplist);
				mchGroupAdapter.notifyDataSetChanged();

				setListViewHeightBasedOnChildren(group_phone_listview);
				memberNumbersTextView.setText(grouplist.size() + "人");
			}
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * listview 高随着adapter的data变化而变化.
	 * 
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter

		MchContactorAdapter cAdapter = (MchContactorAdapter) listView.getAdapter();
		if (cAdapter == null) {
			return;
		}
		if (cAdapter.getCount() > 0) {
			
			// 固定列表高度
			int totalHeight = 0;
			for (int i = 0; i < cAdapter.getCount(); i++) {
				// cAdapter.getCount()返回数据项的数目
				View listItem = cAdapter.getView(i, null, listView);
				// Both arguments are MeasureSpecs whose mode bits are zero, that is UNSPECIFIED,
				// so each row reports its natural height.
				listItem.measure(0, 50);
				// 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight();
				// 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight()
					* (cAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符的高度
			listView.setLayoutParams(params);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理各页面的返回结果，从数据库获取最新群组联系人，更新群组对象和群组view.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 covers returns from the contact picker, LookContactActivity,
		// EditLinkManActivity and the add operation in OperateGroupMemActivity.
		if (requestCode == 100) {
			ContactsLoader contactsLoader = new ContactsLoader(LookGroupInfoActivity.this);
			final List<MchGroupContact> contactListCache = CacheHolder.getInstance().getContactList();
			final Map<String, String> map = CacheHolder.getInstance().getNameMap();
			
			if (resultCode == RESULT_OK) {
				// RESULT_OK may arrive without data or without a picked list; then nothing is
				// inserted and the group is only reloaded.
				ArrayList<MchGroupContact> picked = data == null ? null : data
						.<MchGroupContact> getParcelableArrayListExtra("MchGroupContactList");
				if (picked != null) { // 从通讯录选择或手动输入的成员存入本群组
					// Picked members are checked against the numbers already stored for this
					// group, so re-picking an existing member does not store it again.
					List<MchGroupContact> members = groupContactDao.queryByGroupId(groupNumber, this);
					List<String> numbers = new ArrayList<String>();
					for (MchGroupContact c : members)
						numbers.add(c.getPhonenumber());
					for (MchGroupContact c : picked) {
						if (!numbers.contains(c.getPhonenumber())) {
							MchGroupContact contact = new MchGroupContact();
							contact.setGroupid(groupNumber);
							contact.setContactname(c.getContactname());
							contact.setPhonenumber(c.getPhonenumber());
							contact.setHeadUri(c.getHeadUri());
							groupContactDao.createOrUpdate(contact);
						}
					}
				}
				List<MchGroupContact> list = groupContactDao.queryByGroupId(
						groupNumber, this);
				// The group must exist in the database, since the selected record is used without
				// a null check. Its member list and count are rewritten from the fresh query.
				groupInfo = groupDao.SelectByPrimaryId(groupNumber);
				groupInfo.setGroupContactslist(list);
				groupInfo.setGroupcount(list.size());
				groupDao.update(groupInfo);

				if (list != null && list.size() != 0) {
					rel_no_member.setVisibility(View.GONE);
					group_phone_listview.setVisibility(View.VISIBLE);

					final ArrayList<MchContactor> temp = toList2(list);

					// 更新grouplist
					this.grouplist.clear();
					this.grouplist.addAll(temp);
					// A new adapter is built on every refresh and re-attached to the list.
					mchGroupAdapter = new MchContactorAdapter(this, 1);
					mchGroupAdapter.setItems(grouplist);
					group_phone_listview.setAdapter(mchGroupAdapter);
					mchGroupAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(group_phone_listview);
				} else {
					rel_no_member.setVisibility(View.VISIBLE);
					group_phone_listview.setVisibility(View.GONE);
				}

			} else if (resultCode == 200) {
				// data must be non-null for this result code. A missing "idUpdate" extra yields 0.
				final long idUpdate = data.getIntExtra("idUpdate", 0);// 返回修改的联系人的id

				// Loads the edited contact off the UI thread. The result then replaces the
				// clicked contact in the shared cache and name map, the cache is re-sorted, and a
				// broadcast tells other screens to refresh.
				new AsyncTask<MchGroupContact, String, MchGroupContact>() {

					@Override
					protected MchGroupContact doInBackground(
							MchGroupContact... params) {
						MchGroupContact mgc = new MchGroupContact();
						// queryOneContact must return a contact, since its id is set on the result
						// straight away.
						mgc = contactsLoader.queryOneContact(idUpdate);
						mgc.setConId(String.valueOf(idUpdate));
						return mgc;
					}

					@Override
					protected void onPostExecute(
							MchGroupContact result) {
						// The replacement contact keeps the tapped contact's back head photo URL,
						// or an empty string when there is none.
						String strUrl = "";
						if (mgc_query.getBackHeadPhotoUrl() != null
								&& !"".equals(mgc_query.getBackHeadPhotoUrl())) {
							strUrl = mgc_query.getBackHeadPhotoUrl();
						}

						// 从总表中移除,更新map
						if (contactListCache != null
								&& contactListCache.size() > 0) {
							// List.remove(Object) drops only the first equal entry, so the two
							// calls remove up to two copies of mgc_query.
							contactListCache.remove(mgc_query);
							contactListCache.remove(mgc_query);
							// The shared name map is keyed by phone number, so the old number is
							// dropped and the result's number is mapped to its name below.
							map.remove(mgc_query.phonenumber);
						} else {
							Log.e("都为空重新查", "都为空");
						}

						result.setBackHeadPhotoUrl(strUrl);

						// 将新的mgc加入
						contactListCache.add(result);

						map.put(result.phonenumber, result.contactname);

						// The cache is sorted again with Mycomparator because the replacement was
						// appended at the end.
						final Comparator comp = new Mycomparator();
						Collections.sort(contactListCache, comp);
						Intent intent = new Intent();
						intent.setAction("com.talvivan.modifyContact");
						sendBroadcast(intent);

						// 更新view
						if (groupContactDao == null) {
							groupContactDao = new MchGroupContactDao(
									LookGroupInfoActivity.this);
						}

						List<MchGroupContact> list = groupContactDao
								.queryByGroupId(groupNumber,
										LookGroupInfoActivity.this);
						if (list == null || list.size() <= 0) {
							list = new ArrayList<MchGroupContact>();
						}
						groupContactDao.release();
						final ArrayList<MchContactor> temp = toList2(list);

						// 更新grouplist
						LookGroupInfoActivity.this.grouplist.clear();
						LookGroupInfoActivity.this.grouplist.addAll(temp);
						mchGroupAdapter = new MchContactorAdapter(LookGroupInfoActivity.this, 1);
						mchGroupAdapter.setItems(grouplist);
						group_phone_listview.setAdapter(mchGroupAdapter);
						mchGroupAdapter.notifyDataSetChanged();
						setListViewHeightBasedOnChildren(group_phone_listview);
					}
				}.execute();
			} else if (resultCode == 300) {
				// 从总表中移除
				if (contactListCache != null && contactListCache.size() > 0) {
					contactListCache.remove(mgc_query);
					contactListCache.remove(mgc_query);
					map.remove(mgc_query.phonenumber);
				} else {
					Log.e("都为空重新查", "都为空");
				}

				final Comparator comp = new Mycomparator();
				Collections.sort(contactListCache, comp);

				List<MchGroupContact> list = groupContactDao
						.queryByGroupId(groupNumber, this);
				final ArrayList<MchContactor> temp = toList2(list);

				// 更新grouplist
				this.grouplist.clear();
				this.grouplist.addAll(temp);
				mchGroupAdapter = new MchContactorAdapter(this, 1);
				mchGroupAdapter.setItems(grouplist);
				group_phone_listview.setAdapter(mchGroupAdapter);
				mchGroupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(group_phone_listview);
			}
			
		}else if (requestCode == 222) {// 选择菜单
			// Call and delete only proceed when the in-memory group has at least one member;
			// otherwise a toast is shown. Both use request code 500, so a 501 reply reloads
			// members. Add uses 100, and the rename and delete-group codes open dialogs here.
			if (resultCode == 999) {// 通话
				if (groupInfo.getGroupContactslist() != null
				&& groupInfo.getGroupContactslist().size() > 0) {

				Intent it = new Intent(LookGroupInfoActivity.this , OperateGroupMemActivity.class);
				it.putExtra("GroupInfo", groupInfo);
				it.putExtra("Operate", "call");
				startActivityForResult(it, 500);
			} else {
				Toast.makeText(LookGroupInfoActivity.this,
						"请先添加群组成员再发起通话", Toast.LENGTH_SHORT).show();
			}
			} else if (resultCode == 888) {// 新增
				Intent it = new Intent(LookGroupInfoActivity.this , OperateGroupMemActivity.class);
				it.putExtra("GroupInfo", groupInfo);
				it.putExtra("Operate", "add");
				startActivityForResult(it, 100);

			} else if (resultCode == 777) {// 删除
				if (groupInfo.getGroupContactslist() != null
				&& groupInfo.getGroupContactslist().size() > 0) {

				Intent it = new Intent(LookGroupInfoActivity.this , OperateGroupMemActivity.class);
				it.putExtra("GroupInfo", groupInfo);
				it.putExtra("Operate", "delete");
				startActivityForResult(it, 500);
			} else {
				Toast.makeText(LookGroupInfoActivity.this,
						"还没有群组成员，赶快添加吧", Toast.LENGTH_SHORT).show();
			}
			} else if (resultCode == 666) {// 重命名
				renameGroup();
			} else if (resultCode == 555) {// ---群组删除
				deleteGroup();
			}
		}
		//OperateGroupMemActivity.java
		else if (requestCode == 500 && resultCode == 501) {
			List<MchGroupContact> list = groupContactDao.queryByGroupId(groupNumber, this);
			groupInfo.setGroupContactslist(list);
			groupInfo.setGroupcount(list.size());

			if (list != null && list.size() != 0) {
				rel_no_member.setVisibility(View.GONE);
				group_phone_listview.setVisibility(View.VISIBLE);

				final ArrayList<MchContactor> temp = toList2(list);

				// 更新grouplist
				this.grouplist.clear();
				this.grouplist.addAll(temp);
				mchGroupAdapter = new MchContactorAdapter(this, 1);
				mchGroupAdapter.setItems(grouplist);
				group_phone_listview.setAdapter(mchGroupAdapter);
				mchGroupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(group_phone_listview);
			} else {
				rel_no_member.setVisibility(View.VISIBLE);
				group_phone_listview.setVisibility(View.GONE);
			}

		}
		// Runs after every branch, including unmatched codes, and sets the label to the number of
		// ticked members rather than the total.
		int allmember = 0;
		int real = 0;
		for (int i = 0; i < grouplist.size(); i++) {
			if (grouplist.get(i).isChecked() == 1) {
				allmember++;
			}
		}
		real = allmember;
		memberNumbersTextView.setText(real + "人");
		addedcontact.clear();
	}

	/**
	 * An empty or null name leaves the dialog open and shows a toast. Otherwise it hides the
	 * keyboard, closes the dialog, and updates the title and the stored group name.
	 */
	public void renameGroup() {
		final GroupCommonDialog gcdialog = new GroupCommonDialog(LookGroupInfoActivity.this);
		gcdialog.setTitle("重命名");
		gcdialog.setEditShowNoContent();
		gcdialog.show();

		gcdialog.setBtnSureHaveEditOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = gcdialog.getEtName();

				if (name == null || name.equals("")) {
					Toast.makeText(getApplicationContext(), "请先输入新的群组名称",
							Toast.LENGTH_SHORT).show();
				} else {
					Tool.hideSoftInput(LookGroupInfoActivity.this, gcdialog.getEtNameView());
					gcdialog.cancel();// 关闭对话框.
					tv_title.setText(name);
					groupInfo.setGroupname(name);
					groupDao.update(groupInfo);
				}

			}
		});
	}

	/**
	 * 删除群组(首先从数据库删除群组人信息;其次删除群组信息),然后关闭页面.
	 */
	public void deleteGroup() {
		final GroupCommonDialog gcdialog = new GroupCommonDialog(LookGroupInfoActivity.this);
		gcdialog.setTitle("提示");
		gcdialog.setContentNoEdit("是否删除分组");
		gcdialog.show();

		gcdialog.setBtnSureNoEditOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gcdialog.cancel();// 关闭对话框.
				// 删除联系人的过程
				List<MchGroupContact> group_contacts;
				group_contacts = groupInfo.getGroupContactslist() != null ? groupInfo
						.getGroupContactslist() : new ArrayList<MchGroupContact>();
				MchGroupContact groupContact;
				// The cast requires getGroupContactslist to return an ArrayList; other List types
				// throw ClassCastException.
				final Iterator<MchGroupContact> iter = ((ArrayList<MchGroupContact>) group_contacts)
						.iterator();
				while (iter.hasNext()) {
					groupContact = iter.next();
					groupContactDao.delete(groupContact);
				}
				// The member rows are deleted before the group record, and both DAOs are released
				// before the screen closes.
				groupDao.delete(groupInfo);
				groupContactDao.release();
				groupDao.release();
				finish();
			}
		});
	}

	/**
	 * Uses the same totalList de-duplication as groupConsToMchConList, but there is no null or
	 * empty guard, and every element must be a MchGroupContact or the cast throws.
	 */
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle) {
		final ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		MchGroupContact groupContact;
		for (int i = 0; i < bundle.size(); i++) {
			groupContact = (MchGroupContact) (bundle.get(i));
			if (!totalList.contains(groupContact.getPhonenumber())) {
				MchContactor bean = new MchContactor();
				bean.setName(groupContact.getContactname());
				bean.setPhone(groupContact.getPhonenumber());
				bean.setLookHeadUri(groupContact.getHeadUri());
				totalList.add(groupContact.getPhonenumber());
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * Converts every member in order, keeping duplicates and ignoring totalList; a null argument
	 * throws.
	 */
	public ArrayList<MchContactor> toList2(
			final List<MchGroupContact> bundle) {
		final ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		MchGroupContact groupContact;
		for (int i = 0; i < bundle.size(); i++) {
			groupContact = bundle.get(i);
			MchContactor bean = new MchContactor();
			bean.setName(groupContact.getContactname());
			bean.setPhone(groupContact.getPhonenumber());
			bean.setLookHeadUri(groupContact.getHeadUri());
			list.add(bean);
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling each DAO after release keeps a second onDestroy from releasing it again.
		if (groupContactDao != null) {
			groupContactDao.release();
			groupContactDao = null;
		}
		if (groupDao != null) {
			groupDao.release();
			groupDao = null;
		}
	}

	/**
	 * 圈选CheckBox事件
	 */
	class OnItemClickListenerEvent implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int real, count = 0;
			LookGroupInfoActivity.this.clickPos = position;
			// Only flag values 0 and 1 are toggled; any other value leaves the row and the label
			// unchanged.
			if (grouplist.get(position).isChecked() == 0) {
				grouplist.get(position).setChecked(1);
				((ImageView) view.findViewById(R.id.button_meeting_type))
						.setImageResource(R.drawable.goux_a);
				for (int i = 0; i < grouplist.size(); i++) {
					if (grouplist.get(i).isChecked() == 1) {
						count++;
					}
				}
				real = count;
				LookGroupInfoActivity.this.memberNumbersTextView.setText(real
						+ "人");
			} else if (grouplist.get(position).isChecked() == 1) {
				grouplist.get(position).setChecked(0);
				for (int i = 0; i < grouplist.size(); i++) {
					if (grouplist.get(i).isChecked() == 1) {
						count++;
					}
				}
				((ImageView) view.findViewById(R.id.button_meeting_type))
						.setImageResource(R.drawable.goux);
				LookGroupInfoActivity.this.memberNumbersTextView.setText(count
						+ "人");
			}

			// 取出当前点击的联系人信息.
			MchContactor mct = grouplist.get(position);
			mgc_query = new MchGroupContact();
			List<MchGroupContact> contactListCache = CacheHolder
					.getInstance().getContactList();
			boolean hasFind = false;

			// A cached contact matches only when one of its phone numbers equals the row's phone
			// and its name equals the row's name exactly; the first match ends both loops.
			for (MchGroupContact contact : contactListCache) {
				// 查询号码是否存在于表中
				for (int i = 0; i < contact.phoneList.size(); i++) {
					if (contact.phoneList.get(i).equals(mct.getPhone())
							&& contact.getContactname().equals(mct.getName())) {
						mgc_query = contact;
						hasFind = true;
						break;
					}
				}
				if (hasFind) {
					break;
				}
			}

			if (mgc_query.phoneList != null && mgc_query.phoneList.size() > 0) {
				// 表中含有这一联系人信息
				getCompanyEmail(mgc_query, position);
			} else {
				mgc_query.setContactname(mct.getName());
				mgc_query.setPhonenumber(mct.getPhone());
				mgc_query.phoneList.add(mct.getPhone());
				createNewContact(mgc_query);
			}
		}
	}

}
