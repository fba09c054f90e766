/*
 * Shows the current account's contact groups in an expandable list and lets the user search,
 * create and delete them or open a group's detail screen. When started with the "isAddGroup"
 * extra, it instead lets the user tick contacts and return them as the "SelectedContact" result.
 * onCreate builds totalGroupList from getDftGroupList, adds head images from the cached contact
 * list and hands the list to the adapter. The text watcher swaps in filtered lists, and
 * getShownGroupList maps clicked positions back to whichever list is showing. Long-press menus and
 * returned activity results change totalGroupList and the database, then push the list into the
 * adapter again.
 */
package com.talvivan.scut.ui.meeting.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.group.LookGroupInfoActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.GroupCommonDialog;
import com.talvivan.scut.model.dao.DatabaseHelper;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.CustomDialog;
import com.talvivan.scut.ui.common.DftExpandableListAdapter;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.LocalGroup;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 顶部分来：[新建分组 --》 创建新的分组]
 * 联系人分组
 * 
 *
 */
public class AddMemberFromGroupActivity extends OrmLiteBaseActivity<DatabaseHelper> implements OnClickListener{
	/**
	 * Set in GetContactTask.onPreExecute and cleared in onPostExecute, so getContacts starts at
	 * most one background contact load at a time.
	 */
	private boolean isTaskRunning ;
	private static final int NONE_DIALOG = 0;
	/**
	 * Shares the value 0 with NONE_DIALOG; onCreateDialog only builds a dialog for this id.
	 */
	private static final int DIALOG_KEY = 0;
	/**
	 * 0 is the value ExpandableListView reports as the packed position type of a group row, which
	 * onCreateContextMenu tests for.
	 */
	private static final int EXPANDABLELISTVIEW_GROUP = 0;
	private static final int EXPANDABLELISTVIEW_CHILD = 1;
	/**
	 * Values 2 to 7 are the menu item ids that onContextItemSelected switches on;
	 * onCreateContextMenu adds only items 2 and 3.
	 */
	private static final int DELETE_ONEGROUP = 2;
	private static final int DELETE_ALLGROUP = 3;
	private static final int ALTER_GROUP = 4;
	private static final int DELETE_ONECONTACT = 5;
	private static final int DELETE_ALLCONTACT = 6;
	private  static final int ALTER_ONECONTACT = 7;
	/**
	 * Both DAOs are created in onCreate and released and nulled in onDestroy.
	 */
	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;

 	private AutoCompleteTextView actv_edit;
	private ImageView iv_find;//搜索联系人图标
	private DftExpandableListAdapter dftExpandableListAdapter ;

	private ImageView createnewgroupButton;
	private ImageView backButton;
	private Button submitButton;
	private Button cancleButton;

	/**
	 * These static collections live as long as the class, not the activity, so their contents are
	 * shared by every instance and survive a finish.
	 */
	static private ArrayList<MchGroupContact> newGroupInfoList = new ArrayList<MchGroupContact>();
	static private ArrayList<MchGroup> newGroup = new ArrayList<MchGroup>() ;
	/**
	 * Raw "Groups" extra from the request-100 result; each element is cast to MchGroup by
	 * TransferNewGroup.
	 */
	private static ArrayList<Parcelable> mchGroupArrayListReceived = null ;
	private static ArrayList<MchGroupContact> oldGroupInfoList = null ;
	/**
	 * Filled by getDftGroupNum with each database group's contacts, keyed by group id.
	 */
	public static HashMap<String,ArrayList<MchGroupContact>> dftMap = new HashMap<String,ArrayList<MchGroupContact>>();
	/**
	 * Filled by getPhoneGroupNumEx with contact lists from the cached local groups, keyed by group
	 * id.
	 */
	public static HashMap<String,ArrayList<MchGroupContact>> phoneMap = new HashMap<String,ArrayList<MchGroupContact>>();
	private MchAccount mAccount;
	private LinearLayout ll_bottom;
	private RelativeLayout rel_no_group;
	private RelativeLayout addgroup_relativeLayout;
	/**
	 * Overwritten from the "groupowner" extra each time a request-100 result arrives.
	 */
	public static String groupOwner = null;
    DatabaseHelper helper ;
    private static final String CONTACT_GROUPID = "groupid";

