/*
 * Lets the user collect up to seven callees for a multi-party call and asks the server to start
 * it. Numbers come from typed input, from the autocomplete suggestions, or from a contact-picker
 * activity result. They are kept twice: as MchContactor rows in contactsList for display, and as
 * bare phone strings in totalList for duplicate checks, so every add or delete must update both.
 * Starting a call builds a signed request that MyAsyncTask sends as an HTTP GET and then parses. A
 * session-timeout reply runs excuteLogin, which logs in again and retries creatingMeeting;
 * isCreateCall blocks a second submit until a reply or failure clears it.
 */
package com.talvivan.newappcode.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.startcall.MainContactorAdapter;
import com.talvivan.newappcode.startcall.StartcallSearchAdapter;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.ContactListViewActivity;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.StringUtils;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as its own click and touch listener; onItemClick is implemented, but no view in the shown
 * code is given this fragment as its item-click listener.
 */
public class StartCallFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{
	

	private ImageView ivAddContacts,ivAdd;
	private AutoCompleteTextView editContacts;
	private ListView lvContacts;
	private TextView tvCount, tvStartCall;
	private TextView accountPhone;
	
	private PopupWindow popuwin;
	private HttpTaskHelperImpl httpImpl;
	private MchAccount account;
	private MchAccountDao _accountDao;
	private MchCreatingMeetingXmlParser _parser;
	private ProgressDialog progressDialog;
	/**
	 * Listens for the adapter's delete broadcast; it is registered at most once per fragment
	 * instance and unregistered in onDestroy.
	 */
	private AdapterDataChangeReceiver reciever;
	/**
	 * Holds the last suggestion picked from the dropdown; its text reaches the input box as
	 * "name:phone".
	 */
	private MchGroupContact onclickContacts;
	/**
	 * Holds the suggestion source, loaded from CacheHolder; it can still be null after initData
	 * and is replaced by an empty list in afterTextChanged.
	 */
	private ArrayList<MchGroupContact> searchList;
	private StartcallSearchAdapter searchAdapter;
	private ListView searchLv;
	private final String RefreshContacts = "RefreshContacts";

