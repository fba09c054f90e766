/*
 * Shows a checkable, letter-grouped contact list and acts on the picks in one of three modes
 * chosen by the "Operate" extra: add members to a group or return picks to the caller, start a
 * multi-party call, or delete group members. onCreate builds contactList from the cached phone
 * book or from the passed group, then expands it into selList with one row per phone number, sorts
 * it and hands it to ContactAdapter; the text watcher swaps in a filtered searchList. Row taps and
 * the select-all toggle keep contactInfoList as the running selection, and the submit button acts
 * on it. A call is sent as a GET request by MyAsyncTask; a session-timeout reply leads to
 * excuteLogin, which retries callAndCreateGroup once the new session is stored. The side letter
 * bar and a floating overlay TextView, added in onResume and removed in onPause or onDestroy, let
 * the user jump to a section.
 */
package com.talvivan.newappcode.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.model.pojo.MchHasRegisted;
import com.talvivan.scut.ui.common.MyLetterListView;
import com.talvivan.scut.ui.meeting.view.AddGroupManuallyActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @功能说明: 多方通话-群组操作(添加成员、电话簿查找)
 */
public class OperateGroupMemActivity extends Activity {
	/**
	 * Log tag used by the request task's error and response logging.
	 */
	private String TAG = "OperateGroupMemActivity";
	/**
	 * Argument that makes GetContactTask reload contacts from the device; getContacts shows
	 * loading dialog 0 only for this value.
	 */
	private final String RefreshContacts="RefreshContacts";
	private ImageView ivGroupAdd;
	private ListView listView = null;
	private AutoCompleteTextView textView = null;
	private TextView emptytextView = null, tv_title;
	protected CursorAdapter mCursorAdapter = null;
	protected Cursor mCursor = null;
	protected ContactAdapter ca = null;
	private Button numberBtn = null;
	private String[] sections;
	/**
	 * One entry per contact as loaded; a contact may carry several numbers in its phone list, and
	 * selList is built from it.
	 */
	protected ArrayList<MchGroupContact> contactList = null;
	/**
	 * Current selection, holding the same row objects taken from selList or searchList; submit,
	 * add, delete, group creation and the call request all read it.
	 */
	private ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();
	//点击显示列表+过滤出来的联系人
	private ArrayList<MchGroupContact> searchList = new ArrayList<MchGroupContact>();
	//原始联系人列表
	private ArrayList<MchGroupContact> selList = new ArrayList<MchGroupContact>();
	//注册用户列表
	private List<MchHasRegisted> hasRegList = new ArrayList<MchHasRegisted>();
	//联系人自动完成
	protected String[] autoContact = null;
	protected String[] wNumStr = null;
	//侧边栏
	private MyLetterListView letterListView = null;
	/**
	 * Maps a sort key to the first row index with that key in the list the adapter was built with;
	 * every ContactAdapter constructor rebuilds it.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private TextView overlay;
	private OverlayThread overlayThread;
	private ImageButton update = null;
	private String operate = ""; // add:添加群成员;call:发起通话;delete:删除群成员
	private ImageView iv_back;
	private Button submitButton, clearButton;
	private Handler handler;
	//群组数据库查询
	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;
	/**
	 * Group passed as "GroupInfo"; it is null in the add path when contacts are only picked for
	 * the caller.
	 */
	private MchGroup mchGroup;
	//标记请求是否是创建多方通话
	private boolean isCreateCall=false;
	//标记是否是第一次创建多方通话
	private boolean isCreateGroup=false;
	//获取联系人的任务是否正在执行
	private boolean isTaskRunning;
	
	/**
	 * Created once by MyAsyncTask.onPreExecute and shared, so a retry after re-login keeps showing
	 * the same dialog.
	 */
	private ProgressDialog progressDialog;
	private TextView tv_select_all;
	//是否显示那个标题
	 public static boolean isDisplayTitle=true;
	 
