/*
 * Lets the user build a new meeting group: pick contacts in another screen, tick which ones
 * belong, name the group, then save it. Picked contacts arrive through onActivityResult, are
 * filtered against the phone numbers already shown (totalList), and are appended to grouplist. The
 * adapter shares that same list, so taps, context-menu deletions and new picks all edit one list
 * before the adapter is notified. On submit, the name is checked against the names loaded at
 * startup by getContactNameList. The ticked rows are saved through the two DAOs, and the new group
 * is returned to the caller in the result Intent.
 */
package com.talvivan.scut.ui.meeting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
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
import com.talvivan.scut.ui.common.GroupContactListViewActivity;
import com.talvivan.scut.util.PingYinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 掌上移动会议---->创建新群组操作
 */
public class CreateNewGroupActivity extends Activity implements OnClickListener {
	/**
	 * Serves both as the adapter mode passed to MchContactorAdapter and as the context-menu group
	 * id; because the adapter only hides the tick icon for mode 1, passing 0 keeps the tick column
	 * visible.
	 */
	private static final int LISTVIEW = 0;
	private static final int DELETE_ID = Menu.FIRST;
	private static final int DELETE_ALL = Menu.FIRST + 1;
	private TextView memberNumbersTextView = null;
	private EditText editText = null;
	private ImageView iv_back;
	private RelativeLayout rl_create_new_group_addmember = null;
	private Button btn_groupSubmit = null;

	private String groupName = null;

	public Boolean onActivityResult = false;
	// 已加入列表的手机号码
	private List<String> totalList = new ArrayList<String>();

	/**
	 * Rows currently on screen; each entry's checked flag (0 or 1) decides whether it becomes a
	 * member on submit, and the same list object is handed to the adapter via setItems.
	 */
	private ArrayList<MchContactor> grouplist = new ArrayList<MchContactor>();
	/**
	 * Per-result buffer: filled with the newly accepted contacts of one pick and emptied at the
	 * end of every onActivityResult.
	 */
	private ArrayList<MchContactor> addedcontact = new ArrayList<MchContactor>();

	private ListView group_phone_listview = null;
	private MchContactorAdapter MchGroupAdapter = null;
	private MchGroupListAdapter mchGroupListAdapter = null;
	private ArrayList<Parcelable> mchGroupArrayList = null;
	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;
	/**
	 * Names of the groups already stored, filled in onCreate and consulted by nameIsfitable to
	 * reject a duplicate name.
	 */
	private ArrayList<String> namelist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this runs ahead of the
		// layout being set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_create_new_group);
		groupDao = new MchGroupDao(this);
		groupContactDao = new MchGroupContactDao(this);
		memberNumbersTextView = (TextView) findViewById(R.id.tv_create_new_group_numbers);
		editText = (EditText) findViewById(R.id.et_create_new_group_name);
		rl_create_new_group_addmember = (RelativeLayout) findViewById(R.id.rl_create_new_group_addmember);
		btn_groupSubmit = (Button) findViewById(R.id.btn_groupSubmit);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_create_new_group_addmember.setOnClickListener(this);
		btn_groupSubmit.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		// Built before any rows exist; it is attached to the ListView only when the first
		// non-empty pick comes back.
		MchGroupAdapter = new MchContactorAdapter(this, LISTVIEW);

		// Existing names are read once here, so a group saved elsewhere while this screen is open
		// is not checked against.
		getContactNameList();

