/*
 * Shows the phone's contacts as a sorted list with a tappable letter index, a floating letter
 * overlay and a search box that filters as the user types. The list comes from the shared
 * CacheHolder contact list when it is non-empty, or else from GetContactTask, which reloads it in
 * the background; both paths remove duplicates, clear checked flags, sort with Mycomparator and
 * build a new ContactAdapter. Each ContactAdapter constructed from a non-empty list rebuilds the
 * fragment's alphaIndexer and sections. The scroll listener, the letter sidebar and the add, edit
 * and delete handling in onActivityResult all read those two fields. Tapping a contact stores it
 * in mchCon, looks up its company email off the main thread and opens the detail screen. The
 * results of the detail and add screens, and a "com.talvivan.modifyContact" broadcast, patch or
 * rebuild the list.
 */
package com.talvivan.newappcode.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.maillist.EditLinkManActivity;
import com.talvivan.newappcode.activity.maillist.LookContactActivity;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.MyLetterListView;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <P>查询本地联系人列表并显示，list可拖动和按首字母索引查找的功能</P>
 */
 
public class MailListFragment extends Fragment {
	/**
	 * Id that getContacts passes to onCreateDialog to build the loading ProgressDialog, and that
	 * GetContactTask later removes through the activity.
	 */
	private static final int DIALOG_KEY = 0;
	/**
	 * True from GetContactTask.onPreExecute until its onPostExecute, so getContacts ignores a
	 * request made while a load is in progress, and the dialog's Back key is consumed during that
	 * time.
	 */
	private boolean isTaskRunning; 
	private String TAG = "ContactListViewActivity";
	/**
	 * Flag for getContacts and GetContactTask; only this value makes the task reload contacts from
	 * the phone rather than just re-reading the cache.
	 */
	private final String RefreshContacts = "RefreshContacts";
	protected Cursor mCursor = null;
	private ListView listView;
	protected ContactAdapter ca = null;
	/**
	 * Full, sorted working list behind the unfiltered view; the search watcher resets to it and
	 * onActivityResult adds to it and removes from it.
	 */
	protected ArrayList<MchGroupContact> contactList = null;
	/**
	 * Static switch read in onResume: when another screen sets it false, the activity title view
	 * is hidden once and the flag goes back to true.
	 */
	public static boolean isDisplayTitle = true;
	/**
	 * List the next search keystroke filters; after a successful filter it points at the previous
	 * result so typing further narrows that result instead of the full list.
	 */
	ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();
	/**
	 * Contact the user last tapped; onActivityResult removes this object from the lists when the
	 * detail screen reports an edit or a delete.
	 */
	private MchGroupContact mchCon = new MchGroupContact();
	protected String[] autoContact = null;
	protected String[] wNumStr = null;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread;// 显示首字母对话框
	private TextView overlay;// 对话框首字母textview
	private TextView tv_group;
	private TextView emptytextView;
	private SharedPreferencesUtil sharedPre;
	private MyBroadcastReceiver receiver;
	private RelativeLayout myGroupLayout;
	private AutoCompleteTextView textView;
	private ArrayList<MchGroupContact> searchList = new ArrayList<MchGroupContact>();
	/**
	 * Becomes true once the search text is empty or under two bytes; from then on the watcher may
	 * filter the previous result instead of the full list.
	 */
	private boolean isByteLenSmall2 = false;
	private ImageView btn_add_linkman;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ctrl_contact_view, null);
		initViews(v);
		// Two characters are needed before the AutoCompleteTextView offers suggestions, matching
		// the two-byte threshold used by mTextWatcher.
		textView.setThreshold(2);
		// 8 is the value of View.GONE, so the empty-list message starts hidden until a load finds
		// no contacts.
		emptytextView.setVisibility(8);
		// Must exist before any ContactAdapter is built, because the adapter constructor clears
		// and refills this map.
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		sharedPre = SharedPreferencesUtil.getInstance(getActivity());
		myGroupLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.layout_mygroup, null);
		// 我的群组的点击事件
		myGroupLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddMemberFromGroupActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_from_left);
			}
		});

		// Reuses the cached contacts when the cache already holds some; otherwise GetContactTask
		// fills the cache and builds the list when it finishes.
		if (CacheHolder.getInstance().getContactList() != null
				&& CacheHolder.getInstance().getContactList().size() != 0) {
			contactList = (ArrayList<MchGroupContact>) CacheHolder.getInstance()
					.getContactList();
			// 处理重复数据
			contactList = (ArrayList<MchGroupContact>) Tool
					.decorateList(contactList);
			contactList = resetList(contactList);// 给选中属性设置特定值
			if (contactList.size() != 0) {
				Comparator comp = new Mycomparator();
				Collections.sort(contactList, comp);// 排序器
				ca = new ContactAdapter(getActivity(), contactList);
				// The group header is added before setAdapter because ListView before API 19
				// rejects addHeaderView once an adapter is set; it makes every ListView position
				// one greater than its adapter index.
				listView.addHeaderView(myGroupLayout);
				listView.setAdapter(ca);
				ca.notifyDataSetChanged();
				listView.setTextFilterEnabled(true);
				Log.e("getContact刷新联系人", "刷新");
				// Suggestion strings take the form name(phone), one for each contact in sorted
				// order.
				autoContact = new String[contactList.size()];
				for (int c = 0; c < contactList.size(); c++) {
					autoContact[c] = contactList.get(c).getContactname() + "("
							+ contactList.get(c).getPhonenumber() + ")";
				}
				ArrayAdapter<String> ad = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_dropdown_item_1line,
						autoContact);
				textView.addTextChangedListener(mTextWatcher);
			} else {
				emptytextView.setVisibility(View.VISIBLE);
			}
		} else {
			getContacts(RefreshContacts);
		}
		handler = new Handler();
		getActivity().getIntent();
		// 滚动时同步右侧字母索引的选中项
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs only once more than one row exists and is visible; it keeps the letter
				// sidebar on the letter of the top visible row.
				if (totalItemCount > 1 && visibleItemCount > 1) {
					if (ca.getItem(firstVisibleItem) != null) {
						MchGroupContact mch = (MchGroupContact) ca
								.getItem(firstVisibleItem);
						String sk = mch.getSortKey();
						if (alphaIndexer != null && alphaIndexer.size() > 0) {
							int pos = 0;
							// A contact without a sort key is shown under "#" at index 0; a key
							// missing from alphaIndexer makes get return null, and the unboxing
							// exception that follows is caught and treated as index 0.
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
		// 联系人列表点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("rawtypes")
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The row view's tag is the ViewHolder that getView filled in, and its mgc field
				// holds the contact bound to that row.
				ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) (view).getTag();
				MchGroupContact mgcontact = holder.mgc;
				if (mgcontact != null) {
					if (searchList != null && searchList.size() > 0) {
						mchCon = mgcontact;
					} else {
						mchCon = mgcontact;
					}
					/** 查找公司邮箱 */
					getCompanyEmail(position);
				}
			}
		});

		tv_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						AddMemberFromGroupActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		ImageButton update = (ImageButton) v
				.findViewById(R.id.imageButton_add_from_mobile_update);

		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A manual refresh goes through getContacts, so it is ignored while a load is
				// still running.
				getContacts(RefreshContacts);
			}
		});
		return v;
	}

	/**
	 * 查找公司邮箱
	 * 
	 * @param position
	 */
	private void getCompanyEmail(final int position) {

		// Runs the company email lookup for mchCon off the main thread, then opens the detail
		// screen on the main thread once the query returns.
		new AsyncTask<MchGroupContact, String, MchGroupContact>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected MchGroupContact doInBackground(MchGroupContact... params) {
				MchGroupContact mgc = new MchGroupContact();

				/* 查找公司邮箱 */
				mgc = ContactsLoader.queryCompanyEmail(getActivity(), mchCon);
				Log.e("mgc", mgc + "");
				return mgc;
			}

			@Override
			protected void onPostExecute(MchGroupContact result) {

				Intent intent = new Intent(getActivity(),
						LookContactActivity.class);
				// mchCon, not the query result, is sent to the detail screen, so onActivityResult
				// later removes that same object.
				intent.putExtra("LinkManInfo", (java.io.Serializable) mchCon);
				// Subtracts one for the group header row, which is ListView position 0, so the
				// detail screen receives the contact's index in the adapter.
				intent.putExtra("Position", position - 1);
				// Request code 100 is the one onActivityResult handles; the detail screen's result
				// code 100, 200 or 300 selects add, edit or delete.
				startActivityForResult(intent, 100);
			}

		}.execute();
	}

	/**
	 * 获取控件
	 * 
	 * @param v
	 */
	private void initViews(View v) {
		// Looks up the widgets, wires the add-contact button and registers the broadcast receiver;
		// onCreateView calls it before it touches any of these views.
		tv_group = (TextView) v.findViewById(R.id.tv_group);
		btn_add_linkman = (ImageView) v.findViewById(R.id.btn_add_linkman);
		btn_add_linkman.setVisibility(View.VISIBLE);

		listView = (ListView) v.findViewById(R.id.contactList);
		textView = (AutoCompleteTextView) v.findViewById(R.id.edit);
		emptytextView = (TextView) v.findViewById(R.id.empty);
		letterListView = (MyLetterListView) v
				.findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

		btn_add_linkman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditLinkManActivity.class);
				// The add screen shares request code 100 with the detail screen, so its result
				// also goes through the add, edit and delete branches of onActivityResult.
				startActivityForResult(intent, 100);
			}
		});

		// 添加一个广播，动态更改联系人列表
		IntentFilter filter = new IntentFilter("com.talvivan.modifyContact");
		// If initViews runs again for a recreated view, the old receiver is unregistered first so
		// two receivers never refresh the same list.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		receiver = new MyBroadcastReceiver();
		getActivity().registerReceiver(receiver, filter);// 创建receiver

	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaches the overlay that onResume attached, so the window holds it only while the
		// fragment is resumed.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The hide applies to a single resume because the flag is set back to true right away.
		if (!isDisplayTitle) {
			getActivity().findViewById(R.id.textview_add_from_mobile_title)
					.setVisibility(View.GONE);
			isDisplayTitle = true;
		}
		// The overlay is inflated once and then reused; onDestroy sets it to null, so the next
		// instance inflates a new one.
		if (overlay == null) {
			overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
					R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
		}
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// or the sidebar.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the overlay to null also stops a pending OverlayThread from touching the old
		// view, because that runnable checks for null.
		overlay = null;
		if (receiver != null) {
			Log.e("MailListFragment---onDestroy", "销毁receiver");
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * @title : numinArrayList @Description: 获取对象在list列表里存在的个数
	 * @param mList
	 *            要比较的列表
	 * @param elemt
	 *            当前对象
	 * @return
	 */
	protected int numinArrayList(ArrayList<MchGroupContact> mList,
			MchGroupContact elemt) {
		// Counts list entries whose phone number equals elemt's and which are checked, and only
		// when elemt is checked too; an unchecked elemt gives 0. Example: with elemt checked and
		// the list holding it plus one checked duplicate of its number, the result is 2.
		int num = 0;
		for (MchGroupContact mchGroupContact : mList) {
			if (elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber())
					&& elemt.getChecked() && mchGroupContact.getChecked()) {
				num++;
			}
		}
		return num;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Email addresses gathered for the tapped contact are dropped whenever any result comes
		// back, before the result is handled.
		if (mchCon != null && mchCon.emailAddress != null) {
			mchCon.emailAddress.clear();
		}
		if (requestCode == 100) {
			final ContactsLoader contactsLoader = new ContactsLoader(
					getActivity());
			final List<MchGroupContact> contactListCache = CacheHolder
					.getInstance().getContactList();
			final Map<String, String> map = CacheHolder.getInstance()
					.getNameMap();
			MchGroupContact mchAdd = new MchGroupContact();

			// Add result: the newest contact is fetched in the background, then inserted, sorted
			// and shown; an empty working list or a null cache falls back to a full reload
			// instead.
			if (resultCode == 100) {// 从联系人详细界面点击添加联系人传过来的intent

				long idAdd = data.getLongExtra("idAdd", 0);// 返回添加的联系人的id
				final String pinyinHead1 = data.getStringExtra("PinYinHead");
				new AsyncTask<MchGroupContact, String, MchGroupContact>() {
					@Override
					protected MchGroupContact doInBackground(
							MchGroupContact... params) {
						MchGroupContact mch = new MchGroupContact();
						/* 查找最后添加的联系人信息 */
						mch = contactsLoader.queryLastContact();
						return mch;
					}

					@Override
					protected void onPostExecute(MchGroupContact result) {
						if (contactList == null || contactList.size() <= 0
								|| contactListCache == null) {
							Log.e("都为空重新查", "都为空");
							getContacts(RefreshContacts);
							return;
						}
						// The name map is keyed by phone number, so adding a contact whose number
						// already exists replaces the stored name.
						map.put(result.phonenumber, result.contactname);
						contactList.add(result);
						Toast.makeText(getActivity(), "添加联系人成功", Toast.LENGTH_SHORT).show();
						Comparator comp = new Mycomparator();
						Collections.sort(contactList, comp);// 排序器
						// A new adapter is built after sorting so that alphaIndexer is rebuilt for
						// the new positions before the PinYinHead letter is looked up below.
						ca = new ContactAdapter(getActivity(), contactList);
						listView.setAdapter(ca);
						ca.notifyDataSetChanged();
						listView.setTextFilterEnabled(true);
						// Scrolls to the first contact under the letter the detail screen
						// reported; an unknown or empty letter leaves the scroll position as it
						// is.
						if (pinyinHead1 != null && !pinyinHead1.equals("")) {
							if (alphaIndexer.get(pinyinHead1) != null) {
								int position1 = alphaIndexer.get(pinyinHead1);
								listView.setSelection(position1);
							}
						}
						if (sharedPre == null) {
							sharedPre = SharedPreferencesUtil
									.getInstance(getActivity());
						}
						// Stores isAlertContact as true after each add, edit or delete handled
						// here.
						sharedPre.saveKeyBooleanValue("isAlertContact", true);
					}
				}.execute();
				// 从联系人详细界面点击修改联系人

			} else if (resultCode == 200) {
				// The id arrives as an int extra and is widened to long for queryOneContact; a
				// missing extra gives 0.
				long idUpdate = data.getIntExtra("idUpdate", 0);// 返回修改的联系人的id

				final String pinyinHead2 = data.getStringExtra("PinYinHead");
				new AsyncTask<MchGroupContact, String, MchGroupContact>() {

					@Override
					protected MchGroupContact doInBackground(
							MchGroupContact... params) {
						MchGroupContact mch = new MchGroupContact();
						/* 查找修改后的联系人信息 */
						mch = contactsLoader.queryOneContact(idUpdate);
						mch.setConId(String.valueOf(idUpdate));
						return mch;
					}

					@Override
					protected void onPostExecute(MchGroupContact result) {
						// Keeps the remote photo URL of the old entry, or an empty string when it
						// had none, and puts it on the refreshed contact before the old entry is
						// replaced.
						String strUrl = "";
						if (mchCon.getBackHeadPhotoUrl() != null
								&& !"".equals(mchCon.getBackHeadPhotoUrl())) {
							strUrl = mchCon.getBackHeadPhotoUrl();
						}
						if (contactList != null && contactList.size() > 0
								&& contactListCache != null) {
							// The old entry leaves the working list, the cache and the name map,
							// whose key is the old phone number; the refreshed contact is then
							// added to the working list and the map.
							contactList.remove(mchCon);
							contactListCache.remove(mchCon);
							map.remove(mchCon.phonenumber);
						} else {
							Log.e("都为空重新查", "都为空");
							getContacts(RefreshContacts);
							return;
						}
						result.setBackHeadPhotoUrl(strUrl);
						contactList.add(result);
						map.put(result.phonenumber, result.contactname);
						Toast.makeText(getActivity(), "修改联系人成功",
								Toast.LENGTH_SHORT).show();
						Comparator comp = new Mycomparator();
						Collections.sort(contactList, comp);// 排序器
						ca = new ContactAdapter(getActivity(), contactList);
						listView.setAdapter(ca);
						ca.notifyDataSetChanged();
						listView.setTextFilterEnabled(true);
						if (pinyinHead2 != null && !pinyinHead2.equals("")) {
							if (alphaIndexer.get(pinyinHead2) != null) {
								int position2 = alphaIndexer.get(pinyinHead2);
								listView.setSelection(position2);
							}
						}
						if (sharedPre == null) {
							sharedPre = SharedPreferencesUtil
									.getInstance(getActivity());
						}
						sharedPre.saveKeyBooleanValue("isAlertContact", true);
					}
				}.execute();
				// 从联系人详细界面点击删除联系人
			} else if (resultCode == 300) {

				// Delete result: handled on the main thread with no query, because removing mchCon
				// needs only objects already in memory.
				final String pinyinHead = data.getStringExtra("PinYinHead");
				if (contactList != null && contactList.size() > 0
						&& contactListCache != null) {
					contactList.remove(mchCon);
					contactListCache.remove(mchCon);
					map.remove(mchCon.phonenumber);
				} else {
					Log.e("都为空重新查", "都为空");
					getContacts(RefreshContacts);
					return;
				}
				Toast.makeText(getActivity(), "删除联系人成功", Toast.LENGTH_SHORT)
						.show();
				Comparator comp = new Mycomparator();
				Collections.sort(contactList, comp);// 排序器
				ca = new ContactAdapter(getActivity(), contactList);
				listView.setAdapter(ca);
				ca.notifyDataSetChanged();
				listView.setTextFilterEnabled(true);
				if (pinyinHead != null && !pinyinHead.equals("")) {
					if (alphaIndexer.get(pinyinHead) != null) {
						int position = alphaIndexer.get(pinyinHead);
						listView.setSelection(position);
					}
				}
				if (sharedPre == null) {
					sharedPre = SharedPreferencesUtil.getInstance(getActivity());
				}
				sharedPre.saveKeyBooleanValue("isAlertContact", true);
			}
		}
	}

	/**
	 * 初始化首字母浮层
	 */
	private void initOverlay() {
		Log.e(TAG, "onCreate,initOverlay");
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * 搜索框输入监听，按输入内容过滤联系人
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The length is counted in bytes under Android's UTF-8 default, so one Chinese
			// character (3 bytes) already triggers filtering while one Latin letter (1 byte)
			// resets to the full list. Example: "a" shows everything, "ab" filters.
			if (!"".equals(s.toString())) {
				if (s.toString().getBytes().length >= 2) {
					// Until the text has once fallen below two bytes, each change filters the full
					// list. After that, typed text filters the previous result, while a deletion
					// (or an empty result) filters the full list again.
					if (!isByteLenSmall2 || before > 0 || contactInfoList.size() == 0)
						contactInfoList = contactList;

					searchList = (ArrayList<MchGroupContact>) getSearchListNumber2(
							s, contactInfoList);
					contactInfoList = searchList;
				} // 在初始集合上进行过滤
				else {
					searchList = contactList;
					contactInfoList = contactList;
					isByteLenSmall2 = true;
				}// 重置
			} else {
				searchList = contactList;
				contactInfoList = contactList;
				isByteLenSmall2 = true;
			}// 重置
			// The result is shown through a new adapter, which also rebuilds alphaIndexer for the
			// filtered rows.
			DealWithAutoComplete(searchList);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Keeps the contacts whose name or phone number contains the text, or whose name's pinyin or
	 * sort value starts with it, then sorts them with Mycomparator. If sorting throws, the match
	 * list is returned unsorted.
	 */
	private List<MchGroupContact> getSearchListNumber2(CharSequence s,
			ArrayList<MchGroupContact> cacheSearchList) {
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		MchGroupContact mgc = new MchGroupContact();

		for (int i = 0; i < cacheSearchList.size(); i++) {
			mgc = cacheSearchList.get(i);
			if (mgc.getPhonenumber().startsWith(s.toString())
					|| mgc.getContactname().contains(s.toString())
					|| mgc.getPhonenumber().contains(s.toString())
					|| PingYinUtil.getPingYin(mgc.contactname).startsWith(
							s.toString())
					|| mgc.getSortValue().startsWith(s.toString())
					|| mgc.getContactname().startsWith(s.toString())) {
				list.add(mgc);
			}
		}

		// 排序
		try {
			Comparator comp = new Mycomparator();
			Collections.sort(list, comp);// 排序器
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Asks the contacts provider's phone filter URI for rows matching the text and turns each row
	 * into a contact. The number has its spaces removed, the sort key comes from the first letter
	 * of the name's pinyin and the sort value from the full pinyin. The timing variables only
	 * measure the steps, and one of them is logged.
	 */
	private List<MchGroupContact> getSearchList(CharSequence s) {
		long t = System.currentTimeMillis();

		String str = String.valueOf(t);
		Log.e("getSearchList当前时间",str);
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, };

		List<MchGroupContact> mchContacts = new ArrayList<MchGroupContact>();

		long t1 = System.currentTimeMillis();
		String str1 = String.valueOf(t1-t);
		Uri url = Uri.withAppendedPath(
				ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(s.toString()));
		long t2 = System.currentTimeMillis();
		String str2 = String.valueOf(t2-t1);
		
		Cursor mCursor = getActivity().getContentResolver().query(url,
				projection, null, null, null);// 联系人表中搜出
		long t3 = System.currentTimeMillis();
		String str3 = String.valueOf(t3-t2);
		while (mCursor.moveToNext()) {
			long t4 = System.currentTimeMillis();
			String str4 = String.valueOf(t4-t3);
			MchGroupContact mch = new MchGroupContact();
			long t5 = System.currentTimeMillis();
			String str5 = String.valueOf(t5-t4);
			// A null name or number leaves that field of the new contact unset, and it is still
			// added to the result.
			if (mCursor.getString(0) != null) {
				Log.e("搜索到的名字", mCursor.getString(0));
				mch.setContactname(mCursor.getString(0));
			}
			long t6 = System.currentTimeMillis();
			String str6 = String.valueOf(t6-t5);
			if (mCursor.getString(1) != null) {
				Log.e("搜索到的电话", mCursor.getString(1));
				mch.setPhonenumber(mCursor.getString(1).replace(" ",""));
			}
			long t7 = System.currentTimeMillis();
			String str7 = String.valueOf(t7-t6);
			mch.setSortKey(ContactsLoader
					.getAlpha(PingYinUtil.getPingYin(mch.getContactname())));
			long t8 = System.currentTimeMillis();
			String str8 = String.valueOf(t8-t7);
			mch.setSortValue(PingYinUtil.getFullPingYin(mch.contactname));
			long t9 = System.currentTimeMillis();
			String str9 = String.valueOf(t9-t8);
			mchContacts.add(mch);
			long t10 = System.currentTimeMillis();
			String str10 = String.valueOf(t10-t9);
			
		}
		long t5 = System.currentTimeMillis();
		String str5 = String.valueOf(t5-t3);
		Log.e("getSearchList当前时间差2",str5);

		// 排序
		try {
			Comparator comp = new Mycomparator();
			Collections.sort(mchContacts, comp);// 排序器
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mchContacts;
	}

	/**
	 * When another screen broadcasts "com.talvivan.modifyContact", rebuilds the list from the
	 * cache with the same dedupe, reset and sort steps as the first load.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.talvivan.modifyContact")) {
				contactList = (ArrayList<MchGroupContact>) CacheHolder
						.getInstance().getContactList();
				// 处理重复数据
				contactList = (ArrayList<MchGroupContact>) Tool
						.decorateList(contactList);
				contactList = resetList(contactList);// 给选中属性设置特定值
				Comparator comp = new Mycomparator();
				Collections.sort(contactList, comp);// 排序器

				ca = new ContactAdapter(getActivity(), contactList);
				listView.setAdapter(ca);
				ca.notifyDataSetChanged();
				listView.setTextFilterEnabled(true);

				Log.e("收到广播，修改了联系人", "刷新列表");
				autoContact = new String[contactList.size()];
				for (int c = 0; c < contactList.size(); c++) {
					autoContact[c] = contactList.get(c).getContactname() + "("
							+ contactList.get(c).getPhonenumber() + ")";
				}

			}
		}
	}

	/*
	 * 获取线程是否运行
	 */
	public boolean isTaskRunning() {
		return isTaskRunning;
	}

	/*
	 * 起一个线程清理缓存并重新获取联系人
	 */
	@SuppressWarnings("deprecation")
	public void getContacts(String flag) {
		// A request made while a load is running is dropped, not queued; a null flag is treated as
		// the empty string, which skips both the dialog and the phone reload.
		if (!isTaskRunning) {
			String str = "";
			if (flag != null)
				str = flag;
			if (str.equals(RefreshContacts))
				onCreateDialog(DIALOG_KEY);
			new GetContactTask().execute(str);
		}
	}

	/**
	 * @title : resetList @Description: 重置list，将选中属性都设为false 以方便后期进行处理
	 * @param list
	 * @return
	 */
	private ArrayList<MchGroupContact> resetList(
			ArrayList<MchGroupContact> list) {
		// Clears the checked flag on each element in place and returns the same list, so
		// numinArrayList-style checks start from an unchecked state.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChecked(false);
		}
		return list;
	}

	/*
	 * 线程框
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// DIALOG_KEY falls through to default, which only breaks, so the built dialog is still
		// returned; any other id returns null.
		switch (id) {

		case DIALOG_KEY: {
			ProgressDialog dialogProgress = new ProgressDialog(getActivity());
			dialogProgress.setMessage(getResources().getText(
					R.string.contact_list_mess));
			dialogProgress.setIndeterminate(true);
			dialogProgress.setCancelable(true);
			dialogProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// While a load runs, Back is consumed so the otherwise cancelable dialog stays
					// up; once the task ends, Back dismisses it.
					if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRunning()) {
						return true;
					}
					return false;
				}
			});
			dialog = dialogProgress;
		}
		default:
			break;
		}
		return dialog;
	}

	private class GetContactTask extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... params) {
			// Only the refresh flag reloads phone contacts into the cache; with any other flag the
			// task just re-reads whatever the cache holds.
			if (params != null && params[0].equals(RefreshContacts)) {
				final ContactsLoader contactsLoader = new ContactsLoader(
						getActivity());
				/* 查本地联系人信息 */
				contactsLoader.loadContacts();
				// Photo URIs are filled in on a separate thread, so the list read just below may
				// appear before headUri values are set; they show once rows are redrawn.
				new Thread() {
					public void run() {
						List<MchGroupContact> list = CacheHolder.getInstance()
								.getContactList();
						for (int i = 0; i < list.size(); i++) {
							String data = ContactsLoader
									.getPhotoUri(getActivity(),
											list.get(i).conId);
							if (data != null) {
								list.get(i).headUri = data;
							}
						}
						CacheHolder.getInstance().setContactList(list);

						/* 获取联系人信息 */
						CacheHolder.getUserAndPhotoFromBack();
					};
				}.start();
			}

			// Runs on the background thread, so contactList is swapped here, and onPostExecute
			// then sorts it and builds the adapter on the main thread.
			contactList = (ArrayList<MchGroupContact>) CacheHolder
					.getInstance().getContactList();
			// 处理重复数据
			contactList = (ArrayList<MchGroupContact>) Tool
					.decorateList(contactList);
			contactList = resetList(contactList);// 给选中属性设置特定值
			return "";
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
		}

		@Override
		public void onPostExecute(String result) {
			isTaskRunning = false;
			try {
				// An empty result shows the empty message and builds no adapter; the dialog is
				// removed on both paths, and an exception skips the removal and is only printed.
				if (contactList.size() != 0) {
					Comparator comp = new Mycomparator();
					Collections.sort(contactList, comp);// 排序器

					ca = new ContactAdapter(getActivity(), contactList);
					listView.setAdapter(ca);
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					Log.e("onPost刷新联系人", "刷新");
					autoContact = new String[contactList.size()];
					for (int c = 0; c < contactList.size(); c++) {
						autoContact[c] = contactList.get(c).getContactname()
								+ "(" + contactList.get(c).getPhonenumber()
								+ ")";
					}
					ArrayAdapter<String> ad = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_dropdown_item_1line,
							autoContact);
					textView.addTextChangedListener(mTextWatcher);
				} else {
					emptytextView.setVisibility(View.VISIBLE);
				}
				getActivity().removeDialog(DIALOG_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @title : DealWithAutoComplete @Description: 显示搜索的查询结果
	 * @param list
	 */
	private void DealWithAutoComplete(ArrayList<MchGroupContact> list) {
		ca = new ContactAdapter(getActivity(), list);
		listView.setAdapter(ca);
		ca.notifyDataSetChanged();
	}

	/**
	 * @title : IsUserNumber
	 * @Description: 判断号码是手机号吗
	 * @param num
	 *            号码
	 * @return 是手机号，返回true，否者false
	 */
	public static boolean IsUserNumber(String num) {
		boolean re = false;
		// A number counts as a mobile number when it has at least 11 characters and starts with
		// "1". Example: "13912345678" gives true, "02112345678" gives false.
		if (num.length() >= 11 && num.startsWith("1")) {
			re = true;
		}
		return re;
	}

	/**
	 * 
	 * @Description: 通讯录部分的 字母索引显示
	 */
	public class ContactAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ArrayList<MchGroupContact> itemList;

		public ContactAdapter(Context context,
				ArrayList<MchGroupContact> itemList) { // 构造函数
			// A null or empty list leaves itemList null, so getCount returns 0, and alphaIndexer
			// and sections keep their old contents.
			if (itemList == null || itemList.size() == 0) {
				return;
			}

			mInflater = LayoutInflater.from(context);
			// The adapter works on a shallow copy, so later adds to or removes from the caller's
			// list do not show until a new adapter is built; the contact objects themselves are
			// shared.
			this.itemList = (ArrayList<MchGroupContact>) itemList.clone();

			sections = new String[itemList.size()];
			alphaIndexer.clear();
			// "↑" and "#" point to the top by default; a real "#" sort key in the list overwrites
			// that entry with its first index.
			alphaIndexer.put("↑", 0);
			alphaIndexer.put("#", 0);
			// Records the first index of each run of equal sort keys. Example: keys A, A, B give
			// alphaIndexer {↑:0, #:0, A:0, B:2} and sections [A, null, B]; the first row is always
			// compared with " ".
			for (int i = 0; i < itemList.size(); i++) {
				String currentStr = itemList.get(i).getSortKey();
				String previewStr = (i - 1) >= 0 ? itemList.get(i - 1)
						.getSortKey() : " ";

				if (currentStr != null && previewStr != null
						&& !previewStr.equals(currentStr)) {
					String name = itemList.get(i).getSortKey();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
			notifyDataSetChanged();

		}

		public ArrayList<MchGroupContact> getItemList() {
			return itemList;
		}

		public void setItemList(ArrayList<MchGroupContact> itemList) {
			this.itemList = itemList;
		}

		public int getCount() {
			return itemList == null ? 0 : itemList.size();
		}

		public Object getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.ctrl_function_contact_list_edit, null);
				holder = new ViewHolder();
				holder.LinearLayout01 = (RelativeLayout) convertView
						.findViewById(R.id.LinearLayout01);
				holder.mname = (TextView) convertView.findViewById(R.id.mname);
				holder.msisdn = (TextView) convertView
						.findViewById(R.id.msisdn);
				holder.iv_head_photo = (ImageView) convertView
						.findViewById(R.id.image_contactList);
				holder.iv_isregisted = (ImageView) convertView
						.findViewById(R.id.iv_isregisted);
				holder.tv_photo_name = (TextView) convertView
						.findViewById(R.id.tv_photo_name);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The bound contact is stored on the holder so the item click listener can read it
			// back from the row's tag.
			holder.mgc = itemList.get(position);
			holder.mname.setText(itemList.get(position).getContactname());
			// Shows the first entry of the contact's phone list, not the phonenumber field used
			// for search and the name map.
			holder.msisdn.setText((CharSequence) itemList.get(position).getPhoneList().get(0));
			MchGroupContact mgc = itemList.get(position);
			mgc.getHeadUri();

			// Picture priority: the remote photo URL, then the local headUri, and otherwise a text
			// avatar drawn from the name by ShowHeadPhoto.
			if (itemList.get(position).getBackHeadPhotoUrl() != null
					&& !itemList.get(position).getBackHeadPhotoUrl().equals("")) {
				holder.iv_head_photo.setVisibility(View.VISIBLE);
				holder.tv_photo_name.setVisibility(View.GONE);
				Picasso.with(getActivity())
						.load(itemList.get(position).getBackHeadPhotoUrl())
						.into(holder.iv_head_photo);
			} else if (itemList.get(position).headUri != null
					&& !itemList.get(position).headUri.equals("")) {
				holder.iv_head_photo.setVisibility(View.VISIBLE);
				holder.tv_photo_name.setVisibility(View.GONE);
				Picasso.with(getActivity())
						.load(itemList.get(position).headUri)
						.into(holder.iv_head_photo);
			} else {
				holder.iv_head_photo.setVisibility(View.GONE);
				holder.tv_photo_name.setVisibility(View.VISIBLE);
				String name = itemList.get(position).getContactname();
				ShowHeadPhoto.showHeadPhoto(holder.tv_photo_name, position,
						name);
			}
			if (itemList.get(position).getIsRegister() == true) {
				holder.iv_isregisted.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isregisted.setVisibility(View.GONE);
			}
			// The letter header is shown by the same previous-key rule that builds alphaIndexer,
			// so headers appear at exactly the indices stored there.
			String currentStr = itemList.get(position).getSortKey();
			String previewStr = (position - 1) >= 0 ? itemList.get(position - 1)
					.getSortKey() : " ";

			if (currentStr != null && previewStr != null) {
				if (!previewStr.equals(currentStr)) {
					holder.alpha.setVisibility(View.VISIBLE);
					holder.alpha.setText(currentStr);
				} else {
					holder.alpha.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			RelativeLayout LinearLayout01;
			MchGroupContact mgc;
			TextView mname;
			TextView msisdn;
			ImageView iv_head_photo;
			ImageView iv_isregisted;
			TextView tv_photo_name;
			TextView alpha;
		}

		class ViewProgressHolder {
			TextView text;
		}

	}

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letter jumps work only while the search text is under two bytes, the same threshold
			// below which mTextWatcher shows the full list.
			if (textView.getText().toString().getBytes().length < 2) {
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					listView.setSelection(position);
					letterListView.setLetterSelect(s);
					// The position is a run start, so sections holds a letter there. For "↑" or
					// "#" it is index 0, whose section is the first contact's key.
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Removing the pending hide before posting it again restarts the one-second
					// timer on every letter touched, so the overlay fades one second after the
					// last touch.
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1000);
				}
			}
		}

	}

	// 设置overlay不可见
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
		}

	}

	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int itemid = v.getId();
		}
	};
}
