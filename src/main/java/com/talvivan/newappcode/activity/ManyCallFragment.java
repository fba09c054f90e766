/*
 * Builds a contact-picking screen for starting a multi-party call: contacts come from CacheHolder
 * (or a background load), are expanded to one row per phone number, sorted, and shown in a
 * ListView with a letter index and a floating letter bubble. Tapping rows, typing a number on the
 * in-page dial pad, or picking a group adds entries to contactInfoList, and each entry is mirrored
 * as a removable chip in a MyViewGroup. Confirming sends a meeting-creation GET request in
 * MyAsyncTask. A timed-out session triggers excuteLogin, whose callback resends the request, and a
 * success can also store the selection as a local group. The flags isCreateCall, isStartCall and
 * isCreateGroup carry this request state across the async callbacks.
 */
package com.talvivan.newappcode.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.MyViewGroup;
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
import com.talvivan.scut.ui.common.MyLetterListView.OnTouchingLetterChangedListener;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.PingYinUtil;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 发起通话Fragment
 * 
 */
public class ManyCallFragment extends Fragment implements OnClickListener {
	/**
	 * Account DAO field, never assigned in this class; the meeting reply is parsed through
	 * _accountDao instead.
	 */
	private MchAccountDao accountDao;
	private View view;
	private EditText etShow;
	private ListView listView;
	/**
	 * Chip container for the selected contacts; it is recreated by initMyGroupView, and each
	 * chip's tag holds its phone number.
	 */
	private MyViewGroup mvg;
	/**
	 * A single progress dialog, created once by MyAsyncTask.onPreExecute and then reused by every
	 * later request and by endCreateCall.
	 */
	private ProgressDialog progressDialog;
	private LinearLayout lin_bottom_dial; // 拨号盘底部的包含的隐藏键盘和发起通话按钮
	private Button btn_true_call; // 确定
	private LinearLayout lin_select_contact; // 被选择成员布局
	private TextView emptytextView;
	private RelativeLayout rel_many_call; // 多方通话布局
	private LinearLayout llTap;
	private LinearLayout lin_add_contact_call; // 底部确定布局
	private View ll_dial;
	private HomeActivity parentActivity;
	private ImageView iv_show_dial;
	private RelativeLayout myGroupLayout;
	private HttpTaskHelperImpl httpImpl;
	/**
	 * True while a GetContactTask is running, so getContacts does not start a second load.
	 */
	private boolean isTaskRunning;
	private TextView iv_add_number_manually;

	private String TAG = "InitiateCallFragment";
	/**
	 * Flag value passed to GetContactTask; only this exact string makes the task reload the device
	 * contacts before reading the cache.
	 */
	private final String RefreshContacts = "RefreshContacts";
	private TextView tv_contacts_num; // 多方通话中已选择的联系人
	protected ArrayList<MchGroupContact> contactList = null;
	private Handler handler;
	/**
	 * Runnable that hides the letter bubble; LetterListViewListener posts it on handler 1.5 s
	 * after each letter touch.
	 */
	private OverlayThread overlayThread;
	private MyLetterListView letterListView;
	/**
	 * Floating letter bubble added to the window in onResume and removed in onPause, outside the
	 * fragment's view tree.
	 */
	private TextView overlay;
	/**
	 * Maps a sort key to the index of the first row carrying it; ContactAdapter's constructor
	 * rebuilds it, and "↑" and "#" always map to 0.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Row-indexed group labels; only the first row of each sort-key group gets a value, and every
	 * other slot stays null.
	 */
	private String[] sections;
	private TextView tvGroup; // 从分组选择联系人
	private ArrayList<MchGroupContact> selList = new ArrayList<MchGroupContact>();// 用于存储所有可以被选择的联系人
	ArrayList<MchGroupContact> contactInfoList = new ArrayList<MchGroupContact>();// 用于存储选择的联系人
	/**
	 * Rows produced by the latest search, or selList itself when the query is shorter than two
	 * bytes.
	 */
	private ArrayList<MchGroupContact> searchList = new ArrayList<MchGroupContact>();
	@SuppressWarnings("unused")
	private ArrayList<MchGroupContact> cacheList = new ArrayList<MchGroupContact>();
	/**
	 * Registered users, refreshed from CacheHolder on each onResume; getView matches rows against
	 * them by phone number to pick the server photo and the badge.
	 */
	private List<MchHasRegisted> hasRegList = new ArrayList<MchHasRegisted>();;
	/**
	 * Display strings of the form "name(number)", rebuilt whenever selList is shown.
	 */
	protected String[] autoContact = null;
	protected ContactAdapter ca = null;
	/**
	 * Account used for group ownership; it is loaded lazily from DFTApplication, so code reading
	 * it must handle null first.
	 */
	private MchAccount currAccount;
	private MchAccountDao _accountDao;
	/**
	 * Set by the delete key so the next search restarts from the full selList instead of the
	 * previous, narrower result.
	 */
	private boolean isSearchDel = false;
	/**
	 * Set once a group selection has been merged in onActivityResult.
	 */
	private boolean isFromGroup = false;
	/**
	 * True from the moment a meeting request is built until it succeeds, fails or is abandoned;
	 * while true, a second confirm tap does not send another request.
	 */
	private boolean isCreateCall = false;
	/**
	 * Set just before a re-login; the login callback creates the meeting again only while it is
	 * true, and MyAsyncTask clears it when a reply arrives or the task is cancelled.
	 */
	private boolean isStartCall = false;
	private MchGroupDao groupDao = null;
	private MchGroupContactDao groupContactDao = null;
	/**
	 * Whether a successful meeting should also be saved as a local group; creatingMeeting clears
	 * it when only one contact was chosen.
	 */
	private boolean isCreateGroup = false;