	/**
	 * Phone numbers already turned into MchContactor by toList; as an instance field it keeps them
	 * between calls, which is how repeats are dropped.
	 */
	List<String> totalList = new ArrayList<String>();
	/**
	 * Cached contacts used only to copy head image URIs onto group members by matching name and
	 * phone.
	 */
	private ArrayList<MchGroupContact> contactList = new ArrayList<MchGroupContact>() ;
	private ArrayList<MchGroup> searchGroupList = new ArrayList<MchGroup>(); //搜索的结果List
	/**
	 * The backing list of all groups; the adapter, selection, search and delete code all read or
	 * change this same object.
	 */
	private ArrayList<MchGroup> totalGroupList = new ArrayList<MchGroup>(); //显示的相关信息
	private ArrayList<MchGroup> newGroupList = new ArrayList<MchGroup>();
	private ArrayList<MchGroup> phoneGroupList = new ArrayList<MchGroup>();
	private ArrayList<MchGroup> dftGroupList = new ArrayList<MchGroup>();
	/**
	 * Rebuilt from the checked flags of totalGroupList by getSelectedGroup2.
	 */
	private ArrayList<MchGroup> selectedMchGroups = new ArrayList<MchGroup>();//勾选的分组
	/**
	 * Kept in step with child clicks: a contact is added when it becomes checked and removed when
	 * unchecked.
	 */
	private ArrayList<MchGroupContact> selectedgroupcontacts = new ArrayList<MchGroupContact>();//单个选中的
	private String tag = AddMemberFromGroupActivity.class.getName();
	private int remPos = -1;//remember position 记录哪个group position在展开的时候我们处理child/modify
	private String remGroupId = ""; //记录当前childClick 操作的groupId
	private int groupNumber;
	private int nameflag = 1;//用户生成拼音
	private ArrayList<String> namelist = new ArrayList<String>(); //用户生成拼音
	private Boolean dftlvOpen = true;  //是否打开电脑联系人list
	private ExpandableListView expandableListView = null;//分组列表
	/**
	 * Static, reset to 0 when the user leaves by the back button or back key.
	 */
	private static int selectedCount = 0;
	/**
	 * Read from the "isAddGroup" extra; when true the list shows checkboxes, group clicks expand
	 * rows and the bottom buttons show.
	 */
	private boolean isAdd = false;

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or
		// requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onCreate(savedInstanceState);
		// The background load may not have finished when the cache is read on the next line, so
		// contactList can still be empty here.
		if(CacheHolder.getInstance().getContactList()==null || CacheHolder.getInstance().getContactList().size()==0){
			getContacts();
		}
		contactList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
		// Keeps the head-image matching loop below from failing when the cache holds no list.
		if (contactList == null) {
			contactList = new ArrayList<MchGroupContact>();
		}
		helper = new DatabaseHelper(this);
		setContentView(R.layout.activity_contact_group);
		actv_edit=(AutoCompleteTextView)findViewById(R.id.actv_edit);
		iv_find=(ImageView)findViewById(R.id.iv_find);
		
		expandableListView = (ExpandableListView)findViewById(R.id.dft_expandablelistview);

		createnewgroupButton = (ImageView)findViewById(R.id.button_add_group_top_right);
		backButton = (ImageView)findViewById(R.id.button_back_add_group_top);
		submitButton = (Button)findViewById(R.id.btn_add);
		cancleButton = (Button)findViewById(R.id.btn_back);
		rel_no_group = (RelativeLayout)findViewById(R.id.rel_no_group);
		
		createnewgroupButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancleButton.setOnClickListener(this);
		mAccount = DFTApplication.getInstance().getAccount();

		groupDao = new MchGroupDao(this);
		groupContactDao = new MchGroupContactDao(this);

		/**
		 * 读取所有分组信息并转换成 totalGroupList
		 */

		dftGroupList = getDftGroupList();
		// newGroupList is always empty at this point, so totalGroupList starts as exactly the
		// database groups.
		totalGroupList.addAll(dftGroupList);
		totalGroupList.addAll(newGroupList);
		// For every member of every group, scans all cached contacts and copies the head URI of
		// any contact with the same name and phone; if several match, the last one wins. With 3
		// groups of 5 members and 200 contacts this makes 3000 comparisons.
		for (int i=0; i<totalGroupList.size(); i++) {
			for (int x=0; x<totalGroupList.get(i).getGroupContactslist().size(); x++) {
				String name = totalGroupList.get(i).getGroupContactslist().get(x).getContactname();
				String phone = totalGroupList.get(i).getGroupContactslist().get(x).getPhonenumber();
				for (int y=0; y<contactList.size(); y++) {
					if (name.equals(contactList.get(y).getContactname()) &&
						phone.equals(contactList.get(y).getPhonenumber())) {
						totalGroupList.get(i).getGroupContactslist().get(x).setHeadUri(contactList.get(y).getHeadUri());
					}
				}
			}
		}

		// With no groups the empty-state layout replaces the list.
		if (totalGroupList == null || totalGroupList.size() == 0) {
			rel_no_group.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
		} else {
			rel_no_group.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
		}