	/**
	 * Wires up the list, the search box, the buttons and the side bar, and fills the first list
	 * synchronously unless the phone book has to be loaded in the background.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this runs ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctrl_contact_view_addfromgroup);
		// Kept for createGroup and excuteLogin, which read the account number and password from
		// it.
		account = DFTApplication.getInstance().getAccount();
		groupDao = new MchGroupDao(this);
		groupContactDao = new MchGroupContactDao(this);
		// Registered numbers that getView uses to show the registered icon and the server photo.
		hasRegList=CacheHolder.getInstance().getHasRegList();
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		listView = (ListView) findViewById(R.id.ctrl_contact_view_list);
		textView = (AutoCompleteTextView) findViewById(R.id.ctrl_contact_view_edit);
		emptytextView = (TextView) findViewById(R.id.ctrl_contact_view_empty);
		tv_title = (TextView) findViewById(R.id.tv_title);
		submitButton = (Button) findViewById(R.id.ctrl_contact_view_btn_submit);
		numberBtn=(Button) findViewById(R.id.btn_select_number);
		clearButton = (Button) findViewById(R.id.ctrl_contact_view_btn_cancel);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		tv_select_all=(TextView) findViewById(R.id.tv_select_all);
		emptytextView.setVisibility(View.GONE);
		operate = getIntent().getStringExtra("Operate");
		mchGroup = (MchGroup) getIntent().getSerializableExtra("GroupInfo");
		
		if (operate != null && !operate.equals("")) {
			if (operate.equals("add")) {
				tv_title.setText("添加成员");
				submitButton.setText("确定添加");
				//本地通讯录不为空,则不再刷新联系人
				if(CacheHolder.getInstance().getContactList()!=null&&CacheHolder.getInstance().getContactList().size()!=0){
					contactList=(ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
				}else{
					contactList = new ArrayList<MchGroupContact>();
					getContacts(RefreshContacts);
				}
			} else {
				if (mchGroup != null)
					contactList = (ArrayList<MchGroupContact>) mchGroup.getGroupContactslist();
				// Group members get a full pinyin sortValue, which the search matches against, and
				// a sortKey letter, which drives the section headers and the side bar.
				for(int i=0;i<contactList.size();i++){
					MchGroupContact mgc=contactList.get(i);
					mgc.sortValue=PingYinUtil.getFullPingYin(mgc.getContactname());
					mgc.sortKey=ContactsLoader.getAlpha(PingYinUtil.getPingYin(mgc.getContactname()));
				}
				if (operate.equals("call")) {
					if(mchGroup.getGroupname().equals("多方通话hgfq"))
						tv_title.setText("多方通话分组成员");
					else
						tv_title.setText(mchGroup.getGroupname() + "分组成员");
					submitButton.setText("确定");
				} else if (operate.equals("delete")) {
					tv_title.setText("删除分组成员");
					submitButton.setText("确定删除");
				}
			}
		}
		// resetList clears the checked flags in place; contacts come from the shared CacheHolder
		// list or the group, so without this an earlier selection would show as checked.
		contactList=(ArrayList<MchGroupContact>) Tool.decorateList(contactList);
		contactList = resetList(contactList);
		// Expands multi-number contacts: a contact with two numbers becomes two new rows sharing
		// name, photo, keys and head URI, so each number can be checked on its own, while a
		// single-number contact is added as the same object.
		for(int i=0;i<contactList.size();i++){
			if(contactList.get(i).getPhoneList()!=null&&contactList.get(i).getPhoneList().size()>1){
				for(int x=0;x<contactList.get(i).getPhoneList().size();x++){
					MchGroupContact mgc=new MchGroupContact();
					mgc.setPhonenumber((String) contactList.get(i).getPhoneList().get(x));
					mgc.setContactname(contactList.get(i).getContactname());
					mgc.setPhoto(contactList.get(i).getPhoto());
					mgc.setChecked(contactList.get(i).getChecked());
					mgc.setSortKey(contactList.get(i).getSortKey());
					mgc.setSortValue(contactList.get(i).getSortValue());
					mgc.setHeadUri(contactList.get(i).getHeadUri());
					selList.add(mgc);
				}
			}else{
				selList.add(contactList.get(i));
			}
			
		}
		try {
			// Both lists are sorted with Mycomparator so that rows with the same sortKey sit
			// together, which the section indexing in ContactAdapter depends on.
			if (selList.size() != 0) {	
				Tool.decorateList(contactList);
				Comparator comp = new Mycomparator();
				Collections.sort(contactList,comp);
				Collections.sort(selList,comp);
				ca = new ContactAdapter(this, selList);
				listView.setAdapter(ca);
				ca.notifyDataSetChanged();
				listView.setTextFilterEnabled(true);
				autoContact = new String[selList.size()];
				for (int c = 0; c < selList.size(); c++){
					// Entries take the form name(number), one per row of selList.
					autoContact[c] = selList.get(c).getContactname()+"("+selList.get(c).getPhonenumber()+")";
				}
				new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,autoContact);
				//监听输入框，进行输入电话号码的过滤
				textView.addTextChangedListener(mTextWatcher);
			} else{
				emptytextView.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_select_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The label toggles between select-all and cancel; it applies to searchList when
				// the search box has non-blank text, and to the full selList otherwise.
				if(tv_select_all.getText().toString().equals("全选")){
					tv_select_all.setText("取消");
					if (!"".equals(textView.getText().toString().trim())) {
						for(int i=0;i<searchList.size();i++){
							searchList.get(i).checked=true;
							// The contains check keeps a row from being added to the selection
							// twice when select-all follows single taps.
							if(!contactInfoList.contains(searchList.get(i))) contactInfoList.add(searchList.get(i));
						}
						ca.setItemList(searchList);
						ca.notifyDataSetChanged();
					}else{
						for(int i=0;i<selList.size();i++){
							selList.get(i).checked=true;
							if(!contactInfoList.contains(selList.get(i))) contactInfoList.add(selList.get(i));
						}
						ca.setItemList(selList);
						ca.notifyDataSetChanged();
					}
					
				}else if(tv_select_all.getText().toString().equals("取消")){
					tv_select_all.setText("全选");
					if (!"".equals(textView.getText().toString().trim())) {
						for(int i=0;i<searchList.size();i++){
							searchList.get(i).checked=false;
							contactInfoList.remove(searchList.get(i));
						}
						ca.setItemList(searchList);
						ca.notifyDataSetChanged();
					}else{
						for(int i=0;i<selList.size();i++){
							selList.get(i).checked=false;
							contactInfoList.remove(selList.get(i));
						}
						ca.setItemList(selList);
						ca.notifyDataSetChanged();
					}
				}
				numSelected();
			}
		});
		// Back arrow drops the selection and closes without setting a result.
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contactInfoList.clear();
				finish();
			}
		});
		 submitButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A missing or empty mode makes submit simply close the screen.
				if (operate != null && !operate.equals("")) {
					if (operate.equals("add")) {
						if(contactInfoList != null && contactInfoList.size() > 0){
							//Add to the group member list
							InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							// Hides the soft keyboard before the screen is left.
							imm.hideSoftInputFromWindow(arg0.getWindowToken(),0);
							addGroupMember();
						} else {
							Toast.makeText(OperateGroupMemActivity.this, "请最少添加一个成员", 0).show();
						}
					} else if (operate.equals("call")){
						if(contactInfoList != null && contactInfoList.size() > 0){
							//不能超过7个成员
							if(contactInfoList.size() <= 7){
								//不能再次发起多方通话
								if(!isCreateCall){
									callAndCreateGroup();
								} else {
									final CommonDialog createDialog=new CommonDialog(OperateGroupMemActivity.this);
									createDialog.setContent("正在为您创建通话，请稍候...");
									createDialog.setTitle("提示");
									createDialog.setBtnNoCancelClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											createDialog.cancel();
										}
									});
								}
							} else { 
								ToastUtil.toastShort(getString(R.string.call_person_limi_text));
							}
						} else {
							ToastUtil.toastShort("请最少添加一个成员");
						}
					} else if (operate.equals("delete")) {
						if(contactInfoList != null && contactInfoList.size() > 0){
							//点击确定删除指定的成员
							deleteGroupMember();
						} else { 
							ToastUtil.toastShort("请最少选择一个成员再删除");
						}
					} 
				} else { 
					finish();
				}
			}

		 });

			/*
			 * 功能说明:联系人“取消”按钮
			 */
		 clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				// Resets the checked flags on every row so the shared contact objects do not carry
				// this selection into the next opening.
				for (int i = 0; i < selList.size(); i++) {
					selList.get(i).setChecked(false);
				}
				contactInfoList.clear();
				finish();
			}
		});

		 /**
		     * 功能说明:侧边导航栏
		     */
		 letterListView = (MyLetterListView) findViewById(R.id.ctrl_contact_view_MyLetterListView01);
		 // Touching a letter jumps the list to that section through LetterListViewListener.
		 letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		 handler = new Handler();
		 getIntent(); // 获取intent

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps the side bar highlight in step with the sort key of the first visible row.
				if (totalItemCount> 0 && visibleItemCount > 0) {
					// 判断ListView中Item是否为空
					if (ca.getItem(firstVisibleItem) != null) {
						// 判断firstVisibleItem对应Item是否null
						String sk = ((MchGroupContact) ca.getItem(firstVisibleItem)).getSortKey();
						// 别忘了判断字母key是否存在
						if (alphaIndexer!=null && alphaIndexer.size() > 0) {
							int pos = 0;
							// 判断sk是否null
							if (sk == null) {
								sk = "#";
							} else {
								try {
									pos = alphaIndexer.get(sk);
								} catch (Exception e) {
									pos = 0;
									e.printStackTrace();
								}
							}
							letterListView.setSelection(pos);
							letterListView.setLetterSelect(sk);
							letterListView.invalidate();
						}
					}
				}
			
			}
		});

			/*
			 * 功能说明:联系人列表点击触发事件
			 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position indexes searchList when the search box has non-blank text and selList
			// otherwise; the tapped row's checkbox is toggled directly as well as its model flag.
			@Override
			public void onItemClick(AdapterView parent, final View view, int position, long id) {
				RelativeLayout v = (RelativeLayout) view;
				CheckBox cb = (CheckBox) v.findViewById(R.id.check);
				ImageView iv_register=(ImageView) v.findViewById(R.id.iv_isregisted_manycall);
				if (cb.isChecked()) {
					cb.setChecked(false);
					//防止searchList已全选，选一个后再输入电话过滤
					if(contactInfoList.containsAll(searchList)){
						tv_select_all.setText("全选");
					}
					if (!"".equals(textView.getText().toString().trim())) {
						// The tapped row is still checked here, so a count of 1 means no other
						// checked row shares its number, and only then is the first selection
						// entry with that number removed.
						int number = numinArrayList(searchList, searchList.get(position));
						if (number == 1) {
							Iterator<MchGroupContact> contactInfoListIterator = contactInfoList.iterator();
							while (contactInfoListIterator.hasNext()) {
								MchGroupContact mchGroupContact = contactInfoListIterator.next();
								if (searchList.get(position).getPhonenumber().equals(mchGroupContact.getPhonenumber())) {
									contactInfoListIterator.remove();
									break;
								}
							}
						}
						searchList.get(position).setChecked(false);
					} else {
						int number = numinArrayList(selList, selList.get(position));
						if (number == 1) {
							Iterator<MchGroupContact> contactInfoListIterator = contactInfoList.iterator();
							while (contactInfoListIterator.hasNext()) {
								MchGroupContact mchGroupContact = contactInfoListIterator.next();
								if (selList.get(position).getPhonenumber().equals(mchGroupContact.getPhonenumber())) {
									contactInfoListIterator.remove();
									break;
								}
							}
						}
						selList.get(position).setChecked(false);
					}
				} else {				
					// When picking for the caller without a group, only registered numbers may be
					// checked; an unregistered pick opens promptNoRegister and returns without
					// checking the row.
					boolean isFromGiveOther=getIntent().getBooleanExtra("IsFromGiveOther", false);
					if(mchGroup==null&&isFromGiveOther){
						List<MchHasRegisted> regList=CacheHolder.getInstance().getHasRegList();
						boolean hasReg=false;
						if(regList!=null&&regList.size()>0){
							if (!"".equals(textView.getText().toString().trim())) {
								for(MchHasRegisted mhg:regList){
									if(searchList.get(position).getPhonenumber().equals(mhg.getPhoneNumber())){
										hasReg=true;
										break;
									}else{
										hasReg=false;
									}
								}
								if(!hasReg){
									promptNoRegister(searchList.get(position));
									return;
								}
							}else{
								for(MchHasRegisted mhg:regList){
									if(selList.get(position).getPhonenumber().equals(mhg.getPhoneNumber())){
										hasReg=true;
										break;
									}else{
										hasReg=false;
									}
								}
								if(!hasReg){
									promptNoRegister(selList.get(position));
									return;
								}
							}
						}else{
							// With no cached registration list, the row's registered icon, set by
							// getView from hasRegList, decides instead.
							if(iv_register.getVisibility()==View.GONE){
								if (!"".equals(textView.getText().toString().trim())) {
									promptNoRegister(searchList.get(position));
									return;
								}else{
									promptNoRegister(selList.get(position));
									return;
								}
							}
						}
				}  				
				// Checking adds the row object itself; once every row of the shown list is
				// selected the label flips to cancel.
				cb.setChecked(true);
				if (!"".equals(textView.getText().toString().trim())) {
					System.out.println("textview......"+textView.getText().toString());
					searchList.get(position).setChecked(true);
					contactInfoList.add(searchList.get(position));
					if(contactInfoList.containsAll(searchList)){
						tv_select_all.setText("取消");
					}
						
				} else {
					selList.get(position).setChecked(true);
					contactInfoList.add(selList.get(position));
					if(contactInfoList.containsAll(selList)){
						tv_select_all.setText("取消");
					}
					}
				}
				// Refreshes the selected-count button after every tap.
				numSelected();
			}
		});
		ivGroupAdd=(ImageView) findViewById(R.id.iv_group_add);
		// Opens manual entry with request code 100; onActivityResult forwards its result and
		// closes this screen.
		ivGroupAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(OperateGroupMemActivity.this, AddGroupManuallyActivity.class);
					startActivityForResult(intent, 100);
			}
		});
		//刷新按钮
		ImageButton update = (ImageButton) findViewById(R.id.update);
		// Manual refresh; getContacts ignores it while a load is already running.
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContacts(RefreshContacts);
			}
		});
	}

	/**
	 * 功能说明:添加群成员
	 */
	private void addGroupMember() {
		// In the give path (no group, "IsFromGiveOther") at most 10 picks are returned in
		// "SelectedContact" with RESULT_OK. Otherwise the group's current numbers are collected
		// and only picks with a new number are added: a group of 3 with 2 picks, one already a
		// member, ends with 4 members and a count of 4. Each new member is saved, then the group,
		// and both DAOs are released before the screen closes with RESULT_OK.
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		List<String> groupMember = new ArrayList<String>();
		boolean isFromGiveOther=getIntent().getBooleanExtra("IsFromGiveOther", false);
		if(mchGroup==null&&isFromGiveOther){
			if(contactInfoList.size()>10){
				ToastUtil.toastLong("对不起，每次赠送的人数请在10人以内");
			}else{
				Intent i=new Intent();
				i.putExtra("SelectedContact", contactInfoList);
				setResult(Activity.RESULT_OK, i);
				finish();
				for (int q = 0; q < selList.size(); q++) {
					selList.get(q).setChecked(false);
				}
			}
		}else {
		
		//如果组里没有成员，直接添加
		if (mchGroup.getGroupContactslist() == null) {
			list = new ArrayList<MchGroupContact>();
		} else {
			list = mchGroup.getGroupContactslist();
		}
		// 保存成员的号码到一个集合里面
		for (int i = 0; i < list.size(); i++) {
			groupMember.add(list.get(i).getPhonenumber());
		}
		for (int i = 0; i < contactInfoList.size(); i++) {

			if (!groupMember.contains(contactInfoList.get(i).getPhonenumber())) {
				MchGroupContact contact = new MchGroupContact();
				contact.setGroupid(mchGroup.getGroupid());
				contact.setContactname(contactInfoList.get(i).getContactname());
				contact.setPhonenumber(contactInfoList.get(i).getPhonenumber());
				// Member and group register as observers of each other, the same pairing
				// createGroup uses.
				contact.addObserver(mchGroup);
				contact.setHeadUri(contactInfoList.get(i).getHeadUri());
				contact.setBackHeadPhotoUrl(contactInfoList.get(i).getBackHeadPhotoUrl());
				mchGroup.addObserver(contact);
				list.add(contact);
				groupContactDao.createOrUpdate(contact);
			}

		}
		mchGroup.setGroupContactslist(list);
		mchGroup.setGroupcount(list.size());
		groupDao.createOrUpdate(mchGroup);
		groupContactDao.release();
		groupDao.release();

		// Clears the checked flags so the shared row objects start unchecked next time.
		for (int q = 0; q < selList.size(); q++) {
			selList.get(q).setChecked(false);
		}

		setResult(Activity.RESULT_OK);
		finish();
	} 
	}

	/**
	 * 功能说明:删除群成员
	 */
	private void deleteGroupMember() {
		// The new count is the old size minus the number of picks, e.g. 5 members with 2 selected
		// gives 3; the picks are deleted from storage, the group is updated, and the screen closes
		// with result code 501.
		int number = mchGroup.getGroupContactslist().size();
		mchGroup.getGroupContactslist().removeAll(contactInfoList);
		mchGroup.setGroupcount(number - contactInfoList.size());
		groupContactDao.deleteAll(contactInfoList);
		groupDao.update(mchGroup);
		groupContactDao.release();
		groupDao.release();
		setResult(501);
		finish();
	}
	
	/**
     * 功能说明: 创建一个群
     */
	private void createGroup(String groupId){
		//将向服务器请求多方通话的本机号码写入xml文件
		SharedPreferences settings = getSharedPreferences("mch", 0);
		// Stores the account number under "NativeNumber" in the "mch" preferences, then saves a
		// new group under the fixed name that onCreate recognises when choosing the title; this
		// runs only after the server accepts a call that needs a new group.
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NativeNumber", account.getAccount());
		editor.commit();
		//新增一个分组
		MchGroup mchgroupNew = new MchGroup();
		mchgroupNew.setGroupname("多方通话hgfq");
		mchgroupNew.setGroupowner(account.getAccount());
		mchgroupNew.setGroupid(groupId);
		List<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
		for (int i = 0; i < contactInfoList.size(); i++) {
			MchGroupContact contact = new MchGroupContact();
			contact.setGroupid(mchgroupNew.getGroupid());
			contact.setContactname(contactInfoList.get(i).getContactname());
			contact.setPhonenumber(contactInfoList.get(i).getPhonenumber());
			contact.addObserver(mchgroupNew);
			contact.setHeadUri(contactInfoList.get(i).getHeadUri());
			mchgroupNew.addObserver(contact);
			groupContactslist.add(contact);
			groupContactDao.createOrUpdate(contact);
		}
		mchgroupNew.setGroupContactslist(groupContactslist);
		mchgroupNew.setGroupcount(groupContactslist.size());
		groupDao.createOrUpdate(mchgroupNew);
	}
	
	/**
     * 功能说明:判断选择的联系人是不是新组，如果是则保存到新增的组里面，发起通话
     */
	private void callAndCreateGroup(){
		// Picks the group ID for the call. Selecting as many members as the group has (e.g. all 4
		// of 4) reuses its ID; a single pick sends no ID; any other count (e.g. 3 of 4) takes the
		// ID of a fresh MchGroup and sets isCreateGroup so the group is saved on success.
		String groupId="";
		//在‘通话’按钮标记，是不是新创建的组
		if(contactInfoList.size() == mchGroup.getGroupContactslist().size()) {
			//点击的是通话，用原来的groupID
			groupId = mchGroup.getGroupid();
			isCreateGroup=false;
		}else if(contactInfoList.size()==1){
			//多方通话只有一个人，不需要GroupID
			isCreateGroup=false;
		}else{
			//如果都不满足，那么就是从联系人选择的成员，那么就是新的ID了
			MchGroup mchgroupNew = new MchGroup();
			groupId = mchgroupNew.getGroupid();	
			isCreateGroup=true;
		}
			int size = contactInfoList.size();
			// Marks a request as pending before it starts so that submit cannot start a second
			// one; stopCreateCall or the task's result clears it.
			isCreateCall=true;
			httpImpl =new HttpTaskHelperImpl(getApplicationContext());
			httpImpl.setTaskType(103);		
			MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
			String time=request.getTimestamp();
			request.setTimestamp(time);
			MchAccount account = DFTApplication.getInstance().getAccount();
			if(contactInfoList.size()!=1){
				//如果多方通话只选择一个联系人的时候，GroupID这个字段请不要填，不需要带过去服务器
				request.setGroupID(groupId);
			}
			request.setChairPhone(account.getAccount());
			request.setAccount(account.getAccount());
			request.setSessionID(account.getSessionID());
			// The auth string is the MD5 of session ID, account number, the request timestamp and
			// a constant string.
			request.setAuthstring(Tool.getMD5Str(account.getSessionID()+account.getAccount()+time+"YOUR_AUTH_SALT"));
			StringBuffer useList = new StringBuffer();
			/* 将通话成员加入集合，除自己，满足api接口*/
			for (int i = 0; i < size; i++) {
				MchGroupContact item = contactInfoList.get(i);
				if (!(account.getAccount() != null && account.getAccount().equals(item.getPhonenumber()))) {
					useList.append(item.getContactname()).append(",").append(item.getPhonenumber());
					if(i!=size-1){
						useList.append(";");	
					}									
				}
			}
			request.setUserList(useList.toString().replaceAll(" ", "").trim());
			// groupId travels with the task so onPostExecute can hand it to createGroup.
			MyAsyncTask queryTask = new MyAsyncTask(groupId);
			queryTask.execute(request);
	}
	private HttpTaskHelperImpl httpImpl;
	
	/**
     * 功能说明:重新登录平台
     */
	private void excuteLogin() {
		//登录应用，以便恢复会话状态
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		// Logs in again to get a new session. On "success" the new session ID and a fresh
		// registration time are saved to the account, the DAO and both caches, then
		// callAndCreateGroup retries and reads the updated account. Any other reply stops the
		// pending call and shows the server message, or a network notice when there is none.
		// _accountDao is always set by then, because this is only reached from
		// MyAsyncTask.onPostExecute.
		impl.setTaskType(100);
		//请求登录参数
		LoginHttpRequest request = new LoginHttpRequest();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		request.setAuthstring(Tool.getMD5Str( account.getAccount() + request.getTimestamp() +"YOUR_AUTH_SALT"));
		Log.e("提交的参数", request.toString());
		AsyncTaskHanlder loginTaskHanlder = new AsyncTaskHanlder(OperateGroupMemActivity.this, new AsyncTaskCallback() {
			@Override
			public void OnTaskBegin() {
			}
			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				_accountDao.setLoginXmlParser(parser);
				String resultStr = _accountDao.login_handleXML((String) impl.getResult());
				Log.e("result.toString--impl", resultStr + "--" + impl.getResult());
				if (resultStr != null && "success".equalsIgnoreCase(resultStr)) {
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					callAndCreateGroup();
				} else {
					stopCreateCall();
					parser.getErrCode();
					if(parser.getErrMsg() != null && !parser.getErrMsg().equals("")){
						String text=parser.getErrMsg();
						Toast.makeText(OperateGroupMemActivity.this, text, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OperateGroupMemActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
				}
			}
			@Override
			public void OnTaskCancle() {
			}
			@Override
			public void OnTaskFailed() {
				stopCreateCall();
			}
		}, impl);
		loginTaskHanlder.execute(request);
	}
	
	/**
	 * Closes the call progress dialog and clears the pending flag so submit can start a new call.
	 */
	private void stopCreateCall() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		isCreateCall = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the manual-entry request (100) is forwarded when not cancelled; the SMS composer
		// result (1002) is ignored.
		if (requestCode == 100 && resultCode != Activity.RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}
	
	/**
     * 功能说明:查找相同元素个数
     */
protected int numinArrayList(ArrayList<MchGroupContact> mList, MchGroupContact elemt) {
		// Counts entries with the same phone number where both the entry and elemt are checked;
		// e.g. a checked tapped row plus one other checked row with its number gives 2.
		int num = 0;
		Iterator<MchGroupContact> infoListIterator = mList.iterator();
		while (infoListIterator.hasNext()) {
			MchGroupContact mchGroupContact = (MchGroupContact) infoListIterator.next();
			if (elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber())&&elemt.getChecked()&&mchGroupContact.getChecked()) {
				num++;
			}
		}
		return num;
	}

