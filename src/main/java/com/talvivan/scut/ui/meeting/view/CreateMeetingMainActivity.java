/*
 * Collects meeting participants from three sources and submits them to a meeting server as a
 * multi-party call. The contact picker, direct entry and group picker each return through
 * onActivityResult into their own static list and ListView. A shared phone list (totalList) and
 * currentAllList keep the same person from being added twice. The send and submit buttons gather
 * the checked rows into resultList, require 1 to 7 people, and either confirm in a dialog or start
 * CreateMeetingTask, which posts the form in the background through executeHttpPost. On "success"
 * a number is dialled for result 118166; when that call returns, history is flagged for refresh
 * and MainActivity moves to its history tab.
 */
package com.talvivan.scut.ui.meeting.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.model.dao.ChattingHistoryDao;
import com.talvivan.scut.model.dao.xmlparser.MchCreateMeetingXmlParser;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.AddMemberDirectlyActivity;
import com.talvivan.scut.ui.common.ContactListViewActivity;
import com.talvivan.scut.ui.common.CustomDialog;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.httputils.Cons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 会议模块--使用联系人进行发起会议
 * 
 */
public class CreateMeetingMainActivity extends Activity implements
		OnClickListener {
	/**
	 * 页面的缓存，以便在不同的页面中保持数据
	 */
	public static ArrayList<MchContactor> inputlist = new ArrayList<MchContactor>();
	/**
	 * Static, so it outlives any one activity instance; holds rows from the contact picker
	 * (request 100) or rebuilt by recall.
	 */
	public static ArrayList<MchContactor> conlist = new ArrayList<MchContactor>();
	/**
	 * Rows returned by the group picker (request 300, or any result code 505).
	 */
	public static ArrayList<MchContactor> groupList = new ArrayList<MchContactor>();
	/**
	 * Union of the rows added so far; onActivityResult runs removeAll against it, which compares
	 * by MchContactor.equals, to drop incoming rows already present.
	 */
	public static ArrayList<MchContactor> currentAllList = new ArrayList<MchContactor>();
	/**
	 * Android delivers onActivityResult before onResume, so this flag lets onResume tell a return
	 * from a picker apart from a plain resume and skip recall, which would otherwise clear the
	 * picked rows.
	 */
	public static Boolean onActivityResult = false;
	/**
	 * Context menu item ids; onContextItemSelected switches on them.
	 */
	private static final int DELETE_ID = 1;
	private static final int DELETE_ALL = 2;
	private static final int NOW = 3;
	/**
	 * Time of the last back press that showed the exit toast; zero until the first press.
	 */
	private long mExitTime;
	ListView conListView;
	ListView inputListView;
	ListView groupListView;
	Button sendMsgBtn;
	Button submitBtn;
	private RelativeLayout RelativeLayout_addFromContact;
	private RelativeLayout RelativeLayout_addByDirectly;
	private RelativeLayout RelativeLayout_addFromGroup;
	ChattingHistoryDao chattingHistoryDao;
	CustomProgressDailog progressDialog = null;
	/**
	 * Checked rows from all three lists, rebuilt from scratch on each button press.
	 */
	ArrayList<MchContactor> allList = new ArrayList<MchContactor>();
	/**
	 * Snapshot that getAllGuest, getAllPhoneNum and getAllGuestPhone read, so it must be set
	 * before any confirm dialog or CreateMeetingTask runs.
	 */
	ArrayList<MchGroupContact> resultList = new ArrayList<MchGroupContact>();
	ArrayList<MchGroupContact> toCallContacts = new ArrayList<MchGroupContact>();
	/**
	 * Menu group ids. onContextItemSelected compares against the literals 0, 1 and 2, so these
	 * values must stay as they are.
	 */
	private static final int CONLISTVIEW = 0;
	private static final int INPUTLISTVIEW = 1;
	private static final int GROUPLISTVIEW = 2;
	private MchContactorAdapter inputAdapter = null;
	private MchContactorAdapter contactAdapter = null;
	private MchContactorAdapter groupAdapter = null;
	/**
	 * Phone numbers already added across all three lists. toList skips numbers found here, and the
	 * delete handlers remove them again so the number can be picked later.
	 */
	List<String> totalList = new ArrayList<String>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two presses within 2000 ms exit. For example, a press at t=0 shows the toast, a
			// press at t=1500 finishes, and a press at t=2500 instead shows the toast again and
			// restarts the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private SharedPreferences sp;
	private Boolean isCheck;
	/**
	 * Card password typed in INPUT_DIALOG. A length of exactly 10 switches executeHttpPost to card
	 * mode. It is cleared after a card post and on either cancel button.
	 */
	private String textString = "";
	/**
	 * A reused field filled by add on each post and emptied in executeHttpPost's finally block;
	 * without that clearing, later posts would carry stale parameters first.
	 */
	private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);// 联系人呼叫传入参数

	private List<NameValuePair> cardNameValuePairs = new ArrayList<NameValuePair>(
			5);// 体验卡呼叫传入参数

	/**
	 * Writes into the "mch" preferences, the same file onResume reads for groupId and
	 * executeHttpPost reads for NativeNumber; commit writes synchronously.
	 */
	public void saveTag(String key, String str) {
		SharedPreferences refreshTag = this.getSharedPreferences("mch",
				Context.MODE_PRIVATE);
		// SharedPreferences.Editor需使用edit()获得，使用同一个SharedPreferences获得的SharedPreferences.Editor可以实现数据共享
		SharedPreferences.Editor editor = refreshTag.edit();// 获取编辑器
		editor.putString(key, str);
		editor.commit();// 提交修改
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meeting_create_list);
		MainActivity.tabString = "chattingtab";
		// Only currentAllList is reset for a new instance; the three static lists are not cleared
		// here, and totalList starts empty as a fresh instance field.
		currentAllList.clear();
		conListView = (ListView) findViewById(R.id.conListView);
		inputListView = (ListView) findViewById(R.id.inputListView);
		groupListView = (ListView) findViewById(R.id.groupListView);
		RelativeLayout_addFromContact = (RelativeLayout) findViewById(R.id.RelativeLayout_addFromContact);
		RelativeLayout_addFromContact.setOnClickListener(this);
		RelativeLayout_addByDirectly = (RelativeLayout) findViewById(R.id.RelativeLayout_addByDirectly);
		RelativeLayout_addByDirectly.setOnClickListener(this);
		RelativeLayout_addFromGroup = (RelativeLayout) findViewById(R.id.RelativeLayout_addFormGroup);
		RelativeLayout_addFromGroup.setOnClickListener(this);
		sendMsgBtn = (Button) findViewById(R.id.sendMsgBtn);

		sendMsgBtn.setOnClickListener(this);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);

		// The adapters are built once but attached to their ListView only when rows first arrive
		// (recall or onActivityResult). Until then getAdapter returns null, and
		// setListViewHeightBasedOnChildren does nothing for that list.
		contactAdapter = new MchContactorAdapter(this, 0);
		inputAdapter = new MchContactorAdapter(this, 0);
		groupAdapter = new MchContactorAdapter(this, 0);

		// 注册上下文菜单
		registerForContextMenu(conListView);
		registerForContextMenu(inputListView);
		registerForContextMenu(groupListView);
		// A tap toggles the row's checked flag between 0 and 1 and swaps the tick image directly
		// on the tapped view. Only rows at 1 go into allList, and any other value is left
		// unchanged.
		conListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (conlist.get(position).isChecked() == 0) {
					conlist.get(position).setChecked(1);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux_a);
				} else if (conlist.get(position).isChecked() == 1) {
					conlist.get(position).setChecked(0);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux);
				}

			}
		});

		// Same toggle as the contact list, applied to inputlist.
		inputListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (inputlist.get(position).isChecked() == 0) {
					inputlist.get(position).setChecked(1);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux_a);
				} else if (inputlist.get(position).isChecked() == 1) {
					inputlist.get(position).setChecked(0);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux);
				}

			}
		});
		// Same toggle, applied to groupList.
		groupListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (groupList.get(position).isChecked() == 0) {
					groupList.get(position).setChecked(1);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux_a);
				} else if (groupList.get(position).isChecked() == 1) {
					groupList.get(position).setChecked(0);
					ImageView checkIV = (ImageView) view
							.findViewById(R.id.button_meeting_type);
					checkIV.setImageResource(R.drawable.goux);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("CreateMeetingMainActivity   onResume()");
		SharedPreferences refreshTag = this.getSharedPreferences("mch",
				Context.MODE_PRIVATE);
		// An empty default means no stored group, so recall is not triggered.
		String groupId = refreshTag.getString("groupId", "");
		System.out.println("CreateMeetingMainActivity   onResume()   groupId ='"
				+ groupId + "'");
		// Rebuilds the list from history only on a plain resume with a stored groupId, never right
		// after a picker result.
		if (!onActivityResult && groupId != null && !groupId.equals("")) {
			recall(groupId);
		}
		onActivityResult = false;
		// MainActivity clears the lists on a tab switch: the adapters are told, the heights follow
		contactAdapter.notifyDataSetChanged();
		inputAdapter.notifyDataSetChanged();
		groupAdapter.notifyDataSetChanged();
		// Heights are recomputed after the adapters refresh; a list whose attached adapter has no
		// rows is hidden.
		setListViewHeightBasedOnChildren(conListView);
		setListViewHeightBasedOnChildren(inputListView);
		setListViewHeightBasedOnChildren(groupListView);

	}

	/**
	 * 再次召开会议
	 * 
	 */
	public void recall(String groupId) {
		// Created lazily on the first recall and kept for later ones.
		if (chattingHistoryDao == null) {
			chattingHistoryDao = new ChattingHistoryDao();
		}
		// A null result leaves all lists untouched. A non-null result clears all three lists, even
		// when it is empty.
		List<Child> childList = chattingHistoryDao.getChildList(groupId);// 得到该groupId对应的联系人列表
		if (childList != null) {
			// currentAllList and totalList are not cleared here. Rebuilt rows also skip toList, so
			// their numbers are not entered into totalList.
			conlist.clear();
			inputlist.clear();
			groupList.clear();
			System.out
					.println("CreateMeetingMainActivity   childList        ="
							+ childList);
			Child temChild = new Child();
			for (int i = 0; i < childList.size(); ++i) {
				temChild = childList.get(i);
				MchContactor mchGroupContact = new MchContactor();
				mchGroupContact.setName(temChild.getChildName());
				mchGroupContact.setPhone(temChild.getChildPhoneNumber());
				conlist.add(mchGroupContact);
			}
			System.out
					.println("CreateMeetingMainActivity   conlist        ="
							+ conlist);
			System.out.println("conlist size: " + conlist.size());
			// Only a non-empty rebuild extends currentAllList, attaches the adapter, sizes the
			// list and makes it visible.
			if (conlist.size() > 0) {
				currentAllList.addAll(conlist);
				conListView.setAdapter(contactAdapter);
				contactAdapter.setItems(conlist);
				contactAdapter.notifyDataSetChanged();// 通知adapter数据发生变化
				setListViewHeightBasedOnChildren(conListView);
				conListView.setVisibility(View.VISIBLE);
			}
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Gathers checked rows in a fixed order: contacts, then direct entries, then group
		// members. That order carries through to the dialog and to userList.
		case R.id.sendMsgBtn:
			allList.clear();
			for (int i = 0; i < conlist.size(); i++) {
				if (conlist.get(i).isChecked() == 1) {
					allList.add(conlist.get(i));
				}
			}
			for (int i = 0; i < inputlist.size(); i++) {
				if (inputlist.get(i).isChecked() == 1) {
					allList.add(inputlist.get(i));
				}
			}
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).isChecked() == 1) {
					allList.add(groupList.get(i));
				}
			}
			resultList = toCallList(allList);
			sp = getSharedPreferences("dft_preferences", Context.MODE_PRIVATE);
			// isCallOutConfirm defaults to true when unset. The size checks are the same in both
			// branches, and only the confirm step differs. For example, 8 checked rows show
			// MORE_DIALOGE, while 3 rows either show CALLOUT_DIALOG or post at once.
			isCheck = sp.getBoolean("isCallOutConfirm", true);
			if (isCheck) {
				if (resultList.size() == 0) {
					Dialog selectContactDialog = onCreateDialog(NONE_DIALOG);
					selectContactDialog.show();
				} else if (resultList.size() > 7) {
					Dialog selectContactDialog = onCreateDialog(MORE_DIALOGE);
					selectContactDialog.show();
				} else {
					Dialog callOutDialog = onCreateDialog(CALLOUT_DIALOG);
					callOutDialog.show();
				}
			} else {
				if (resultList.size() == 0) {
					Dialog selectContactDialog = onCreateDialog(NONE_DIALOG);
					selectContactDialog.show();
				} else if (resultList.size() > 7) {
					Dialog selectContactDialog = onCreateDialog(MORE_DIALOGE);
					selectContactDialog.show();
				} else {
					createMeeting();
				}
			}

			break;
		// Same gathering and size limits as sendMsgBtn, but a valid selection always goes to the
		// card password prompt first.
		case R.id.submitBtn:
			allList.clear();
			for (int i = 0; i < conlist.size(); i++) {
				if (conlist.get(i).isChecked() == 1) {
					allList.add(conlist.get(i));
				}
			}
			for (int i = 0; i < inputlist.size(); i++) {
				if (inputlist.get(i).isChecked() == 1) {
					allList.add(inputlist.get(i));
				}
			}
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).isChecked() == 1) {
					allList.add(groupList.get(i));
				}
			}
			resultList = toCallList(allList);
			if (resultList.size() == 0) {
				Dialog selectContactDialog = onCreateDialog(NONE_DIALOG);
				selectContactDialog.show();
			} else if (resultList.size() > 7) {
				Dialog selectContactDialog = onCreateDialog(MORE_DIALOGE);
				selectContactDialog.show();
			} else {
				// 显示体验卡密码输入框
				Dialog inputCalloutDialog = onCreateDialog(INPUT_DIALOG);
				inputCalloutDialog.show();
			}
			break;
		case R.id.RelativeLayout_addFromContact: {
			Intent it = new Intent();
			it.setClass(this, ContactListViewActivity.class);
			it.putExtra("isAdd", true);
			// Request codes 100, 200 and 300 choose which list onActivityResult fills.
			startActivityForResult(it, 100);
			break;
		}
		case R.id.RelativeLayout_addByDirectly: {
			Intent it = new Intent();
			it.setClass(this, AddMemberDirectlyActivity.class);
			startActivityForResult(it, 200);
			break;
		}
		case R.id.RelativeLayout_addFormGroup: {
			Intent intent = new Intent();
			intent.setClass(this, AddMemberFromGroupActivity.class);
			intent.putExtra("isAddGroup", true);
			startActivityForResult(intent, 300);
			break;
		}

		default:
			break;
		}

	}

	/**
	 * Copies only name and phone into new MchGroupContact objects, keeping the order; an empty
	 * input gives an empty list.
	 */
	public ArrayList<MchGroupContact> toCallList(
			ArrayList<MchContactor> alllist) {
		ArrayList<MchGroupContact> list = new ArrayList<MchGroupContact>();
		for (MchContactor mca : alllist) {
			MchGroupContact mgc = new MchGroupContact();
			mgc.setContactname(mca.getName());
			mgc.setPhonenumber(mca.getPhone());
			list.add(mgc);
		}
		return list;
	}

	// 插入本地数据库以做查询
	public void insertToLocal() {
		// Stores one Group carrying a people count and the current time, then one Child per row
		// with its name and a label for where the row came from.
		ChattingHistoryDao chattingHistoryDao2 = new ChattingHistoryDao();
		Group myGroup = new Group();
		myGroup.setGroupPeoNumber(conlist.size() + inputlist.size());
		myGroup.setGroupTimeMillis(System.currentTimeMillis());
		chattingHistoryDao2.create(myGroup);
		for (int i = 0; i < conlist.size(); i++) {// 往所在的组下插入元素
			Child tempChild = new Child();
			tempChild.setChildName(conlist.get(i).getName());
			tempChild.setChildOrigin("来自手机通讯录");
			// The group is created before any child so each child can be tagged with the group's
			// id via getGroupId.
			tempChild.setGroupId(chattingHistoryDao2.getGroupId(myGroup));
			chattingHistoryDao2.create(tempChild);
		}
		Log.v("historylog", "OK");
		for (int i = 0; i < inputlist.size(); i++) {
			Log.v("historylog", "no");
			Child tempChild = new Child();
			tempChild.setChildName(inputlist.get(i).getName());
			tempChild.setChildOrigin("临时添加");
			tempChild.setGroupId(chattingHistoryDao2.getGroupId(myGroup));
			chattingHistoryDao2.create(tempChild);
		}
		for (int i = 0; i < groupList.size(); i++) {
			Log.v("historylog", "no");
			Child tempChild = new Child();
			tempChild.setChildName(groupList.get(i).getName());
			tempChild.setChildOrigin("群组添加");
			tempChild.setGroupId(chattingHistoryDao2.getGroupId(myGroup));
			chattingHistoryDao2.create(tempChild);
		}
		Log.v("historylog", "end");
	}

	/**
	 * The task constructor shows the progress dialog on the UI thread, and execute runs the post
	 * off it.
	 */
	private void createMeeting() {
		CreateMeetingTask task = new CreateMeetingTask(this);
		task.execute();
	}

	/**
	 * 发送HTTP请求，返回接口得到的字符串
	 *
	 * @return 解析后的请求结果，出错时为null
	 */
	public String executeHttpPost() {
		String url = Cons.MCH_CREATE_MEET;
		HttpPost post = new HttpPost(url);

		String result = null;
		String responseString = null; // 接口返回的XML格式字符串

		MchCreateMeetingXmlParser parser = new MchCreateMeetingXmlParser();
		String timestamp = Tool.getTimestamp().toString(); // 时间戳
		SharedPreferences settings = this.getSharedPreferences("mch",
				Context.MODE_PRIVATE);
		String chairPhone = settings.getString("NativeNumber", ""); // 获得本机电话号码
		boolean way = false;// 为false时选择体验卡方式发送数据，为true时选择联系人方式发送数据
		// Exactly 10 characters, which INPUT_DIALOG only accepts when it holds 10 digits, selects
		// card mode with five parameters including tykcardNo. Anything else selects contact mode
		// with four parameters.
		if (textString.length() == 10) {
			cardNameValuePairs.add(new BasicNameValuePair("chairPhone",
					chairPhone));
			cardNameValuePairs.add(new BasicNameValuePair("userList",
					getAllGuestPhone()));
			cardNameValuePairs.add(new BasicNameValuePair("timestamp",
					timestamp));
			// authString = MD5(chairphone+timestamp+约定密钥)，其中chairphone和timestamp为传输的参数
			cardNameValuePairs.add(new BasicNameValuePair("authstring", Tool
					.getMD5Str(chairPhone + timestamp + "AUTH_SALT_PLACEHOLDER")));
			cardNameValuePairs.add(new BasicNameValuePair("tykcardNo",
					textString));
			Log.v("meetingparams",
					cardNameValuePairs.get(0).getName() + " : "
							+ cardNameValuePairs.get(0).getValue());
			Log.v("meetingparams",
					cardNameValuePairs.get(1).getName() + " : "
							+ cardNameValuePairs.get(1).getValue());
			Log.v("meetingparams",
					cardNameValuePairs.get(2).getName() + " : "
							+ cardNameValuePairs.get(2).getValue());
			// Reset so a later sendMsgBtn post falls into contact mode.
			textString = "";
		} else {
			nameValuePairs.add(new BasicNameValuePair("chairPhone", chairPhone));
			nameValuePairs.add(new BasicNameValuePair("userList",
					getAllGuestPhone()));
			nameValuePairs.add(new BasicNameValuePair("timestamp", timestamp));
			nameValuePairs.add(new BasicNameValuePair("authstring", Tool
					.getMD5Str(chairPhone + timestamp + "AUTH_SALT_PLACEHOLDER")));
			Log.v("meetingparams",
					nameValuePairs.get(0).getName() + " : "
							+ nameValuePairs.get(0).getValue());
			Log.v("meetingparams",
					nameValuePairs.get(1).getName() + " : "
							+ nameValuePairs.get(1).getValue());
			Log.v("meetingparams",
					nameValuePairs.get(2).getName() + " : "
							+ nameValuePairs.get(2).getValue());
			way = true;
		}

		// Whatever happens inside the try, the finally block empties both parameter lists so the
		// next call starts clean.
		try {
			Log.v("network", "use");
			UrlEncodedFormEntity entity = null;
			if (way) {
				entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
			} else {
				entity = new UrlEncodedFormEntity(cardNameValuePairs,
						HTTP.UTF_8);
			}
			if (!nameValuePairs.isEmpty()) {
				Log.v("network", nameValuePairs.get(0).getValue().toString());
				Log.v("network", nameValuePairs.get(1).getValue().toString());
				Log.v("network", nameValuePairs.get(2).getValue().toString());
			}
			if (!cardNameValuePairs.isEmpty()) {
				Log.v("network",
						cardNameValuePairs.get(0).getValue().toString());
				Log.v("network",
						cardNameValuePairs.get(1).getValue().toString());
				Log.v("network",
						cardNameValuePairs.get(2).getValue().toString());
			}
			post.setEntity(entity);
			HttpResponse httpResponse = new DefaultHttpClient().execute(post);
			/* 解析服务器响应结果 */
			responseString = EntityUtils.toString(httpResponse.getEntity());
			// String.valueOf turns a null parse into the text "null", which onPostExecute treats
			// as a failure through its last branch.
			result = String.valueOf(parser.parse(responseString));

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			/* 清空参数列表 */
			nameValuePairs.clear();
			cardNameValuePairs.clear();
		}

		return result;
	}

	/**
	 * 得到所有选中的名字
	 *
	 * @return 查询出的结果数组
	 */
	public String[] getAllGuest() {
		// Names in resultList order. Index i here pairs with index i of getAllPhoneNum when both
		// are passed to setItems.
		List<String> item = new ArrayList<String>();
		for (int i = 0; i < resultList.size(); i++) {
			item.add(resultList.get(i).getContactname());
		}
		int size = item.size();
		return item.toArray(new String[size]);
	}

	/**
	 * 得到所有选中的电话号码
	 *
	 * @return 获取查询出的所有电话
	 */
	public String[] getAllPhoneNum() {
		List<String> item = new ArrayList<String>();
		for (int i = 0; i < resultList.size(); i++) {
			item.add(resultList.get(i).getPhonenumber());
		}
		int size = item.size();
		return item.toArray(new String[size]);
	}

	/**
	 * 获取所有选取与会人员的姓名与电话号码，按指定格式用字符串拼接
	 *
	 * @return 返回拼接后的姓名与电话号码，格式为："name1,number1;name2,number2;name3,number3;
	 *         ..."
	 */
	public String getAllGuestPhone() {
		// For two entries (A, 111) and (B, 222) this gives "A,111;B,222;", keeping the trailing
		// semicolon. An empty resultList gives "".
		String result = "";
		for (int i = 0; i < resultList.size(); i++) {
			result += resultList.get(i).getContactname();
			result += ",";
			result += resultList.get(i).getPhonenumber();

			result += ";";
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Set first, so the onResume that follows skips recall.
		onActivityResult = true;
		// Contact picker results, except result code 505, which falls through to the group branch
		// below.
		if (requestCode == 100 && resultCode != 505) {
			if (resultCode == RESULT_OK) {
				ArrayList<Parcelable> mchGroupContactList = data
						.getParcelableArrayListExtra("MchGroupContactList");
				if (mchGroupContactList != null) {
					if (mchGroupContactList.size() > 0) {
						// Two filters apply: toList drops numbers already in totalList, then
						// removeAll drops rows equal to ones in currentAllList. What survives is
						// appended to both the source list and currentAllList.
						ArrayList<MchContactor> tempList = toList(mchGroupContactList);
						tempList.removeAll(currentAllList);
						currentAllList.addAll(tempList);
						conlist.addAll(tempList);
						if (conlist.size() > 0) {
							conListView.setAdapter(contactAdapter);
							contactAdapter.setItems(conlist);
							contactAdapter.notifyDataSetChanged();// 通知adapter数据发生变化
							setListViewHeightBasedOnChildren(conListView);
							conListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				ArrayList<Parcelable> mchContactorList = data
						.getParcelableArrayListExtra("MchGroupContactList");
				if (mchContactorList != null) {
					if (mchContactorList.size() > 0) {
						ArrayList<MchContactor> tempList = toList(mchContactorList);
						tempList.removeAll(currentAllList);
						currentAllList.addAll(tempList);
						inputlist.addAll(tempList);
						if (inputlist.size() > 0) {
							inputListView.setAdapter(inputAdapter);
							inputAdapter.setItems(inputlist);
							inputAdapter.notifyDataSetChanged();// 通知adapter数据发生变化
							setListViewHeightBasedOnChildren(inputListView);
							inputListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else if (requestCode == 300 || resultCode == 505) {
			if (resultCode == RESULT_OK || resultCode == 505) {
				ArrayList<Parcelable> groupResultList = new ArrayList<Parcelable>((List<MchGroupContact>) data
						.getSerializableExtra("SelectedContact"));
				if (groupResultList != null) {
					if (groupResultList.size() > 0) {
						ArrayList<MchContactor> tempList = toList(groupResultList);
						tempList.removeAll(currentAllList);
						currentAllList.addAll(tempList);
						groupList.addAll(tempList);
						if (groupList.size() > 0) {
							groupListView.setAdapter(groupAdapter);
							groupAdapter.setItems(groupList);
							groupAdapter.notifyDataSetChanged();// 通知adapter数据发生变化
							setListViewHeightBasedOnChildren(groupListView);
							groupListView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} else if (requestCode == 118166) {
			saveTag("refreshTag", "1");// 产生刷新标记
			MainActivity.tabString = "historytab";
			MainActivity.historyRb.setChecked(true);
		}

		// Runs for every branch, including unmatched request codes.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 传入一个Parcelable List 会将其中的MchGroup对象的联系人列表中元素取出来放入ArrayList<MchContactor>
	 * 中返回
	 */
	public ArrayList<MchContactor> toGroupContacts(
			ArrayList<Parcelable> bundle) {
		ArrayList<MchContactor> tempListString = new ArrayList<MchContactor>();
		for (int i = 0; i < bundle.size(); i++) {
			MchGroup currentGroup = (MchGroup) bundle.get(i);
			for (int j = 0; j < currentGroup.getGroupContactslist().size(); ++j) {
				MchContactor mct = new MchContactor();
				mct.setName(((MchGroupContact) currentGroup.getGroupContactslist().get(j))
						.getContactname());
				mct.setPhone(((MchGroupContact) currentGroup.getGroupContactslist().get(j))
						.getPhonenumber());
				mct.setChecked(1);
				tempListString.add(mct);
			}
		}
		return tempListString;
	}

	// 将返回的联系人转换为MchContactor，已添加过的号码跳过
	public ArrayList<MchContactor> toList(ArrayList<Parcelable> bundle) {
		ArrayList<MchContactor> tempListString = new ArrayList<MchContactor>();
		for (int i = 0; i < bundle.size(); i++) {
			MchGroupContact mct = (MchGroupContact) bundle.get(i);
			if (!(totalList.contains(mct.getPhonenumber()))) {
				MchContactor mc = new MchContactor();
				mc.setName(mct.getContactname());
				mc.setPhone(mct.getPhonenumber());
				mc.setType(3);
				mc.setChecked(1);
				totalList.add(mct.getPhonenumber());
				tempListString.add(mc);
			}
		}
		return tempListString;
	}

	// 设置ListView的高度
	public void setListViewHeightBasedOnChildren(ListView listView) {
		MchContactorAdapter cAdapter = (MchContactorAdapter) listView
				.getAdapter();
		if (cAdapter != null) {
			int totalHeight = 0;
			if (cAdapter.getCount() > 0) {
				for (int i = 0; i < cAdapter.getCount(); i++) {
					View listItem = cAdapter.getView(i, null, listView);
					// Both measure specs have zero mode bits, which means UNSPECIFIED, so each row
					// reports its natural height.
					listItem.measure(0, 50);
					totalHeight += listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight
						+ (listView.getDividerHeight() * (cAdapter.getCount() - 1));
				listView.setLayoutParams(params);
			} else {
				// An empty list is hidden here. A non-empty list is not made visible here; the
				// callers do that after adding rows.
				listView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 长按item出现删除item和删除全部item对话框
	 **/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderIcon(R.drawable.img07);
		menu.setHeaderTitle("操作");
		v.setBackgroundColor(getResources().getColor(R.color.background_color));
		switch (v.getId()) {
		case R.id.conListView:
			menu.add(CONLISTVIEW, DELETE_ID, 0, "删除此联系人");
			menu.add(CONLISTVIEW, DELETE_ALL, 0, "删除所有通讯录联系人");
			break;
		case R.id.inputListView:
			menu.add(INPUTLISTVIEW, DELETE_ID, 0, "删除此联系人");
			menu.add(INPUTLISTVIEW, DELETE_ALL, 0, "删除所有手动添加联系人");
			break;
		case R.id.groupListView:
			menu.add(GROUPLISTVIEW, DELETE_ID, 0, "删除此联系人");
			menu.add(GROUPLISTVIEW, DELETE_ALL, 0, "删除全部来自群组联系人");
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the row's index in the list that belongs to the item's group id.
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case DELETE_ID: {
			if (item.getGroupId() == 0) {
				// The number is removed from totalList before the row goes, so it can be picked
				// again. With a String argument, remove(Object) takes out the first matching
				// entry.
				totalList.remove(conlist.get(menuInfo.position).getPhone());
				currentAllList.remove(conlist.get(menuInfo.position));
				conlist.remove(menuInfo.position);
				contactAdapter.setItems(conlist);
				contactAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(conListView);
			} else if (item.getGroupId() == 1) {
				totalList.remove(inputlist.get(menuInfo.position).getPhone());
				currentAllList.remove(inputlist.get(menuInfo.position));
				inputlist.remove(menuInfo.position);
				inputAdapter.setItems(inputlist);
				inputAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(inputListView);
			} else if (item.getGroupId() == 2) {
				totalList.remove(groupList.get(menuInfo.position).getPhone());
				currentAllList.remove(groupList.get(menuInfo.position));
				groupList.remove(menuInfo.position);
				groupAdapter.setItems(groupList);
				groupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(groupListView);
			}
			return true;
		}

		case DELETE_ALL: {
			if (item.getGroupId() == 0) {
				// Frees every number in the list, removes the rows from currentAllList, then
				// clears the list and shrinks or hides its view.
				for (MchContactor m : conlist) {
					totalList.remove(m.getPhone());
				}
				currentAllList.removeAll(conlist);
				conlist.clear();
				contactAdapter.setItems(conlist);
				contactAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(conListView);
			} else if (item.getGroupId() == 1) {
				for (MchContactor m : inputlist) {
					totalList.remove(m.getPhone());
				}
				currentAllList.removeAll(inputlist);
				inputlist.clear();
				inputAdapter.setItems(inputlist);
				inputAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(inputListView);
			} else if (item.getGroupId() == 2) {
				for (MchContactor m : groupList) {
					totalList.remove(m.getPhone());
				}
				currentAllList.removeAll(groupList);
				groupList.clear();
				groupAdapter.setItems(groupList);
				groupAdapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(groupListView);
			}
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}
	}

	private static final int NONE_DIALOG = 0;
	private static final int CALLOUT_DIALOG = 1;
	private static final int CALLFAIL_DIALOG = 2;
	private static final int MORE_DIALOGE = 3;
	private static final int INPUT_DIALOG = 4;
	private static final int CALLOUT_CARD_DIALOG = 5;

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		WindowManager wm;
		int width = 0;

		switch (id) {
		// 没有选择任何联系人
		case NONE_DIALOG: {
			CustomDialog.Builder noneDialogBuilder = new CustomDialog.Builder(
					this);
			noneDialogBuilder.setTitle("提 示");
			noneDialogBuilder.setMessage("请先选择参会人员");

			noneDialogBuilder.setPositiveButton("  确 定  ",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
			dialog = noneDialogBuilder.create();
			break;
		}
		// 多方会议通话
		case CALLOUT_DIALOG: {
			CustomDialog.Builder calloutDialogBuilder = new CustomDialog.Builder(
					this);
			String message = "会议成员:";
			// The member list shows getAllGuest names beside getAllPhoneNum numbers, both read
			// from resultList.
			calloutDialogBuilder
					.setTitle("确定发起会议多方通话?")
					.setMessage(message)
					.setItems(getAllGuest(), getAllPhoneNum(), null)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							textString = "";
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									createMeeting();
									dialog.dismiss();
								}
							});
			dialog = calloutDialogBuilder.create();
			break;
		}
		// 创建会议失败
		case CALLFAIL_DIALOG: {
			CustomDialog.Builder callfailBuilder = new CustomDialog.Builder(this);
			callfailBuilder.setTitle("创建会议失败");
			callfailBuilder
					.setMessage("网络出错，请检查网络连接是否正常");
			callfailBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
			dialog = callfailBuilder.create();
			break;
		}
		// 超过会议人数限制时
		case MORE_DIALOGE: {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("会议人员不能超过7人");
			builder.setPositiveButton("  确 定  ",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		// 输入体验卡号框
		case INPUT_DIALOG: {
			// Limited to 10 characters that are digits only, matching the length test in the OK
			// handler and in executeHttpPost.
			final EditText inputEditText = new EditText(
					CreateMeetingMainActivity.this);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			inputEditText.setWidth(screenWidth);

			// 限制长度为10位，只允许输入数字
			inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					10) });
			inputEditText.setKeyListener(new NumberKeyListener() {
				@Override
				public int getInputType() {
					return android.text.InputType.TYPE_CLASS_NUMBER;
				}

				@Override
				protected char[] getAcceptedChars() {
					char[] numberChars = { '1', '2', '3', '4', '5', '6', '7',
							'8', '9', '0' };
					return numberChars;
				}
			});
			// 输入卡号框
			CustomDialog.Builder inputCalloutDialogBuilder = new CustomDialog.Builder(
					this);
			inputCalloutDialogBuilder
					.setTitle("请输入体验卡密码:")
					.setContentView(inputEditText)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// textString is set before the length check, so a short entry
									// is stored but shows only a toast. dismiss is called only
									// once 10 digits are entered.
									textString = inputEditText.getText()
											.toString();
									if (textString.length() != 10) {
										Toast.makeText(
												getApplicationContext(),
												"请输入10位体验卡密码",
												Toast.LENGTH_SHORT).show();
									} else {
										dialog.dismiss();
										sp = getSharedPreferences(
												"dft_preferences",
												Context.MODE_PRIVATE);
										isCheck = sp
												.getBoolean("isCallOutConfirm",
														true);
										// The same isCallOutConfirm setting decides between a card
										// confirm dialog and posting at once.
										if (isCheck) {
											Dialog callOutDialog = onCreateDialog(CALLOUT_CARD_DIALOG);
											callOutDialog.show();
										} else {
											createMeeting();
										}
									}
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			dialog = inputCalloutDialogBuilder.create();
			break;
		}
		case CALLOUT_CARD_DIALOG: {
			List<String> item = new ArrayList<String>();

			// The message shows the entered card password, and the member names are copied out of
			// getAllGuest into a new array.
			String message = "体验卡密码:" + textString + "\n";
			message += "会议成员:";
			String[] result = getAllGuest();
			for (int i = 0; i < result.length; i++) {
				item.add(result[i]);
			}
			int size = item.size();
			final String[] results = item.toArray(new String[size]);
			CustomDialog.Builder calloutCardDialogBuilder = new CustomDialog.Builder(
					this);
			calloutCardDialogBuilder
					.setTitle("确定发起会议多方通话?")
					.setItems(results, getAllPhoneNum(), null).setMessage(message)
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clearing here keeps a later sendMsgBtn post from being sent in card
							// mode.
							textString = "";
							dialog.dismiss();
						}
					})
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									createMeeting();
									dialog.dismiss();
								}
							});
			dialog = calloutCardDialogBuilder.create();
			break;
		}
		}

		/* 设置对话框主体内容宽度属性 */
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Every dialog is set to 80% of the screen width; on a 1080 px wide screen that is 864 px.
		width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
		((CustomDialog) dialog).setDialogSize(dialog, 0, 0, width, 0);

		return dialog;
	}

	/**
	 * 显示进度对话框
	 */
	private void startProgressDialog() {
		// Created lazily and set back to null when stopped, so each task gets a fresh dialog.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDailog(this);
			progressDialog.setMessage("正在建立会议...");
		}

		progressDialog.show();
	}

	/**
	 * 取消progressDialog
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	class CreateMeetingTask extends AsyncTask<String, Integer, String> {

		/**
		 * Shows the progress dialog as soon as the task is built, before execute is called.
		 */
		public CreateMeetingTask(Context context) {
			startProgressDialog();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				result = executeHttpPost();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes "exception", which onPostExecute handles as a failure.
				result = "exception";
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			stopProgressDialog();
			Intent intent = null;
			// null, "exception", "null" or any other text besides "success" shows CALLFAIL_DIALOG,
			// and only "success" dials.
			if (result == null) {
				Dialog failDialog = onCreateDialog(CALLFAIL_DIALOG);
				failDialog.show();
			} else if (result.equals("success")) {
				String number = "118166";
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ number));
				Log.v("118166", "777777777777");
				// Started for result with code 118166, so the return from the call reaches the
				// matching branch of onActivityResult.
				startActivityForResult(intent, 118166);

			} else {
				Dialog failDialog = onCreateDialog(CALLFAIL_DIALOG);
				failDialog.show();
			}
		}
	}
}