	/**
	 * Holds the chosen callees. The account's own number is never added here, so the call count
	 * shown is this size plus one.
	 */
	private ArrayList<MchContactor> contactsList = new ArrayList<MchContactor>();
	private MainContactorAdapter contactsAdapter = null;
	/**
	 * Parallels contactsList with phone strings only; membership here is what blocks duplicates,
	 * so it must be rebuilt whenever rows are removed.
	 */
	private List<String> totalList = new ArrayList<String>();
	private final int MAX_SIZE = 8;
	private String TAG = "StartCallFragment";
	/**
	 * Is true from submit until a reply, a failed relogin, or an error message resets it.
	 */
	private boolean isCreateCall = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with a null parent, so the root's layout params come from the fragment
		// container rather than the XML root.
		View view = inflater.inflate(R.layout.activity_initiate, null);
		initViews(view);
		return view;
	}

	/**
	 * Finds all views before initData runs, because initData writes to accountPhone, tvCount and
	 * lvContacts.
	 */
	private void initViews(View view) {
		ivAddContacts = (ImageView) view.findViewById(R.id.btn_constacts_add);
		ivAdd = (ImageView) view.findViewById(R.id.btn_add);
		editContacts = (AutoCompleteTextView) view.findViewById(R.id.et_serch_num);
		lvContacts = (ListView) view.findViewById(R.id.lv_contacts);
		tvCount = (TextView) view.findViewById(R.id.contacts_num);
		tvStartCall = (TextView)view.findViewById(R.id.tv_start_call);
		accountPhone = (TextView)view.findViewById(R.id.contacts_num_holder);
		// Sends the whole start-call row to the same handler case as tv_start_call.
		view.findViewById(R.id.ll_start_call).setOnClickListener(this);
		initData();
		bindEvens();
	}

	/**
	 * Loads the account lazily from the application and caches it in the field; the account is
	 * then assumed non-null.
	 */
	private String getAccountPhone() {
		if (account==null) {
			account = DFTApplication.getInstance().getAccount();
		}
		return account.getAccount();
	}
	/**
	 * On a first run the adapter is only created, not attached; lvContacts gets it when the first
	 * contact is added. If the view is rebuilt while the fragment instance survives, the kept list
	 * is reattached instead.
	 */
	private void initData() {
		
		if (account == null) {
			account = DFTApplication.getInstance().getAccount();
		}
		if (contactsList==null) {
			contactsList = new ArrayList<MchContactor>();
		}
		searchList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
		accountPhone.setText(account.getAccount());
		if (contactsAdapter !=null) {
			contactsAdapter.setItems(contactsList);
			lvContacts.setAdapter(contactsAdapter);
			contactsAdapter.notifyDataSetChanged();
		}else {
			contactsAdapter = new MainContactorAdapter(getActivity());
		}
		
		updateCount();
		// Registers only while the field is null, so a rebuilt view does not register a second
		// receiver; onResume repeats the same guard.
		if (reciever==null) {
			
			IntentFilter filter = new IntentFilter("DATA_HAS_BEEN_DELETE");
			reciever = new AdapterDataChangeReceiver();
			getActivity().registerReceiver(reciever, filter);
		}
		
	}
	
	private void bindEvens() {
		ivAddContacts.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		tvStartCall.setOnClickListener(this);
		editContacts.addTextChangedListener(new StartCallTextWatcher());
		lvContacts.setOnTouchListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_constacts_add:
			Intent it = new Intent();
			it.setClass(getActivity(), ContactListViewActivity.class);
			it.putExtra("isAdd", true);
			startActivityForResult(it, 100);
			break;

		case R.id.btn_add:
			String num = editContacts.getText().toString();
			// Strips the "name:" prefix that a dropdown selection writes, e.g. "Name:13800000000"
			// becomes "13800000000" before validation.
			if(num.contains(":"))
			{
				num = num.substring(num.indexOf(":")+1);
			}
			if (StringUtils.checkPhoneNumber(num)) {
				MchContactor mchContactor = new MchContactor();
				// Rejects the caller's own number and clears the box; the break skips updateCount
				// because nothing changed.
				if (num.equals(getAccountPhone())) {
					Toast.makeText(getActivity(), "发起号码不能与被叫号码相同",
							Toast.LENGTH_LONG).show();
					editContacts.setText("");
					break;

				}
				HashMap<String,String> nameMap =  CacheHolder.getInstance().getNameMap();
				
				// Looks up a display name from the cached number-to-name map; a missing or empty
				// name becomes "匿名".
				String contactName=  nameMap.get(num);
				if(contactName ==null || "".equals(contactName))
				{
					contactName = "匿名";
				}
				mchContactor.setName(contactName);
				mchContactor.setPhone(num);
				if (!totalList.contains(mchContactor.getPhone()) && !num.equals(getAccountPhone())) {// 判断这个联系人已经在了
					
					contactsList.add(mchContactor);
					totalList.add(mchContactor.getPhone());
					contactsAdapter.updateList(contactsList);
					// Re-sets the adapter on each add because on a first run it is not yet
					// attached to lvContacts.
					lvContacts.setAdapter(contactsAdapter);
					contactsAdapter.notifyDataSetChanged();
				}
				// Clears the box even when the number was a duplicate, so a repeat entry is
				// dropped without a message.
				editContacts.setText("");
			} else {
				ToastUtil.toastShort("输入号码不正确，手机和固话应为11或者12位数字");
				
			}
			// Runs for both valid and invalid input; for invalid input the count is unchanged.
			updateCount();
			break;
		case R.id.ll_start_call:
		case R.id.tv_start_call:
			// 发起通话逻辑
			if (!isCreateCall) {
				creatingMeeting();	
			}else {
				final CommonDialog d  = new CommonDialog(getActivity());
				d.setContent("正在为您创建通话，请稍候...");
				d.setTitle("提示");
				d.setBtnNoCancelClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						d.cancel();
					}
				});
				d.show();
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Reads the selection from the adapter, not from contactsList. It accepts one to seven
	 * callees: 7 submits, 8 shows the limit toast, and 0 asks for at least one. With the caller
	 * included, that is at most eight parties.
	 */
	private void creatingMeeting() {
		ArrayList<MchContactor> contacts = contactsAdapter.getContactsList();
		int size = contacts.size();
		if (size>0) {
			if (size<8) {
				isCreateCall  = true;
				// Sets the call flag before any network work, so taps that arrive while the task
				// runs only show the waiting dialog.
				httpImpl = new HttpTaskHelperImpl(getActivity().getApplicationContext());
				httpImpl.setTaskType(103);
				MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
				// Reads the timestamp once and sets it back, so the same value goes into both the
				// request and the authstring.
				String time = request.getTimestamp();
				request.setTimestamp(time);
				
				MchAccount account = DFTApplication.getInstance().getAccount();
				
				request.setChairPhone(account.getAccount());
				//添加account项
				
				request.setAccount(account.getAccount());
				
				request.setSessionID(account.getSessionID());
				// The server must rebuild this MD5 from the same fields in the same order: session
				// ID, account, timestamp, then the fixed suffix.
				request.setAuthstring(Tool.getMD5Str(account.getSessionID()+account.getAccount()+ time+ "SECRET_KEY_PLACEHOLDER"));
				// Builds "name,phone" pairs joined by ";" with no trailing separator, e.g. two
				// callees give "A,13800000001;B,13800000002".
				StringBuffer useList = new StringBuffer();
				for (int i = 0; i < size; i++) {
					MchContactor item = contacts.get(i);
					if (item.getPhone() != account.getAccount()) {//发送的时候不要将发起人的信息发送
						//最后一个人后面不需要附加";"
						useList.append(item.getName()).append(",").append(item.getPhone());
						if (i!=size-1) {
							useList.append(";");
						}
					}
				}
				request.setUserList(useList.toString());
				// Returns at once; the result arrives on the UI thread in onPostExecute.
				MyAsyncTask task = new MyAsyncTask();
				task.execute(request);
			}else {
				ToastUtil.toastShort("联系人最多可以添加7个");
			}
		}else {
			ToastUtil.toastShort("请最少添加一个成员");
		}
	}

	
	
	/**
	 * Closes the suggestion popup when the selected list is touched; returning false lets the list
	 * scroll normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(popuwin!=null&&popuwin.isShowing())
			popuwin.dismiss();
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Requires searchAdapter to be non-null. It builds the dropdown ListView and popup once, then
	 * on every call it shows the popup when searchList has items and hides it when searchList is
	 * empty.
	 */
	@SuppressLint("NewApi")
	private void DealWithAutoComplete() {

		
		searchAdapter.setSearchList(searchList);

		if (searchLv == null) {

			searchLv = new ListView(getActivity());
			searchLv.setBackground(getResources().getDrawable(R.drawable.bg_input));
			searchLv.setDividerHeight(0);
			searchLv.setDivider(null);

			searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
					// Writes "name:phone" into the box; btn_add later strips everything up to the
					// colon.
					onclickContacts = (MchGroupContact) searchAdapter.getItem(position);
					editContacts.setText(onclickContacts.getContactname()+":"+onclickContacts.getPhonenumber());
					popuwin.dismiss();
				}

			});
			
		}

		searchLv.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
		if (popuwin == null) {

			// Makes the popup as wide as the input box and half the display height, e.g. a
			// 1920-pixel-high display gives 960.
			popuwin = new PopupWindow(searchLv, editContacts.getWidth(),
						getActivity().getWindowManager().getDefaultDisplay().getHeight()
								/ 2);
		
			popuwin.setFocusable(true);
			popuwin.setOutsideTouchable(false);
		}
		if (searchList.size() > 0) {
			if (!popuwin.isShowing()) {
				popuwin.showAsDropDown(editContacts);
				Log.e(TAG, "popuwin.show()");
			}
		} else {
			if (popuwin.isShowing()) {
				popuwin.dismiss();
				Log.e(TAG, "popuwin.dismiss()");
			}
		}
	}

	/**
	 * Queries the contacts provider's phone filter for the typed text. Spaces are removed from the
	 * numbers, and pinyin sort keys are derived from each name. The local list shadows the field,
	 * and the field is not changed.
	 */
	private List<MchGroupContact> getSearchList(CharSequence input) {

		List<MchGroupContact> searchList = new ArrayList<MchGroupContact>();

		String[] projection = {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

		Uri uri = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(input.toString()));
		Cursor cursor = getActivity().getContentResolver().query(
				uri, projection, null, null, null);

		while (cursor.moveToNext()) {

			MchGroupContact mgc = new MchGroupContact();
			mgc.setContactname(cursor.getString(0));
			mgc.setPhonenumber(cursor.getString(1).replace(" ", ""));
			mgc.setSortKey(ContactsLoader.getAlpha(PingYinUtil.getPingYin(mgc.getContactname())));
			mgc.setSortValue(
					PingYinUtil.getFullPingYin(mgc.contactname));
			searchList.add(mgc);
		}

		// If Mycomparator throws, the exception is only printed and the unsorted list is returned.
		try {
			Comparator comp = new Mycomparator();
			Collections.sort(searchList, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return searchList;
	}
	
	/**
	 * Request 100 comes from the picker: RESULT_OK returns picked contacts and 505 returns a whole
	 * group. Request 200 uses the same path as RESULT_OK. Request 118166 switches MainActivity to
	 * its history tab.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==100) {
			if (resultCode==Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<Parcelable> bundle =  data.getParcelableArrayListExtra("MchGroupContactList");
				if (bundle!=null &&bundle.size()>0) {
					
					// toList has already added the new numbers to totalList and dropped known
					// ones; removeAll then also uses MchContactor.equals against the current rows.
					ArrayList<MchContactor> tempList = toList(bundle);
					// 先将重复的去掉，放入一个list中，再放入contactorsList
					
					tempList.removeAll(contactsList);// 取不包含在contactsList中的元素
					contactsList.addAll(tempList);// 将新的list加入到contactsList中
					if (contactsList.size()>0) {
						// Attaches the adapter before setItems, because on a first run it may
						// never have been set on the list.
						lvContacts.setAdapter(contactsAdapter);
						contactsAdapter.setItems(contactsList);
					}
				}
			}else if (resultCode == 505) { // 直接添加一个组
				@SuppressWarnings("unchecked")
				ArrayList<Parcelable> bundle =  new ArrayList<Parcelable>((List<MchGroupContact>) data.getSerializableExtra("SelectedContact"));
				if (bundle!=null &&bundle.size()>0) {
					
					ArrayList<MchContactor> tempList = toList(bundle);
					// 先将重复的去掉，放入一个list中，再放入contactorsList
					
					tempList.removeAll(contactsList);// 取不包含在contactsList中的元素
					contactsList.addAll(tempList);// 将新的list加入到contactsList中
					if (contactsList.size()>0) {
						lvContacts.setAdapter(contactsAdapter);
						contactsAdapter.setItems(contactsList);
						contactsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		else if (requestCode == 200) {
			if (resultCode==Activity.RESULT_OK) {
				@SuppressWarnings("unchecked")
				ArrayList<Parcelable> bundle =  data.getParcelableArrayListExtra("MchGroupContactList");
				if (bundle!=null &&bundle.size()>0) {
					
					ArrayList<MchContactor> tempList = toList(bundle);
					// 先将重复的去掉，放入一个list中，再放入contactorsList
					
					tempList.removeAll(contactsList);// 取不包含在contactsList中的元素
					contactsList.addAll(tempList);// 将新的list加入到contactsList中
					if (contactsList.size()>0) {
						lvContacts.setAdapter(contactsAdapter);
						contactsAdapter.setItems(contactsList);
						contactsAdapter.notifyDataSetChanged();
					}
				}
			}
		}else if (requestCode == 118166) {
			// Stores refreshTag="1" in the "mch" preferences and selects the history tab through
			// MainActivity's static fields.
			saveTag("refreshTag", "1");
			MainActivity.tabString = "historytab";
			MainActivity.historyRb.setChecked(true);
			
		}
		
		// Runs for every result, including cancelled pickers, so the counters always match
		// contactsList.
		updateCount();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Counts the caller as one extra party, e.g. 3 callees show "3" and "立即通话(4)".
	 */
	private void updateCount() {
		tvCount.setText(contactsList.size()+"");
		tvStartCall.setText(" 立即通话("+(contactsList.size()+1)+")");
	}

	/**
	 * Uses commit, so the write finishes before the method returns.
	 */
	public void saveTag(String key, String value) {
		SharedPreferences preferences = getActivity().getSharedPreferences("mch",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * 
	 * @Description 将联系人列表转换为mch_contactors
	 * @param bundle
	 * @return
	 */
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle) {
		// Skips numbers already in totalList and the caller's own number. It adds each accepted
		// number to totalList as it goes, so a number repeated within one batch is kept only once.
		// Accepted rows get type 3 and checked 1.
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		//此处存在一个问题：totalList的数量木有收起，需要定义一个范围来限定totalList的数量不宜太多
		for (int i = 0; i < bundle.size(); i++) {
			MchGroupContact groupContact = (MchGroupContact) bundle.get(i);
			if(!totalList.contains(groupContact.getPhonenumber())&&!groupContact.getPhonenumber().equals(getAccountPhone())){
				MchContactor bean = new MchContactor();
				bean.setName(groupContact.getContactname());
				bean.setPhone(groupContact.getPhonenumber());
				bean.setType(3);
				bean.setChecked(1);
				totalList.add(groupContact.getPhonenumber());
				list.add(bean);
			}
			
		}
		return list;
	};
	
	/**
	 * 
	 * @Description 将组列表中的联系人转换为mch_contactors
	 * @param bundle
	 * @return
	 */
	public ArrayList<MchContactor> toGroupContacts(ArrayList<Parcelable> bundle) {
		// Flattens every group's member list into contactors with the same duplicate and
		// own-number rules as toList, but leaves the type unset.
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		//此处存在一个问题：totalList的数量木有收起，需要定义一个范围来限定totalList的数量不宜太多
		for (int i = 0; i < bundle.size(); i++) {
			MchGroup group = (MchGroup) bundle.get(i);
			for (int j = 0; j <group.getGroupContactslist().size(); j++) {
				if(!totalList.contains(group.getGroupContactslist().get(j).getPhonenumber())
						&&!group.getGroupContactslist().get(j).getPhonenumber().equals(getAccountPhone())){
					MchContactor bean = new MchContactor();
					bean.setName(group.getGroupContactslist().get(j).getContactname());
					bean.setPhone(group.getGroupContactslist().get(j).getPhonenumber());
					bean.setChecked(1);
					totalList.add(bean.getPhone());
					list.add(bean);
				}
			}
		}
		return list;
	};
	/**
	 * On the first edit it creates the suggestion adapter and sets a one-character threshold.
	 * Later edits rebind the adapter and filter it with the current text, reloading searchList
	 * from the cache whenever it is empty.
	 */
	class StartCallTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
			String text = s.toString();
			if (searchAdapter == null) {
				searchAdapter = new StartcallSearchAdapter(getActivity());
				if(searchList == null)
				{
					searchList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
				}
				if(searchList == null)
				{
					searchList = new ArrayList<MchGroupContact>();
				}
				searchAdapter.assignment(searchList);
				editContacts.setAdapter(searchAdapter);
				editContacts.setThreshold(1);    
			}else {
				if (searchList == null || searchList.size() ==0) {
					searchList = (ArrayList<MchGroupContact>)CacheHolder.getInstance().getContactList();
				}
				if (searchList == null ) {
					searchList = new ArrayList<MchGroupContact>();
				}
				searchAdapter.assignment(searchList);
				editContacts.setAdapter(searchAdapter);
				searchAdapter.getFilter().filter(text);
			}
			// Enables the add button only beyond three characters, e.g. "138" leaves it disabled
			// and "1380" enables it.
			if (s.length()>3) {
				ivAdd.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_linkman));
				ivAdd.setClickable(true);
			}else {
				ivAdd.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.image_add));
				ivAdd.setClickable(false);
			}
		
		}
	}
	/**
	 * Closes a leftover popup and restores the receiver if the field is null.
	 */
	@Override
	public void onResume() {
		if(popuwin!=null&&popuwin.isShowing())
			popuwin.dismiss();
		if (reciever==null) {
			
			IntentFilter filter = new IntentFilter("DATA_HAS_BEEN_DELETE");
			reciever = new AdapterDataChangeReceiver();
			getActivity().registerReceiver(reciever, filter);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(popuwin!=null&&popuwin.isShowing())
			popuwin.dismiss();
		super.onPause();
	}

	
	/**
	 * Unregisters the receiver with the activity it was registered on.
	 */
	@Override
	public void onDestroy() {
		if (reciever!=null) {
			getActivity().unregisterReceiver(reciever);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_contacts:
			break;
		}
	}
	/**
	 * Runs after the adapter deletes rows. It takes the adapter's items as the new contactsList
	 * and rebuilds totalList from them, so a deleted number can be added again.
	 */
	class AdapterDataChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("DATA_HAS_BEEN_DELETE")){
				if(contactsAdapter!=null){
					contactsList = contactsAdapter.getItems();
					contactsAdapter.updateList(contactsList);
					lvContacts.setAdapter(contactsAdapter);
					contactsAdapter.notifyDataSetChanged();
				}
				totalList.clear();
				for (int i = 0; i < contactsList.size(); i++) {
					MchContactor mchContacts = contactsList.get(i);
					totalList.add(mchContacts.getPhone());
				}
				updateCount();
			}
		}
	}
	
	/**
	 * doInBackground returns the raw reply text or a short error marker; onPostExecute hands it to
	 * the XML parser on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String>{

		@Override
		protected void onPostExecute(String result) {
			if (_accountDao == null) {
				_accountDao = new MchAccountDao(getActivity());
			}
			MchCreatingMeetingXmlParser parser = new MchCreatingMeetingXmlParser();
			_accountDao.setMchCreatingMeetingXmlParser(parser);
			HashMap<String, Object> resultMap = _accountDao.createMeeting_handleXML(result);
			String state = (String) resultMap.get("state");
			// A state of "Y" means the call was created.
			if (state != null&&"Y".equals(state)) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isCreateCall  = false;//重置状态
				// The selection is cleared only when the user closes the success dialog.
				final CommonDialog dialog = new CommonDialog(getActivity());
				dialog.setContent(R.string.alert_createmeeting_ok);
				dialog.setTitle("提示");
				dialog.setBtnNoCancelClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//清空已选择的联系人
						if(contactsAdapter!=null){
							contactsList.clear();
							contactsAdapter.updateList(contactsList);
							lvContacts.setAdapter(contactsAdapter);
							contactsAdapter.notifyDataSetChanged();
						}
						tvCount.setText("0");
						tvStartCall.setText(" 立即通话(1)");
						totalList.clear();
						dialog.cancel();
					}
				});
				dialog.show();
			}else {
				String msg = (String) resultMap.get("msg");
				// On a session timeout the progress dialog stays up and isCreateCall stays true,
				// because excuteLogin will retry the call.
				if (msg!=null&&msg.equals("会话超时")) {
					excuteLogin();
				}else {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					isCreateCall  = false;//重置状态
					// Any other failure shows the server message and allows a new submit.
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Creates the progress dialog once and reuses it; every later path that cancels it
			// depends on it existing.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("正在发起通话，请稍后...");
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(MchCreatingMeetingHttpRequest... params) {
			
			 MchCreatingMeetingHttpRequest request = params[0];
		     StringBuilder responseData = new StringBuilder();
			 // With no network, the marker text is returned and then parsed like a reply.
			 if (!HttpUtil.isNetWorkConnected(getActivity())) {
				 responseData.append("NetWork error!");
			}
		     else{
	    		 HttpClient httpclient = new DefaultHttpClient();
	    		 HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);
	    		 String url = Cons.URI_CREATMEETING;
	    		  // Sends the parameters as a query on a GET. Uri.encode keeps "," and ";" literal
	    		  // so the server can still split pairs, while names are percent-encoded.
	    		  url += "&"+"sessionID="+request.getSessionID()+"&"
		    		 + "chairPhone="+request.getChairPhone()+"&"
		    		 + "userList="+Uri.encode(request.getUserList(), ",;")+"&"
		    		 + "timestamp="+request.getTimestamp()+"&"
		    		 + "authstring="+request.getAuthstring();
	    		 HttpGet httpGet = new HttpGet(url);
	    		 HttpResponse httpResponse;
	    		 try {
	    			 httpResponse  = httpclient.execute(httpGet);
	    			 if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
	    				 Loger.d(Cons.URI_CREATMEETING, "HttpPost Method failed: "+ httpResponse.getStatusLine());
	    				 // On a non-200 status, the status line becomes the result text.
	    				 responseData.append(httpResponse.getStatusLine());
	    				 httpPost.abort();
	
	    			 }else {
	    				 HttpEntity resEntity = httpResponse.getEntity();
	    				 if (resEntity!=null) {
	    					 // Decodes the body as UTF-8 and adds a newline after each line.
	    					 BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"), 8192);
	    					 String line = null;
	    					 
	    					 while ((line=reader.readLine())!=null) {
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
		     Log.e(TAG, String.valueOf(responseData));
		     return String.valueOf(responseData);
		
		}
		
	}
	/**
	 * 
	* @Description 手动登录系统
	 */
	private void excuteLogin() {
		// Logs in with mode "1" and an MD5 of account, timestamp and the fixed suffix. If it
		// succeeds, the new session ID is saved and creatingMeeting runs again, building a new
		// request and signature. creatingMeeting does not check isCreateCall, so the retry goes
		// through while the flag is still set.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
		impl.setTaskType(100);
		LoginHttpRequest request = new LoginHttpRequest();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		
		
		request.setAuthstring(Tool.getMD5Str(account.getAccount() + request.getTimestamp()
				
				+ "SECRET_KEY_PLACEHOLDER"));
	
		Log.e("提交的参数", request.toString());
	
	
		AsyncTaskHanlder aSyncTaskHanlder = 
				new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {
		
					@Override
					public void OnTaskFailed() {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						isCreateCall  = false;//重置状态
					}
		
					@Override
					public void OnTaskComplete(Object result) {
						LoginXmlParser parser = new LoginXmlParser();
						// _accountDao is non-null here because excuteLogin is only reached from
						// onPostExecute, which creates it first.
						_accountDao.setLoginXmlParser(parser);
						String message = _accountDao.login_handleXML
								((String) impl.getResult());
		
						Log.e("result.toString--impl",   message+"--"+impl.getResult() );
						if (message != null && "success".equalsIgnoreCase(message)) {// 登录成功
		
							// Stores the new session in the DAO, in CacheHolder and in the
							// application, so later requests sign with it.
							account.setSessionID(parser.getSessionID());
							Date date = new Date();
							account.setRegtime(date);
							_accountDao.create(account);
		
							CacheHolder.getInstance().setAccount(account);
							
							DFTApplication.getInstance().setAccount(account);
							creatingMeeting();
						} else {
							parser.getErrCode();
							// A failed login ends the attempt: the dialog closes, the flag resets,
							// and the parser's error text or "网络异常" is shown.
							if (progressDialog.isShowing()) {
								progressDialog.cancel();
							}
							isCreateCall  = false;//重置状态
							if (parser.getErrMsg() != null
									&& !parser.getErrMsg().equals("")) {
								String errMsg = parser.getErrMsg();
								Toast.makeText(
										getActivity(),
										errMsg,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(
										getActivity(), "网络异常",
										Toast.LENGTH_LONG).show();
							}
						}
		
					}
		
					@Override
					public void OnTaskCancle() {
		
					}
		
					@Override
					public void OnTaskBegin() {
					}
				}, impl);
		aSyncTaskHanlder.execute(request);
	
	}
}