/**
 * The button shows the size of Tool.decorateList applied to the selection, not the raw list size.
 */
protected void numSelected() {
	int checkNum=0;
	checkNum=Tool.decorateList(contactInfoList).size();
		numberBtn.setText(checkNum+"");	
	}

 /**联系人列表适配器*/
public class ContactAdapter extends BaseAdapter {
		/**
		 * Adapter over whichever list is shown; its constructor also rebuilds the outer
		 * alphaIndexer and sections for that list.
		 */
		private Context context;
		private LayoutInflater mInflater;  
		private ArrayList<MchGroupContact> itemList;
		public ContactAdapter(Context context, ArrayList<MchGroupContact> itemList) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context); 
			this.itemList =itemList;
			// sections has one slot per row and is filled only where a new key starts; "↑" and "#"
			// always map to row 0. Keys A, A, B give A→0, B→2, sections[0]="A" and
			// sections[2]="B".
			sections = new String[itemList.size()];
			alphaIndexer.clear();
			alphaIndexer.put("↑", 0);
			alphaIndexer.put("#", 0);
			for (int i = 0; i <itemList.size(); i++) {
			// 获取相应位置的字母
			String currentStr = itemList.get(i).getSortKey();
			// 获取相应位置的前一位字母
			String previewStr = (i - 1) >= 0 ? itemList.get(i - 1).getSortKey() : " ";
			if (!previewStr.equals(currentStr)) {
				String name = itemList.get(i).getSortKey();
				// 首字母位置
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
    }
    public ArrayList<MchGroupContact> getItemList(){
    	return this.itemList;
    }
    /**
     * Swaps the rows without rebuilding alphaIndexer or sections, which keep the values from
     * construction.
     */
    public void setItemList(ArrayList<MchGroupContact> list){
    	this.itemList=list;
    }
	public int getCount() {
		return itemList.size();
	}
	public Object getItem(int position) {
		return itemList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Rows reuse inflated views through ViewHolder; every field is rebound on each call because a
	 * recycled view still shows its previous row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ctrl_function_contact_list, null);
			holder = new ViewHolder();
			holder.mname = (TextView) convertView.findViewById(R.id.mname);
			holder.msisdn = (TextView) convertView.findViewById(R.id.msisdn);
			holder.iv_head_photo=(ImageView) convertView.findViewById(R.id.image_contactList);
			holder.tv_head_photo_name=(TextView) convertView.findViewById(R.id.tv_head_photo_name);
			holder.check = (CheckBox) convertView.findViewById(R.id.check);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.iv_isregisted=(ImageView) convertView.findViewById(R.id.iv_isregisted_manycall);
			convertView.setTag(holder);
		} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mname.setText(itemList.get(position).getContactname());
			holder.msisdn.setText(itemList.get(position).getPhonenumber());
			holder.check.setChecked(itemList.get(position).getChecked());
			boolean isRegister=false;
			String backPhotoUrl="";
			// Linear scan of the registration list by exact phone number; a match sets the
			// registered icon and supplies the server photo name.
			if(hasRegList!=null){
				for (int x = 0; x <hasRegList.size(); x++) {
					if(itemList.get(position).getPhonenumber().equals(hasRegList.get(x).getPhoneNumber())){
						isRegister=true;
						backPhotoUrl=hasRegList.get(x).getPhotoName();
						break;
					}
				}
			}	
			// Photo priority: server photo, then the local contact head URI, then a generated text
			// avatar from the name.
			if(backPhotoUrl!=null&&!"".equals(backPhotoUrl)){	
				holder.iv_head_photo.setVisibility(View.VISIBLE);
				holder.tv_head_photo_name.setVisibility(View.GONE);
				Picasso.with(context).load(backPhotoUrl).into(holder.iv_head_photo);
			}else{
				if(itemList.get(position).headUri!=null&&!itemList.get(position).headUri.equals("")){
					holder.iv_head_photo.setVisibility(View.VISIBLE);
					holder.tv_head_photo_name.setVisibility(View.GONE);
					Picasso.with(context).load(itemList.get(position).headUri).into(holder.iv_head_photo);
				}else{
					holder.iv_head_photo.setVisibility(View.GONE);
					holder.tv_head_photo_name.setVisibility(View.VISIBLE);
					ShowHeadPhoto.showHeadPhoto(holder.tv_head_photo_name, position, itemList.get(position).getContactname());
				}
			}
			if(isRegister){
				holder.iv_isregisted.setVisibility(View.VISIBLE);
			}else{
				holder.iv_isregisted.setVisibility(View.GONE);
			}
			// 当前联系人的key
			String currentStr = itemList.get(position).getSortKey();
			// 上面联系人的的key
			String previewStr = (position - 1) >= 0 ? itemList.get(position - 1).getSortKey() : " ";
			// The letter header shows only on the first row of each sort key, which relies on the
			// list being sorted.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
	/**
	 * Caches a row's child views so getView skips repeated view lookups.
	 */
	class ViewHolder {
		TextView mname;
		TextView msisdn;
		ImageView iv_head_photo;
		TextView tv_head_photo_name;
		TextView alpha;
		CheckBox check;
		ImageView iv_isregisted;
	}
	class ViewProgressHolder
	{
		TextView text;  
	}
}

