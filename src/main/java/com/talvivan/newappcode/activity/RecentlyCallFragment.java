/*
 * Shows the signed-in account's call history as a pull-to-refresh list, backed by a local
 * HistoryDao store that is filled from the server. A server fetch (executeGetHistory) writes
 * meetings into the local store; updateListView then reads the newest `count` rows on a background
 * thread and posts a message to mHandler, which hands `list` to the adapter on the handler's
 * thread. Search text, pull-up paging, deletes and row clicks all end in that same read-and-post
 * path. When a server reply carries errorcode 7, excuteLogin renews the session and retries either
 * the delete or the history fetch, depending on isDel. onCreateView must run before
 * onActivityCreated, because the list setup needs refreshListView and initData needs mListView.
 */
package com.talvivan.newappcode.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.dao.HistoryDao;
import com.talvivan.newappcode.history.CallDetailActivity;
import com.talvivan.newappcode.history.HisContactorAdapter;
import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.GetMeetingsRequest;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingsXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.DateUtils;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 最近通话
 */
@SuppressLint("HandlerLeak")
public class RecentlyCallFragment extends Fragment {

	/**
	 * Pull-to-refresh wrapper; the inner ListView is taken from it in initRefreshListView.
	 */
	private PullToRefreshListView refreshListView;
	// ListView 实例
	private ListView mListView;
	private HistoryDao historyDao;
	private HisContactorAdapter hisAdapter;
	/**
	 * Rows last read from HistoryDao. Background reader threads and the search watcher replace it,
	 * and mHandler passes it to the adapter.
	 */
	private ArrayList<Meeting> list;
	/**
	 * Account whose records are read, stored and deleted; set from DFTApplication in onCreateView
	 * if still null.
	 */
	private MchAccount currAccount;
	private final String TAG = RecentlyCallFragment.class.getSimpleName();
	private ProgressDialog progressDialog;
	private EditText etSearch;
	/**
	 * Number of rows read from the local store. It starts at 10 and grows by pull-up paging, and
	 * every later reload keeps the larger value.
	 */
	private int count = 10;
	private MchAccountDao accountDao;
	private final int HANDLE_MESSAGE_WHAT_REFRESHVIEW = 1;
	/**
	 * True while a server history fetch is in flight; it blocks pull-down fetches and the first
	 * automatic fetch. Callbacks and the refresh handler clear it.
	 */
	private boolean isRefresh = false;
	private SharedPreferencesUtil sp;
	/**
	 * Meeting chosen by long press; kept until the delete succeeds, because a retry after re-login
	 * reads it again.
	 */
	private Meeting delMeeting;
	/**
	 * True while a delete request is pending; excuteLogin checks it to decide which request to
	 * retry.
	 */
	private boolean isDel = false;
	/**
	 * Limits the automatic server fetch to the first initData call on this fragment instance.
	 */
	private boolean firstIn = true;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_initiate_history, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_contacts);
		etSearch = (EditText) view.findViewById(R.id.et_serch_num);
		etSearch.addTextChangedListener(new SearchTextWatcher());
		
		// The search watcher also creates the DAO lazily, so text events that arrive before this
		// point still work.
		initDao();
		if(currAccount==null){
			currAccount = DFTApplication.getInstance().getAccount();
		}
		Log.e("进入RecentlyCallFragment","进入Recently");
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		// Must come first: initData calls mListView.setAdapter, and mListView is assigned inside
		// initRefreshListView.
		initRefreshListView();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	private void initData() {
		// Shows cached local rows right away, without waiting for the server fetch below.
		updateListView(count);
		if (!isRefresh&&firstIn) {
			firstIn = !firstIn;
			// Runs only when no fetch is active and on first entry; firstIn flips to false, so a
			// recreated view does not fetch again.
			new Thread() {
				public void run() {
					executeGetHistory();
				};
			}.start();

		}
		
		
		// The reader thread started above may not have filled list yet, so an empty list lets the
		// adapter be attached now. The handler swaps in the real rows later.
		if (list == null) {
			list = new ArrayList<Meeting>();
		}
		if (hisAdapter == null) {
			hisAdapter = new HisContactorAdapter(getActivity());
			hisAdapter.addtems(list);
			mListView.setAdapter(hisAdapter);

		} else {
			// On a recreated view the existing adapter is attached to the new ListView instead of
			// being rebuilt.
			hisAdapter.addtems(list);
			mListView.setAdapter(hisAdapter);
			hisAdapter.notifyDataSetChanged();
		}

	}

	private void initDao() {
		historyDao = new HistoryDao(getActivity());
	}

	// init PullRefreshListView
	private void initRefreshListView() {
		// Clears any leftover refreshing state. Pull-up loading is on and scroll loading is off,
		// so more rows load only on an explicit pull-up.
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		refreshListView.setPullLoadEnabled(true);
		refreshListView.requestFocus();
		refreshListView.setScrollLoadEnabled(false);
		//监听下拉，上拉
		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down during an active fetch does nothing. Otherwise the server result
				// goes to the local store and then to the list through updateListView.
				if (!isRefresh) {
					if (HttpUtil.isNetWorkConnected(getActivity())) {
						mListView.setItemChecked(count, true);
						executeGetHistory();
					}else{
						Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pages through the local store. With 10 rows shown, count becomes 20 and the
				// first 20 rows are read again.
				count = hisAdapter.getCount()+10;
				updateListView(count);
			}
		});
		mListView = refreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mListView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		mListView.setFooterDividersEnabled(false);
		//长按联系人删除通话记录
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterview,
					View view, int position, long id) {
				// The selection is stored in a field so that executeDel, and any retry after
				// re-login, act on the same meeting. Returning true consumes the press, so the
				// click listener does not also fire.
				delMeeting = (Meeting) hisAdapter.getItem(position);
				final CommonDialog delDialog = new CommonDialog(getActivity());
				delDialog.setContent("您确定要删除该条通话记录吗？");
				delDialog.setBtnCancelText("取消");
				delDialog.setBtnOkOnclickListenner(new OnClickListener() {
					@Override
					public void onClick(View v) {
						executeDel();
						delDialog.dismiss();
					}
				});
				delDialog.show();
				return true;
			}
		});
		
		//点击联系人进入通话详情页面
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rechecks the local store by meeting ID. If the row is gone, the list is reloaded
				// instead of opening the detail screen, which receives the ID under "meetingid".
				Meeting bean = (Meeting) hisAdapter.getItem(position);
				Meeting m = historyDao.getMeetingById(bean.getMeetingID());
				if (m==null) {
					updateListView(count);
				}else {
					Intent mIntent = new Intent(getActivity(), CallDetailActivity.class);
					mIntent.putExtra("meetingid", bean.getMeetingID());
					startActivity(mIntent);
				}
				
			}
		});

	}

	/**
	 * 搜索通话记录
	 */
	class SearchTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Non-empty text searches the local store, limited to count rows; empty text goes back
			// to the newest count rows. The first call after the adapter is missing only creates
			// it, without searching.
			if (historyDao == null) {
				historyDao = new HistoryDao(getActivity());
			}
			if (list == null) {
				list = new ArrayList<Meeting>();
			}

			if (hisAdapter == null) {
				hisAdapter = new HisContactorAdapter(getActivity());
				hisAdapter.addtems(list);
				mListView.setAdapter(hisAdapter);

			} else {
				String tempStr = editable.toString();
				if (tempStr.length() > 0) {
					list = (ArrayList<Meeting>) historyDao.getSearchMeeting(currAccount.getAccount(),count,tempStr);
				}else {
					list = (ArrayList<Meeting>) historyDao.getLimitMeeting(currAccount.getAccount(),count);
				}
				// Even from the UI thread, the refresh goes through the handler, so the adapter
				// update and pull-state reset are the same as for background reads.
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REFRESHVIEW);
			}
		}
	}

	// 在主线程中用 list 刷新列表
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_WHAT_REFRESHVIEW:
				// Every local reload also ends both pull animations and clears isRefresh, so any
				// reload finishes a pending pull gesture.
				hisAdapter.setItems(list);
				hisAdapter.notifyDataSetChanged();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				isRefresh = false;
				break;

			default:
				break;
			}
		}
	};
