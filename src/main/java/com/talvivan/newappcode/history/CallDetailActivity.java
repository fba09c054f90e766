/*
 * Shows one call record's details and the earlier records linked to it. The header shows the other
 * party, or the first listed party under a "多人通话" label. A pull-to-refresh list pages through the
 * related records from HistoryDao. The buttons delete the record, start a new call over HTTP, or
 * open the matching contact or group screen. The create, detail and delete requests share
 * progressDialog and the isCall/isRefresh flags; on a timed-out session they go through
 * excuteLogin, which retries either the call or the detail query. Results from the contact screens
 * return through onActivityResult and update the CacheHolder contact list and name map.
 */
package com.talvivan.newappcode.history;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.group.LookGroupInfoActivity;
import com.talvivan.newappcode.activity.maillist.EditLinkManActivity;
import com.talvivan.newappcode.activity.maillist.LookContactActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.dao.HistoryDao;
import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.newappcode.utils.UpdateLocalCallLogs;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.ShowHeadPhoto;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;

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
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通话详细记录
 */
public class CallDetailActivity extends Activity implements OnClickListener, OnRefreshListener<ListView> {

	/**
	 * Tag used for the Log and Loger output of this screen and its inner task.
	 */
	final String TAG = getClass().getSimpleName();
	/**
	 * Activity kept in a field so the anonymous callbacks and MyAsyncTask can pass it as a
	 * Context.
	 */
	Context ctx;

	/**
	 * True from the start of creatingMeeting until the create request succeeds or fails. While
	 * true, call() sends no new request, and excuteLogin uses it to choose between retrying the
	 * call and retrying the detail query.
	 */
	boolean isCall = false;
	/**
	 * True while a detail query is in flight; both pull handlers ignore pulls while it is set, and
	 * every excuteGetDetail callback clears it.
	 */
	boolean isRefresh = false;

	PullToRefreshListView freshHis;
	ListView lvHis;

	HistoryDao dao;
	ProgressDialog progressDialog;
	MchAccount account;
	/**
	 * Contact whose phone list holds the number in this record; stays an empty contact with a null
	 * phoneList when no cached contact matches.
	 */
	MchGroupContact groupContact;
	TextView tvHead;
	TextView tvName;
	TextView tvFirstName;
	TextView tvNumber;
	ImageView ivMore;

	View llGotoGroup;

	/**
	 * Read from the "meetingid" extra; it selects the local record and is part of the detail
	 * request's authstring.
	 */
	int meetingID;
	/**
	 * Taken from the "position" extra (default 0) and passed to ShowHeadPhoto with the name for
	 * every header avatar update.
	 */
	int position;
	Meeting meeting;
	/**
	 * Records shown by the adapter; replaced with a longer list on each pull-up.
	 */
	List<Meeting> list;

	MchAccountDao daoAccount;

	/**
	 * Size of the first page; pull-up also grows the list by 10 and expects exactly this many new
	 * rows while more remain.
	 */
	static final int PAGE_SIZE = 10;

	CallDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.act_call_detail);
		// initView must run first because initData writes into the views and attaches the adapter
		// to lvHis.
		initView();
		initData();
	}

	// -----------------------------------------
	// init
	// --------------------------------------------
	private void initView() {
		initTitle();

		tvHead = (TextView) findViewById(R.id.tvHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvFirstName = (TextView) findViewById(R.id.tvFirstName);
		tvNumber = (TextView) findViewById(R.id.tvNumber);

		ivMore = (ImageView) findViewById(R.id.ivMore);

		findViewById(R.id.ivCall).setOnClickListener(this);
		findViewById(R.id.ivMore).setOnClickListener(this);

		// --------------------------
		// 跳转到群组详情
		// -------------------------
		llGotoGroup = findViewById(R.id.llGotoGroup);
		// -----------------------
		// 初始化 通话历史
		// ---------------------------
		freshHis = (PullToRefreshListView) findViewById(R.id.lvHis);
		freshHis.setOnRefreshListener(this);
		// The adapter is attached to this inner ListView, not to the pull-to-refresh wrapper.
		lvHis = freshHis.getRefreshableView();
		lvHis.setDivider(null);
		lvHis.setVerticalScrollBarEnabled(true);
		lvHis.setItemsCanFocus(true);
	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		ImageView ivCheck = (ImageView) findViewById(R.id.iv_check);

		tvTitle.setText(R.string.call_detail);

		ivBack.setOnClickListener(this);

		ivCheck.setImageResource(R.drawable.iv_del_big);
		ivCheck.setOnClickListener(this);
	}

	private void initData() {
		// Created here so later callbacks can call isShowing and cancel on it; the create and
		// delete paths replace its message before showing it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在查询，请稍候");
		account = DFTApplication.getInstance().getAccount();
		dao = new HistoryDao(this);
		// getExtras() must not be null here, so callers have to supply the "meetingid" extra.
		meetingID = getIntent().getExtras().getInt("meetingid");

		position = getIntent().getIntExtra("position", 0);
		// Loaded from the local database; a null result closes the screen below.
		meeting = dao.getMeetingById(meetingID);
		// First page holds up to PAGE_SIZE records that HistoryDao links to this meeting.
		list = dao.getLimitHisMeeting(meeting, PAGE_SIZE);
		adapter = new CallDetailAdapter(this, list);
		lvHis.setAdapter(adapter);
		// With no local record there is nothing to show, so the screen closes and the return skips
		// the header setup.
		if (meeting == null) {
			onBackPressed();
			return;
		}
		String nameStr;
		String phoneStr;
		// Two-party record: the user list is either "name,phone" or just "phone", so one field
		// means the name is unknown.
		if (meeting.getUsercount() <= 2) {
			// Pull-up paging is turned on only for two-party records; the multi-party branch turns
			// it off.
			freshHis.setPullLoadEnabled(true);
			String[] obj = meeting.getUserlist().split(",");

			if (obj.length > 1) {
				nameStr = obj[0];
				phoneStr = obj[1];
			} else {
				nameStr = null;
				phoneStr = obj[0];
			}

			// A name from the cached contact map replaces the name stored in the record; with
			// neither, the label falls back to "匿名".
			String temp = CacheHolder.getInstance().getNameMap().get(phoneStr);
			if (temp != null) {
				nameStr = temp;
			}
			if (nameStr == null || "".equals(nameStr)) {
				nameStr = "匿名";
			}
			tvName.setText(nameStr);
			tvFirstName.setVisibility(View.GONE);
			ShowHeadPhoto.showHeadPhoto(tvHead, position, nameStr);
			tvNumber.setText(phoneStr);
		} else {
			// Multi-party record: entries are separated by ";" and each is "name,phone"; only the
			// first entry is shown, e.g. "A,111;B,222" gives name A and number 111.
			freshHis.setPullLoadEnabled(false);
			String[] obj = meeting.getUserlist().split(";")[0].split(",");
			if (obj.length > 1) {
				nameStr = obj[0];
				phoneStr = obj[1];
			} else {
				nameStr = null;
				phoneStr = obj[0];
			}

			String temp = CacheHolder.getInstance().getNameMap().get(phoneStr);
			if (temp != null) {
				nameStr = temp;
			}
			if (nameStr == null || "".equals(nameStr)) {
				nameStr = "匿名";
			}
			tvFirstName.setText(nameStr);
			tvFirstName.setVisibility(View.VISIBLE);
			tvNumber.setText(phoneStr);
			tvName.setText("多人通话");
			ShowHeadPhoto.showHeadPhoto(tvHead, position, "多人");
			// Only multi-party records query the server on open; the same query runs again on
			// pull-down.
			excuteGetDetail(); // 获取通话详情
		}

		// Takes the second comma field, or the only field, as the number used to find the matching
		// cached contact.
		String[] obj = meeting.getUserlist().split(",");// 获取人
		if (obj.length > 1) {
			phoneStr = obj[1];
		} else {
			phoneStr = obj[0];
		}

		// Starts as an empty contact so that a null phoneList later signals "number not in
		// contacts".
		groupContact = new MchGroupContact();
		List<MchGroupContact> contactListCache = CacheHolder.getInstance().getContactList();
		// The break leaves only the inner loop, so when several contacts share the number, the
		// last one in the cache wins.
		for (MchGroupContact contact : contactListCache) {
			for (int i = 0; i < contact.phoneList.size(); i++) {
				if (contact.phoneList.get(i).equals(phoneStr)) {
					groupContact = contact;
					break;
				}
			}
		}

		// With a group ID, the group link is shown only while that group still exists locally.
		if (!TextUtils.isEmpty(meeting.getGroupID())) {
			MchGroup group = new MchGroupDao(this).SelectByPrimaryId(meeting.getGroupID());
			if (group != null) {
				llGotoGroup.setVisibility(View.VISIBLE);
			}
		} else {
			// 只处理两人
			if (meeting.getUsercount() <= 2) {
				// Without a group, two-party records always show the link; the icon becomes the
				// add icon when the number matched no contact.
				llGotoGroup.setVisibility(View.VISIBLE);
				if (groupContact.phoneList == null || groupContact.phoneList.size() == 0) {
					ivMore.setImageResource(R.drawable.more_add);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dao != null) {
			// Releases the HistoryDao opened in initData.
			dao.release();
		}
	}

	// -------------------------------------
	// private methods
	// -----------------------------------------
	private void showDeleteDialog() {
		final CommonDialog dialog = new CommonDialog(this);
		dialog.setContent("确定要删除通话记录？");
		dialog.setBtnCancelText("取消");
		dialog.setBtnOkOnclickListenner(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete runs only for the confirm button; the dialog closes on any click.
				switch (v.getId()) {
				case R.id.btn_confirm:
					delete();
					break;
				}
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	private void delete() {
		// Sets the shared Cons.doDelete flag before the local record is removed.
		Cons.doDelete = true;
		// Removes the record from local history using the current account and this screen's dao.
		UpdateLocalCallLogs util = new UpdateLocalCallLogs(this, account.getAccount(), dao);
		util.deleteHis(meeting);
		// The server delete request is sent only for meeting IDs below 10000000; other records are
		// removed locally only.
		if (meeting.getMeetingID() < 10000000) {
			executeDel();
		}
		onBackPressed();
	}

	private void call() {
		// While a create request is pending, no second request is sent.
		if (isCall) {
			CommonDialog createDialog = new CommonDialog(this);
			createDialog.setContent("正在为您创建通话，请稍候...");
			createDialog.setTitle("提示");
			createDialog.setCanceledOnTouchOutside(true);
		} else {
			creatingMeeting();
		}
	}

	/**
	 * Two-party records open the contact screens with request code 100, so onActivityResult
	 * handles their result. Unknown numbers open EditLinkManActivity in add mode, prefilled with
	 * "匿名" and the number; known contacts open LookContactActivity. Multi-party records open the
	 * group screen, or show a toast when the group is gone.
	 */
	private void gotoDetail() {

		if (meeting.getUsercount() <= 2) {
			String[] obj = meeting.getUserlist().split(",");
			String nameStr;
			String phoneStr;
			if (obj.length > 1) {
				nameStr = obj[0];
				phoneStr = obj[1];
			} else {
				phoneStr = obj[0];
			}

			// An empty or null phoneList means initData found no cached contact with this number.
			if (groupContact.phoneList == null || groupContact.phoneList.size() <= 0) {
				groupContact.setContactname("匿名");
				groupContact.setPhonenumber(phoneStr);
				if (groupContact.phoneList == null) {
					groupContact.phoneList = new ArrayList<String>();
				}
				groupContact.phoneList.add(phoneStr);
				Intent intent = new Intent(this, EditLinkManActivity.class);
				intent.putExtra("LinkManInfo", (java.io.Serializable) groupContact);
				intent.putExtra("isAddContact", true);
				startActivityForResult(intent, 100);
			} else {
				Intent intent = new Intent(this, LookContactActivity.class);
				intent.putExtra("LinkManInfo", (java.io.Serializable) groupContact);
				startActivityForResult(intent, 100);
			}

		} else {
			// The group is looked up by the record's group ID, and its members are loaded from the
			// local database before it is passed on.
			MchGroup group = new MchGroupDao(this).SelectByPrimaryId(meeting.getGroupID());
			if (null == group) {
				Toast.makeText(this, "该分组已不存在", Toast.LENGTH_SHORT).show();
			} else {
				List<MchGroupContact> userList = new MchGroupContactDao(this).queryByGroupId(group.getGroupid(), this);
				group.setGroupContactslist(userList);

				Intent in = new Intent(this, LookGroupInfoActivity.class);
				in.putExtra("GroupInfo", group);
				in.putExtra("groupId", group.getGroupid());
				in.putExtra("groupName", group.getGroupname());

				startActivity(in);
			}
		}

	}

	// -----------------------------------
	// on click
	// -------------------------------------------
	@Override
	public void onClick(View v) {
		// Back leaves, the title check icon asks to delete, ivCall starts a call and ivMore opens
		// the contact or group.
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_check:
			showDeleteDialog();
			break;
		case R.id.ivCall:
			call();
			break;
		case R.id.ivMore:
			gotoDetail();
			break;
		}
	}

	// ----------------------------
	// pull to refresh list view
	// -------------------------
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down repeats the detail query, but only when none is in flight and the network is
		// connected.
		if (!isRefresh) {
			if (HttpUtil.isNetWorkConnected(ctx)) {
				excuteGetDetail();
			} else {
				Toast.makeText(ctx, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up reloads the list from the start with 10 more rows rather than appending a page.
		if (!isRefresh) {
			if (meeting != null) {
				// Example: with 10 rows shown, a reload of 17 rows adds 7, which differs from
				// PAGE_SIZE, so the toast shows and pull-up is disabled; a reload of 20 keeps it
				// enabled.
				int count = adapter.getCount();
				list = dao.getLimitHisMeeting(meeting, adapter.getCount() + 10);
				if (PAGE_SIZE != list.size() - count) {
					Toast.makeText(ctx, "已经是最后一条了", Toast.LENGTH_SHORT).show();
					refreshView.setPullLoadEnabled(false);
				}
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				// Both indicators are reset so neither header nor footer stays in its loading
				// state.
				refreshView.onPullDownRefreshComplete();
				refreshView.onPullUpRefreshComplete();
			}
		}
	}

	// ----------------------------------------------------------------------------------------------------------
	// ----------------------------------------http://请求------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------
	private void creatingMeeting() {
		// Set before the request so repeated taps are ignored and a later re-login knows to retry
		// the call.
		isCall = true;
		HttpTaskHelperImpl impl;
		impl = new HttpTaskHelperImpl(getApplicationContext());
		impl.setTaskType(103);

		MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
		// The timestamp is read once so that the sent value and the one hashed into the authstring
		// are the same.
		String time = request.getTimestamp();

		request.setTimestamp(time);
		request.setChairPhone(account.getAccount());
		request.setAccount(account.getAccount());
		request.setSessionID(account.getSessionID());
		request.setAuthstring(Tool.getMD5Str(account.getSessionID() + account.getAccount() + time + "YOUR_SECRET_KEY")); // MD5加密(sessionID+account+timestamp+secretKey)
		// A group ID counts as valid only when it is not null, not empty and not the literal text
		// "null"; the same test guards setGroupID below.
		if (meeting.getGroupID() != null && !meeting.getGroupID().equals("") && !"null".equals(meeting.getGroupID())) {
			MchGroupContactDao groupContactDao = new MchGroupContactDao(this);
			List<MchGroupContact> queryList = groupContactDao.queryByGroupId(meeting.getGroupID(), this);
			if (null != queryList && queryList.size() > 0) {
				// Builds "name,phone" pairs joined by ";" from the group's local members and skips
				// the user's own number, e.g. members (A,111) and (B,222) give "A,111;B,222".
				StringBuffer useList = new StringBuffer();
				for (int i = 0; i < queryList.size(); i++) {
					MchGroupContact item = queryList.get(i);
					if (!TextUtils.equals(item.getPhonenumber(), account.getAccount())) {
						useList.append(item.getContactname()).append(",").append(item.getPhonenumber());
						if (i != queryList.size() - 1) {
							useList.append(";");
						}
					}
				}
				// Every space is stripped, including spaces inside contact names.
				request.setUserList(useList.toString().replaceAll(" ", "").trim()); // http://传递的参数
			} else {
				// A group with no local members falls back to the record's stored user list.
				request.setUserList(meeting.getUserlist());
			}
		} else {
			request.setUserList(meeting.getUserlist());
		}
		if (meeting.getGroupID() != null && !"".equals(meeting.getGroupID()) && !"null".equals(meeting.getGroupID())) {
			request.setGroupID(meeting.getGroupID());
		}

		// 执行
		MyAsyncTask task = new MyAsyncTask(); // 开始http请求
		task.execute(new MchCreatingMeetingHttpRequest[] { request }); // 开始http请求
	}

	/**
	 * onPreExecute shows the progress dialog, doInBackground sends the GET and returns the
	 * response body or an error text, and onPostExecute parses that text on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			if (daoAccount == null) {
				daoAccount = new MchAccountDao(ctx);
			}
			// 设置mchCreatingMeetingXmlParser
			MchCreatingMeetingXmlParser parser = new MchCreatingMeetingXmlParser();
			daoAccount.setMchCreatingMeetingXmlParser(parser);
			// The parsed map supplies "state" and, on failure, "msg".
			HashMap<String, Object> resultMap = daoAccount.createMeeting_handleXML(result);
			String state = (String) resultMap.get("state");
			// Only the state "Y" counts as success; the dialog then closes, isCall clears and a
			// confirmation dialog appears.
			if (state != null && "Y".equals(state)) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isCall = false;
				final CommonDialog dialog = new CommonDialog(CallDetailActivity.this);
				dialog.setContent(R.string.alert_createmeeting_ok);
				dialog.setTitle("提示");
				dialog.setBtnNoCancelClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

				dialog.show();
			} else {
				String msg = (String) resultMap.get("msg");
				// For a session timeout the progress dialog stays open and isCall stays true, so
				// excuteLogin retries creatingMeeting once the login succeeds.
				if (null != msg && msg.equals("会话超时")) {
					excuteLogin();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					isCall = false;
					// Any other failure clears isCall and shows the server message.
					Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The activity's progressDialog is reused when it exists; only its message changes.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ctx);
			}
			progressDialog.setMessage("正在发起通话，请稍候...");
			progressDialog.setCanceledOnTouchOutside(false);
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(MchCreatingMeetingHttpRequest... params) {
			MchCreatingMeetingHttpRequest request = params[0];
			StringBuilder responseData = new StringBuilder();
			// Without a network the text "NetWork error!" is returned in place of a response, and
			// onPostExecute parses it like any other reply.
			if (!HttpUtil.isNetWorkConnected(ctx)) {
				responseData.append("NetWork error!");
			} else {
				HttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);
				HttpGet httpGet;
				String url = Cons.URI_CREATMEETING;
				// The parameters are appended with "&", so Cons.URI_CREATMEETING is expected to
				// carry a query part already. Only userList is URL-encoded, and groupID is sent
				// empty when unset.
				url += "&" + "sessionID=" + request.getSessionID() + "&" + "chairPhone="
						+ request.getChairPhone() + "&" + "userList=" + Uri.encode(request.getUserList()) + "&"
						+ "timestamp=" + request.getTimestamp() + "&" + "authstring=" + request.getAuthstring()
						+ "&" + "groupID=" + (request.getGroupID() == null ? "" : request.getGroupID());

				httpGet = new HttpGet(url);
				try {
					HttpResponse resp = client.execute(httpGet);
					// A non-200 status returns the status line text as the result.
					if (resp.getStatusLine().getStatusCode() != 200) {
						Loger.d(Cons.URI_CREATMEETING,
								"HttpPost Method failed: " + resp.getStatusLine());
						responseData.append(resp.getStatusLine());
						httpPost.abort();
					} else {
						HttpEntity entity = resp.getEntity();
						if (entity != null) {
							// The body is read as UTF-8 line by line with a newline after each
							// line.
							BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(),
									"UTF-8"), 8 * 1024);
							String line = null;
							while ((line = reader.readLine()) != null) {
								responseData.append(line + "\n");
							}
							reader.close();
						}
					}
				} catch (UnsupportedEncodingException e) {
					// On any of these exceptions isCall is cleared and the exception name is
					// returned as the result.
					isCall = false;
					Loger.d(TAG, "UnsupportedEncodingException");
					responseData.append("UnsupportedEncodingException");
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					isCall = false;
					Loger.d(TAG, "ClientProtocolException");
					responseData.append("ClientProtocolException");
					e.printStackTrace();
				} catch (IOException e) {
					isCall = false;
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
	 * Sets isRefresh, then sends task type 105 signed with an MD5 of sessionID, meetingID and
	 * timestamp. Every terminal callback closes the dialog and clears isRefresh.
	 */
	private void excuteGetDetail() { // 获取通话详情
		isRefresh = true;
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getApplicationContext());
		impl.setTaskType(105);

		GetMeetingDetailRequest request = new GetMeetingDetailRequest();
		MchAccount account = DFTApplication.getInstance().getAccount();
		request.setSessionID(account.getSessionID());
		String timeStamp = request.getTimestamp();
		request.setTimestamp(timeStamp);
		request.setAuthstring(Tool.getMD5Str(account.getSessionID() + meetingID + timeStamp + "YOUR_SECRET_KEY")); // MD5加密(sessionID+meetId+timestamp+secretKey)
		request.setMeetingID(meetingID + "");
		new AsyncTaskHanlder(getApplicationContext(), new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isRefresh = false;
			}

			@Override
			public void OnTaskComplete(Object result) {
				String httpRsult = String.valueOf(result);
				Loger.e(TAG, "httpRsult-->" + httpRsult);

				MchQueryMeetingXmlParser queryParser = new MchQueryMeetingXmlParser();
				boolean status = queryParser.parseState(httpRsult);
				if (!status) {
					// Error code 7 triggers a re-login; isCall is false on this path, so
					// excuteLogin retries this query. isRefresh is cleared below, and the retry
					// sets it again.
					if (queryParser.getErrCode() == 7) {
						excuteLogin();
					} else {
						Loger.e(TAG, "status = " + status + ", errMsg = " + queryParser.getErrMsg());
					}
				} else {
					// The parsed groups and children are only logged; the list on screen does not
					// change.
					List<Group> groups = queryParser.parseGroup(httpRsult, null);
					Loger.e(TAG, "groups =>" + groups);

					List<Child> childs = queryParser.parseChild(httpRsult);
					Loger.e(TAG, "childs =>" + childs);
				}
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isRefresh = false;
			}

			@Override
			public void OnTaskCancle() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isRefresh = false;
			}

			@Override
			public void OnTaskBegin() {

			}

		}, impl).execute(request);

		// The pull indicators reset as soon as the request starts, not when its result arrives.
		freshHis.onPullDownRefreshComplete();
		freshHis.onPullUpRefreshComplete();
	}

	/** 重新登录 */
	private void excuteLogin() {
		// Logs in again with the stored account and password (login mode "1") and an MD5
		// authstring of account, timestamp and key.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(ctx);
		impl.setTaskType(100);
		// 请求
		LoginHttpRequest request = new LoginHttpRequest();
		final MchAccount account = DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		request.setAuthstring(Tool.getMD5Str(account.getAccount() + request.getTimestamp() + "YOUR_SECRET_KEY"));
		new AsyncTaskHanlder(ctx, new AsyncTaskCallback() {

			@Override
			public void OnTaskBegin() {

			}

			@Override
			public void OnTaskFailed() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				isCall = false;
			}

			@Override
			public void OnTaskComplete(Object result) {
				// 解析登录
				LoginXmlParser parser = new LoginXmlParser();
				MchAccountDao _accountDao = new MchAccountDao(ctx);
				_accountDao.setLoginXmlParser(parser);
				// The status is parsed from impl.getResult(), not from the callback's result
				// argument.
				String status = _accountDao.login_handleXML((String) impl.getResult());
				Log.e("result.toString--impl", status + "--" + impl.getResult());
				// 如果登录成功
				if (status != null && "success".equalsIgnoreCase(status)) {
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);

					if (isCall) {
						creatingMeeting();
					} else {
						excuteGetDetail();
					}
				} else {
					// On login failure the dialog closes, isCall clears, and the parser's message
					// is shown, or "网络异常" when it has none.
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					isCall = false;
					parser.getErrCode();
					if (parser.getErrMsg() != null && !parser.getErrMsg().equals("")) {
						String errMsg = parser.getErrMsg();
						Toast.makeText(ctx, errMsg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(ctx, "网络异常", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void OnTaskCancle() {

			}
		}, impl).execute(request);
	}

	/**
	 * Sends task type 106 with the same request class as the detail query, signed with sessionID,
	 * meeting ID and timestamp. OnTaskBegin shows the "deleting" dialog.
	 */
	private void executeDel() { // 删除通话记录http
		String meetId = meeting.getMeetingID() + "";
		HttpTaskHelperImpl _impl = new HttpTaskHelperImpl(this);
		_impl.setTaskType(106);

		GetMeetingDetailRequest _rq = new GetMeetingDetailRequest();
		_rq.setMeetingID(meetId);
		String sessionId = account.getSessionID();
		_rq.setSessionID(sessionId);
		String timeStamp = _rq.getTimestamp();
		_rq.setTimestamp(timeStamp);
		_rq.setAuthstring(Tool.getMD5Str(account.getSessionID() + meetId + timeStamp + "YOUR_SECRET_KEY"));

		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void OnTaskComplete(Object result) {
				String httpRsult = String.valueOf(result);

				if (daoAccount == null) {
					daoAccount = new MchAccountDao(ctx);
				}
				// 设置mchVercodeXmlParser
				MchVercodeXmlParser queryParser = new MchVercodeXmlParser();
				daoAccount.setMchVercodeXmlParser(queryParser);
				String resultStr = daoAccount.handleXML(httpRsult);
				// Only the reply "success" counts; the dialog then closes and the screen is left.
				if (resultStr != null && "success".equalsIgnoreCase(resultStr)) {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					onBackPressed();
				} else {
					// A failure reply is parsed again with the create-meeting parser to read
					// "errorcode"; only the numeric code 7 leads to a re-login.
					MchCreatingMeetingXmlParser failParser = new MchCreatingMeetingXmlParser();
					daoAccount.setMchCreatingMeetingXmlParser(failParser);
					HashMap<String, Object> resultMap = daoAccount.createMeeting_handleXML(httpRsult);
					String msg = (String) resultMap.get("errorcode");
					if (msg != null && msg.matches("\\d+") && Integer.parseInt(msg) == 7) {
						excuteLogin();
					}
				}
			}

			@Override
			public void OnTaskCancle() {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}

			@Override
			public void OnTaskBegin() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ctx);
				}
				progressDialog.setMessage("正在删除，请稍候...");
				progressDialog.setCanceledOnTouchOutside(false);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}, _impl).execute(_rq);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 comes from gotoDetail. Result 100 means a contact was added, 200 that
		// one was edited, and 300 that one was removed; each updates the shared CacheHolder list
		// and name map.
		if (requestCode == 100) {
			final ContactsLoader contactsLoader = new ContactsLoader(this);
			final List<MchGroupContact> contactListCache = CacheHolder.getInstance().getContactList();
			final Map<String, String> map = CacheHolder.getInstance().getNameMap();
			final MchGroupContact ac = new MchGroupContact();
			if (resultCode == 100) {
				// Loads the newest contact off the UI thread, then adds it to the cache and map,
				// re-sorts with Mycomparator and redraws the avatar.
				new AsyncTask<MchGroupContact, String, MchGroupContact>() {
					@Override
					protected MchGroupContact doInBackground(MchGroupContact... params) {

						return contactsLoader.queryLastContact();
					}

					protected void onPostExecute(MchGroupContact result) {
						map.put(result.phonenumber, result.contactname);
						contactListCache.add(result);
						Comparator comp = new Mycomparator();
						Collections.sort(contactListCache, comp);

						ShowHeadPhoto.showHeadPhoto(tvHead, position, result.contactname);
					};
				}.execute(ac);
			} else if (resultCode == 200) {
				// The edited contact's ID comes from the "idUpdate" extra, widened from int to
				// long.
				final long idUpdate = data.getIntExtra("idUpdate", 0);// 返回修改的联系人的id
				new AsyncTask<MchGroupContact, String, MchGroupContact>() {
					@Override
					protected MchGroupContact doInBackground(MchGroupContact... params) {
						MchGroupContact mgc = contactsLoader.queryOneContact(idUpdate);
						mgc.setConId(String.valueOf(idUpdate));
						return mgc;
					}

					protected void onPostExecute(MchGroupContact result) {

						String strUrl = "";
						// The old contact's back head photo URL carries over to the reloaded
						// contact, or an empty string when there was none.
						if (groupContact.getBackHeadPhotoUrl() != null && !"".equals(groupContact.getBackHeadPhotoUrl())) {
							strUrl = groupContact.getBackHeadPhotoUrl();
						}
						if (null != contactListCache && contactListCache.size() > 0) {
							contactListCache.remove(groupContact);
							contactListCache.remove(groupContact);
							map.remove(groupContact.phonenumber);
						} else {
							Log.e("都为空重新查", "都为空");
						}
						result.setBackHeadPhotoUrl(strUrl);
						// The reloaded contact replaces the old one in the cache and name map, and
						// the list is re-sorted.
						contactListCache.add(result);
						map.put(result.phonenumber, result.contactname);
						Comparator comp = new Mycomparator();
						Collections.sort(contactListCache, comp);

						groupContact = result;
						// The icon switches to "more" because the number now belongs to a saved
						// contact.
						ivMore.setImageResource(R.drawable.more_more);

						tvName.setText(result.contactname);
						ShowHeadPhoto.showHeadPhoto(tvHead, position, result.contactname);
					};
				}.execute(ac);
			} else if (resultCode == 300) {
				// After a removal the old contact leaves the cache and map, and the header falls
				// back to "匿名".
				if (null != contactListCache && contactListCache.size() > 0) {
					contactListCache.remove(groupContact);
					contactListCache.remove(groupContact);
					map.remove(groupContact.phonenumber);
				} else {
					Log.e("都为空重新查", "都为空");
				}
				Comparator comp = new Mycomparator();
				Collections.sort(contactListCache, comp);

				tvName.setText("匿名");
				ShowHeadPhoto.showHeadPhoto(tvHead, position, "匿名");
			}

		}
	}

}