/**
 * Filters on every change: text of at least 2 bytes in the default encoding, e.g. two digits or
 * one Chinese character, selects from selList, while shorter or empty text shows the full list; a
 * new adapter is then built.
 */
private TextWatcher mTextWatcher = new TextWatcher(){
	@Override
	public void beforeTextChanged(CharSequence s, int start, int before, int after) {
	}			
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int after) {	
		if (!"".equals(s.toString()) && s.toString().getBytes().length>=2) {
		        searchList= (ArrayList<MchGroupContact>) getSearchListNumber2(s, selList);
		}else {
			searchList=selList;
		}
		DealWithAutoComplete(searchList);
	}
	@Override
	public void afterTextChanged(Editable s) {	
	}
};

/**
 * Sends the create-call request off the UI thread and handles the reply on it; the constructor's
 * groupId is only used to save a new group on success.
 */
class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String>{
	private String groupId;
	
	public MyAsyncTask(String groupId){
		this.groupId = groupId;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if (_accountDao == null) {
			_accountDao = new MchAccountDao(OperateGroupMemActivity.this);
		}
		MchCreatingMeetingXmlParser parser = new MchCreatingMeetingXmlParser();
		_accountDao.setMchCreatingMeetingXmlParser(parser);
		HashMap<String, Object> p = _accountDao.createMeeting_handleXML(result);
		// The parsed map supplies "state" and "msg"; "Y" means the call was created.
		String state = (String) p.get("state");
		if (state != null && "Y".equals(state)) {
			if(isCreateGroup){
			//向多方通话分组里添加成员
			createGroup(groupId);
			}
			//多方通话发起成功
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			isCreateCall=false;
			final CommonDialog dialog=new CommonDialog(OperateGroupMemActivity.this);
			dialog.setContent(R.string.alert_createmeeting_ok);
			dialog.setTitle("提示");
			dialog.setBtnNoCancelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
		}else{
			String msg = (String) p.get("msg");
			//判断是不是会话超时,如果是，重新登录,然后再次请求创建通信
			if(msg!=null&&msg.equals("会话超时")){
				excuteLogin();
			}else{
				//返回非会话超时那么把progress打住，请求结束
				isCreateCall=false;
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				Toast.makeText(OperateGroupMemActivity.this, msg, Toast.LENGTH_LONG).show();
			}}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		// The dialog is created once and only shown when not already visible, so a retry does not
		// stack a second one.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(OperateGroupMemActivity.this);
			progressDialog.setMessage("正在发起通话，请稍后...");
			progressDialog.setCanceledOnTouchOutside(false);
		}
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(MchCreatingMeetingHttpRequest... params) {
		MchCreatingMeetingHttpRequest request = params[0];
		StringBuilder responseData = new StringBuilder();
		// Without a network the marker text becomes the response and goes through the same parser
		// as a server reply.
		if (!HttpUtil.isNetWorkConnected(OperateGroupMemActivity.this)) {
			responseData.append("NetWork error!");
		} else {
			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);
			String url=Cons.URI_CREATMEETING;
			try {
				// Parameters are URL-encoded and appended to the base URI; a null group ID sends
				// an empty groupID value.
				url+="&sessionID="+encodeParam(request.getSessionID())+"&chairPhone="+encodeParam(request.getChairPhone()) +"&userList="+encodeParam(request.getUserList())
				+"&timestamp="+encodeParam(request.getTimestamp())+"&authstring="+encodeParam(request.getAuthstring())+"&groupID="+(request.getGroupID()==null?"":encodeParam(request.getGroupID()));
				HttpGet httpGet = new HttpGet(url);
				HttpResponse resp = client.execute(httpGet);
				// A non-200 status returns the status line text, and the exception handlers below
				// return the exception name, so onPostExecute always gets a string.
				if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Loger.d(Cons.URI_CREATMEETING,	"HttpPost Method failed: " + resp.getStatusLine());
					responseData.append(resp.getStatusLine());
					httpPost.abort();
				} else {
					HttpEntity entity = resp.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8 * 1024);
						String line = null;
						while ((line = reader.readLine()) != null) {
							responseData.append(line + "\n");
						}
						reader.close();
					}
				}
			} catch (UnsupportedEncodingException e) {
				Loger.d(TAG, "UnsupportedEncodingException");
				responseData.append("UnsupportedEncodingException");
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				Loger.d(TAG, "ClientProtocolException");
				responseData.append("ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				Loger.d(TAG, "IOException");
				responseData.append("IOException");
				e.printStackTrace();
			}
		}
		Log.e(TAG, responseData+"");
		return responseData + "";
	}
}
/**
 * String.valueOf turns null into the text "null" before UTF-8 URL encoding.
 */