		dftExpandableListAdapter = new DftExpandableListAdapter(this);
		dftExpandableListAdapter.set_groupList(totalGroupList);
		expandableListView.setAdapter(dftExpandableListAdapter);
		expandableListView.setGroupIndicator(null);
		/**
		 * 分组（群组）的选择
		 */
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// isAdd is assigned after this listener is registered, but it is read at click
				// time, so the value set from the intent applies. Returning false lets the list
				// expand or collapse the group so its contacts can be ticked.
				if (isAdd){
					return false;
				} else {
					Intent intent = new Intent(AddMemberFromGroupActivity.this, LookGroupInfoActivity.class);
					// The position refers to the rows on screen, which may be search results, so
					// getShownGroupList resolves it against that same list.
					MchGroup clickedGroup = getShownGroupList().get(groupPosition);
					ArrayList<MchGroupContact> alterContacts = (ArrayList<MchGroupContact>) clickedGroup.getGroupContactslist();
					Bundle bundle = new Bundle();
					bundle.putString("groupId", clickedGroup.getGroupid());
					bundle.putString("groupName", clickedGroup.getGroupname());
					bundle.putSerializable("alterContacts", alterContacts);
					intent.putExtra("isAdd", false);
					intent.putExtra("GroupInfo", (Serializable) clickedGroup);
					intent.putExtras(bundle);
					// Request code 200 makes onActivityResult reload every group from the database
					// when the detail screen closes.
					startActivityForResult(intent, 200);
					return true;  //不展开项目
				}
			}
		});
		
		/**
		 * 联系人的选择
		 */
		expandableListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Resolved through getShownGroupList for the same reason as group clicks: while a
				// search is showing, positions index the filtered list.
				MchGroupContact childContact = getShownGroupList().get(groupPosition).getGroupContactslist().get(childPosition);
				// The checked flag lives on the contact object, so the adapter shows the new state
				// on the next redraw and selectedgroupcontacts follows the same flag.
				childContact.changeChecked();
				dftExpandableListAdapter.notifyDataSetChanged();
				if(childContact.getChecked() != true){
					selectedgroupcontacts.remove(childContact);//数据存在selectedgroupcontacts单个联系人list
				}else if(childContact.getChecked() == true){
					selectedgroupcontacts.add(childContact);
				}
				return false;
			}
		});
		
		isAdd = getIntent().getBooleanExtra("isAddGroup", false);
		if(isAdd){
			ll_bottom = (LinearLayout)findViewById(R.id.bottom);
			ll_bottom.setVisibility(View.VISIBLE);
			dftExpandableListAdapter.setCheckable(true);
			createnewgroupButton.setVisibility(View.GONE);
		}
		// Long-presses on the list now reach onCreateContextMenu and onContextItemSelected.
		registerForContextMenu(expandableListView);
		actv_edit.addTextChangedListener(mTextWatcher);
	}
	 
     private TextWatcher mTextWatcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The search icon shows only while the box is empty.
			if("".equals(s.toString()) || s.toString().getBytes().length<=0 )
			 iv_find.setVisibility(View.VISIBLE);
			else iv_find.setVisibility(View.GONE);
			// An empty box restores the full list. Note that searchGroupList then refers to the
			// same object as totalGroupList, so later removals from one are seen through the
			// other.
			if("".equals(s.toString()) || s.toString().getBytes().length<1)
			 searchGroupList = totalGroupList;
			else searchGroupList = (ArrayList<MchGroup>) getSearchGroupList(s);
			DealWithAutoComplete(searchGroupList);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	 /**
	  * A group matches when at least one of its members matches one of the tests. These tests
	  * cover member phone, member name, group name, and both PingYinUtil forms of the group and
	  * contact names. Groups with no members are never returned, even when their name matches. For
	  * the input "13", a group with a member whose phone contains "13" is kept once, in its
	  * original order.
	  */
	 private List<MchGroup> getSearchGroupList(CharSequence s)
	 {
		 List<MchGroup> list = new ArrayList<MchGroup>();
		 MchGroupContact mgc = new MchGroupContact();
		 
		 for(int i = 0; i < totalGroupList.size(); i++){
			 for(int x = 0; x < totalGroupList.get(i).getGroupContactslist().size(); x++){
				 mgc = totalGroupList.get(i).getGroupContactslist().get(x);
				 if(mgc.getPhonenumber().startsWith(s.toString()) || 
						 totalGroupList.get(i).getGroupname().startsWith(s.toString()) ||
						 mgc.getContactname().contains(s.toString()) ||
						 mgc.getPhonenumber().contains(s.toString())||
						 PingYinUtil.getPingYin(totalGroupList.get(i).getGroupname()).startsWith(s.toString()) ||
						 PingYinUtil.getFullPingYin(totalGroupList.get(i).getGroupname()).startsWith(s.toString())||
						 PingYinUtil.getPingYin(mgc.contactname).startsWith(s.toString()) ||
						 PingYinUtil.getFullPingYin(mgc.contactname).startsWith(s.toString())||
						 mgc.getContactname().startsWith(s.toString()))
				 {
					 list.add(totalGroupList.get(i));
					 // Stops at the first matching member so a group is added only once.
					 break;
				 }
			 }
		 }
		 return list;
	 }

    /**
     * Creates the adapter only if it is missing and then sets it on the list view again, which
     * rebuilds the rows from the given list.
     */
    private void DealWithAutoComplete(ArrayList<MchGroup> list)
    {
        if (dftExpandableListAdapter == null)
        {
            dftExpandableListAdapter = new DftExpandableListAdapter(this);
            if (isAdd) dftExpandableListAdapter.setCheckable(true);
        }
        dftExpandableListAdapter.set_groupList(list);
        expandableListView.setAdapter(dftExpandableListAdapter);
        dftExpandableListAdapter.notifyDataSetChanged();
    }

	/**
	 * The list whose positions match the rows shown: the search result when one is showing,
	 * otherwise the full list.
	 */
	private ArrayList<MchGroup> getShownGroupList() {
		// An empty search result falls back to totalGroupList. This is harmless for clicks because
		// an empty result shows no rows to click.
		return (searchGroupList != null && searchGroupList.size() > 0) ? searchGroupList : totalGroupList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back_add_group_top:
			// Clears the shared static counter before leaving. overridePendingTransition must
			// follow finish to replace the closing animation.
			selectedCount = 0;
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			break;
		case R.id.button_add_group_top_right:
			final GroupCommonDialog gcdialog = new GroupCommonDialog(this);
			gcdialog.setTitle("新建分组");
			gcdialog.setEditShowNoContent();
			gcdialog.show();
			gcdialog.setBtnSureHaveEditOnClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = gcdialog.getEtName();
					// A blank name keeps the dialog open with a toast; otherwise the keyboard is
					// hidden before the dialog is cancelled and the group is saved.
					if (name == null || name.equals("")) {
						Toast.makeText(getApplicationContext(), "请先输入新的分组名称", Toast.LENGTH_SHORT).show();
					} else {
						Tool.hideSoftInput(AddMemberFromGroupActivity.this, gcdialog.getEtNameView());
						gcdialog.cancel();
						createNewGroup(name);
					}
				}
			});			
			break;
		case R.id.btn_add:
			// Nothing ticked: a dialog explains the choice and the screen stays open.
			if (selectedMchGroups.size() == 0 && selectedgroupcontacts.size() == 0) {
				final CommonDialog dialog = new CommonDialog(this);
				dialog.setContent("请选择通话群组，或点击“取消”回到上一个界面");
				dialog.show();
			} else {
				// Refreshes selectedMchGroups, but only the individually ticked contacts in
				// selectedgroupcontacts go into the result.
				getSelectedGroup2();
				List<MchGroupContact> mgcList = new ArrayList<MchGroupContact>();
				mgcList.addAll(selectedgroupcontacts);
				mgcList = Tool.decorateList(mgcList);
		    	// The limit is checked after Tool.decorateList, so with 8 contacts a toast is
		    	// shown and the screen stays open, while 7 are returned.
		    	if (mgcList.size()>7){
		    		ToastUtil.toastShort(getString(R.string.call_person_limi_text));
		    		return;
		    	}
				// The launching intent is reused as the result intent. When this activity runs
				// inside a parent, the result is set on the parent so the caller of the parent
				// receives it.
				Intent submitintent = getIntent();
				submitintent.putExtra("SelectedContact", (Serializable)mgcList);
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, submitintent);
				} else {
					getParent().setResult(Activity.RESULT_OK, submitintent);
				}
				finish();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void createNewGroup(String groupname) {
		// Mode 0 is Context.MODE_PRIVATE; the current account number is saved under "NativeNumber"
		// in the "mch" preferences before the group is created.
		SharedPreferences settings = getSharedPreferences("mch",  0);  
		SharedPreferences.Editor editor = settings.edit() ; 
		editor.putString("NativeNumber", mAccount.getAccount());
		editor.commit();

		MchGroup mchgroup = new MchGroup();
		// The group keeps whatever id a new MchGroup reports; it is read and then set back
		// unchanged.
		String gi = mchgroup.getGroupid();
		mchgroup.setGroupname(groupname);
		mchgroup.setGroupowner(mAccount.getAccount());
		mchgroup.setGroupid(gi);
		ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
		mchgroup.setGroupContactslist(groupContactslist);
		// The contact list is empty, so the stored count is 0.
		mchgroup.setGroupcount(groupContactslist.size());
		groupDao.create(mchgroup);

		// Rebuilds the list from the database so the new row appears.
		updateExpListView() ;
	}

	/**
	 * Replaces totalGroupList with a fresh database read, dropping any groups that were added only
	 * in memory from a request-100 result. The list is shown unconditionally because it is only
	 * called right after a group was created.
	 */
	private void updateExpListView(){
		rel_no_group.setVisibility(View.GONE);
		expandableListView.setVisibility(View.VISIBLE);
		dftGroupList = getDftGroupList();
		totalGroupList.clear();
		totalGroupList.addAll(dftGroupList);

		if (dftExpandableListAdapter == null) {
			dftExpandableListAdapter = new DftExpandableListAdapter(this);
		}
		dftExpandableListAdapter.set_groupList(totalGroupList);
		dftExpandableListAdapter.notifyDataSetChanged();
		expandableListView.setAdapter(dftExpandableListAdapter);
		expandableListView.setGroupIndicator(null);
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_KEY:
			CustomDialog.Builder noneDialogBuilder = new CustomDialog.Builder(this);
			noneDialogBuilder.setTitle("提 示");
			noneDialogBuilder.setMessage("请先选择参会群组");
			noneDialogBuilder.setPositiveButton("  确 定  ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog = noneDialogBuilder.create();
			break;	
		default:
			break;
		}
		
		// Sizes the dialog to 80% of the screen width, for example 864 pixels on a 1080-pixel-wide
		// screen; a 0 leaves that dimension as CustomDialog chooses.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();
		//将dialog的宽设置为手机屏幕的宽的80%
		((CustomDialog) dialog).setDialogSize(dialog, 0, 0, (int)(width * 0.8), 0);
		
		return dialog;
	}

    @Override
    public void onBackPressed() {
        // Resets the shared counter and sets the main screen's tab string before the default back
        // handling finishes the activity.
        selectedCount = 0;
        MainActivity.tabString = "chattingtab";
        super.onBackPressed();
    }

    /**
	 * 已选择的Group
	 * @return 勾选的分组
	 */
	public ArrayList<MchGroup> getSelectedGroup2() {
		// Clears and refills the field from the checked flags, so repeated calls do not add
		// duplicates, and returns that same field.
		selectedMchGroups.clear();
		for (MchGroup group : totalGroupList) {
			if (group.getChecked()) {
				selectedMchGroups.add(group);
			}
		}
		return selectedMchGroups;
	}
	
	/**
	 * Toggles selection for a group at a position in totalGroupList, not in the search results. A
	 * checked group adds itself and all its members to the selections; an unchecked one removes
	 * them.
	 */
	public ArrayList<MchGroup> getSelectedGroup(int groupPosition) {
		MchGroup group = totalGroupList.get(groupPosition);
		dftExpandableListAdapter.notifyDataSetChanged();
		 if(group.getChecked()!=true){
			selectedMchGroups.remove(group);
			selectedgroupcontacts.removeAll(group.getGroupContactslist());//数据存在selectedgroupcontacts单个联系人list
		}else if(group.getChecked()==true){
			selectedMchGroups.add(group);
			selectedgroupcontacts.addAll(group.getGroupContactslist());
		}
		return selectedMchGroups;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume", "onResume") ;
	}
	
	/**
	 * 获取手机群组数量,加入dftGroup
	 */
	private void getPhoneGroupNumEx(){
		// Each phone group is matched to a cached local group by comparing its id string with the
		// local id as text. On a match, the stored contact list has its checks cleared, and the
		// group is unchecked and given the local contact count.
		for(int i = 0; i < phoneGroupList.size(); i++){
			List<LocalGroup> localGroupList = CacheHolder.getInstance().getLocalGroupList();
			if(localGroupList!=null){
				for(int j = 0; j < localGroupList.size(); j++){
					if(phoneGroupList.get(i).getId().equals(""+localGroupList.get(j).getId())){//判断手机id是否已经添加
						ArrayList<MchGroupContact> list = (ArrayList<MchGroupContact>) Tool.deepCopy(localGroupList.get(j).getContatctList());
						phoneMap.put(phoneGroupList.get(i).getGroupid(),resetList(list));
						phoneGroupList.get(i).setChecked(false);
						phoneGroupList.get(i).setGroupcount(localGroupList.get(j).getContatctList().size());
					}
				}
			}
		}
	}

	/**
	 * 取消列表中所有联系人的勾选
	 */
	private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> list){
		// Clears the flags in place and returns the same list, so callers can chain it.
		for(int i=0;i<list.size();i++){
			list.get(i).setChecked(false);
		}
		return list;
	}
	/**
	 * 获取分组所有人信息
	 */
	private ArrayList<MchGroupContact> getGroupContactInfo() {
		// Returns every stored group contact, across all groups.
		ArrayList<MchGroupContact> list = (ArrayList<MchGroupContact>) groupContactDao.getList();
		return list;
	}
	
	/**
	 * Queries the database once per group, fills dftMap and sets each group's count to the number
	 * of contacts found, unchecked.
	 */
	private void getDftGroupNum() {
		for (int i = 0; i < dftGroupList.size(); i++) {
			MchGroup group = dftGroupList.get(i);
			ArrayList<MchGroupContact> list = (ArrayList<MchGroupContact>) groupContactDao.
					queryByGroupId(group.getGroupid(), this);
			dftMap.put(group.getGroupid(), list);
			dftGroupList.get(i).setGroupcount(list.size());
			dftGroupList.get(i).setChecked(false);
		}
	}

	/**
	 * 读取当前账号的分组及其联系人，并设置拼音排序值
	 * @return list
	 */
	private ArrayList getDftGroupList() {
		namelist.clear();
		List<MchGroup> groupL = new ArrayList<MchGroup>();
		ArrayList<MchGroup> list = groupDao.getGroupList(DFTApplication.getInstance().getAccount().getAccount());
		for(int i = 0; i < list.size(); i++) {
			MchGroup mg = list.get(i);
			// The sort value is the PingYinUtil form of the name with the name itself appended, so
			// groups with equal PingYinUtil forms still sort apart.
			mg.setSortvalue(PingYinUtil.getPingYin(mg.getGroupname())+mg.getGroupname());
			List<MchGroupContact> groupContacts = groupContactDao.getConList(mg.getGroupid());
			List<MchGroupContact> tempContacts = new ArrayList<MchGroupContact>();
			for (int j = 0; j < groupContacts.size(); j++) {
				// Keeps only rows whose group id equals this group's, even though the query was by
				// that id.
				if(groupContacts.get(j).getGroupid().equals(mg.getGroupid())) {
					tempContacts.add(groupContacts.get(j));
					// Links each contact and its group as observers of each other in both
					// directions.
					groupContacts.get(j).addObserver(mg);//绑定观察者
					mg.addObserver(groupContacts.get(j));
				}
			}
			mg.setGroupContactslist(tempContacts);
			groupL.add(mg);
			// namelist was cleared at the start, so it ends up with one name per group.
			namelist.add(mg.getGroupname());
		}
		return list;
	}

	/**
	 * 手机群组扩展
	 * @return
	 */
	private ArrayList getPhoneGroupListEx() {
		// Converts each cached local group into an MchGroup carrying its id as text, count, name
		// and sort value.
		ArrayList<MchGroup> list = new ArrayList<MchGroup>();
		try{
			List<LocalGroup> localGroupList = CacheHolder.getInstance().getLocalGroupList();
			for(int i=0;i<localGroupList.size();i++){
				MchGroup group = new MchGroup();
				LocalGroup lg = localGroupList.get(i);
				group.setId(""+lg.getId());
				group.setGroupcount(lg.getContatctList().size());
				group.setGroupname(lg.getName());
				group.setSortvalue(PingYinUtil.getPingYin(lg.getName())+lg.getName());
				// A group whose name equals "My Contacts" or begins with "Starred in An" is built
				// but not added to the result.
				if(!lg.getName().equals("My Contacts") && !lg.getName().startsWith("Starred in An")){
					list.add(group);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return list;
	}
	
	private static class ViewHolder {
		ImageView iv_pic;
		TextView tv_name;
		CheckBox cb_chosen;
		TextView  tv_number;
	}
	
	/**
	 * Converts each element, cast to MchGroupContact, into an MchContactor unless its phone is
	 * already in totalList. Because totalList is kept between calls, two entries sharing a phone
	 * yield one bean, and a later call with that phone yields none. An element of another type
	 * throws ClassCastException.
	 */
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle){
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		for(int i = 0;i<bundle.size();i++){
			MchGroupContact groupContact = (MchGroupContact)bundle.get(i);
			if(!totalList.contains(groupContact.getPhonenumber())){
				MchContactor bean = new MchContactor();
				bean.setName(groupContact.getContactname());
				bean.setPhone(groupContact.getPhonenumber());
				totalList.add(groupContact.getPhonenumber()) ;
				list.add(bean);
			}
		}
		return list ;
	}
	
	/**
	 * 将传入的Parcelable列表转换为分组联系人列表
	 */
	public ArrayList<MchGroupContact> toNewGroupContacts(ArrayList<Parcelable> bundle){
		ArrayList<MchGroupContact> list = new ArrayList<MchGroupContact>();
		for(int i = 0;i<bundle.size();i++){
			MchGroupContact groupContact = (MchGroupContact)bundle.get(i);
			list.add(groupContact);
		}
		
		return list ;
	}
	
	/**
	 * Casts each element to MchGroup in order; any other element type throws ClassCastException.
	 */
	public ArrayList<MchGroup> TransferNewGroup(ArrayList<Parcelable> bundle){
		ArrayList<MchGroup> list = new ArrayList<MchGroup>();
		for(int i = 0;i<bundle.size();i++){
			MchGroup group = (MchGroup)bundle.get(i);
			list.add(group);
		}
		
		return list;
	}
	
	/**
	 * Wraps the contacts in one new group whose id is taken from the first contact; an empty list
	 * throws IndexOutOfBoundsException.
	 */
	public ArrayList<MchGroup> toNewGroup(ArrayList<MchGroupContact> groupContactslist){
		ArrayList<MchGroup> groupList = new ArrayList<MchGroup>();
		MchGroup group = new MchGroup();
		group.setId(groupContactslist.get(0).getGroupid());
		group.setGroupContactslist(groupContactslist);
		groupList.add(group);
		return groupList;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 with RESULT_OK appends the returned groups to the in-memory list; request
		// 100 with any other result does nothing.
		if(requestCode == 100){
		  if(resultCode == RESULT_OK){
			  Log.e("onActivityResult", "onActivityResult") ;
			  String groupid = data.getStringExtra("groupid");
			  String groupName = data.getStringExtra("groupName");
			  groupOwner = data.getStringExtra("groupowner");
			  mchGroupArrayListReceived = (ArrayList<Parcelable>) data.getSerializableExtra("Groups") ;
			//在原有基础上添加分组信息并显示
			if(mchGroupArrayListReceived!= null && !mchGroupArrayListReceived.isEmpty()){
				// The groups pass through the static newGroup and then newGroupList before
				// reaching totalGroupList. Both are cleared after, so the same groups are not
				// added again by the next result.
				newGroup.addAll(TransferNewGroup(mchGroupArrayListReceived));
				if(!newGroup.isEmpty()){
					newGroupList.addAll(newGroup);
					totalGroupList.addAll(newGroupList);
					dftExpandableListAdapter.set_groupList(totalGroupList);
					dftExpandableListAdapter.notifyDataSetChanged();
				}else Log.e("newGroup为空", "空");
			}
			newGroup.clear();
			newGroupList.clear();
		}
		}else {
			totalGroupList.clear();
	        dftGroupList = getDftGroupList();
	        totalGroupList.addAll(dftGroupList);
	        if (totalGroupList == null || totalGroupList.size() == 0) {
				rel_no_group.setVisibility(View.VISIBLE);
				expandableListView.setVisibility(View.GONE);
			} else {
				rel_no_group.setVisibility(View.GONE);
				expandableListView.setVisibility(View.VISIBLE);
			}
	        dftExpandableListAdapter.set_groupList(totalGroupList);
	        dftExpandableListAdapter.notifyDataSetChanged();
		}
	}
	
	public void  getContacts()
    {
        // A second call while a load is running is ignored.
        if(!isTaskRunning)
            new GetContactTask().execute();
    }
	
	/**
	 * Fills the contact cache off the main thread through ContactsLoader; the returned string is
	 * not used.
	 */
	private class GetContactTask extends AsyncTask<String, String, String>
    {

        @Override
        protected void onPreExecute()
        {
            // onPreExecute and onPostExecute run on the main thread, so the flag is only changed
            // there.
            isTaskRunning = true;
        }

        @Override
        public String doInBackground(String... params)
        {
            ContactsLoader contactsLoader = new ContactsLoader(AddMemberFromGroupActivity.this);

            contactsLoader.loadContacts();
            return "";
        }

        @Override
        public void onPostExecute(String Re)
        {
            isTaskRunning = false;
        }
    }
		/**
		 * 长按graoup弹出菜单 --》重新分组
		 * @param groupNumber 分组的位置
		 */
		public void showGroupMenu(final int groupNumber) {
			new AlertDialog.Builder(AddMemberFromGroupActivity.this).setItems(R.array.group_menu, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Index 0 only shows a toast.
						Toast.makeText(getApplicationContext(), "发起通话", Toast.LENGTH_SHORT).show();
					} else if (which == 1) {
						MchGroup alterGroup = new MchGroup();
						if (searchGroupList != null && searchGroupList.size() > 0) {
							alterGroup = searchGroupList.get(groupNumber);
						} else
						    alterGroup = totalGroupList.get(groupNumber);
						ArrayList<MchGroupContact> alterContacts = (ArrayList<MchGroupContact>) alterGroup.getGroupContactslist();
						Intent intent = new Intent();
						intent.setClass(AddMemberFromGroupActivity.this,TestAlterGroupActivity.class);
						Bundle bundle = new Bundle();
						ArrayList<ArrayList<MchGroupContact>> bundleList = new ArrayList<ArrayList<MchGroupContact>>();
						bundleList.add(alterContacts);
						bundle.putString("groupId", alterGroup.getGroupid());
						bundle.putString("groupName", alterGroup.getGroupname());
						intent.putExtra("isAdd", false);
						bundle.putSerializable("alterContacts", alterContacts);
						intent.putExtras(bundle);
						// Request 200 makes onActivityResult reload all groups from the database
						// when the edit screen returns.
						startActivityForResult(intent, 200);
					} else if (which == 2) {
						//由于有搜索功能，删除的时候是搜索界面的group
						MchGroup deletingGroup = new MchGroup();
						if (searchGroupList != null && searchGroupList.size() > 0) {
							deletingGroup = searchGroupList.get(groupNumber);
						} else
							deletingGroup = totalGroupList.get(groupNumber);
						ArrayList<MchGroupContact> deletingContacts = (ArrayList<MchGroupContact>) deletingGroup.getGroupContactslist();
						// The member rows are deleted one by one before the group is removed from
						// the list and, last, from the database.
						for (MchGroupContact groupContact : deletingContacts) {
							groupContactDao.delete(groupContact);
						}
						totalGroupList.remove(deletingGroup);
						
						dftExpandableListAdapter.set_groupList(totalGroupList);
						dftExpandableListAdapter.notifyDataSetChanged();
						expandableListView.setAdapter(dftExpandableListAdapter);
						groupDao.delete(deletingGroup);
						return;
					} else if (which == 3) {
						// Walks from the last index down to 0, so removing an entry by index does
						// not shift entries not yet visited. A delete result above -1 counts as
						// success; on failure the group stays and a toast names it.
						int groupSize = 0;
						if (searchGroupList != null && searchGroupList.size() > 0) {
							groupSize = searchGroupList.size() - 1;
						} else 
							groupSize = totalGroupList.size() - 1;
						for (int i = groupSize; i > -1; i--) {
							MchGroup group = new MchGroup();
							if (searchGroupList != null && searchGroupList.size() > 0) {
								group = searchGroupList.get(i);
							} else
								group = totalGroupList.get(i);
							int delReuslt = groupDao.delete(group);
							if (delReuslt > -1) {
								ArrayList<MchGroupContact> deletingContacts = (ArrayList<MchGroupContact>) group.getGroupContactslist();
								groupContactDao.deleteMore(deletingContacts, AddMemberFromGroupActivity.this);
								totalGroupList.remove(i);
							} else {
								Toast.makeText(AddMemberFromGroupActivity.this, group.getGroupname()+"删除失败,请稍后重试!", Toast.LENGTH_SHORT).show();
							}
						}
						dftExpandableListAdapter.set_groupList(totalGroupList);
						dftExpandableListAdapter.notifyDataSetChanged();
						expandableListView.setAdapter(dftExpandableListAdapter);
					}
				}
			})
			.show().setCanceledOnTouchOutside(true);
		}
		
		/**
		 * 长按群组弹出删除菜单
		 */
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo)menuInfo;     
		      long    packedPosition = info.packedPosition;     
		      // Only group rows get a menu; a long-press on a contact row adds no items, so no
		      // menu is shown.
		      int     type = ExpandableListView.getPackedPositionType(packedPosition); 
		      if (type == 0)
		      {     
		         Log.i("Group", "长按事件------群组");
		         menu.setHeaderIcon(R.drawable.img07);
		         menu.setHeaderTitle("操作");
		         // Item ids 2 and 3 match DELETE_ONEGROUP and DELETE_ALLGROUP and are handled by
		         // onContextItemSelected.
		         menu.add(0, 2, 0, "删除这个群组");
		         menu.add(0, 3, 0, "删除全部群组");
		         
		      }
		}

		/**
		 * 处理长按菜单的选择
		 */
		@Override  
		public boolean onContextItemSelected(MenuItem item) {   
		   
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo)item.getMenuInfo();     
		      //获取用户当前长按的 item 的 position  
		      //packedPosition 通过位置来标志指定的项  
		      long    packedPosition = info.packedPosition;     
		      int     type = ExpandableListView.getPackedPositionType(packedPosition);     
		      // Stored in a field; for a group row the child index decoded below is -1.
		      groupNumber = ExpandableListView.getPackedPositionGroup(packedPosition);        
		      int  childNumber = ExpandableListView.getPackedPositionChild(packedPosition);
		      switch (item.getItemId()) {   
		      case 2://group
		    	  MchGroup deletingGroup = new MchGroup();
		    	  if (searchGroupList != null && searchGroupList.size() > 0) {
						deletingGroup = searchGroupList.get(groupNumber);
					} else
						deletingGroup = totalGroupList.get(groupNumber);
					ArrayList<MchGroupContact> deletingContacts = (ArrayList<MchGroupContact>) deletingGroup.getGroupContactslist();
					for (MchGroupContact groupContact : deletingContacts) {
						groupContactDao.delete(groupContact);
					}
					totalGroupList.remove(deletingGroup);
					// Points the search list at the full list, so later long-press positions are
					// resolved against totalGroupList.
					searchGroupList = totalGroupList;
					
	        		dftExpandableListAdapter.set_groupList(totalGroupList);
	    			dftExpandableListAdapter.notifyDataSetChanged();
	    			expandableListView.setAdapter(dftExpandableListAdapter);
					groupDao.delete(deletingGroup);
		    	  break;
		      case 3:
						int groupSize = 0;
						if (searchGroupList != null && searchGroupList.size() > 0) {
							groupSize = searchGroupList.size() - 1;
						} else
							groupSize = totalGroupList.size() - 1;
						// Goes from the last index to the first and removes each group by object;
						// failed deletes leave the group in place with a toast.
						for (int i = groupSize; i > -1; i--) {
							MchGroup group = new MchGroup();
							if (searchGroupList != null && searchGroupList.size() > 0) {
								group = searchGroupList.get(i);
							} else
								group = totalGroupList.get(i);
							int delReuslt = groupDao.delete(group);
							if (delReuslt > -1) {
								ArrayList<MchGroupContact> deletingContacts2 = (ArrayList<MchGroupContact>) group.getGroupContactslist();
								groupContactDao.deleteMore(deletingContacts2, AddMemberFromGroupActivity.this);
								totalGroupList.remove(group);
							} else {
								Toast.makeText(AddMemberFromGroupActivity.this, group.getGroupname()+"删除失败,请稍后重试!", Toast.LENGTH_SHORT).show();
							}
						}
						// Shares the full list again so later lookups and clicks use it.
						searchGroupList = totalGroupList;
						dftExpandableListAdapter.set_groupList(totalGroupList);
						dftExpandableListAdapter.notifyDataSetChanged();
						expandableListView.setAdapter(dftExpandableListAdapter);
		    	  break;
		      case 4:
		    	  MchGroup alterGroup = new MchGroup();
					if (searchGroupList != null && searchGroupList.size() > 0) {
						alterGroup = searchGroupList.get(groupNumber);
					} else
					    alterGroup = totalGroupList.get(groupNumber);
		    	  ArrayList<MchGroupContact> alterContacts = (ArrayList<MchGroupContact>) alterGroup.getGroupContactslist();
		    	  Intent intent = new Intent();
				  intent.setClass(AddMemberFromGroupActivity.this,TestAlterGroupActivity.class);
				  Bundle bundle = new Bundle();
				  ArrayList<ArrayList<MchGroupContact>> bundleList = new ArrayList<ArrayList<MchGroupContact>>();
				  bundleList.add(alterContacts);
				  bundle.putString("groupId", alterGroup.getGroupid());
				  bundle.putString("groupName", alterGroup.getGroupname());
				  intent.putExtra("isAdd", false);
				  bundle.putSerializable("alterContacts", alterContacts);
				  intent.putExtras(bundle);
				  // Request 200, as for group clicks, triggers a full reload from the database on
				  // return.
				  startActivityForResult(intent, 200);
		    	  break;
		      case 5://child
		    	  MchGroup group = new MchGroup();
		    	  if (searchGroupList != null && searchGroupList.size() > 0) {
						group = searchGroupList.get(groupNumber);
					} else
					    group = totalGroupList.get(groupNumber);
		    	  // Removes one contact: the group is taken out of totalGroupList and added back
		    	  // at the end with its count lowered, for example from 5 to 4. The contact row is
		    	  // then deleted and the group row updated.
		    	  int originalgroupnumber  = group.getGroupcount();
		    	  totalGroupList.remove(group);
		    	  MchGroupContact childContact = group.getGroupContactslist().get(childNumber);
		    	  ArrayList<MchGroupContact> childlist = (ArrayList<MchGroupContact>) group.getGroupContactslist();
		    	  childlist.remove(childContact);
		    	  group.setGroupContactslist(childlist);
		    	  group.setGroupcount(originalgroupnumber-1);
		    	  totalGroupList.add(group);
		    	  groupContactDao.delete(childContact);
		    	  groupDao.update(group);
	        		dftExpandableListAdapter.set_groupList(totalGroupList);
	    			dftExpandableListAdapter.notifyDataSetChanged();
	    			expandableListView.setAdapter(dftExpandableListAdapter);
		    	  break;
		      case 6://child
		    	  MchGroup deletingGroup1 = new MchGroup();
		    	  if (searchGroupList != null && searchGroupList.size() > 0) {
						deletingGroup1 = searchGroupList.get(groupNumber);
					} else
						deletingGroup1 = totalGroupList.get(groupNumber);
		    	  // Empties the group: every member row is deleted, the in-memory list is cleared,
		    	  // and the group is added back at the end of totalGroupList. Its count is set to
		    	  // 0 before the group row is updated.
		    	  totalGroupList.remove(deletingGroup1);
		    	  MchGroupContact deletingContact = deletingGroup1.getGroupContactslist().get(childNumber);
		    	  ArrayList<MchGroupContact> deletinglist = (ArrayList<MchGroupContact>) deletingGroup1.getGroupContactslist();
		    	  for (MchGroupContact groupContact : deletinglist) {
						groupContactDao.delete(groupContact);
					}
		    	  List<MchGroupContact> alterlist = new ArrayList<MchGroupContact>();
		    	  for (MchGroupContact groupContact : deletinglist) {
		    		  alterlist.add(groupContact);
		    	  }
		    	  deletinglist.removeAll(alterlist);
		    	  deletinglist.remove(deletinglist);
		    	  totalGroupList.add(deletingGroup1);
		    	  deletingGroup1.setGroupcount(0);
		    	  groupContactDao.delete(deletingContact);
		    	  groupDao.update(deletingGroup1);
	        		dftExpandableListAdapter.set_groupList(totalGroupList);
	    			dftExpandableListAdapter.notifyDataSetChanged();
	    			expandableListView.setAdapter(dftExpandableListAdapter);
		    	  
		    	  break;
		      default:
		         break;
		      
		      }
		      // Returning true marks the menu selection as handled.
		      return true;   
		   }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases each DAO once and nulls it.
		if (groupContactDao != null) {
			groupContactDao.release();
			groupContactDao = null;
		}
		if (groupDao != null) {
			groupDao.release();
			groupDao = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key finishes with the same slide animation as the top back button before the
	    // event is passed on to the superclass.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish();
	    	overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	    }
	    return super.onKeyDown(keyCode,event);
	}
	
}