//删除历史通话记录请求
	private void executeDel() {
		// Set before sending, so that a re-login triggered by errorcode 7 retries the delete and
		// not the history fetch.
		isDel = true;
		String meetId = delMeeting.getMeetingID() + "";
		HttpTaskHelperImpl delImpl = new HttpTaskHelperImpl(getActivity());
		// Task types passed to HttpTaskHelperImpl: 106 here, 104 for history and 100 for login.
		delImpl.setTaskType(106);
		GetMeetingDetailRequest delRequest = new GetMeetingDetailRequest();
		MchAccount account = DFTApplication.getInstance().getAccount();
		delRequest.setMeetingID(meetId);
		String sessionId = account.getSessionID();
		delRequest.setSessionID(sessionId);
		// The request's own timestamp is read once and written back, so the sent value and the
		// signed value match.
		String timeStamp = delRequest.getTimestamp();
		delRequest.setTimestamp(timeStamp);
		// Signature is the MD5 of session ID, meeting ID, timestamp and a fixed suffix,
		// concatenated in that order.
		delRequest.setAuthstring(Tool.getMD5Str(new StringBuilder().append(
				account.getSessionID()).append(meetId).append(timeStamp)
				.append("AUTH_SALT_PLACEHOLDER").toString()));
		AsyncTaskHanlder task = new AsyncTaskHanlder(getActivity(),
				new AsyncTaskCallback() {
					@Override
					public void OnTaskFailed() {
						isDel = false;
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}

					@Override
					public void OnTaskComplete(Object result) {
						String httpRsult = String.valueOf(result);
						Loger.e(TAG, "删除httpRsult-->" + httpRsult);
						if (accountDao == null) {
							accountDao = new MchAccountDao(getActivity());
						}
						MchVercodeXmlParser queryParser = new MchVercodeXmlParser();
						accountDao.setMchVercodeXmlParser(queryParser);
						String resultStr = accountDao.handleXML(httpRsult);
						// The local row is removed only after a "success" reply, so a failed
						// request leaves the list unchanged.
						if (resultStr != null
								&& "success"
										.equalsIgnoreCase(resultStr)) {
							if (progressDialog.isShowing()) {
								isDel = false;
								progressDialog.cancel();
							}
							isDel = false;
							historyDao.delete(currAccount.getAccount(), delMeeting);
							delMeeting = null;
							updateListView(count);
						} else {
							// The reply is parsed again to read errorcode. For code 7, isDel stays
							// true and the dialog stays open while excuteLogin renews the session
							// and calls executeDel again.
							MchCreatingMeetingXmlParser failParser = new MchCreatingMeetingXmlParser();
							accountDao
									.setMchCreatingMeetingXmlParser(failParser);
							Map<String, Object> temp = accountDao
									.createMeeting_handleXML(httpRsult);
							String errorStr = (String) temp
									.get("errorcode");
							if (errorStr != null && Integer.parseInt(errorStr)==7) {
								excuteLogin();
							} else {
								isDel = false;
								if (progressDialog.isShowing()) {
									progressDialog.cancel();
								}
							}						
						}
					}

					@Override
					public void OnTaskCancle() {
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						isDel = false;
					}

					@Override
					public void OnTaskBegin() {
						// Created on the first delete and reused for later ones.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(getActivity());
							progressDialog.setMessage("正在删除，请稍后...");
							progressDialog.setCanceledOnTouchOutside(false);
						}
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}
				}, delImpl);
		task.execute(delRequest);
		
	}

	// 获取历史记录
	private void executeGetHistory() {
		// Set before sending, so pull-downs are ignored until one of the callbacks clears it.
		isRefresh = true;
		GetMeetingsRequest request = new GetMeetingsRequest();
		MchAccount account =DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setTimestamp(request.getTimestamp());
		sp = SharedPreferencesUtil.getInstance(getActivity());
		// Start time is read per account from the "lastGetHisTime" key, or an empty string when
		// nothing is stored yet.
		String lastTime = sp.getKeyStringValue("lastGetHisTime"
				+ account.getAccount(), "");
		request.setStartTime(lastTime);
		request.setSessionID(account.getSessionID());
		// Unlike the delete signature, this one covers only session ID, timestamp and the suffix.
		request.setAuthstring(Tool.getMD5Str(new StringBuilder().append(
				account.getSessionID()).append(request.getTimestamp())
				.append("AUTH_SALT_PLACEHOLDER").toString()));
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
		impl.setTaskType(104);
		AsyncTaskCallback callback = new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				isRefresh = false;
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();

			}

			@Override
			public void OnTaskComplete(Object result) {
				isRefresh = false;
				long startTime = System.currentTimeMillis();
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
				refreshListView.setLastUpdatedLabel(DateUtils.getYYYYMMDDHHMMSS(DateUtils.getNow()));
				String httpResult = String.valueOf(result);
				// The task reports transport failures with these two marker strings instead of a
				// response body.
				if ("IOException".equals(httpResult)
						||"NoData".equals(httpResult)) {
					Toast.makeText(getActivity(), "网络连接超时，请稍后重试", Toast.LENGTH_LONG)
							.show();
				} else {

					Loger.e(TAG, "历史记录列表" + httpResult);
					if (accountDao == null) {
						accountDao = new MchAccountDao(getActivity());
					}
					MchQueryMeetingsXmlParser parser = new MchQueryMeetingsXmlParser();
					accountDao.setMchQueryMeetingsXmlParser(parser);
					// Newlines and tabs are stripped before parsing.
					final String finalStr = httpResult.replace("\n", "")
					.replace("\t", "");
					Map<String, Object> resultMap = accountDao
							.meetings_handleXML(finalStr);
					// State "F" marks a failed reply; only errorcode 7 triggers action, and other
					// codes end silently.
					String status = (String) resultMap.get("state");
					if (status != null
							&& "F".equals(status)) {

						int errorcode = Integer.parseInt((String) resultMap
								.get("errorcode"));
						if (errorcode == 7) {
							excuteLogin();
						}
					} else {
						ArrayList<Meeting> meetingList = (ArrayList<Meeting>) resultMap
								.get("meetings");
						// Each meeting is inserted or updated under the current account. The fetch
						// time is saved in yyyyMMddHHmmss only when at least one meeting arrived,
						// so an empty reply keeps the old start time.
						int len = meetingList.size();
						if (len > 0) {
							if (historyDao == null) {
								historyDao = new HistoryDao(getActivity());
							}
							for (int i = 0; i < len; i++) {
								Meeting meeting = meetingList.get(i);
								historyDao.createOrUpdate(currAccount.getAccount(), meeting);
							}
							String nowDate = DateUtils.date2String(new Date(),
									"yyyyMMddHHmmss");
							sp.saveKeyStringValue("lastGetHisTime"
											+ currAccount.getAccount(),
									nowDate);
							updateListView(count);
						}
					}
					// The measured time covers only parsing and storing, not the network request.
					long endTime = System.currentTimeMillis();
					Log.e(TAG, "耗时-->" + (endTime - startTime));
				}
			}

			@Override
			public void OnTaskCancle() {
				isRefresh = false;
				refreshListView.onPullDownRefreshComplete();
				refreshListView.onPullUpRefreshComplete();
			}

			@Override
			public void OnTaskBegin() {

			}
		};

		AsyncTaskHanlder task = new AsyncTaskHanlder(getActivity(), callback,
				impl);
		task.execute(request);

	}
	//从本地数据库读取指定条数的历史记录并刷新列表
	private void updateListView(final int count) {
		new Thread() {
			public void run() {
				if (historyDao == null) {
					historyDao = new HistoryDao(getActivity());
				}
				list= (ArrayList<Meeting>) historyDao.getLimitMeeting(currAccount.getAccount(),count);
				mHandler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REFRESHVIEW);
			};
		}.start();
	}

	// 再次登录
	private void excuteLogin() {
		// Final because the callback reads impl.getResult() instead of its own result argument.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
		impl.setTaskType(100);
		LoginHttpRequest request = new LoginHttpRequest();
		final MchAccount account = DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		// The login signature is the MD5 of account, timestamp and the same suffix.
		request.setAuthstring(Tool.getMD5Str(new StringBuilder().append(
				account.getAccount()).append(request.getTimestamp())
				.append("AUTH_SALT_PLACEHOLDER").toString()));
		Log.e("提交的参数", request.toString());
		AsyncTaskCallback loginCallback = new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
			}

			@Override
			public void OnTaskBegin() {

			}

			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				MchAccountDao _accountDao = new MchAccountDao(getActivity());
				_accountDao.setLoginXmlParser(parser);
				String status = _accountDao.login_handleXML((String) impl
						.getResult());
				Log.e("result.toString--impl", status + "--"
						+ impl.getResult());
				if (status != null && "success".equalsIgnoreCase(status)) {
					// The new session ID is saved, stored locally and put into both CacheHolder
					// and DFTApplication. Later requests take their session from DFTApplication,
					// so the retry below uses it.
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					// Retries whichever operation hit errorcode 7.
					if (isDel) {
						executeDel();
					}else {
						executeGetHistory();
					}
					
				} else {
					parser.getErrCode();
					// Shows the server's error message when present, otherwise a generic network
					// message.
					if (parser.getErrMsg() != null && !parser.getErrMsg().equals("")) {
						String errMsg = parser.getErrMsg();
						Toast.makeText(getActivity(), errMsg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "网络异常",
								Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void OnTaskCancle() {

			}
		};
		AsyncTaskHanlder loginTask = new AsyncTaskHanlder(getActivity(),
				loginCallback, impl);
		loginTask.execute(request);
	}

}