private static String encodeParam(String value) throws UnsupportedEncodingException {
	return URLEncoder.encode(String.valueOf(value), "UTF-8");
}
//----------------通信录自动过滤功能函数--------------------


	 public static boolean IsUserNumber(String num) {
		 // True for strings of at least 11 characters that start with "1", e.g. any 11-digit
		 // string beginning with 1.
		 boolean re = false;
		 if (num.length() >= 11) {
		 			if (num.startsWith("1")) {
					re = true;
				}
			}
		 return re;
	 }

	// 用过滤结果刷新联系人列表
	private void DealWithAutoComplete(ArrayList<MchGroupContact> list) {
		// A new adapter, rather than setItemList, is used so that alphaIndexer and sections are
		// recomputed for the filtered list.
		ca = new ContactAdapter(this, list);
		listView.setAdapter(ca);
		ca.notifyDataSetChanged();
	}

	// ------------------用于侧边栏的内部类-----------------
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// The bounds check keeps a stale index from reaching past sections; the list jumps to
			// the section start and the overlay shows its letter.
			if (alphaIndexer.get(s) != null && alphaIndexer.get(s) < sections.length) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
				letterListView.setLetterSelect(s);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5-second timer, so quick touches
				// keep the overlay visible.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	// ----------------用于从联系人列表获取联系人的内部类------------
	private class GetContactTask extends AsyncTask<String, String, String> {
		/**
		 * A refresh loads device contacts through ContactsLoader and reads them back from
		 * CacheHolder; a separate thread then fills in head URIs and fetches server photos without
		 * being waited for, and resetList clears the checked flags.
		 */
		protected String doInBackground(String... str) {
			if(str!=null){
				if (str[0].equals(RefreshContacts)) {
					ContactsLoader ContactsLd = new ContactsLoader(OperateGroupMemActivity.this);
					ContactsLd.loadContacts();
					//创建一个子线程去获取头像路径
					new Thread() {
						public void run() {
							List<MchGroupContact> list=	CacheHolder.getInstance().getContactList();
							for(int i=0;i<list.size();i++){
								String data = ContactsLoader.getPhotoUri(getApplicationContext(),list.get(i).conId);
								if(data!=null ){
									list.get(i).headUri = data;
								}
							}
		     				CacheHolder.getInstance().setContactList(list);
		     				//通过后台获取手机号码拥有的头像信息(url数组)
		     				CacheHolder.getUserAndPhotoFromBack();
						};
					}.start();
				}
		   }
		contactList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
		contactList=resetList(contactList);
		return "";
	}
	   @Override
	protected void onPreExecute() {
		// The flag makes getContacts ignore requests and the loading dialog swallow Back until
		// onPostExecute clears it.
		isTaskRunning = true;
	}
	public void onPostExecute(String Re) {
		isTaskRunning = false;
		//重新加载前清空旧列表，避免联系人重复
		selList.clear();
			// Same one-row-per-number expansion as in onCreate, applied to the freshly loaded
			// list.
			for (int i = 0; i < contactList.size(); i++) {
			if(contactList.get(i).getPhoneList()!=null&&contactList.get(i).getPhoneList().size()>1){
				for(int x=0;x<contactList.get(i).getPhoneList().size();x++){
					MchGroupContact mgc=new MchGroupContact();
					mgc.setPhonenumber((String) contactList.get(i).getPhoneList().get(x));
					mgc.setContactname(contactList.get(i).getContactname());
					mgc.setPhoto(contactList.get(i).getPhoto());
					mgc.setChecked(contactList.get(i).getChecked());
					mgc.setSortKey(contactList.get(i).getSortKey());
					mgc.setSortValue(contactList.get(i).getSortValue());
					selList.add(mgc);
					}
			}else{
			selList.add(contactList.get(i));
			}
		}
		try {
			if (selList.size() != 0) {			
				Tool.decorateList(contactList);
				Comparator comp = new Mycomparator();
				Collections.sort(selList,comp);
				//常规通讯录层显示
				if (ca == null) {
					ca = new ContactAdapter(OperateGroupMemActivity.this,selList);
					listView.setAdapter(ca);
				} else {
					ca.setItemList(selList);
				}
				ca.notifyDataSetChanged();
				listView.setTextFilterEnabled(true);
				autoContact = new String[selList.size()];
				for (int c = 0; c < selList.size(); c++) {
					autoContact[c] = selList.get(c).getContactname()+"("+selList.get(c).getPhonenumber()+")";
						}
				new ArrayAdapter<String>(OperateGroupMemActivity.this,android.R.layout.simple_dropdown_item_1line,autoContact);
				//监听输入框，进行联系人过滤
				textView.addTextChangedListener(mTextWatcher);
			} else {
				emptytextView.setVisibility(View.VISIBLE);
			}
			// Dismisses loading dialog 0 opened by getContacts.
			removeDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/**
 * Read by the loading dialog's key listener.
 */
public boolean isTaskRunning()
{
	return isTaskRunning;
}

/**
 * Starts a load only when none is running; null becomes an empty argument, which loads no contacts
 * and shows no dialog.
 */
public void getContacts(String str){
	if (isTaskRunning == false) {
		if(str == null) str = "";
		if(str.equals(RefreshContacts)) showDialog(0);
		new GetContactTask().execute(str);
	}
}
/**
 * A row matches when the input prefixes or occurs in the number, occurs in or prefixes the name,
 * or prefixes PingYinUtil.getPingYin of the name or the full pinyin sortValue; e.g. "138" matches
 * any number containing 138. Matches are then sorted.
 */
private List<MchGroupContact> getSearchListNumber2(CharSequence s,	ArrayList<MchGroupContact> cacheSearchList) {
	List<MchGroupContact> list = new ArrayList<MchGroupContact>();
	MchGroupContact mgc=new MchGroupContact();
	for(int i=0;i<cacheSearchList.size();i++){
		mgc=cacheSearchList.get(i);
		if(mgc.getPhonenumber().startsWith(s.toString())||mgc.getContactname().contains(s.toString())||mgc.getPhonenumber().contains(s.toString())||PingYinUtil.getPingYin(mgc.contactname).startsWith(s.toString())||mgc.getSortValue().startsWith(s.toString())||mgc.getContactname().startsWith(s.toString())){
				list.add(mgc);
		}
	}

	try {
		// 对搜索到的list排序
		Comparator comp = new Mycomparator();
		Collections.sort(list,comp);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return list;
}
/**
 * Queries the contacts provider's phone filter URI for names and numbers matching the text, builds
 * sort key and value the same way as onCreate, and sorts the result.
 */
private List<MchGroupContact> getSearchList(CharSequence s) {
	String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER};
	List<MchGroupContact> list = new ArrayList<MchGroupContact>();
	MchGroupContact lBeanColct = null;
	Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,Uri.encode(s.toString()));
	Cursor cursor = this.getContentResolver().query(uri,projection, null, null, null);
	while (cursor.moveToNext()) {
		lBeanColct = new MchGroupContact();
		lBeanColct.setContactname(cursor.getString(0));
		lBeanColct.setPhonenumber(cursor.getString(1));
		lBeanColct.setSortKey(ContactsLoader.getAlpha(PingYinUtil.getPingYin(lBeanColct.getContactname())));
		lBeanColct.setSortValue(PingYinUtil.getFullPingYin(lBeanColct.contactname));
		list.add(lBeanColct);
	}
	try {
		// 对搜索到的list排序
		Comparator comp = new Mycomparator();
		Collections.sort(list,comp);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return list;
}

/**
 * Clears the flags in place and returns the same list.
 */
private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> list) {
	for (int i = 0; i < list.size(); i++) {
		list.get(i).setChecked(false);
	}
	return list;
}

/**
 * Dialog 0 is an indeterminate loading dialog; it is cancelable, but Back is consumed while a load
 * runs.
 */
protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	switch (id)
	{
	case 0:
	{
		ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getText(R.string.contact_list_mess));
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK && isTaskRunning())
				{
					return true;
				}
				return false;
			}});
		dialog = pd;
		break;
	}
	default:
		dialog = null;
		break;
	}

	return dialog;
}

