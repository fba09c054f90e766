/*
 * Shows the phone's contacts as a sorted, checkable list with an A–Z side index and a text filter,
 * and hands the checked rows back to the caller. A background task reads contacts from the shared
 * cache, reloading them through ContactsLoader first on first open or on refresh. onPostExecute
 * expands each contact with several numbers into one row per number in selList and binds that list
 * to ContactAdapter. Checking a row adds that same row object to contactInfoList, and typing swaps
 * the shown list to searchList, a filtered subset of selList, so click positions are read against
 * whichever list is shown. The confirm button returns contactInfoList in the launching intent, and
 * picking a group instead forwards that screen's result with code 505.
 */
package com.talvivan.scut.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.MyLetterListView.OnTouchingLetterChangedListener;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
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

/**
 * 本地选择联系人/群组
 */
public class ContactListViewActivity extends Activity{
    /**
     * Used only as the log tag in initOverlay.
     */
    private String TAG=ContactListViewActivity.class.getSimpleName();
    /**
     * Static, so other code can clear it before this screen resumes; onResume then hides the title
     * once and sets it back to true, so the hiding lasts for a single resume.
     */
    public static boolean isDisplayTitle=true;
    /**
     * Matches case 0 in onCreateDialog; shown by getContacts for a refresh and removed at the end
     * of onPostExecute.
     */
    private static final int DIALOG_KEY=0;
    /**
     * Flag value passed to getContacts and on to GetContactTask; only this value shows the
     * progress dialog and forces ContactsLoader to reload before the cache is read.
     */
    private final String RefreshContacts="RefreshContacts";
    private MyLetterListView letterListView; // A-Z listview
    protected CursorAdapter mCursorAdapter;
    protected  Cursor mCursor=null;
    /**
     * Created once, on the first non-empty load or the first filter change; after that only its
     * item list is swapped.
     */
    protected  ContactAdapter ca=null;
    /**
     * Written on the worker thread in doInBackground and read on the main thread in onPostExecute,
     * which runs after it.
     */
    protected ArrayList<MchGroupContact> contactList=null;//通讯录联系人列表
    /**
     * Filled by the ContactAdapter constructor. The map is created at the end of onCreate, which
     * is early enough because the task's onPostExecute runs on the main thread only after onCreate
     * has returned.
     */
    private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
    private TextView overlay;// 对话框首字母textview
    private OverlayThread overlayThread; // 显示首字母对话框
    private Handler handler;
    /**
     * Indexed by list position: it holds a letter only at the first row of each letter group and
     * null elsewhere, so it must be read at positions taken from alphaIndexer.
     */
    private String[] sections;// 存放存在的汉语拼音首字母
    private ArrayList<MchGroupContact> selList=new ArrayList<MchGroupContact>();//多号码联系人按号码展开后的列表
    private TextView tvGroup;
    /**
     * Set in onPreExecute and cleared in onPostExecute; getContacts ignores calls while it is
     * true, and the progress dialog's key listener reads it through isTaskRunning.
     */
    private boolean isTaskRunning=false;
    /**
     * Holds references to the same row objects shown in selList or searchList, not copies, so a
     * row's checked flag and its entry here describe one object.
     */
    ArrayList<MchGroupContact> contactInfoList=new ArrayList<MchGroupContact>();//存放所选好友中每个联系人多个电话号码中选择一个电话号码的联系人
    ListView listView;
    AutoCompleteTextView textView;
    TextView emptytextView;
    protected String[] autoContact = null, wNumStr = null;
    /**
     * Rows shown while filter text is typed; when the text is under two bytes it is the selList
     * object itself.
     */
    private  ArrayList<MchGroupContact> searchList=new ArrayList<MchGroupContact>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctrl_contact_view);
        
        listView = (ListView)findViewById(R.id.contactList);
        textView = (AutoCompleteTextView) findViewById(R.id.edit);
        emptytextView=(TextView) findViewById(R.id.empty);
        tvGroup=(TextView) findViewById(R.id.tv_group); 
        final Button btn_add = (Button)findViewById(R.id.btn_add);
        final Button btn_back = (Button)findViewById(R.id.btn_back);
        final ImageView imageButton_contact_back = (ImageView) findViewById(R.id.imageButton_contact_back);
        LinearLayout ll=(LinearLayout)findViewById(R.id.bottom);
        // Callers that pass isAdd=true get the bottom bar shown and the add-linkman row hidden.
        boolean isAdd=getIntent().getBooleanExtra("isAdd", false);
        if(isAdd){
        	LinearLayout ll_add_linkman=(LinearLayout) findViewById(R.id.ll_add_linkman);
        	ll.setVisibility(View.VISIBLE);
        	ll_add_linkman.setVisibility(View.GONE);
        }
        tvGroup.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Request code 300 is the only code onActivityResult acts on; a successful group
				// pick ends this screen too.
				Intent mIntent =new Intent(ContactListViewActivity.this,AddMemberFromGroupActivity.class);
				mIntent.putExtra("isAddGroup", true);
				startActivityForResult(mIntent, 300);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left); 
			}
		});
        textView.setThreshold(1);//设置输入字符提示的阈值
        emptytextView.setVisibility(View.GONE);
        // A missing or empty cache triggers a full reload with the progress dialog; otherwise the
        // cached contacts are reused without a dialog.
        if(CacheHolder.getInstance().getContactList()==null||CacheHolder.getInstance().getContactList().size()==0){
        	getContacts(RefreshContacts);
        }
        else{
        	
        	getContacts("");
        }

       letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
       letterListView
               .setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
        overlayThread = new OverlayThread();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The row layout's root must be a RelativeLayout holding a CheckBox with id check,
				// or this cast fails.
				RelativeLayout ll = (RelativeLayout) view;
				CheckBox cb = (CheckBox) ll.findViewById(R.id.check);

				if (cb.isChecked()) {
        			cb.setChecked(false);
        			// Trimmed non-empty text means the list on screen is searchList, so position
        			// indexes searchList; otherwise it indexes selList.
        			if (!"".equals(textView.getText().toString().trim())) {

						// The row's own flag is still true here, so the count includes it. For
						// example, if two rows share one number and both are checked, the count is
						// 2 and contactInfoList is left as it is. Only when this is the last
						// checked row with that number is the first contactInfoList entry with
						// that number removed.
						if (1 == numinArrayList(searchList,
								searchList.get(position))) {
							// 只移除第一个号码相同的已选联系人
							for (Iterator<MchGroupContact> selListIterator = contactInfoList.iterator(); selListIterator.hasNext();) {
								MchGroupContact contact = selListIterator.next();
								if (searchList.get(position).getPhonenumber()
										.equals(contact.getPhonenumber())) {
									selListIterator.remove();
									break;
								}
							}
						}
						// searchList rows are objects taken from selList, so clearing the flag
						// here also unchecks the row in the full list.
						searchList.get(position).checked = false;
					} else {

						if (1 == numinArrayList(selList, selList.get(position))) {

							for (Iterator<MchGroupContact> selListIterator = contactInfoList.iterator(); selListIterator.hasNext();) {
								MchGroupContact contact = selListIterator.next();
								if (selList.get(position).getPhonenumber().equals(contact.getPhonenumber())) {
									selListIterator.remove();
									break;
								}
							}
						}
						selList.get(position).checked = false;

					}
        			
        		}else{
					// Checking always appends the row object, even if an entry with the same
					// number is already in contactInfoList.
					cb.setChecked(true);

					if (!"".equals(textView.getText().toString().trim())) {
						System.out.println("textview......"+ textView.getText().toString());
						searchList.get(position).checked = true;
						contactInfoList.add(searchList.get(position));
					} else {
						selList.get(position).checked = true;
						contactInfoList.add(selList.get(position));
					}
				}
				// Refreshes the confirm button's count after every toggle.
				numSelected(cb.isChecked());
			}
			
		});
        btn_add.setOnClickListener(btnClick);
        btn_back.setOnClickListener(btnClick);
        imageButton_contact_back.setOnClickListener(btnClick);
        ImageButton update=(ImageButton)findViewById(R.id.imageButton_add_from_mobile_update);
        update.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				getContacts(RefreshContacts);
				
			}
        	
        });
        alphaIndexer = new HashMap<String, Integer>();
    }
    /**
     * The label shows how many entries Tool.decorateList returns for contactInfoList, not the raw
     * list size.
     */
    protected void numSelected(boolean isCheck){
        Button btn_add = (Button)findViewById(R.id.btn_add);
		int checkNum =  Tool.decorateList(contactInfoList).size();
		
		String text = ""+"确  定("+checkNum+")";
		btn_add.setText(text);
    }
    
    /**
     * Counts rows in mList whose number equals elemt's, where both elemt and that row are checked,
     * so the result is 0 whenever elemt is unchecked. A null phone number on elemt throws
     * NullPointerException.
     */
    protected int numinArrayList(ArrayList<MchGroupContact> mList,MchGroupContact elemt) {
		int num=0;
		for (MchGroupContact mchGroupContact : mList) {
			if(elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber())){
				if(elemt.getChecked()&&mchGroupContact.getChecked()){
					num++;
				}
			}
		}
		return num;
	}
    @Override
    protected void onResume() {
        super.onResume();
        if(!isDisplayTitle){
            findViewById(R.id.textview_add_from_mobile_title).setVisibility(View.GONE);
            isDisplayTitle =true;
        }
        // The overlay view is inflated once with the application context and reused; it is
        // attached to the window again on each resume.
        if (overlay ==null) {
            overlay = (TextView) LayoutInflater.from(
                    getApplicationContext()).inflate(R.layout.overlay, null);
            overlay.setVisibility(View.INVISIBLE);
        }
        // Not focusable and not touchable, so touches pass through the floating letter to the list
        // beneath, and the translucent format lets its background blend.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Each add here is paired with the removeView in onPause, so the view is attached exactly
        // while the activity is resumed.
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onPause() {
        //移除悬浮按钮，否则会报错
        if (overlay != null) {
            Log.e("onDestroy", "onDestroy销毁fragment,移除overlay");
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
        }
        super.onPause();
    }
    
    @Override
	public void onBackPressed() {
		// Like the back buttons, this leaves without setting a result, after setting
		// MainActivity.tabString to "chattingtab".
		MainActivity.tabString = "chattingtab";
		this.finish();
	}
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carrying data for request 300 is acted on: it is passed up as result
		// code 505 with the same intent, and this screen closes.
		if(data!=null){
			if(resultCode == Activity.RESULT_OK){
				switch(requestCode){					
					case 300:
						
						this.setResult(505, data);
						this.finish();
						break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Filters cacheSearchList in memory. A row matches if its number starts with or contains the
     * text, its name starts with or contains it, its name's pinyin starts with it, or its
     * sortValue starts with it. For example, "138" matches any number containing 138. The matches
     * are sorted with Mycomparator; if sorting throws, the trace is printed and the list comes
     * back as it stood.
     */
    private List<MchGroupContact> getSearchListNumber2(CharSequence s,ArrayList<MchGroupContact> cacheSearchList) {
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		MchGroupContact mgc = new MchGroupContact();
		for (int i = 0; i < cacheSearchList.size(); i++) {
			mgc = cacheSearchList.get(i);
			if (mgc.getPhonenumber().startsWith(s.toString())||mgc.getContactname().contains(s.toString())||mgc.getPhonenumber().contains(s.toString())||PingYinUtil.getPingYin(mgc.contactname).startsWith(s.toString())||mgc.getSortValue().startsWith(s.toString())
					||mgc.getContactname().startsWith(s.toString())) {
				list.add(mgc);
			}
		}
		
		try {
			Comparator<MchGroupContact> comp = new Mycomparator();
			Collections.sort(list, comp);  
		} catch (Exception e) {
			e.printStackTrace();

		}
		// A new ArrayList is returned, which is what lets onTextChanged cast the result to
		// ArrayList.
		return list;
	}
 
    /**
     * Queries the contacts provider's phone filter URI with the text and builds fresh rows with a
     * name, a number, a first-letter sort key from the pinyin and a full-pinyin sort value. The
     * elapsed times between steps are logged, and the rows are sorted the same way as
     * getSearchListNumber2.
     */
    private List<MchGroupContact> getSearchList(
			CharSequence s) {
    	long t=System.currentTimeMillis();
		String st=String.valueOf(t);
		Log.e("getSearchList当前时间", st);
		String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,ContactsContract.CommonDataKinds.Phone.NUMBER};
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		
		long t1=System.currentTimeMillis();
		String st1=String.valueOf(t1-t);
		Log.e("getSearchList当前时间差1", st1);
		// Uri.encode keeps the typed text as one path segment, so characters such as '/' or spaces
		// do not break the URI.
		Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,Uri.encode(s.toString()));
		
		long t2=System.currentTimeMillis();
		String st2=String.valueOf(t2-t1);
		Log.e("getSearchList当前时间差2", st2);
		Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
		long t3=System.currentTimeMillis();
		String st3=String.valueOf(t3-t2);
		Log.e("getSearchList当前时间差3", st3);
		MchGroupContact cc = null;
		while (cursor.moveToNext()) {
			long t4=System.currentTimeMillis();
			String st4=String.valueOf(t4-t3);
			Log.e("getSearchList当前时间差4", st4);
			cc = new MchGroupContact();
			long t5=System.currentTimeMillis();
			String st5=String.valueOf(t5-t4);
			Log.e("getSearchList当前时间差5", st5);
			cc.setContactname(cursor.getString(0));
			long t6=System.currentTimeMillis();
			String st6=String.valueOf(t6-t5);
			Log.e("getSearchList当前时间差6", st6);
			// Spaces are stripped so numbers compare in compact form.
			cc.setPhonenumber(cursor.getString(1).replace(" ", ""));
			long t7=System.currentTimeMillis();
			String st7=String.valueOf(t7-t6);
			Log.e("getSearchList当前时间差7", st7);
			cc.setSortKey(ContactsLoader.getAlpha(PingYinUtil.getPingYin(cc
					.getContactname())));
			long t8=System.currentTimeMillis();
			String st8=String.valueOf(t8-t7);
			Log.e("getSearchList当前时间差8", st8);
			cc.setSortValue(PingYinUtil.getFullPingYin(cc.contactname));
			long t9=System.currentTimeMillis();
			String st9=String.valueOf(t9-t8);
			Log.e("getSearchList当前时间差9", st9);
			list.add(cc);
			long t10=System.currentTimeMillis();
			String st10=String.valueOf(t10-t9);
			Log.e("getSearchList当前时间差10", st10);
		}
		long t5=System.currentTimeMillis();
		String st5=String.valueOf(t5-t3);
		Log.e("getSearchList当前时间差2", st5);
		try {
			Comparator<MchGroupContact> comp = new Mycomparator();
			Collections.sort(list, comp);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return list;
	}

	/**
	 * Both back ids clear the checked flag on every selList row and finish without a result.
	 */
	private OnClickListener btnClick = new OnClickListener(){
        @Override
        public void onClick(View v) {
            switch(v.getId()){
            case R.id.btn_back:
            case R.id.imageButton_contact_back:
            	
            	for (int i = 0; i < selList.size(); i++) {
            		selList.get(i).setChecked(false);
				}
            	MainActivity.tabString = "chattingtab";
            	ContactListViewActivity.this.finish();
                break;
            case R.id.btn_add:
            	// Flags on selList are cleared before the size check, so this happens even when
            	// the toast is shown and the screen stays open.
            	for (int i = 0; i < selList.size(); i++) {
            		selList.get(i).setChecked(false);
				}
            	
            	if(contactInfoList.size() == 0){
            		
            		Toast.makeText(getApplicationContext(), "当前列表没有成员", Toast.LENGTH_SHORT).show();
            		
            	}else{
            		
            		// The launching intent is reused, so its original extras travel back along
            		// with the list under the key MchGroupContactList.
            		Intent intent = ContactListViewActivity.this.getIntent();
                	Bundle bundle = new Bundle();
                	Tool.decorateList(contactInfoList);
                	bundle.putParcelableArrayList("MchGroupContactList", (ArrayList<MchGroupContact>) contactInfoList);
        			intent.putExtras(bundle);
        			// When this runs as a child of another activity, the result is set on the
        			// parent, which is the one that returns it.
        			if(getParent() == null){
        				setResult(RESULT_OK,intent);
        			} else {
        				getParent().setResult(RESULT_OK,intent);
        			}
        			MainActivity.tabString = "chattingtab";
        			ContactListViewActivity.this.finish();
            		
            	}
                
               break;
            }
        }
    }; 
    
private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// getBytes uses the platform charset; under UTF-8 an ASCII letter is 1 byte and a
			// Chinese character 3. So "a" (1 byte) shows the whole selList, while "ab" (2) or one
			// Chinese character (3) is filtered. The odd and even branches below do the same work.
			if ("".equals(s.toString())||s.toString().getBytes().length<2) {
				// Sharing the selList object keeps click positions and checked flags aligned with
				// the full list.
				searchList=selList;
			}else if(s.toString().getBytes().length>=2&&s.toString().getBytes().length%2==1){
				long t=System.currentTimeMillis();
				String st=String.valueOf(t);
				Log.e("当前时间", st);
				// Each filter runs on the full list held in selList.
				searchList=(ArrayList<MchGroupContact>) getSearchListNumber2(s,selList);
				long t1=System.currentTimeMillis();
				String st1=String.valueOf(t1-t);
				Log.e("当前时间差1", st1);
			}else if(s.toString().getBytes().length>=2&&s.toString().getBytes().length%2==0){
				long t=System.currentTimeMillis();
				String st=String.valueOf(t);
				Log.e("当前时间", st);
				searchList=(ArrayList<MchGroupContact>) getSearchListNumber2(s,selList);
				long t1=System.currentTimeMillis();
				String st1=String.valueOf(t1-t);
				Log.e("当前时间差1", st1);
				
		}
			// Re-marks as checked any shown row whose name and number both match a selected entry,
			// including other rows with the same name and number.
			for (int i = 0; i < contactInfoList.size(); i++) {
				MchGroupContact mgc=contactInfoList.get(i);
				for(int j=0;j<searchList.size();j++){
					MchGroupContact mgc1=searchList.get(j);
					if(mgc1.getContactname().equals(mgc.getContactname())&&mgc1.getPhonenumber().equals(mgc.getPhonenumber())){
						mgc1.setChecked(true);
					}
				}
				
			}
			// Rebinds the list to the filtered rows, creating the adapter if none exists yet.
			DealWithAutoComplete(searchList);
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
    //A-Z listView的监听器
    private class LetterListViewListener implements OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
        	// Jumps only while the full selList is shown, because alphaIndexer positions were
        	// computed for that list's order.
        	if(textView.getText().toString().getBytes().length<2){
        		if(alphaIndexer.get(s) != null){
                    int position = alphaIndexer.get(s);
                    listView.setSelection(position);
                    // The position came from alphaIndexer, so sections holds the group's letter
                    // there rather than null.
                    overlay.setText(sections[position]);
                    overlay.setVisibility(View.VISIBLE);
                    // Removing any pending hide before posting restarts the 1.5-second timer on
                    // each new letter touched.
                    handler.removeCallbacks(overlayThread);
                    // 延迟1.5秒后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 1500);
                }
        	}
            

        }

    }
    
    /**
     * Clears the checked flag on every element in place and returns the same list object.
     */
    private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> list){
    	for(int i=0;i<list.size();i++){
    		list.get(i).setChecked(false);
    	}
    	return list;
    }
    
    /**
     * Id 0 builds the loading dialog; any other id yields null. The key listener returns true for
     * Back while the task runs, which consumes the key and keeps the dialog up; once loading ends,
     * Back cancels it normally.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		switch (id) {
		case 0:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(R.string.contact_list_mess));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK
							&& isTaskRunning();
				}
			});
			dialog = progressDialog;
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
    
	
	// 设置适配器
	private void DealWithAutoComplete(ArrayList<MchGroupContact> list) {
		// Only the item list is swapped on an existing adapter; alphaIndexer and sections still
		// describe the list the adapter was first built with.
		if(ca==null){
			ca = new ContactAdapter(this, list);
		}else{
			ca.setItemList(list);	
		}
		listView.setAdapter(ca);
			ca.notifyDataSetChanged();
        }
	
	public boolean isTaskRunning() {
		return isTaskRunning;
	}
	
	
	/**
	 * Calls made while a load is running are dropped. A null flag is treated as empty, which
	 * reuses the cache without a dialog.
	 */
	public void getContacts(String flag) {
		if ((!isTaskRunning)) {
			if(flag == null){
				flag = "";
			}
			if(flag.equals(RefreshContacts)){
				showDialog(DIALOG_KEY);
			}
			new GetContactTask().execute(flag);
		}
	}
	

	/**
	 * Loads contacts off the main thread. onPreExecute raises isTaskRunning on the main thread
	 * before doInBackground starts, and onPostExecute rebuilds the shown list back on the main
	 * thread.
	 */
	private class GetContactTask extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(String... params) {
			if(params != null){
				// params[0] must be non-null here; getContacts always passes a non-null flag.
				if(params[0].equals(RefreshContacts)){
					ContactsLoader contactsLoader = new ContactsLoader(ContactListViewActivity.this);
					contactsLoader.loadContacts();
				}
			}
			contactList=(ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
			contactList = (ArrayList<MchGroupContact>)Tool.decorateList(contactList);
			// Every loaded contact starts unchecked, whatever state the cached objects were left
			// in.
			contactList=resetList(contactList);
			return "";
		}

		@Override
		protected void onPreExecute() {
			isTaskRunning = true;
		}

		@Override
		public void onPostExecute(String Re) {
			isTaskRunning = false;
			// Clearing rather than replacing keeps the same list object, so an adapter or
			// searchList already holding selList sees the new rows.
			selList.clear();
			for (int i=0;i<contactList.size();i++){
				// For example, a contact with two numbers becomes two new rows sharing its name,
				// photo, checked flag, sort key and sort value, each with one number. A contact
				// with a null phone list or a single entry is added as its own object and relies
				// on its own phonenumber.
				if(contactList.get(i).getPhoneList() != null && contactList.get(i).getPhoneList().size()>1){
					for (int x=0;x<contactList.get(i).getPhoneList().size();x++){
						MchGroupContact mgc = new MchGroupContact();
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
			
			try{
				// With no rows, only the empty-state text is shown: no adapter is bound and no
				// text watcher is attached.
				if(selList.size() != 0){
					Comparator<MchGroupContact> comp1 = new Mycomparator();
			    	// Sorting before the adapter is built matters, because the adapter's
			    	// constructor derives the letter index from row order.
			    	Collections.sort(selList, comp1);
					if(ca == null ){
						ca = new ContactAdapter(ContactListViewActivity.this,selList);
						listView.setAdapter(ca);
					}else{
						ca.setItemList(selList);		
					}
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					// 生成“名字(号码)”形式的联系人字符串
					autoContact = new String[selList.size()];
					for (int c = 0; c < selList.size(); c++) {
						autoContact[c] = selList.get(c).getContactname()
								+ "(" + selList.get(c).getPhonenumber() + ")";
					}
					ArrayAdapter<String> adapter = null;
					adapter = new ArrayAdapter<String>(
							ContactListViewActivity.this,
							android.R.layout.simple_dropdown_item_1line,
							autoContact);
					// Filtering is enabled only after a non-empty load, so typing earlier changes
					// nothing in the list.
					textView.addTextChangedListener(mTextWatcher);
				}else{
					emptytextView.setVisibility(View.VISIBLE);
				}
				removeDialog(DIALOG_KEY);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

    // 为ListView填充数据
    public class ContactAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        
        ArrayList<MchGroupContact> itemList;
        /**
         * Scans the sorted rows, and a row starts a group when its sort key differs from the
         * previous one (the first row is compared with " "). For example, keys A, A, B give
         * alphaIndexer {A:0, B:2} and sections [A, null, B]. Both outer fields are written here.
         */
        public ContactAdapter(Context context, ArrayList<MchGroupContact> itemList) {
            this.mInflater = LayoutInflater.from(context);
            this.itemList = itemList;
            sections = new String[itemList.size()];
            for (int i = 0; i < itemList.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = itemList.get(i).getSortKey();
                // 上一个汉语拼音首字母，如果不存在为“ ”
                String previewStr = (i - 1) >= 0 ? itemList.get(i - 1).getSortKey() : " ";
                if (!previewStr.equals(currentStr)) {
                    String name =  itemList.get(i).getSortKey() ;
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        public ArrayList<MchGroupContact> getItemList() {
			return itemList;
		}

		/**
		 * Replacing the list does not rebuild the letter index; the caller must call
		 * notifyDataSetChanged.
		 */
		public void setItemList(ArrayList<MchGroupContact> itemList) {
			this.itemList = itemList;
		}

		@Override
        public int getCount() {
            return itemList.size();
        }

        /**
         * Returns the position itself, not the contact; callers read rows from the lists directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder { // 自定义控件集合
            TextView alpha;  // 首字母对应的textview
            TextView mname;  // 用户名
            TextView msisdn; // 用户号码
            CheckBox check;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored as the view's tag. The header letter
         * uses the same previous-key rule as the constructor but is recomputed per row, so it
         * stays right after the item list is swapped.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // 页面空间初始化
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.ctrl_function_contact_list, null);
                holder = new ViewHolder();
                holder.mname = (TextView) convertView.findViewById(R.id.mname);
                holder.msisdn = (TextView) convertView.findViewById(R.id.msisdn);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置控件所对应的值
            holder.mname.setText(itemList.get(position).getContactname());
            holder.msisdn.setText(itemList.get(position).getPhonenumber());
            // Set from the model on every bind, so a recycled row never keeps another row's check
            // mark.
            holder.check.setChecked(itemList.get(position).getChecked());
            String currentStr =itemList.get(position).getSortKey();
            String previewStr = (position - 1) >= 0 ? itemList.get(position -1).getSortKey() : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }
       class ViewProgressHolder{
            TextView text;
            ViewProgressHolder() {
            }
        }
    }

 // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            // Posted through the main-thread handler, so it touches the view on the UI thread;
            // GONE hides the letter until the next touch makes it visible.
            overlay.setVisibility(View.GONE);
        }
    }
    /**
     * 判断是否是手机号码
     */

    public static boolean IsUserNumber(String num) {
        boolean re = false;
        if ((num.length() >= 11) && (num.startsWith("1"))) {
            re = true;
        } else {
            re = false;
        }
        return re;
    }
 
    /**
     * Builds a fresh overlay with the activity context and attaches it to the window. It must be
     * balanced by a removeView before the activity goes away, as onPause does for the view held in
     * overlay.
     */
    private void initOverlay(){
        Log.v(TAG,"onCreate,initOverlay");
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }
    

}