		group_phone_listview = (ListView) findViewById(R.id.group_phone_listview);
		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(group_phone_listview);
		group_phone_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips the row's checked flag and then recounts every ticked row. For
				// example, with three rows of which two are ticked, tapping the unticked one shows
				// 3人.
				int count = 0;
				if (grouplist.size() == 0) {
					Toast.makeText(CreateNewGroupActivity.this, "当前群组成员人数为0，请添加群组成员", Toast.LENGTH_LONG).show();
					return;
				} else {
					// Only flags 0 and 1 are handled; a row holding any other value is left
					// unchanged.
					if (grouplist.get(position).isChecked() == 0) {
						MchContactor temp = grouplist.get(position);
						temp.setChecked(1);
						// The icon is swapped directly on the tapped row view rather than by
						// re-binding through the adapter.
						final ImageView check = (ImageView) view.findViewById(R.id.button_meeting_type);
						check.setImageResource(R.drawable.goux_a);
						for (int i = 0; i < grouplist.size(); i++) {
							if (grouplist.get(i).isChecked() == 1) {
								count++;
							}
						}
						memberNumbersTextView.setText(count + "人");
						return;
					} else if (grouplist.get(position).isChecked() == 1) {
						grouplist.get(position).setChecked(0);
						for (int i = 0; i < grouplist.size(); i++) {
							if (grouplist.get(i).isChecked() == 1) {
								count++;
							}
						}
						final ImageView check = (ImageView) view.findViewById(R.id.button_meeting_type);
						check.setImageResource(R.drawable.goux);
						memberNumbersTextView.setText(count + "人");
						return;
					}
				}

			}
		});

	}

	/**
	 * 获取已有群组的名称列表
	 * 
	 * @return ArrayList<String>
	 */
	private ArrayList getContactNameList() {
		// Cleared first so that a repeated call does not append the names twice.
		namelist.clear();
		ArrayList<MchGroup> list = groupDao.getList();
		for (int i = 0; i < list.size(); i++) {
			MchGroup mg = list.get(i);
			// The sort key is the pinyin form of the name followed by the name itself.
			mg.setSortvalue(PingYinUtil.getPingYin(mg.getGroupname()) + mg.getGroupname());
			// The full contact table is re-read for every group, so the work grows with groups
			// times contacts.
			List<MchGroupContact> groupContacts = groupContactDao.getList();
			List<MchGroupContact> tempContacts = new ArrayList<MchGroupContact>();
			for (int j = 0; j < groupContacts.size(); j++) {
				if (groupContacts.get(j).getGroupid().equals(list.get(i).getGroupid())) {
					tempContacts.add(groupContacts.get(j));
					// Group and contact are registered as observers of each other, matching the
					// linking done when a new group is submitted.
					groupContacts.get(j).addObserver(mg);
					mg.addObserver(groupContacts.get(j));
				}

			}
			mg.setGroupContactslist(tempContacts);

			// 添加群组名称
			namelist.add(mg.getGroupname());
		}
		// Returns the namelist field itself; onCreate ignores the return value and relies on the
		// field.
		return namelist;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon empties the rows and finishes without calling setResult, so the caller
			// receives the platform default, RESULT_CANCELED.
			for (final MchContactor mgc : grouplist) {
				grouplist.remove(mgc.getPhone());
			}
			grouplist.clear();
			memberNumbersTextView.setText(grouplist.size() + "人");
			finish();
			break;
		case R.id.rl_create_new_group_addmember:
			Intent it = new Intent();
			it.setClass(CreateNewGroupActivity.this, GroupContactListViewActivity.class);
			// Request code 100 must match the check in onActivityResult, or the picked contacts
			// are ignored.
			startActivityForResult(it, 100);
			break;
		case R.id.btn_groupSubmit:

			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			// Trimmed, so a name made only of spaces counts as empty and is rejected by the next
			// check.
			groupName = editText.getText().toString().trim();
			if (groupName.equals("")) {
				Toast.makeText(CreateNewGroupActivity.this, "请输入新的群组的名字", Toast.LENGTH_LONG).show();
				break;
			} else if (nameIsfitable(groupName) == true) {

				// Only reached once the name is non-empty and not already in namelist; the
				// ticked-row count below is the last gate before anything is saved.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				getSharedPreferences("mch", Context.MODE_PRIVATE);
				String groupOwner = DFTApplication.getInstance().getAccount().getAccount();
				int count = 0;
				// A count of zero stops here, before any DAO write, so no half-built group is
				// stored.
				for (int i = 0; i < grouplist.size(); i++) {
					if (grouplist.get(i).isChecked() == 1)
						count++;
				}
				if (count == 0) {
					Toast.makeText(CreateNewGroupActivity.this, "当前选中联系人为0，请重新选择", Toast.LENGTH_LONG).show();
					break;
				}
				if (grouplist != null && grouplist.size() > 0) {
					// 需要把群组和群组成员都保存起来
					ArrayList<MchGroup> groups = new ArrayList<MchGroup>();
					MchGroup mchgroup = new MchGroup();
					// The id comes from the freshly made MchGroup and is written back to it, then
					// stamped onto every member contact below.
					String gi = mchgroup.getGroupid();

					mchgroup.setGroupname(groupName);
					mchgroup.setGroupowner(groupOwner);
					mchgroup.setGroupid(gi);
					ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
					// Only ticked rows become members; each contact is written through its DAO
					// before the group itself is created.
					for (int i = 0; i < grouplist.size(); i++) {
						if (grouplist.get(i).isChecked() == 1) {
							MchGroupContact contact = new MchGroupContact();
							contact.setGroupid(mchgroup.getGroupid());
							contact.setContactname(grouplist.get(i).getName());
							contact.setPhonenumber(grouplist.get(i).getPhone());
							if (grouplist.get(i).getPhoto() != null)
								contact.setPhoto(grouplist.get(i).getPhoto());
							else
								contact.setPhoto(null);
							contact.addObserver(mchgroup);
							mchgroup.addObserver(contact);
							groupContactslist.add(contact);
							groupContactDao.create(contact);
						}
					}
					mchgroup.setGroupContactslist(groupContactslist);
					// Member count equals the ticked rows, e.g. five rows with three ticked gives
					// 3.
					mchgroup.setGroupcount(groupContactslist.size());

					groups.add(mchgroup);
					groupDao.create(mchgroup);

					// The caller reads these extras, and the Serializable "Groups" list, from the
					// result Intent.
					bundle.putString("groupowner", groupOwner);
					bundle.putString("groupid", mchgroup.getGroupid());
					bundle.putString("groupName", groupName);
					// 将群组以及群组成员信息传送回去
					bundle.putSerializable("Groups", groups);
					intent.putExtras(bundle);
					// When this activity runs inside a parent activity, the result has to be set
					// on the parent for the caller to receive it.
					if (this.getParent() == null) {
						this.setResult(RESULT_OK, intent);
					} else {
						this.getParent().setResult(RESULT_OK, intent);
					}
					// The DAOs are released only on this path, immediately before finish, and no
					// DAO call follows it.
					groupDao.release();
					groupContactDao.release();
					grouplist.clear();
					addedcontact.clear();
					finish();
				} else {
					Toast.makeText(CreateNewGroupActivity.this, "请选中联系人加入新群组", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(CreateNewGroupActivity.this, "群名称已经存在，请重新输入", Toast.LENGTH_LONG).show();
				// Only the name field is cleared; the picked rows and their ticks stay for the
				// next attempt.
				editText.setText("");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 判断新的群组名字是否存在
	 * 
	 * @return
	 */
	private boolean nameIsfitable(String name) {
		// Starts true, so an empty namelist accepts any name; the comparison is exact and
		// case-sensitive, so "Team" and "team" count as different.
		boolean flag = true;
		for (int i = 0; i < namelist.size(); i++) {
			if (name.equals(namelist.get(i))) {
				flag = false;
				break;
			} else
				flag = true;
		}

		return flag;

	}

	/**
	 * 输入Parcelable, 输出MchContactor对象列表
	 * 
	 * @param bundle: 联系人列表
	 * @return
	 */
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle) {
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();

		// Each element must be a MchGroupContact, or the cast throws ClassCastException. Because
		// each accepted number is added to totalList as soon as it is accepted, repeats within one
		// batch are dropped too: a batch with numbers A, B, A yields two entries.
		for (int i = 0; i < bundle.size(); i++) {
			MchContactor bean = new MchContactor();
			MchGroupContact groupContact = (MchGroupContact) bundle.get(i);
			if (totalList.contains(groupContact.getPhonenumber())) // 如果手机号码有重复的话，就不重复添加
				continue;
			bean.setName(groupContact.getContactname());
			bean.setPhone(groupContact.getPhonenumber());
			if (groupContact.getPhoto() != null)
				bean.setPhoto(groupContact.getPhoto());
			else
				bean.setPhoto(null);
			totalList.add(groupContact.getPhonenumber()); // 把所有选中的手机号码加入全部名单
			list.add(bean);
		}

		return list;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("返回回来", grouplist.size() + "");
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// The contacts come back under the "MchGroupContactList" key.
			mchGroupArrayList = data.getParcelableArrayListExtra("MchGroupContactList");
			ArrayList<MchContactor> temp = toList(mchGroupArrayList);
			if (mchGroupArrayList != null && mchGroupArrayList.size() > 0) {
				// New rows are appended after the existing ones; addedcontact only serves as the
				// non-empty test below.
				addedcontact.addAll(temp);
				grouplist.addAll(temp);
				Log.e("添加新的人之后", grouplist.size() + "--" + addedcontact.size() + "--" + totalList.size());
				if (addedcontact.size() > 0) {
					MchGroupAdapter.setItems(grouplist);
					// The adapter is re-attached on every accepted pick, then the list is resized
					// to show all rows.
					group_phone_listview.setAdapter(MchGroupAdapter);
					MchGroupAdapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(group_phone_listview);
					group_phone_listview.setVisibility(View.VISIBLE);
				}
			}
		}

		// Recounted even when the request was cancelled, so the label always reflects the current
		// ticked rows.
		int allmember = 0;
		for (int i = 0; i < grouplist.size(); i++) {
			if (grouplist.get(i).isChecked() == 1) {
				allmember++;
			}

		}
		memberNumbersTextView.setText(allmember + "人");

		addedcontact.clear();
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// The cast requires the list's adapter to be a MchContactorAdapter.
		MchContactorAdapter cAdapter = (MchContactorAdapter) listView.getAdapter();
		if (cAdapter == null) {
			// pre-condition
			return;
		}

		// Height is the sum of each row's measured height plus the dividers between them. For
		// example, three 60px rows with a 2px divider give 180 + 2×2 = 184px.
		int totalHeight = 0;
		if (cAdapter.getCount() > 0) {
			for (int i = 0; i < cAdapter.getCount(); i++) {
				View listItem = cAdapter.getView(i, null, listView);
				listItem.measure(0, 50);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (cAdapter.getCount() - 1);
			listView.setLayoutParams(params);
		} else {
			// With no rows the list is hidden; onActivityResult makes it visible again when rows
			// arrive.
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderIcon(R.drawable.img07);
		menu.setHeaderTitle("操作");
		// Tints the whole list view's background when the menu opens.
		v.setBackgroundColor(this.getResources().getColor(R.color.background_color));
		switch (v.getId()) {
		case R.id.group_phone_listview:

			// Both items use group LISTVIEW so that onContextItemSelected can tell them apart from
			// other menus.
			menu.add(LISTVIEW, DELETE_ID, 0, "删除此成员");
			menu.add(LISTVIEW, DELETE_ALL, 0, "删除所有成员");
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case DELETE_ID:
			if (item.getGroupId() == LISTVIEW) {
				// The phone number is read from the row before the row is removed, and dropping it
				// from totalList lets the same number be picked again later.
				totalList.remove(grouplist.get(info.position).getPhone());
				grouplist.remove(info.position);
				Log.e("删除一个人", grouplist.size() + "--" + totalList.size());
				MchGroupAdapter.setItems(grouplist);
				MchGroupAdapter.notifyDataSetChanged();

				setListViewHeightBasedOnChildren(group_phone_listview);
				// Shows the number of remaining rows, whether ticked or not.
				memberNumbersTextView.setText(grouplist.size() + "人");
			}

			handled = true;
			break;
		case DELETE_ALL:
			if (item.getGroupId() == LISTVIEW) {
				for (final MchContactor mgc : grouplist) {
					grouplist.remove(mgc.getPhone());
				}
				grouplist.clear();
				MchGroupAdapter.setItems(grouplist);
				// Emptying totalList lets any number be picked again after a full clear.
				totalList.clear();
				Log.e("删除所有人", grouplist.size() + "--" + totalList.size());
				MchGroupAdapter.notifyDataSetChanged();

				setListViewHeightBasedOnChildren(group_phone_listview);
				memberNumbersTextView.setText(grouplist.size() + "人");
			}

			handled = true;
			break;
		default:
			// Items this menu did not add are passed on to the default handling.
			handled = super.onContextItemSelected(item);
			break;

		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Behaves like the back icon, and also clears the typed name before finishing without a
		// result.
		case KeyEvent.KEYCODE_BACK:
			for (final MchContactor mgc : grouplist) {
				grouplist.remove(mgc.getPhone());
			}
			grouplist.clear();
			editText.setText("");
			memberNumbersTextView.setText(grouplist.size() + "人");
			finish();
			handled = true;
			break;
		case KeyEvent.KEYCODE_DEL:
			// 删除键在此被消费掉
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