/**
 * Tells the user the number is not registered; the recommend button closes the dialog and opens an
 * SMS invite to that number.
 */
private void promptNoRegister(final MchGroupContact mgc){	
	 String msg = mgc.getContactname()+" "+mgc.getPhonenumber()+getString(R.string.give_dialog_no_register); 
	final CommonDialog dialog=new CommonDialog(this);
	dialog.setTitle("提示");
	dialog.setContent(msg);
	dialog.setBtnOkText(R.string.give_dialog_sure);
	dialog.setBtnCancelText(R.string.give_dialog_recommend);
	dialog.setCancleListenner(new View.OnClickListener(){ 
		@Override
		public void onClick(View v) {
			dialog.cancel();
			sendSMSForRegister(mgc.getPhonenumber());			
		}	
	});
	dialog.show();
	}
/**
 * Opens the SMS composer with the number and a fixed invite text, using request code 1002.
 */
private void sendSMSForRegister(String phone){
	Uri smsToUri = Uri.parse("smsto:");
	Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
	sendIntent.putExtra("address", phone);		
	sendIntent.putExtra("sms_body", "我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。http://dft.example/dft.apk");	
	sendIntent.setType("vnd.android-dir/mms-sms");			
	startActivityForResult(sendIntent,1002); 
		}

@Override
protected void onResume() {
	super.onResume();
	 // Hides the title for this showing only and resets the flag.
	 if (!isDisplayTitle) {
		 findViewById(R.id.tv_add_from_mobile_title).setVisibility(View.GONE);
		 isDisplayTitle=true;
	}
	// onPause removes the overlay and sets it to null, so each resume inflates a fresh view before
	// adding it to the window.
	if(overlay==null){
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
	}
	// The overlay floats over the app and is neither touchable nor focusable, so it never takes
	// input from the list.
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	windowManager.addView(overlay, lp);
}

