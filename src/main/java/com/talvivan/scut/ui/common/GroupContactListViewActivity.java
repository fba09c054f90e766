/*
 * Lets the user tick contacts from the phone's address book and hands the ticked ones back to the
 * caller as a parcelable list. Contacts are read from CacheHolder, which GetContactTask fills
 * through ContactsLoader when the cache is empty or the update button is pressed. Each contact
 * with several numbers becomes one row per number in selList. Typing in the search field swaps in
 * a filtered searchList through mTextWatcher and DealWithAutoComplete, and a click toggles the row
 * in whichever list is shown while adding it to or removing it from contactInfoList. Every new
 * ContactAdapter rebuilds the shared alphaIndexer and sections tables that the letter sidebar and
 * its floating overlay use to jump.
 */
package com.talvivan.scut.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.MyLetterListView.OnTouchingLetterChangedListener;
import com.talvivan.scut.ui.meeting.view.AddGroupManuallyActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GroupContactListViewActivity extends Activity {
	private String TAG = "ContactListViewActivity";

	/**
	 * Flag passed to getContacts and GetContactTask; only this exact value makes the task reload
	 * contacts from the device and show the progress dialog.
	 */
	private final String RefreshContacts = "RefreshContacts";
	/**
	 * Set in onPreExecute and cleared in onPostExecute; getContacts checks it to refuse a second
	 * load, and the dialog's key listener checks it to block Back.
	 */
	private boolean isTaskRunning;

	private ListView listView = null;

	protected CursorAdapter mCursorAdapter = null;
	protected Cursor mCursor = null;
	protected ContactAdapter ca = null;

	/**
	 * Contacts as held in the cache, one entry per person, where a person may carry several
	 * numbers in getPhoneList.
	 */
	protected ArrayList<MchGroupContact> contactList = null;
	/**
	 * Entries the user has ticked; this is the list packed into the result on submit and cleared
	 * on back or cancel.
	 */
	private ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();

	/**
	 * Rows currently shown while the search text is not blank; click positions index into this
	 * list in that case.
	 */
	private ArrayList<MchGroupContact> searchList = new ArrayList<MchGroupContact>();

	/**
	 * Flattened list with one row per phone number, sorted by Mycomparator; it is the unfiltered
	 * source for every search.
	 */
	private ArrayList<MchGroupContact> selList = new ArrayList<MchGroupContact>();

	protected String[] autoContact = null;
	protected String[] wNumStr = null;

	private MyLetterListView letterListView;
	/**
	 * Maps each sort key to the index of its first row in the adapter's list; rebuilt by each
	 * ContactAdapter constructor.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Same length as the adapter's list, holding a sort key only at the first row of each group
	 * and null elsewhere.
	 */
	private String[] sections;
	private Handler handler;
	private TextView overlay;

	private OverlayThread overlayThread;

	private ImageButton update;




	@Override
	public void onCreate(Bundle icicle) {
		// requestFeature has to run before setContentView, so the no-title request comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.ctrl_contact_view_addfromgroup);
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();

		listView = (ListView) this.findViewById(R.id.ctrl_contact_view_list);
		textView = (AutoCompleteTextView) findViewById(R.id.ctrl_contact_view_edit);
		emptytextView = (TextView) findViewById(R.id.ctrl_contact_view_empty);
		submitButton = (Button) findViewById(R.id.ctrl_contact_view_btn_submit);

		clearButton = (Button) findViewById(R.id.ctrl_contact_view_btn_cancel);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				contactInfoList.clear();
				GroupContactListViewActivity.this.finish();

			}
		});
		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 当点击提交的时候要把键盘隐藏
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard so it does not stay open over whatever screen appears next.
				imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				// Clears the checked flag on every row before leaving, so the chosen entries go
				// out with checked set to false.
				for (int i = 0; i < selList.size(); i++)
					selList.get(i).setChecked(false);
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				Tool.decorateList(contactInfoList);
				bundle.putParcelableArrayList("MchGroupContactList",
						contactInfoList);
				intent.putExtras(bundle);
				// When this screen is hosted inside a parent activity, the result must be set on
				// the parent for the caller to receive it.
				if (GroupContactListViewActivity.this.getParent() == null)
					GroupContactListViewActivity.this.setResult(RESULT_OK,
							intent);
				else
					GroupContactListViewActivity.this.getParent().setResult(
							RESULT_OK, intent);
				GroupContactListViewActivity.this.finish();

			}
		});
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当点击取消的时候要把键盘隐藏
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				for (int i = 0; i < selList.size(); i++)
					selList.get(i).setChecked(false);
				// Cancel returns no result and drops every choice, unlike submit.
				contactInfoList.clear();
				GroupContactListViewActivity.this.finish();
			}

		});
		emptytextView.setVisibility(View.GONE);
		// An empty or missing cache starts the asynchronous load, which fills the list later in
		// onPostExecute; otherwise the list is built here from the cache right away.
		if (CacheHolder.getInstance().getContactList() == null
				|| CacheHolder.getInstance().getContactList().size() == 0) {
			getContacts(RefreshContacts);
		} else {
			contactList = (ArrayList<MchGroupContact>) CacheHolder
					.getInstance().getContactList();
			contactList = (ArrayList<MchGroupContact>) Tool
					.decorateList(contactList);
			contactList = resetList(contactList);
			// Splits multi-number contacts: a contact with two numbers gives two rows, each
			// copying name, photo, checked flag, sort key and sort value but holding one number; a
			// contact with zero or one number is added as the same object.
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getPhoneList() != null
						&& contactList.get(i).getPhoneList().size() > 1) {
					for (int x = 0; x < contactList.get(i).getPhoneList()
							.size(); x++) {
						MchGroupContact mgc = new MchGroupContact();
						mgc.setPhonenumber(contactList.get(i).getPhoneList()
								.get(x));
						mgc.setContactname(contactList.get(i).getContactname());
						mgc.setPhoto(contactList.get(i).getPhoto());
						mgc.setChecked(contactList.get(i).getChecked());
						mgc.setSortKey(contactList.get(i).getSortKey());
						mgc.setSortValue(contactList.get(i).getSortValue());
						selList.add(mgc);
					}
				} else {
					selList.add(contactList.get(i));
				}
			}
			try {
				// With no rows the empty notice is shown and neither the adapter nor the search
				// watcher is set up.
				if (selList.size() == 0) {
					emptytextView.setVisibility(View.VISIBLE);
				} else {
					Tool.decorateList(contactList);
					Comparator comp = new Mycomparator();
					// Sorting before the adapter is built matters, because its constructor derives
					// alphaIndexer and sections from the row order.
					Collections.sort(selList, comp);
					Collections.sort(contactList, comp);
					ca = new ContactAdapter(this, selList);
					listView.setAdapter(ca);
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					autoContact = new String[selList.size()];
					// Builds one "name(number)" string per row, in selList order.
					for (int c = 0; c < selList.size(); c++)
						autoContact[c] = selList.get(c).getContactname() + "("
								+ selList.get(c).getPhonenumber() + ")";
					new ArrayAdapter<String>(this,
							android.R.layout.simple_dropdown_item_1line,
							autoContact);
					// The watcher is attached only once rows exist, so searching does nothing
					// while the list is empty.
					textView.addTextChangedListener(mTextWatcher);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		letterListView = (MyLetterListView) findViewById(R.id.ctrl_contact_view_MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		// 取得调用的Intent

		getIntent();
		// The clicked row's own checkbox is toggled directly, and the model flag is set to match,
		// so the row keeps its state when the view is rebound.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				CheckBox cb = (CheckBox) (((RelativeLayout) view)
						.findViewById(R.id.check));
				if (cb.isChecked()) {
					cb.setChecked(false);
					// A non-blank search field means the adapter shows searchList, so position
					// must index into that list rather than selList.
					if (!"".equals(textView.getText().toString().trim())) {
						// The row is still flagged checked at this point, so a count of 1 means no
						// other checked row in the shown list has this number; only then is the
						// first entry with that number removed from contactInfoList.
						if (1 == numinArrayList(searchList,
								searchList.get(position))) {
							Iterator<MchGroupContact> contactInfoListIterator = contactInfoList
									.iterator();
							while (contactInfoListIterator.hasNext()) {
								MchGroupContact mchGroupContact = contactInfoListIterator
										.next();
								if (searchList.get(position)
										.getPhonenumber()
										.equals(mchGroupContact
												.getPhonenumber())) {
									contactInfoListIterator.remove();
									break;
								}
							}

						}
						searchList.get(position).checked = false;
					} else {
						if (1 == numinArrayList(selList,
								selList.get(position))) {
							Iterator<MchGroupContact> contactInfoListIterator = contactInfoList
									.iterator();
							while (contactInfoListIterator.hasNext()) {
								MchGroupContact mchGroupContact = contactInfoListIterator
										.next();
								if (selList.get(position).getPhonenumber()
										.equals(mchGroupContact
												.getPhonenumber())) {
									contactInfoListIterator.remove();
									break;
								}
							}
						}

						selList.get(position).checked = false;
					}

				} else {
					cb.setChecked(true);
					// Checking adds the row object itself to contactInfoList, so later flag
					// changes on it are seen there too.
					if (!"".equals(textView.getText().toString().trim())) {
						System.out.println("textview......"
								+ textView.getText().toString());
						searchList.get(position).checked = true;
						contactInfoList.add(searchList.get(position));
					} else {
						selList.get(position).checked = true;
						contactInfoList.add(selList.get(position));
					}

				}
				// Refreshes the count on the submit button after each toggle.
				numSelected(cb.isChecked());
			}
		});

		ivGroupAdd = (ImageView) findViewById(R.id.iv_group_add);
		ivGroupAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupContactListViewActivity.this,
						AddGroupManuallyActivity.class);
				// Request code 100; onActivityResult below ends this screen with whatever comes
				// back.
				startActivityForResult(intent, 100);
			}
		});
		ImageButton update = (ImageButton) findViewById(R.id.update);
		update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reload is refused while a load is already running.
				getContacts(RefreshContacts);
			}
		});
		// Runs last so the overlay is attached to the window after the layout is set.
		initOverlay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result code and data of any returned activity as this screen's result, then
		// closes, so the manual-add result reaches this screen's caller directly.
		this.setResult(resultCode, data);
		finish();
	}

	/**
	 * Counts entries in mList whose number equals elemt's number with both flagged checked; if
	 * elemt itself is unchecked the result is 0. Example: two checked rows sharing one number give
	 * 2 when either is passed.
	 */
	protected int numinArrayList(ArrayList<MchGroupContact> mList,
			MchGroupContact elemt) {
		int num = 0;
		Iterator<MchGroupContact> iterator = mList.iterator();
		while (iterator.hasNext()) {
			MchGroupContact mchGroupContact = iterator.next();
			if (elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber())
					&& elemt.getChecked() && mchGroupContact.getChecked()) {
				num++;
			}
		}
		return num;
	}

	// 已经选定的数据
	protected void numSelected(boolean isCheck) {
		// The label reads 确  定 followed by the size of the list Tool.decorateList returns for
		// contactInfoList, for example 确  定(3).
		Button btn_add = (Button) findViewById(R.id.ctrl_contact_view_btn_submit);
		int checkNum = Tool.decorateList(contactInfoList).size();
		String text = "确  定" + "(" + checkNum + ")";
		btn_add.setText(text);
	}

	/**
	 * Adapter over a given list of rows; building one also resets the activity's alphaIndexer and
	 * sections, so those tables always describe the list last handed to an adapter.
	 */
	public class ContactAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		ArrayList<MchGroupContact> itemList;
		public ContactAdapter(Context context, ArrayList<MchGroupContact> inItemlist) {
			mInflater = LayoutInflater.from(context);
			itemList = inItemlist;
			sections = new String[inItemlist.size()];

			// alphaIndexer is cleared here, so it holds only the keys present in this adapter's
			// own list.
			alphaIndexer.clear();
			// Each row is compared with the one before it, and the first row is compared with a
			// single space, so a row opens a new group when its key differs. Example: keys A, A, B
			// give alphaIndexer {A=0, B=2}, sections[0]="A" and sections[2]="B".
			for (int i = 0; i < inItemlist.size(); i++) {
				String currentStr = inItemlist.get(i).getSortKey();
				String previewStr = (i - 1) >= 0 ? inItemlist.get(i - 1)
						.getSortKey() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = inItemlist.get(i).getSortKey();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}

		}

		public ArrayList<MchGroupContact> getItemList() {
			return itemList;
		}

		public void setItemList(ArrayList<MchGroupContact> itemList) {
			this.itemList = itemList;
		}

		public int getCount() {
			return itemList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled views reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.ctrl_function_contact_list, null);
				holder = new ViewHolder();
				holder.mname = (TextView) convertView.findViewById(R.id.mname);
				holder.msisdn = (TextView) convertView
						.findViewById(R.id.msisdn);
				holder.iv_head_photo = (ImageView) convertView
						.findViewById(R.id.image_contactList);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mname.setText(itemList.get(position).getContactname());
			holder.msisdn.setText(itemList.get(position).getPhonenumber());
			holder.check.setChecked(itemList.get(position).getChecked());
			// Rows without photo bytes get the default picture; otherwise the bytes are decoded
			// into a bitmap on every bind.
			if (itemList.get(position).photo == null) {
				holder.iv_head_photo.setImageResource(R.drawable.pic);
			} else {
				holder.iv_head_photo
						.setImageBitmap(BitmapFactory.decodeByteArray(
								itemList.get(position).photo, 0,
								itemList.get(position).photo.length));
			}

			// 根据position获取分类的首字母
			String currentStr = itemList.get(position).getSortKey();
			// 上一项的首字母，如果没有上一项，使用空格
			String previewStr = (position - 1) >= 0 ? itemList.get(position - 1)
					.getSortKey() : " ";
			// Shows the letter header only on the first row of each sort-key group, using the same
			// comparison as the constructor.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			TextView mname;
			TextView msisdn;
			ImageView iv_head_photo;
			CheckBox check;
			TextView alpha;
		}

		class ViewProgressHolder {
			TextView text;
		}
	}

	/**
	 * A new adapter is created for each search, which also rebuilds alphaIndexer and sections, so
	 * sidebar jumps land on positions in the filtered list.
	 */
	private void DealWithAutoComplete(ArrayList<MchGroupContact> list) {
		ca = new ContactAdapter(this, list);
		listView.setAdapter(ca);
		ca.notifyDataSetChanged();
	}

	/**
	 * True when the string has at least 11 characters and starts with "1"; for example
	 * "12345678901" gives true and "0123456789012" gives false. A null argument throws.
	 */
	public static boolean IsUserNumber(String num) {
		boolean re = false;
		if (num.length() >= 11) {
			if (num.startsWith("1"))
				re = true;
		}
		return re;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int before,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Under Android's default UTF-8 charset one ASCII character is one byte, so a single
			// letter or digit shows the full list, while one Chinese character is three bytes and
			// already filters.
			if ("".equals(s.toString())
					|| s.toString().getBytes().length < 2) {
				searchList = selList;
			} else {
				// Each search filters the full list held in selList.
				searchList = (ArrayList<MchGroupContact>) getSearchListNumber2(
						s, selList);
			}

			DealWithAutoComplete(searchList);
		}

		public void afterTextChanged(Editable s) {

		}

	};

	@Override
	protected void onResume() {

		super.onResume();
		// The public static flag is set back to true after hiding the title, so the title is
		// hidden only on the resume that finds it false.
		if (isDisplayTitle == false) {
			findViewById(R.id.tv_add_from_mobile_title).setVisibility(
					View.GONE);
			isDisplayTitle = true;

		}

	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	private TextView emptytextView;

	private Button submitButton;

	private Button clearButton;

	private AutoCompleteTextView textView;
	private ImageView iv_back;

	private ImageView ivGroupAdd;
	private static final int DIALOG_KEY = 0;
	public static boolean isDisplayTitle = true;

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager rather than to the layout, so it has
		// to be removed here or it outlives the activity's window.
		if (overlay != null) {
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		super.onDestroy();
	}

	private class LetterListViewListener implements
			OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no group in the current list are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);

				// Scrolls to the first row of the group and shows its key in the overlay; any
				// pending hide is cancelled before a new one is posted, so repeated touches keep
				// the overlay visible until 1500 ms after the last one.
				listView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	private void initOverlay() {
		Log.v(TAG, "onCreate,initOverlay");
		LayoutInflater inflater = LayoutInflater.from(this);// 通过inflater获取overlay实例
		// Inflated without a parent and added as its own window that takes no touch or focus, so
		// it floats over the list without blocking it.
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);// 设置布局参数

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);// 获取windowManager
		windowManager.addView(overlay, lp);// 添加View到windowManager上

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {

			overlay.setVisibility(View.GONE);// 设置为不可见
		}

	}

	/**
	 * Keeps each row whose number starts with or contains the text, whose name contains it, or
	 * whose pinyin or sort value starts with it, then sorts the matches with Mycomparator. If
	 * sorting throws, the matches come back in list order.
	 */
	private List<MchGroupContact> getSearchListNumber2(CharSequence s, ArrayList<MchGroupContact> cacheSearchList) {
		MchGroupContact mgc = null;
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		mgc = new MchGroupContact();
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
		try {
			Comparator comp = new Mycomparator();
			Collections.sort(list, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Asks the contacts provider's phone filter URI for numbers matching the encoded text, and
	 * gives each result a sort key from the first letter of its pinyin name and a sort value from
	 * its full pinyin before sorting.
	 */
	private List<MchGroupContact> getSearchList(CharSequence s) {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Uri uri;
		MchGroupContact mgc = null;
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(s.toString()));
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		while (cursor.moveToNext()) {
			mgc = new MchGroupContact();
			mgc.setContactname(cursor.getString(0));
			mgc.setPhonenumber(cursor.getString(1));
			mgc.setSortKey(ContactsLoader.getAlpha(PingYinUtil.getPingYin(mgc
					.getContactname())));
			mgc.setSortValue(PingYinUtil.getFullPingYin(mgc.contactname));
			list.add(mgc);
		}
		try {
			Comparator comp = new Mycomparator();
			Collections.sort(list, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public boolean isTaskRunning() {
		return isTaskRunning;
	}

	// 异步搜寻数据
	private class GetContactTask extends AsyncTask<String, String, String> {
		/**
		 * Reloads the device contacts into the cache only for the RefreshContacts flag; with any
		 * other flag it just rereads the cache. Either way every cached entry has checked reset to
		 * false.
		 */
		public String doInBackground(String... params) {
			if ((params != null) && (params[0].equals(RefreshContacts))) {
				ContactsLoader contactsLoader = new ContactsLoader(
						GroupContactListViewActivity.this);
				contactsLoader.loadContacts();
			}
			contactList = (ArrayList<MchGroupContact>) CacheHolder
					.getInstance().getContactList();
			contactList = resetList(contactList);
			return "";
		}

		protected void onPreExecute() {
			isTaskRunning = true;
		}

		public void onPostExecute(String Re) {
			isTaskRunning = false;
			// Rebuilds selList from scratch with the same one-row-per-number split as onCreate.
			selList.clear();
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getPhoneList() != null
						&& contactList.get(i).getPhoneList().size() > 1) {
					for (int x = 0; x < contactList.get(i).getPhoneList()
							.size(); x++) {
						MchGroupContact mgc = new MchGroupContact();
						mgc.setPhonenumber(contactList.get(i).getPhoneList()
								.get(x));
						mgc.setContactname(contactList.get(i).getContactname());
						mgc.setPhoto(contactList.get(i).getPhoto());
						mgc.setChecked(contactList.get(i).getChecked());
						mgc.setSortKey(contactList.get(i).getSortKey());
						mgc.setSortValue(contactList.get(i).getSortValue());
						selList.add(mgc);
					}
				} else {
					selList.add(contactList.get(i));
				}
			}
			try {
				if (selList.size() == 0) {
					emptytextView.setVisibility(View.VISIBLE);
				} else {
					Tool.decorateList(contactList);
					Comparator comp = new Mycomparator();
					Collections.sort(selList, comp);
					// An existing adapter is rebuilt from the new list and the current search
					// text, so its section tables and the click lists stay in step.
					if (ca == null) {
						ca = new ContactAdapter(
								GroupContactListViewActivity.this, selList);
						listView.setAdapter(ca);
					} else {
						mTextWatcher.onTextChanged(textView.getText(), 0, 0,
								textView.getText().length());
					}
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					autoContact = new String[selList.size()];
					for (int c = 0; c < selList.size(); c++) {
						autoContact[c] = selList.get(c).getContactname() + "("
								+ selList.get(c).getPhonenumber() + ")";
					}
					new ArrayAdapter<String>(
							GroupContactListViewActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							autoContact);

					textView.addTextChangedListener(mTextWatcher);
				}
				// Dismisses the progress dialog opened in getContacts, also on the empty-list
				// branch.
				removeDialog(DIALOG_KEY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void getContacts(String flag) {
		if (!isTaskRunning) {
			// A null flag becomes an empty string, which rereads the cache without reloading or
			// showing the dialog.
			if (flag == null)
				flag = "";
			if (flag.equals(RefreshContacts))
				showDialog(0);

			// onPreExecute sets isTaskRunning on the calling thread before execute returns, so a
			// second call made right after this one is refused.
			new GetContactTask().execute(new String[] { flag });
		}
	}

	// 重置contactList
	private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> in) {
		// Clears the checked flag on every entry in place and returns the same list.
		for (int i = 0; i < in.size(); i++) {
			in.get(i).setChecked(false);
		}
		return in;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_KEY: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(
					R.string.contact_list_mess));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int arg1,
						KeyEvent arg2) {
					// Back is swallowed while the load runs, so the dialog cannot be dismissed
					// early; once the task ends the key falls through to normal handling.
					if (arg1 == KeyEvent.KEYCODE_BACK) {
						if (isTaskRunning())
							return true;
					}
					return false;
				}
			});
			dialog = progressDialog;
			break;
		}
		default:
			dialog = null;
		}
		return dialog;
	}
}