	/**
	 * Inflates the layout and wires everything in initViews; the inflated root is kept in the view
	 * field.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_many_call, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// The cast assumes the fragment is always hosted by HomeActivity; showOrHideDial calls its
		// bottom-bar methods.
		parentActivity = (HomeActivity) getActivity();
		iv_add_number_manually = (TextView) view.findViewById(R.id.iv_add_number_manually);
		rel_many_call = (RelativeLayout) view.findViewById(R.id.rel_many_call);
		listView = (ListView) view.findViewById(R.id.contactList);
		tvGroup = (TextView) view.findViewById(R.id.tv_group);
		letterListView = (MyLetterListView) view.findViewById(R.id.MyLetterListView01);
		emptytextView = (TextView) view.findViewById(R.id.empty);
		lin_add_contact_call = (LinearLayout) view.findViewById(R.id.lin_add_contact_call);
		lin_select_contact = (LinearLayout) view.findViewById(R.id.lin_select_contact);
		btn_true_call = (Button) view.findViewById(R.id.btn_true_call);
		// The bubble is inflated with no parent because onResume attaches it straight to the
		// WindowManager.
		overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		btn_true_call.setOnClickListener(this);
		iv_add_number_manually.setOnClickListener(this);
		// Both this label and the list header built below open the group picker with request code
		// 300, which onActivityResult handles.
		tvGroup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AddMemberFromGroupActivity.class);
				mIntent.putExtra("isAddGroup", true);
				startActivityForResult(mIntent, 300);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		ll_dial = view.findViewById(R.id.ll_dial);
		llTap = (LinearLayout) view.findViewById(R.id.ll_tap);
		lin_bottom_dial = (LinearLayout) view.findViewById(R.id.lin_bottom_dial);
		iv_show_dial = (ImageView) view.findViewById(R.id.iv_show_dial);
		iv_show_dial.setOnClickListener(this);
		view.findViewById(R.id.ivKeyboard).setOnClickListener(this);
		view.findViewById(R.id.btnCall).setOnClickListener(this);
		view.findViewById(R.id.ivDel).setOnClickListener(this);
		// A long press on delete empties the whole number, while a short press removes one
		// character through delete().
		view.findViewById(R.id.ivDel).setOnLongClickListener(new OnLongClickListener() { // 清空号码
					@Override
					public boolean onLongClick(View v) {
						etShow.setText("");
						return true;
					}
				});
		// etShow is both the dial pad's number field and the search box; SearchTextWatcher filters
		// the list on each change.
		etShow = (EditText) view.findViewById(R.id.etShow);
		etShow.addTextChangedListener(new SearchTextWatcher()); // 搜索文本框
		myGroupLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_mygroup, null);
		myGroupLayout.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AddMemberFromGroupActivity.class);
				mIntent.putExtra("isAddGroup", true);
				startActivityForResult(mIntent, 300);
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			}
		});
		// The account is read only if no earlier code set it.
		if (currAccount == null)
			currAccount = DFTApplication.getInstance().getAccount();
		tv_contacts_num = (TextView) view.findViewById(R.id.tv_contacts_num); // 多方通话已选择的联系人
		tv_contacts_num.setText("0");
		// Called after etShow is bound so the dial pad, not the system keyboard, is the only
		// input.
		hideKeyboard(etShow); // 禁止弹出系统键盘
		// Focusing the number field always reopens the dial pad.
		etShow.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (ll_dial != null)
					ll_dial.setVisibility(View.VISIBLE);
			}
		});
		// Must run after listView, letterListView and lin_select_contact are bound, because it
		// attaches listeners to them and builds the chip group.
		initManyCallData(); // 初始化多方通话布局界面
		// All twelve keys share onClick, which maps each view id to the character it inserts.
		view.findViewById(R.id.ll_dial_1).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_2).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_3).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_4).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_5).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_6).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_7).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_8).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_9).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_0).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_asterisk).setOnClickListener(this);
		view.findViewById(R.id.ll_dial_sharp).setOnClickListener(this);
	}

	/**
	 * 禁止Editext弹出软件盘，光标依然正常显示。
	 */
	@SuppressLint("NewApi")
	private void hideKeyboard(EditText et) {
		// Hides the keyboard for the whole window first, then stops this EditText from raising it
		// on focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		String methodName = null;
		int currentVersion = Build.VERSION.SDK_INT;
		// API 16 and up expose setShowSoftInputOnFocus; API 14 and 15 use
		// setSoftInputShownOnFocus, so both are called by name through reflection.
		if (currentVersion >= 16) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentVersion >= 14) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}
		// Below API 14 no method is known, so the field falls back to TYPE_NULL input.
		if (methodName == null) {
			et.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
				setShowSoftInputOnFocus.setAccessible(false);
				setShowSoftInputOnFocus.invoke(et, false);
			} catch (NoSuchMethodException e) {
				et.setInputType(InputType.TYPE_NULL);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Toggles the dial pad and the host's bottom radio group in opposite directions, so the two
	 * never show at once.
	 */
	private void showOrHideDial() {
		if (ll_dial != null) {
			if (ll_dial.getVisibility() == View.VISIBLE) {
				ll_dial.setVisibility(View.GONE);
				parentActivity.showBottomRadioGroup();
				etShow.clearFocus();
			} else {
				ll_dial.setVisibility(View.VISIBLE);
				parentActivity.hideBottomRadioGroup();
			}
		}
	}

	/**
	 * Collapses the number field, pad and bottom bar, and brings back the button that reopens the
	 * pad; clearing focus keeps the focus listener from reopening it at once.
	 */
	private void hideDial() { // 隐藏拨号布局
		if (ll_dial != null && ll_dial.getVisibility() == View.VISIBLE) {
			etShow.setVisibility(View.GONE);
			ll_dial.setVisibility(View.GONE);
			lin_bottom_dial.setVisibility(View.GONE);
			iv_show_dial.setVisibility(View.VISIBLE);
			etShow.clearFocus();
		}
	}

	/**
	 * Reopens the pad only when it is gone; the number field shows only if it already holds text,
	 * and requestFocus moves the cursor into it.
	 */
	private void showDial() {
		if (ll_dial != null && View.GONE == ll_dial.getVisibility()) {
			if (!"".equals(etShow.getText().toString()))
				etShow.setVisibility(View.VISIBLE);
			else
				etShow.setVisibility(View.GONE);
			ll_dial.setVisibility(View.VISIBLE);
			lin_bottom_dial.setVisibility(View.VISIBLE);
			iv_show_dial.setVisibility(View.GONE);
			etShow.requestFocus();
		}
	}

	@Override
	public void onResume() {
		// Each return to the screen starts with the pad closed and the number empty.
		if (ll_dial != null) {
			ll_dial.setVisibility(View.GONE);
			lin_bottom_dial.setVisibility(View.GONE);
			etShow.setText("");
			etShow.setVisibility(View.GONE);
			iv_show_dial.setVisibility(View.VISIBLE);
		}
		// Refreshed here so getView's photo and badge lookups see users registered while the
		// screen was away.
		hasRegList = CacheHolder.getInstance().getHasRegList();
		if (overlay == null) {
			overlay = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.overlay, null);
			overlay.setVisibility(View.INVISIBLE);
		}
		// The bubble is not focusable and not touchable, so touches pass through to the list
		// beneath it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Adding the same view twice would throw, so this call depends on onPause removing the
		// bubble each time.
		windowManager.addView(overlay, lp);
		super.onResume();
	}

	/**
	 * 将字符串追加到拨号盘号码输入框
	 */
	private void input(String in) {
		// Inserts at the cursor and not at the end: for "123" with the cursor at 1, input("9")
		// gives "1923" and moves the cursor to 2.
		int indexStart = etShow.getSelectionStart();
		String phone = etShow.getText().toString();
		etShow.setText(phone.substring(0, indexStart) + in + phone.substring(etShow.getSelectionStart(), phone.length()));
		// Moving the cursor forward by one assumes a single-character input, which is all onClick
		// ever passes.
		etShow.setSelection(indexStart + 1, indexStart + 1);
	}

	/**
	 * Removes the character before the cursor: for "123" with the cursor at 2, the result is "13"
	 * with the cursor at 1; at position 0 nothing changes.
	 */
	private void delete() {
		int indexStart = etShow.getSelectionStart();
		if (indexStart > 0) {
			String phone = etShow.getText().toString();
			etShow.setText(phone.substring(0, indexStart - 1) + phone.substring(etShow.getSelectionStart(), phone.length()));
			etShow.setSelection(indexStart - 1, indexStart - 1);
		}
	}

	/**
	 * The phone argument is not read; the call uses the chips in contactInfoList and acts only
	 * while the multi-call layout is visible.
	 */
	private void call(String phone) {
		if (rel_many_call.getVisibility() == View.VISIBLE) { // 多方通话
			// Requires 1 to 7 selected contacts, while row taps allow up to 16, so a selection may
			// have to shrink before it can be sent.
			if (contactInfoList == null || contactInfoList.size() == 0) {
				Toast.makeText(getActivity(), "对不起，请至少添加一个联系人发起通话", Toast.LENGTH_SHORT).show();
				return;
			} else if (contactInfoList.size() > 7) {
				Toast.makeText(getActivity(), R.string.call_person_limi_text, Toast.LENGTH_SHORT).show();
				return;
			}
			// Each new request gets the group id a fresh MchGroup produces, so a saved group and
			// the meeting share that id.
			if(!isCreateCall){   // 当前没有正在创建的通话
				isCreateGroup = true;
				MchGroup mchgroupNew = new MchGroup();
				String groupId  = mchgroupNew.getGroupid();
				creatingMeeting(contactInfoList, groupId);
			}else{
				// The notice dialog is built with a cancel button while a request is already
				// running, and no second request is sent.
				final CommonDialog createDialog = new CommonDialog(getActivity());
				createDialog.setContent("正在为您创建通话，请稍候...");
				createDialog.setTitle("提示");
				createDialog.setBtnNoCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						createDialog.cancel();
					}
				});
			}
		}
	}

	/**
	 * One handler for the dial keys, confirm, delete, hide-pad, call and manual-add buttons,
	 * chosen by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_dial_1:
			input("1");
			break;
		case R.id.ll_dial_2:
			input("2");
			break;
		case R.id.ll_dial_3:
			input("3");
			break;
		case R.id.ll_dial_4:
			input("4");
			break;
		case R.id.ll_dial_5:
			input("5");
			break;
		case R.id.ll_dial_6:
			input("6");
			break;
		case R.id.ll_dial_7:
			input("7");
			break;
		case R.id.ll_dial_8:
			input("8");
			break;
		case R.id.ll_dial_9:
			input("9");
			break;
		case R.id.ll_dial_0:
			input("0");
			break;
		// Same size checks and request path as call(), but without requiring the multi-call layout
		// to be visible.
		case R.id.btn_true_call: // 确定
			if (contactInfoList == null || contactInfoList.size() == 0) {
				Toast.makeText(getActivity(), "对不起，请至少添加一个联系人发起通话", Toast.LENGTH_SHORT).show();
				return;
			} else if (contactInfoList.size() > 7) {
				Toast.makeText(getActivity(), R.string.call_person_limi_text, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isCreateCall) {
				isCreateGroup = true;
				MchGroup mchgroupNew = new MchGroup();
				String groupId = mchgroupNew.getGroupid();
				creatingMeeting(contactInfoList, groupId);
			} else {
				final CommonDialog createDialog = new CommonDialog(getActivity());
				createDialog.setContent("正在为您创建通话，请稍候...");
				createDialog.setTitle("提示");
				createDialog.setBtnNoCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						createDialog.cancel();
					}
				});
			}
			break;
		case R.id.iv_show_dial:
			showDial();
			break;
		// Adds the typed number as a chip, named from CacheHolder's number-to-name map when an
		// entry exists, otherwise with the placeholder name that createView2 replaces by the
		// number.
		case R.id.iv_add_number_manually: // 手动添加联系人电话号码
			if (etShow == null || etShow.getText().toString().equals(""))
				return;
			MchGroupContact mgc = new MchGroupContact();
			Map<String, String> map = CacheHolder.getInstance().getNameMap();
			String temp = map.get(etShow.getText().toString().trim());
			String name = "";
			if (temp == null || "".equals(temp))
				name = "匿名";
			else
				name = temp;
			mgc.setContactname(name);
			mgc.setPhonenumber(etShow.getText().toString());
			// Nothing changes if the number is already selected; duplicates are found by exact
			// phone-number match.
			boolean boo = false;
			for (MchGroupContact con : contactInfoList) {
				if (etShow.getText().toString().equals(con.getPhonenumber())) {
					boo = true;
					break;
				}
			}
			if (!boo) {
				contactInfoList.add(mgc);
				lin_add_contact_call.setVisibility(View.VISIBLE);
				llTap.setVisibility(View.GONE);
				createView2(mgc.getContactname().trim(), mgc.getPhonenumber());
				// autoHeight gets the child at the last index, so the chip area can resize after
				// layout.
				View child = mvg.getChildAt(mvg.getChildCount() - 1);
				autoHeight(child);
				String text = "确  定" + "(" + contactInfoList.size() + ")";
				btn_true_call.setText(text);
				// Clearing the field also runs SearchTextWatcher, which hides the number field and
				// restores the full list.
				etShow.setText("");
			}
			break;
		case R.id.ll_dial_asterisk:
			input("*");
			break;
		case R.id.ll_dial_sharp:
			input("#");
			break;
		case R.id.ivKeyboard:
			hideDial();
			break;
		case R.id.btnCall:
			call(etShow.getText().toString());
			break;
		case R.id.ivDel:
			isSearchDel = true;
			delete();
			break;
		default:
			break;
		}
	}

	/**
	 * Saves the current selection as a local group with the given id; it runs only after the
	 * server has confirmed the meeting.
	 */
	private void createGroup(String groupId) {
		if (groupDao == null) {
			groupDao = new MchGroupDao(getActivity());
		}
		if (groupContactDao == null) {
			groupContactDao = new MchGroupContactDao(getActivity());
		}
		// The caller's own number is stored under "NativeNumber" in the private "mch" preferences
		// before the group is written.
		SharedPreferences settings = getActivity().getSharedPreferences("mch", Context.MODE_PRIVATE);
		if (currAccount == null)
			currAccount = DFTApplication.getInstance().getAccount();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("NativeNumber", currAccount.getAccount());
		editor.commit();

		MchGroup mchgroupNew = new MchGroup();
		mchgroupNew.setGroupname("多方通话hgfq");
		mchgroupNew.setGroupowner(currAccount.getAccount());
		mchgroupNew.setGroupid(groupId);

		// Each selected contact is copied into a new MchGroupContact tied to the group in both
		// observer directions and written one by one before the group row itself.
		ArrayList<MchGroupContact> groupContactslist = new ArrayList<MchGroupContact>();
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
		// The group count is taken from the copied list, so it always matches the contacts just
		// written.
		mchgroupNew.setGroupcount(groupContactslist.size());
		groupDao.createOrUpdate(mchgroupNew);
	}

	/**
	 * 
	 * 多方会议创建
	 */
	private void creatingMeeting(List<MchGroupContact> contacts, String groupId) {
		// Set before any network work so a second tap during the request takes the "already
		// creating" branch.
		isCreateCall = true; // 开始创建
		httpImpl = new HttpTaskHelperImpl(getActivity());
		httpImpl.setTaskType(103);
		MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
		// The timestamp is read once and reused in both the request and the authstring, so the two
		// always agree.
		String time = request.getTimestamp();
		request.setTimestamp(time);
		// With one contact (or none) no group id is sent and nothing is saved as a group; with two
		// or more the id goes into the request.
		if (contacts.size() == 1 || contacts.size() <= 0) {
			isCreateGroup = false;
		} else {
			request.setGroupID(groupId);
		}
		MchAccount account = DFTApplication.getInstance().getAccount();
		request.setChairPhone(account.getAccount());
		request.setAccount(account.getAccount());
		request.setSessionID(account.getSessionID());
		// Signs the request with the MD5 of session ID, account, timestamp and a fixed suffix
		// concatenated in that order.
		request.setAuthstring(Tool.getMD5Str(account.getSessionID() + account.getAccount() + time + "YOUR_AUTH_SALT"));
		StringBuffer useList = new StringBuffer();
		// Builds "name,number" pairs joined by ";", skipping the caller's own number; for Ann/111
		// and Bo/222 this gives "Ann,111;Bo,222". A skipped last entry leaves the string ending in
		// ";".
		for (int i = 0; i < contacts.size(); i++) {
			MchGroupContact item = contacts.get(i);
			if (!TextUtils.equals(item.getPhonenumber(), account.getAccount())) {
				useList.append(item.getContactname()).append(",").append(item.getPhonenumber());
				if (i != contacts.size() - 1) {
					useList.append(";");
				}
			}
		}
		// All spaces are removed, including those inside names, before the list is sent.
		request.setUserList(useList.toString().replaceAll(" ", "").trim());
		// The group id rides on the task so onPostExecute can save the group or retry the login
		// with the same id.
		MyAsyncTask task = new MyAsyncTask(groupId);
		task.execute(request);
	}

	/**
	 * Logs in again with the stored account and password, then, if isStartCall is set, re-creates
	 * the meeting for the current selection.
	 */
	private void excuteLogin(final String groupId) {
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
		impl.setTaskType(100);

		final LoginHttpRequest request = new LoginHttpRequest();
		final MchAccount account = DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		// This authstring covers account, timestamp and suffix only, because there is no session
		// yet.
		request.setAuthstring(Tool.getMD5Str(account.getAccount() + request.getTimestamp() + "YOUR_AUTH_SALT"));
		Log.e("提交的参数", request.toString());
		new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {
			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				MchAccountDao _accountDao = new MchAccountDao(getActivity());
				_accountDao.setLoginXmlParser(parser);
				String status = _accountDao.login_handleXML((String) impl.getResult());
				Log.e("result.toString--impl", status + "--" + impl.getResult());
				// On success the new session ID is saved to the DAO, CacheHolder and
				// DFTApplication, so the retried creatingMeeting reads the fresh ID.
				if (status != null && "success".equalsIgnoreCase(status)) {
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					// 数据缓存到cacheHolder
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					if (isStartCall) {
						String gid;
						// A null id means none was sent before, so a fresh MchGroup supplies one.
						if (groupId == null) {
							MchGroup mchgroupNew = new MchGroup();
							gid = mchgroupNew.getGroupid();
						} else {
							gid = groupId;
						}
						creatingMeeting(contactInfoList, gid);
					}
				} else {
					// A failed login ends the pending request so a later confirm tap can start
					// again.
					endCreateCall();
					parser.getErrCode();
					if (parser.getErrMsg() != null && !parser.getErrMsg().equals("")) {
						String errMsg = parser.getErrMsg();
						Toast.makeText(getActivity(), errMsg, 1).show();
					} else {
						Toast.makeText(getActivity(), "网络异常", 1).show();
					}
					return;
				}
			}

			@Override
			public void OnTaskBegin() {
			}

			@Override
			public void OnTaskCancle() {
			}

			@Override
			public void OnTaskFailed() {
				endCreateCall();
			}
		}, impl).execute(request);
	}

	/**
	 * Resets the request state: hides the progress dialog if shown and lets the next confirm tap
	 * send a new request.
	 */
	private void endCreateCall() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
		isCreateCall = false;
	}

	/**
	 * 初始化多方通话数据
	 */
	private void initManyCallData() {
		// A new, empty index; ContactAdapter's constructor fills it with the sort-key positions.
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		selList = new ArrayList<MchGroupContact>();
		// Uses the cached contacts when present; otherwise GetContactTask loads them and fills
		// selList in its onPostExecute.
		if (CacheHolder.getInstance().getContactList() != null && CacheHolder.getInstance().getContactList().size() != 0) {
			contactList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
			contactList = (ArrayList<MchGroupContact>) Tool.decorateList(contactList);
			// Clears every checked flag so the screen starts with no contacts ticked.
			contactList = resetList(contactList);
			// A contact with several numbers becomes one row per number, each copying name, photo,
			// checked flag, sort fields and head URI, so each number can be picked on its own.
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getPhoneList() != null && contactList.get(i).getPhoneList().size() > 1) {
					for (int x = 0; x < contactList.get(i).getPhoneList().size(); x++) {
						MchGroupContact mgc = new MchGroupContact();
						mgc.setPhonenumber((String) contactList.get(i).getPhoneList().get(x));
						mgc.setContactname(contactList.get(i).getContactname());
						mgc.setPhoto(contactList.get(i).getPhoto());
						mgc.setChecked(contactList.get(i).getChecked());
						mgc.setSortKey(contactList.get(i).getSortKey());
						mgc.setSortValue(contactList.get(i).getSortValue());
						mgc.setHeadUri(contactList.get(i).getHeadUri());
						selList.add(mgc);
					}
				} else {
					selList.add(contactList.get(i));
				}
			}
			// Sorting and adapter setup run inside a try block, so an exception there is only
			// logged and the list stays empty.
			try {
				if (selList.size() == 0)
					emptytextView.setVisibility(View.VISIBLE);
				else {
					Tool.decorateList(contactList);
					Comparator comp = new Mycomparator();
					// Both lists are sorted with the same comparator so rows sharing a sort key
					// are adjacent, which the index built in ContactAdapter relies on.
					Collections.sort(contactList, comp);
					Collections.sort(selList, comp);
					ca = new ContactAdapter(getActivity(), selList);
					if (myGroupLayout == null) {
						myGroupLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_mygroup, null);
					}
					// The group-picker header is added before setAdapter.
					listView.addHeaderView(myGroupLayout);
					listView.setAdapter(ca);
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					autoContact = new String[selList.size()];
					for (int c = 0; c < selList.size(); c++) {
						autoContact[c] = selList.get(c).getContactname() + "(" + selList.get(c).getPhonenumber() + ")";
					}
					new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, autoContact);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			getContacts(RefreshContacts);
		}
		// Letter touches jump the list through alphaIndexer; the handler created next hides the
		// bubble after a delay.
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		handler = new Handler();
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int sectionPosition = 0;
				if (totalItemCount > 1 && visibleItemCount > 1) {
					if (ca.getItem(firstVisibleItem) != null) {
						String sk = ((MchGroupContact) ca.getItem(firstVisibleItem)).getSortKey();
						if (alphaIndexer != null && alphaIndexer.size() > 0) {
							// A row without a sort key is shown as "#" at section 0.
							if (sk == null) {
								sectionPosition = 0;
								sk = "#";
							} else {
								try {
									// An unknown key makes this unboxing throw, and the catch
									// turns it into section 0.
									sectionPosition = alphaIndexer.get(sk);
								} catch (Exception e) {
									sectionPosition = 0;
									e.printStackTrace();
								}
							}
							letterListView.setSelection(sectionPosition);
							letterListView.setLetterSelect(sk);
							letterListView.invalidate();
						}
					}
				}
			}
		});
		listView.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list closes an open dial pad; returning false lets the list still
				// scroll and receive clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (ll_dial.getVisibility() == View.VISIBLE) {
						etShow.setVisibility(View.GONE);
						ll_dial.setVisibility(View.GONE);
						lin_bottom_dial.setVisibility(View.GONE);
						iv_show_dial.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, final int position, long id) {
				// Reads the ViewHolder that getView stored as the row's tag; the bound contact
				// tells which entry was tapped.
				ContactAdapter.ViewHolder holder = (ContactAdapter.ViewHolder) view.getTag();
				MchGroupContact mgcontact = holder.mgc;
				if (mgcontact != null) {
					CheckBox cb = (CheckBox) ((RelativeLayout) view).findViewById(R.id.check);
					if (cb.isChecked()) { // 移除
						cb.setChecked(false);
						// The two removal branches differ only in which list is counted,
						// searchList while a query is typed and selList otherwise.
						if (!"".equals(etShow.getText().toString().trim())) { // 搜索
							// Counts checked rows with this number before clearing the flag; only
							// when this row is the single one (count 1) is the number removed from
							// contactInfoList, and then only its first match.
							if (1 == numinArrayList(searchList, mgcontact)) {
								Iterator<MchGroupContact> contactInfoListIterator = contactInfoList.iterator();
								while (contactInfoListIterator.hasNext()) {
									MchGroupContact mchGroupContact = contactInfoListIterator.next();
									if (mgcontact.getPhonenumber().equals(mchGroupContact.getPhonenumber())) {
										contactInfoListIterator.remove();
										break;
									}
								}
							}
							mgcontact.checked = false;
							// Chips are found by the phone number stored in their tag.
							for (int i = 0; i < mvg.getChildCount(); i++) {
								View vi = mvg.getChildAt(i);
								String number = (String) vi.getTag();
								if (number.equals(mgcontact.getPhonenumber())) {
									mvg.removeView(vi);
								}
							}
							View child = mvg.getChildAt(mvg.getChildCount() - 1);
							autoHeight(child);
						} else {
							if (1 == numinArrayList(selList, mgcontact)) {
								Iterator<MchGroupContact> contactInfoListIterator = contactInfoList.iterator();
								while (contactInfoListIterator.hasNext()) {
									MchGroupContact mchGroupContact = contactInfoListIterator.next();
									if (mgcontact.getPhonenumber().equals(mchGroupContact.getPhonenumber())) {
										contactInfoListIterator.remove();
										break;
									}
								}
							}
							mgcontact.checked = false;
							for (int i = 0; i < mvg.getChildCount(); i++) {
								View vi = mvg.getChildAt(i);
								String number = (String) vi.getTag();
								if (number.equals(mgcontact.getPhonenumber())) {
									mvg.removeView(vi);
								}
							}
							View child = mvg.getChildAt(mvg.getChildCount() - 1);
							autoHeight(child);
						}
					} else { // 添加
						// Adding is refused once more than 15 contacts are selected, so at most 16
						// can be chosen this way.
						if (contactInfoList != null && contactInfoList.size() > 15) { // 选择人数超出上限
							Toast.makeText(getActivity(), R.string.call_person_limi_text, Toast.LENGTH_SHORT).show();
							return;
						}
						cb.setChecked(true);
						if (!"".equals(etShow.getText().toString().trim())) { // 搜索
							mgcontact.checked = true;
							// A number already present, for example from the group picker or
							// manual entry, is not added again, and no chip is created for it.
							boolean hasThis = false;
							if (contactInfoList.size() != 0) {
								for (MchGroupContact mgc : contactInfoList) {
									if (mgcontact.getPhonenumber().equals(mgc.getPhonenumber())) {
										hasThis = true;
										break;
									}
								}
							}
							if (!hasThis) {
								contactInfoList.add(mgcontact);
								createView2(mgcontact.getContactname().trim(), mgcontact.getPhonenumber());
								View child = mvg.getChildAt(mvg.getChildCount() - 1);
								autoHeight(child);
							}
						} else {
							mgcontact.checked = true;
							boolean hasThis = false;
							if (contactInfoList.size() != 0) {
								for (MchGroupContact mgc : contactInfoList) {
									if (mgcontact.getPhonenumber().equals(mgc.getPhonenumber())) {
										hasThis = true;
										break;
									}
								}
							}
							if (!hasThis) {
								contactInfoList.add(mgcontact);
								createView2(mgcontact.getContactname().trim(), mgcontact.getPhonenumber());
								View child = mvg.getChildAt(mvg.getChildCount() - 1);
								autoHeight(child);
							}
						}
					}
					// The count, the confirm bar and the hint are refreshed after both adding and
					// removing.
					numSelected();
					if (contactInfoList != null && contactInfoList.size() > 0) {
						lin_add_contact_call.setVisibility(View.VISIBLE);
						llTap.setVisibility(View.GONE);
					} else {
						lin_add_contact_call.setVisibility(View.GONE);
						llTap.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Runs last, so it clears any selection left from earlier and creates a fresh chip group.
		initMyGroupView();
	}

	/**
	 * 统计列表中与该联系人号码相同且双方都已选中的项数
	 */
	@SuppressLint("UseValueOf")
	protected int numinArrayList(ArrayList<MchGroupContact> mList, MchGroupContact elemt) {
		// Counts only when the given contact is itself checked; for example, two checked rows with
		// number 111 plus the checked element give 2, and an unchecked element always gives 0.
		Iterator<MchGroupContact> iterator = mList.iterator();
		int num = 0;
		while (iterator.hasNext()) {
			MchGroupContact mchGroupContact = iterator.next();
			if (elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber()) && elemt.getChecked() && mchGroupContact.getChecked()) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 统计一下多方通话已选择联系人的数量
	 */
	protected void numSelected() {
		// Shows the size of the list Tool.decorateList returns for contactInfoList on the confirm
		// button, as "确  定(n)".
		int checkNum = Tool.decorateList(contactInfoList).size();
		String text = "确  定" + "(" + checkNum + ")";
		btn_true_call.setText(text);
	}

	/**
	 * Removes the bubble from the window so the next onResume can add it again.
	 */
	@Override
	public void onPause() {
		if (overlay != null) {
			Log.e("onPause", "onPause销毁fragment,移除overlay");
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
		}
		super.onPause();
	}

	/**
	 * Matches a query against number prefix, number substring, name substring, name prefix, pinyin
	 * prefix and sort-value prefix; for example "13" matches any number containing "13".
	 */
	private List<MchGroupContact> getSearchListNumber2(CharSequence s, ArrayList<MchGroupContact> cacheSearchList) {
		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		// This contact object is replaced on the first pass through the loop.
		MchGroupContact mgc = new MchGroupContact();
		for (int i = 0; i < cacheSearchList.size(); i++) {
			mgc = cacheSearchList.get(i);
			if (mgc.getPhonenumber().startsWith(s.toString()) || mgc.getContactname().contains(s.toString()) || mgc.getPhonenumber().contains(s.toString())
					|| PingYinUtil.getPingYin(mgc.contactname).startsWith(s.toString()) || mgc.getSortValue().startsWith(s.toString())
					|| mgc.getContactname().startsWith(s.toString())) {
				list.add(mgc);
			}
		}
		try {
			// A failure while sorting is only logged, and the matches come back in scan order.
			Comparator comp = new Mycomparator();
			Collections.sort(list, comp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Clears the checked flag on every entry in place and returns the same list object.
	 */
	private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setChecked(false);
		}
		return list;
	}

	/**
	 * A null flag becomes "", so the task only re-reads the cache and does not reload device
	 * contacts.
	 */
	public void getContacts(String flag) {
		if (!isTaskRunning) {
			String s = flag == null ? "" : flag;
			new GetContactTask().execute(s);
		}
	}

	/**
	 * Puts the given rows into the list view, reusing the adapter when one exists; setItemList
	 * does not rebuild alphaIndexer, so letter jumps still use the positions from when the adapter
	 * was built.
	 */
	private void DealWithAutoComplete(ArrayList<MchGroupContact> list) {
		if (ca == null) {
			ca = new ContactAdapter(getActivity(), list);
		} else {
			ca.setItemList(list);
		}
		listView.setAdapter(ca);
		ca.notifyDataSetChanged();
	}

	/**
	 * Merges contacts returned by the group picker (request 300) into the selection and rebuilds
	 * all chips from it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode == Activity.RESULT_OK && requestCode == 300) { // 从分组中选择联系人进行多方通话

				List<MchGroupContact> selectGroupContactList = (List<MchGroupContact>) data.getSerializableExtra("SelectedContact");
				// Picked contacts are appended and the merged list is passed through
				// Tool.decorateList; the result replaces contactInfoList.
				contactInfoList.addAll(selectGroupContactList);
				contactInfoList = (ArrayList<MchGroupContact>) Tool.decorateList(contactInfoList);
				if (contactInfoList != null && contactInfoList.size() > 0) {
					lin_add_contact_call.setVisibility(View.VISIBLE);
					llTap.setVisibility(View.GONE);
					isFromGroup = true;
					// All chips are removed and recreated so they match the merged list exactly.
					mvg.removeAllViews();
					for (MchGroupContact cb : contactInfoList) {
						createView2(cb.getContactname().trim(), cb.getPhonenumber().trim());
						View child = mvg.getChildAt(mvg.getChildCount() - 1);
						autoHeight(child);
					}
					String text = "确  定" + "(" + contactInfoList.size() + ")";
					btn_true_call.setText(text);
				} else {
					lin_add_contact_call.setVisibility(View.GONE);
					llTap.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates a new, empty chip group 70 px tall inside lin_select_contact and clears any
	 * selection.
	 */
	private void initMyGroupView() {
		// The display metrics are read into metric, which the method then leaves unused.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (mvg != null)
			mvg.removeAllViews();
		if (contactInfoList != null && contactInfoList.size() > 0)
			contactInfoList.clear();
		mvg = new MyViewGroup(getActivity());
		mvg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 70));
		lin_select_contact.addView(mvg);
	}

	/**
	 * Adds one chip: its text is the name, or the number when the name is the placeholder for
	 * unknown numbers, and its tag is the number, which removal matches against.
	 */
	private void createView2(String text, String number) {
		TextView t = new TextView(getActivity());
		if (text != null && "匿名".equals(text))
			t.setText(number);
		else
			t.setText(text);
		t.setTextColor(Color.BLACK);
		t.setGravity(Gravity.CENTER);
		t.setHeight(60);
		t.setPadding(2, 0, 2, 0);
		t.setBackgroundResource(R.drawable.bg_many_selected_contact);
		// Tapping a chip removes it through MyListener.
		t.setOnClickListener(new MyListener());
		t.setTag(number);
		// Index -1 on an empty group means append, so the first chip goes at the end and each
		// later chip is inserted before the current last child.
		mvg.addView(t, mvg.getChildCount() - 1);
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 + 0.5, truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The inverse conversion: 30 px at density 1.5 gives 20 + 0.5, truncated to 20.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Resizes the chip group after a short delay so layout has set the child's bounds; it grows
	 * when the child sticks out and shrinks when at least one chip height is empty below it.
	 */
	private void autoHeight(final View child) {
		if (child != null) {
			Handler hander = new Handler() {
			};
			hander.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Example: group bottom 140, child bottom 70 and child height 60 leave 70 ≥
					// 60, so the group height becomes 70.
					if (child.getBottom() > mvg.getBottom() || mvg.getBottom() - child.getBottom() >= child.getHeight()) {
						ViewGroup.LayoutParams l = mvg.getLayoutParams();
						l.height = child.getBottom();
						mvg.setLayoutParams(l);
					}
				}
			}, 500);
		}
	}

	/**
	 * The DAOs exist only if createGroup ran, so each is released only when set.
	 */
	@Override
	public void onDestroy() {
		if (groupDao != null) {
			groupDao.release();
		}
		if (groupContactDao != null) {
			groupContactDao.release();
		}
		super.onDestroy();
	}

	/**
	 * 拨号时的列表布局
	 */
	public class ContactAdapter extends BaseAdapter {
		/**
		 * Adapter for the contact rows; its constructor also rebuilds the fragment's shared
		 * alphaIndexer and sections, so creating one changes the letter index.
		 */
		private LayoutInflater mInflater;
		ArrayList<MchGroupContact> itemList;

		/**
		 * Expects itemList sorted by sort key: for keys A, A, B it records A→0 and B→2, and sets
		 * sections[0]="A" and sections[2]="B".
		 */
		public ContactAdapter(Context context, ArrayList<MchGroupContact> itemList) {
			mInflater = LayoutInflater.from(context);
			this.itemList = itemList;
			sections = new String[itemList.size()];
			alphaIndexer.clear();
			alphaIndexer.put("↑", 0);
			alphaIndexer.put("#", 0);
			for (int i = 0; i < itemList.size(); i++) {
				String currentStr = itemList.get(i).getSortKey();
				// The first row is compared with " ", so it always starts a section unless its key
				// is exactly " ".
				String previewStr = (i - 1) >= 0 ? itemList.get(i - 1).getSortKey() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = itemList.get(i).getSortKey();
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

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one row through a recycled ViewHolder, and stores the bound contact in the holder
		 * so onItemClick can find it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ctrl_function_contact_list, null);
				holder = new ViewHolder();
				holder.mname = (TextView) convertView.findViewById(R.id.mname);
				holder.msisdn = (TextView) convertView.findViewById(R.id.msisdn);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image_contactList);
				holder.tv_head_photo_name = (TextView) convertView.findViewById(R.id.tv_head_photo_name);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.iv_isregisted = (ImageView) convertView.findViewById(R.id.iv_isregisted_manycall);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mname.setText(itemList.get(position).getContactname());
			holder.msisdn.setText(itemList.get(position).getPhonenumber());
			holder.mgc = itemList.get(position);

			String backPhotoUrl = "";
			boolean isRegister = false;
			// A server photo for a registered number takes priority over the local head URI; with
			// neither, ShowHeadPhoto draws a text avatar from the name.
			if (hasRegList != null) { // 从后台服务器返回的头像Uri
				for (int x = 0; x < hasRegList.size(); x++) {
					if (itemList.get(position).getPhonenumber().equals(hasRegList.get(x).getPhoneNumber())) {
						isRegister = true;
						backPhotoUrl = hasRegList.get(x).getPhotoName();
						break;
					}
				}
			}

			if (backPhotoUrl != null && !"".equals(backPhotoUrl)) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.tv_head_photo_name.setVisibility(View.GONE);
				Picasso.with(getActivity()).load(backPhotoUrl).into(holder.imageView);
			} else if (itemList.get(position).headUri != null && !itemList.get(position).headUri.equals("")) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.tv_head_photo_name.setVisibility(View.GONE);
				Picasso.with(getActivity()).load(itemList.get(position).headUri).into(holder.imageView);
			} else {
				holder.imageView.setVisibility(View.GONE);
				holder.tv_head_photo_name.setVisibility(View.VISIBLE);
				String name = itemList.get(position).getContactname();
				ShowHeadPhoto.showHeadPhoto(holder.tv_head_photo_name, position, name);
			}
			// The registered badge shows only when the number appears in hasRegList.
			if (isRegister) {
				holder.iv_isregisted.setVisibility(View.VISIBLE);
			} else {
				holder.iv_isregisted.setVisibility(View.GONE);
			}
			holder.check.setChecked(itemList.get(position).getChecked());
			// The letter header shows only on the first row of a sort-key group, using the same
			// comparison with the previous row as the constructor.
			String currentStr = itemList.get(position).getSortKey();
			String previewStr = (position - 1) >= 0 ? itemList.get(position - 1).getSortKey() : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Holds one row's views and the contact bound to it.
		 */
		class ViewHolder {
			TextView alpha;
			TextView mname;
			TextView msisdn;
			TextView tv_head_photo_name;
			ImageView imageView;
			ImageView iv_isregisted;
			CheckBox check;
			MchGroupContact mgc;
		}

		class ViewProgressHolder {
			TextView text;
		}
	}

	/**
	 * Reads contacts off the main thread; with RefreshContacts it first reloads them through
	 * ContactsLoader and starts a thread that fills in head URIs and server photos.
	 */
	private class GetContactTask extends AsyncTask<String, String, String> {
		@Override
		public String doInBackground(final String... params) {
			// The params array itself is checked for null but its first element is not, so
			// getContacts always passes a non-null string.
			if (params != null && params[0].equals(RefreshContacts)) {
				ContactsLoader contactsLoader = new ContactsLoader(getActivity());
				contactsLoader.loadContacts();
				// The photo lookup runs on its own thread, so this task does not wait for head
				// URIs before returning.
				new Thread() {
					@Override
					public void run() {
						List<MchGroupContact> list = CacheHolder.getInstance().getContactList();
						for (int i = 0; i < list.size(); i++) {
							String data = ContactsLoader.getPhotoUri(getActivity(), list.get(i).conId);
							if (data != null)
								list.get(i).headUri = data;
						}
						CacheHolder.getInstance().setContactList(list);
						CacheHolder.getUserAndPhotoFromBack();
					};
				}.start();
			}
			// contactList is filled here on the worker thread and read in onPostExecute on the
			// main thread.
			contactList = (ArrayList<MchGroupContact>) CacheHolder.getInstance().getContactList();
			contactList = (ArrayList<MchGroupContact>) Tool.decorateList(contactList);
			contactList = resetList(contactList);
			return "";
		}

		@Override
		protected void onPreExecute() {
			// Marks the load as running so getContacts does not start another.
			isTaskRunning = true;
		}

		@Override
		public void onPostExecute(String result) {
			isTaskRunning = false;
			// The same one-row-per-number expansion as initManyCallData, but these copies carry no
			// head URI; rows are appended to any that selList already holds.
			for (int i = 0; i < contactList.size(); i++) {
				if (contactList.get(i).getPhoneList() != null && contactList.get(i).getPhoneList().size() > 1) {
					for (int x = 0; x < contactList.get(i).getPhoneList().size(); x++) {
						MchGroupContact mgc = new MchGroupContact();
						mgc.setPhonenumber((String) contactList.get(i).getPhoneList().get(x));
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
				if (selList.size() != 0) {
					Comparator comp = new Mycomparator();
					Collections.sort(selList, comp);
					// An adapter is created only when none exists; otherwise the existing one gets
					// the new list.
					if (ca == null) {
						ca = new ContactAdapter(getActivity(), selList);
						listView.setAdapter(ca);
					} else {
						ca.setItemList(selList);
					}
					ca.notifyDataSetChanged();
					listView.setTextFilterEnabled(true);
					autoContact = new String[selList.size()];
					for (int c = 0; c < selList.size(); c++) {
						autoContact[c] = selList.get(c).getContactname() + "(" + selList.get(c).getPhonenumber() + ")";
					}
					new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, autoContact);
				} else {
					emptytextView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles a chip tap: removes the chip, drops the first contact with its number, and unticks
	 * the matching list rows.
	 */
	private class MyListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mvg.removeView(v);
			String number = (String) v.getTag();
			// Removes only the first match, and breaking out right after the removal ends the loop
			// before the iterator is used again.
			for (MchGroupContact cb : contactInfoList) {
				if (cb.getPhonenumber().equals(number)) {
					contactInfoList.remove(cb);
					break;
				}
			}
			autoHeight(mvg.getChildAt(mvg.getChildCount() - 1));
			// With an empty query the full list's rows are unticked, otherwise the search result's
			// rows; only rows still checked are toggled.
			if (etShow == null || etShow.getText().toString().equals("")) {
				for (int i = 0; i < selList.size(); i++) {
					if (number.equals(selList.get(i).getPhonenumber()) && selList.get(i).getChecked()) {
						selList.get(i).changeChecked();
						if (ca == null) {
							ca = new ContactAdapter(getActivity(), selList);
						}
						ca.notifyDataSetChanged();
					}
				}
			} else {
				for (int i = 0; i < searchList.size(); i++) {
					if (number.equals(searchList.get(i).getPhonenumber()) && searchList.get(i).getChecked()) {
						searchList.get(i).changeChecked();
						if (ca == null) {
							ca = new ContactAdapter(getActivity(), searchList);
						}
						ca.notifyDataSetChanged();
					}
				}
			}
			numSelected();
			if (contactInfoList != null && contactInfoList.size() > 0) {
				lin_add_contact_call.setVisibility(View.VISIBLE);
				llTap.setVisibility(View.GONE);
			} else {
				lin_add_contact_call.setVisibility(View.GONE);
				llTap.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides the letter bubble; posted on handler so it runs on the main thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Jumps the list to a touched letter and shows it in the bubble; it acts only while the query
	 * is under two bytes in the default charset, so it is disabled once a search filters the list.
	 */
	private class LetterListViewListener implements OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (etShow.getText().toString().getBytes().length < 2) {
				// Letters with no contacts have no index entry and are ignored.
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					listView.setSelection(position);
					letterListView.setLetterSelect(s);
					overlay.setText(sections[position]);
					overlay.setVisibility(View.VISIBLE);
					// Cancels the pending hide before posting a new one, so the bubble stays up
					// for 1.5 s after the last touch.
					handler.removeCallbacks(overlayThread);
					handler.postDelayed(overlayThread, 1500);
				}
			}
		}
	}

	/**
	 * Sends the meeting request, then on the main thread parses the XML reply and either confirms,
	 * retries the login or reports the error.
	 */
	class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String> {
		private String groupId;

		public MyAsyncTask(String groupId) {
			this.groupId = groupId;
		}

		@Override
		protected void onCancelled() {
			isStartCall = false;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// The reply arrived, so any retry flag from a previous re-login is cleared first.
			isStartCall = false;
			if (_accountDao == null) {
				_accountDao = new MchAccountDao(getActivity());
			}
			// 解析返回的xml文件
			MchCreatingMeetingXmlParser parser = new MchCreatingMeetingXmlParser();
			_accountDao.setMchCreatingMeetingXmlParser(parser);
			// A null map leaves the progress dialog and isCreateCall as they are.
			HashMap<String, Object> p = _accountDao.createMeeting_handleXML(result);
			if (p != null) {
				String state = (String) p.get("state");
				if (state != null && "Y".equals(state)) {
					// The group is saved only after the server confirms the meeting.
					if (isCreateGroup) {
						createGroup(groupId);
					}
					if (progressDialog.isShowing())
						progressDialog.cancel();
					isCreateCall = false; // 本次创建已完成
					final CommonDialog dialog = new CommonDialog(getActivity());
					dialog.setContent(R.string.alert_createmeeting_ok);
					dialog.setTitle("提示");
					// Closing the success dialog clears the selection, the chips and all checked
					// flags, leaving the screen ready for a new call.
					dialog.setBtnNoCancelClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							contactInfoList.clear();
							btn_true_call.setText("确定()");
							mvg.removeAllViews();
							lin_add_contact_call.setVisibility(View.GONE);
							llTap.setVisibility(View.VISIBLE);
							resetList(selList);
							if (ca == null) {
								ca = new ContactAdapter(getActivity(), selList);
							}
							ca.setItemList(selList);
							ca.notifyDataSetChanged();
						}
					});
					dialog.show();
				} else {
					String msg = (String) p.get("msg");
					// For the session-timeout reply, the dialog and isCreateCall stay as they are
					// while excuteLogin gets a new session and resends with the same group id.
					if (msg != null && msg.equals("会话超时")) {
						isStartCall = true;
						excuteLogin(groupId); // 重新login
					} else {
						if (progressDialog.isShowing())
							progressDialog.cancel();
						isCreateCall = false;
						Toast.makeText(getActivity(), msg, 1).show();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is built only once and kept in the field, so later requests reuse it.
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
			HttpClient client;
			StringBuilder responseData = new StringBuilder();

			if (!HttpUtil.isNetWorkConnected(getActivity())) {
				responseData.append("NetWork error!");
			} else {
				client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);
				// 发送GET请求
				String url = Cons.URI_CREATMEETING;
				url += "&" + "sessionID=" + request.getSessionID();
				url += "&" + "chairPhone=" + request.getChairPhone();
				url += "&" + "userList=" + Uri.encode(request.getUserList());
				url += "&" + "timestamp=" + request.getTimestamp();
				url += "&" + "authstring=" + request.getAuthstring();
				// A missing group id is sent as an empty value, not left out.
				url += "&" + "groupID=" + (request.getGroupID() == null ? "" : request.getGroupID());
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse resp = client.execute(httpGet);
					if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = resp.getEntity();
						if (entity != null) {
							// The body is read as UTF-8 with an 8 KB buffer.
							BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8 * 1024);
							String line = null;
							while ((line = reader.readLine()) != null) {
								responseData.append(line + "\n");
							}
							reader.close();
						}
					} else {
						Loger.d(Cons.URI_CREATMEETING,
								"HttpPost Method failed: " + resp.getStatusLine());
						responseData.append(resp.getStatusLine());
						// Abort the method.
						httpPost.abort();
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
	 * Filters the contact list as the number field changes, and shows the number field and
	 * manual-add button only while it holds text.
	 */
	class SearchTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int after) {
			if (rel_many_call.getVisibility() == View.VISIBLE) { // 多方通话
				String tempStr = s.toString();
				if (tempStr.length() > 0) {
					etShow.setVisibility(View.VISIBLE);
					iv_add_number_manually.setVisibility(View.VISIBLE);
				} else {
					etShow.setVisibility(View.GONE);
					iv_add_number_manually.setVisibility(View.GONE);
				}
				// Filtering starts at two bytes in the default charset; after a delete key press
				// it searches selList again, otherwise it narrows the previous result in
				// cacheList.
				if (!"".equals(s.toString()) && s.toString().getBytes().length >= 2) {
					if (isSearchDel) {
						searchList = (ArrayList<MchGroupContact>) getSearchListNumber2(s, selList);
						cacheList = searchList;
					} else {
						searchList = (ArrayList<MchGroupContact>) getSearchListNumber2(s, cacheList);
						cacheList = searchList;
					}
					isSearchDel = false;
				} else {
					// Shorter input restores the full list, and the same list object serves as
					// both the search result and the cache.
					searchList = selList;
					cacheList = selList;
				}
				// Re-ticks every shown row whose name and number both match a selected contact, so
				// the checkboxes stay correct after a new search.
				for (int i = 0; i < contactInfoList.size(); i++) {
					MchGroupContact mgc = contactInfoList.get(i);
					for (int j = 0; j < searchList.size(); j++) {
						MchGroupContact mgc1 = (MchGroupContact) searchList.get(j);
						if (mgc1.getContactname().equals(mgc.getContactname()) && mgc1.getPhonenumber().equals(mgc.getPhonenumber())) {
							mgc1.setChecked(true);
						}
					}
				}
				DealWithAutoComplete(searchList);
			}
		}
	}
}