/**
 * Posted by the side-bar listener to hide the letter overlay.
 */
private class OverlayThread implements Runnable {
	@Override
	public void run() {
		overlay.setVisibility(View.GONE);
	}
}

/**
 * Inflates and attaches the overlay with the same window settings that onResume uses.
 */
private void initOverlay() {
	Log.v(TAG, "onCreate,initOverlay");
	overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
	overlay.setVisibility(View.INVISIBLE);
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,PixelFormat.TRANSLUCENT);
	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	windowManager.addView(overlay, lp);
}

@Override
protected void onPause() {
	super.onPause();
	// Removes the overlay added in onResume and clears it, so onResume and onDestroy do not act on
	// a view that is no longer attached.
	if (overlay != null) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
		overlay = null;                                                           
	}
}

@Override
public void onBackPressed() {
	// Closes without calling setResult, so the caller sees the default cancelled result.
	this.finish();
}

/**
 * Created lazily in MyAsyncTask.onPostExecute and reused by excuteLogin.
 */
private MchAccountDao _accountDao;
private MchCreatingMeetingXmlParser _parser;
/**
 * Set in onCreate; after a re-login it holds the new session ID used by the retry.
 */
private MchAccount account;

@Override
protected void onDestroy() {
	// The overlay is normally already removed and cleared by onPause; this covers the case where
	// it is still attached.
	if (overlay != null) {
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}
	super.onDestroy();
}
/**
 * Same ID as the loading dialog built in onCreateDialog.
 */
private static final int DIALOG_KEY = 0; 

}
