/*
 * Shows the details of one past call meeting and lets the user start a new call with the same
 * people. onCreate reads the meeting id from the intent and fetches the meeting with a task-type
 * 105 request. updateView then turns the returned chair group and member children into the contact
 * list, the date labels and the duration. The start button calls creatingMeeting, which builds a
 * user list from the adapter and sends it through MyAsyncTask. Both paths share the isCall flag
 * and the progress dialog. When the server reports an expired session, excuteLogin refreshes the
 * session and uses isCall to decide whether to retry creating the meeting or to reload the
 * details.
 */
package com.talvivan.newappcode.history;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.ui.history.Child;
import com.talvivan.scut.ui.history.Group;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.DateUtils;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
 * 历史通话详情界面
 * 
 */
public class HistoryDetailActivity extends Activity implements OnClickListener {
	/**用于Debug的TAG号*/
	private final String TAG = "HistoryDetailActivity";
	private TextView tvTitle;// 标题
	private ImageView ivBack;// 返回按钮
	private ImageView ivCheck;// 勾选按钮
	/**
	 * dayStr and dayNum receive the first two strings that DateUtils.getDateStr returns for the
	 * meeting start time, and tvPeriod shows the duration in minutes.
	 */
	private TextView dayStr, dayNum, tvPeriod;
	private ListView lvContacts;// 显示联系人列表
	private Button btnStart;// 开始按钮

	/** 与服务器交互的异步线程 */
	private HttpTaskHelperImpl httpImpl;

	/** 进度条 */
	private CustomProgressDailog progressDialog;

	/**
	 * Created in initData and refilled by updateView; creatingMeeting reads its contact list back,
	 * so the people shown are the people sent in the creation request.
	 */
	private HisDetailContactorAdapter lvAdapter;

	/**
	 * Kept as a field so excuteLogin can reload the same meeting after the session is refreshed.
	 */
	private int meetingID;// 会议ID
	/**
	 * Kept as a field because updateView reads getTotalMills from the parser that handled the
	 * latest detail response.
	 */
	private MchQueryMeetingXmlParser queryParser;

	/**member contactor list max size*/
	private int MAX_SIZE = 8;

	/**Dao Account object, used to set up db on the Android device.*/
	private MchAccountDao _accountDao;
	//标志是否已经开始通话
	private boolean isCall = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes tvTitle and excuteGetDetail
		// shows the progressDialog that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_his);
		initView();
		initData();
		bindEvens();
	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivCheck = (ImageView) findViewById(R.id.iv_check);
		lvContacts = (ListView) findViewById(R.id.lv_contacts);

		btnStart = (Button) findViewById(R.id.tv_start_call);
		dayStr = (TextView) findViewById(R.id.day_str);
		dayNum = (TextView) findViewById(R.id.day_num);
		tvPeriod = (TextView) findViewById(R.id.tv_period);

		progressDialog = new CustomProgressDailog(this);
		progressDialog.setMessage("正在加载，请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 初始化数据
	 * */
	private void initData() {
		lvAdapter = new HisDetailContactorAdapter(this);
		// The launching intent must carry extras; if the "meetingid" key is missing, Bundle.getInt
		// returns 0.
		meetingID = this.getIntent().getExtras().getInt("meetingid");

		tvTitle.setText("通话详情");
		ivCheck.setVisibility(View.GONE);

		// 执行获取详细会议记录
		excuteGetDetail(meetingID);

	}

	/**
	 * 初始化控件事件
	 * */
	private void bindEvens() {
		ivBack.setOnClickListener(this);
		btnStart.setOnClickListener(this);
	}

	/**
	 * 发送获取会议记录详情的根据meetingid请求
	 */
	private void excuteGetDetail(int meetingid) {
		// Shown before the request is built; OnTaskBegin shows it again only if it is not already
		// showing.
		progressDialog.show();

		HttpTaskHelperImpl httpImpl = new HttpTaskHelperImpl(getApplicationContext());
		httpImpl.setTaskType(105);

		GetMeetingDetailRequest httpRequest = new GetMeetingDetailRequest();
		MchAccount account = DFTApplication.getInstance().getAccount();

		httpRequest.setSessionID(account.getSessionID());
		// The timestamp is read once and used both as the request field and inside the MD5 auth
		// string (session ID + meeting id + timestamp + key), so the two always match.
		String timestamp = httpRequest.getTimestamp();
		httpRequest.setTimestamp(timestamp);
		httpRequest.setAuthstring(Tool.getMD5Str(account.getSessionID()+meetingid+timestamp+"YOUR_AUTH_KEY"));
		httpRequest.setMeetingID(meetingid + "");

		new AsyncTaskHanlder(getApplicationContext(), new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				if(progressDialog.isShowing())
					progressDialog.cancel();
			}

			@Override
			public void OnTaskComplete(Object result) {

				// String.valueOf turns a null result into the text "null", which then goes to the
				// parser like any other response.
				String httpRsult = String.valueOf(result);
				Loger.e(TAG, "httpRsult-->" + httpRsult);
				queryParser = new MchQueryMeetingXmlParser();
				// 获取结果
				boolean status = queryParser.parseState(httpRsult);
				if (!status) {// 状态错误
					// Error code 7 means the session expired: excuteLogin runs with isCall false,
					// so after a successful login it calls excuteGetDetail again, which shows the
					// dialog that this callback cancels below.
					if (queryParser.getErrCode() == 7) // session 已经过期
						excuteLogin();
					else {
						String errMsg = queryParser.getErrMsg();
						Loger.e(TAG, "status = " + status + ", errMsg = " + errMsg);
					}
				} else {

					// Only the first group is used by updateView; it holds the chair phone and the
					// start time.
					List<Group> groups = queryParser.parseGroup(httpRsult, null);
					Loger.e(TAG, "groups =>" + groups);

					List<Child> childs = queryParser.parseChild(httpRsult);
					Loger.e(TAG, "childs =>" + childs);

					updateView(groups, childs);

				}
				if(progressDialog.isShowing())
					progressDialog.cancel();
			}

			@Override
			public void OnTaskCancle() {
				if(progressDialog.isShowing())
					progressDialog.cancel();
			}

			@Override
			public void OnTaskBegin() {
				if (!progressDialog.isShowing())
					progressDialog.show();
			}
		}, httpImpl).execute(httpRequest);

	}

	/**
	 * 解析获取会议记录结果
	 * 
	 * @param groups
	 * @param childs
	 */
	protected void updateView(List<Group> groups, List<Child> childs) {
		ArrayList<MchContactor> list = new ArrayList<MchContactor>();
		// Assumes the response held at least one group. The chair row always comes first, followed
		// by one row per child.
		Group group = groups.get(0);
		long startTime = group.getGroupTimeMillis();
		String []timeDetail = DateUtils.getDateStr(startTime);
		HashMap<String,String >nameMap = CacheHolder.getInstance().getNameMap();
		String chairPhone = group.getPhoneNumber();
		MchContactor holder = new MchContactor();
		String chairName = nameMap.get(chairPhone);
		// A chair phone with no entry, or an empty name, in the cached name map is shown as "匿名".
		if (chairName == null || "".equals(chairName))// 未找到
			chairName = "匿名";
		holder.setName(chairName);
		holder.setPhone(chairPhone);
		list.add(holder);
		
		// Member rows take the child's name exactly as the response gives it; unlike the chair,
		// they are not looked up in the name map.
		int len = childs.size();
		for (int i = 0; i < len; i++) {
			Child child = childs.get(i);
			MchContactor user = new MchContactor();
			String tempName = child.getChildName();
			String tempNum = child.getChildPhoneNumber();
			user.setName(tempName);
			user.setPhone(tempNum);
			
			list.add(user);
		}
		if(lvAdapter==null)
			lvAdapter = new HisDetailContactorAdapter(this);
		lvAdapter.setItems(list);
		lvContacts.setAdapter(lvAdapter);
		
		dayStr.setText(timeDetail[0]);
		dayNum.setText(timeDetail[1]);
		// For example, a total of 12 from the parser is shown as "12分钟".
		tvPeriod.setText(queryParser.getTotalMills()+"分钟");

	}

	protected void onResume() {

		super.onResume();
	};

	protected void onDestroy() {

		super.onDestroy();
	}
	
	
	/**
	 * Logs in again with the stored account and password in login mode "1", signing with MD5 of
	 * account + timestamp + key, then resumes whichever request hit the expired session.
	 */
	private void excuteLogin(){
		
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(100);

		LoginHttpRequest request = new LoginHttpRequest();
		MchAccount account = DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		request.setAuthstring(Tool.getMD5Str(account.getAccount() + request.getTimestamp() + "YOUR_AUTH_KEY"));
		
		Log.e("提交的参数", request.toString());
		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				if(progressDialog.isShowing())
					progressDialog.cancel();
				isCall = false;
			}

			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser loginXmlParser = new LoginXmlParser();
				MchAccountDao _accountDao = new MchAccountDao(HistoryDetailActivity.this);
				_accountDao.setLoginXmlParser(loginXmlParser);
				// Parses the text held by impl.getResult() rather than the callback's result
				// argument.
				String statu = _accountDao.login_handleXML((String) impl.getResult());
				Log.e("result.toString--impl", statu + "--" + impl.getResult());
				if (statu != null && "success".equalsIgnoreCase(statu)) {

					// The new session ID and the current time are saved on the account, stored
					// through the DAO and pushed to CacheHolder and DFTApplication, so the retried
					// request signs with the fresh session.
					account.setSessionID(loginXmlParser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					if(isCall){//从创建会议进来
						creatingMeeting();
					}else{//从获取会议详情进来
						excuteGetDetail(meetingID);
					}
				} else {
					// On a failed login the dialog is closed and isCall is cleared so the start
					// button works again. The toast shows the server message, or "网络异常" when there
					// is none.
					if(progressDialog.isShowing())
						progressDialog.cancel();
					isCall = false;
					loginXmlParser.getErrCode();
					if (loginXmlParser.getErrMsg() != null && !loginXmlParser.getErrMsg().equals("")) {
						String errMsg = loginXmlParser.getErrMsg();
						Toast.makeText(HistoryDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(HistoryDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void OnTaskBegin() {
			}

			@Override
			public void OnTaskCancle() {
			}
		}, impl).execute(request);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_start_call://条状到通话界面，执行创建会议
			// Stops a second creation request while one is in flight; the dialog only tells the
			// user to wait.
			if(!isCall){
				//默认自己作为主席，加入会议
				creatingMeeting();
			}else{
				final CommonDialog createDialog = new CommonDialog(this);
				createDialog.setContent("正在为您创建通话，请稍候...");
				createDialog.setTitle("提示");
				createDialog.setBtnNoCancelClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						createDialog.cancel();
					}
				});
				createDialog.show();
			}
			break;
		}
	}

	/**
	 * update time str to long
	 * 
	 * @param timeStr
	 * @return
	 */
	public long getTimeMillis(String timeStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long longTime = 0;
		Date date;
		try {
			date = sdf.parse(timeStr);
			longTime = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return longTime;
	}

	/**
	 * creating a meeting
	 */
	private void creatingMeeting() {// 创建会议
		// Example: the chair row plus three members gives size 4, which passes both checks
		// (greater than 0, less than 8).
		ArrayList<MchContactor> contacts = lvAdapter.getContactsList();
		int size = contacts.size();
		if (size >0){
			if(size < MAX_SIZE){
				isCall = true;
				httpImpl = new HttpTaskHelperImpl(getApplicationContext());
				httpImpl.setTaskType(103);

				MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
				String timestamp = request.getTimestamp();
				request.setTimestamp(timestamp);

				MchAccount account = DFTApplication.getInstance().getAccount();

				request.setChairPhone(account.getAccount());
				request.setAccount(account.getAccount());
				request.setSessionID(account.getSessionID());
				request.setAuthstring(Tool.getMD5Str(account.getSessionID()+account.getAccount() +  timestamp + "YOUR_AUTH_KEY"));

				// Entries are written as "name,phone" and joined with ";", skipping your own
				// number because you are already the chair. With rows self, B and C, i=0 is
				// skipped, i=1 appends "B,pb;" and i=2 appends "C,pc", giving "B,pb;C,pc".
				StringBuffer useList =  new StringBuffer();
				MchContactor item;
				for(int i=0;i<size;i++){
					item =  contacts.get(i);
					// 自己已作为主席，不再加入成员列表
					if(!TextUtils.equals(item.getPhone(), account.getAccount())){
						useList.append(item.getName()).append(",").append(item.getPhone());
						if(i != size-1)
						  useList.append(";");
					}
				}
				request.setUserList(useList.toString());
				MyAsyncTask task = new MyAsyncTask();
				task.execute(request);
			}else{
				Toast.makeText(this, "联系人最多可以添加7个", Toast.LENGTH_LONG).show();
			}
		}else
			Toast.makeText(this, "请最少添加一个成员", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Sends the creation request on a background thread and returns either the response body or a
	 * short error text. onPostExecute parses that text on the UI thread and shows the result.
	 */
	class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String>{
		@Override
		protected void onPostExecute(String result) {
			// The DAO is created on first use and kept in the field for later requests.
			if(_accountDao == null) _accountDao = new MchAccountDao(HistoryDetailActivity.this);
			MchCreatingMeetingXmlParser xmlParser = new MchCreatingMeetingXmlParser();
			_accountDao.setMchCreatingMeetingXmlParser(xmlParser);
			
			HashMap<String, Object> creatingMeetingMap = _accountDao.createMeeting_handleXML(result);
			final String state = (String)creatingMeetingMap.get("state");
			// A state of "Y" means the meeting was created; anything else, including a missing
			// state, counts as an error.
			if(state != null && "Y".equals(state)){ //success
				if(progressDialog.isShowing())
					progressDialog.cancel();
				isCall = false;
				final CommonDialog dialog = new CommonDialog(HistoryDetailActivity.this);
				dialog.setContent(R.string.alert_createmeeting_ok);
				dialog.setTitle("提示");
				
				dialog.setBtnNoCancelClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				dialog.show();
			}else{//error
				String msg = (String)creatingMeetingMap.get("msg");
				// On a "会话超时" reply isCall stays true, so the login started here retries
				// creatingMeeting once the session is refreshed.
				if(msg!=null && msg.equals("会话超时")){
					excuteLogin();
				}else{
					if(progressDialog.isShowing())
						progressDialog.cancel();
					isCall = false;
					Toast.makeText(HistoryDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog normally already exists from initView; this branch only covers a null
			// dialog and gives it its own message.
			if(progressDialog == null) {
				progressDialog = new CustomProgressDailog(HistoryDetailActivity.this);
				progressDialog.setMessage("正在发起通话，请稍后...");
				progressDialog.setCanceledOnTouchOutside(false);
			}
			if(!progressDialog.isShowing())progressDialog.show();
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(MchCreatingMeetingHttpRequest... params) {
			MchCreatingMeetingHttpRequest creatingMeetingHttpRequest = params[0];
			StringBuilder responseData = new StringBuilder();
			// With no network the text "NetWork error!" is returned, and onPostExecute parses it
			// as the server's reply.
			if(!HttpUtil.isNetWorkConnected(HistoryDetailActivity.this)){
				responseData.append("NetWork error!");
			}else{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);
				String url = Cons.URI_CREATMEETING;
				// The parameters are appended straight after Cons.URI_CREATMEETING, joined with
				// "&". Only userList is passed through Uri.encode, since it holds commas,
				// semicolons and names that may be non-ASCII.
				url = (url + "&" + "sessionID=" + creatingMeetingHttpRequest.getSessionID()
						+ "&" + "chairPhone=" + creatingMeetingHttpRequest.getChairPhone() 
						+ "&" + "userList=" + Uri.encode(creatingMeetingHttpRequest.getUserList())
						+ "&" + "timestamp=" + creatingMeetingHttpRequest.getTimestamp()
						+ "&" + "authstring=" + creatingMeetingHttpRequest.getAuthstring());
				
				HttpGet request = new HttpGet(url);
				try {
					HttpResponse response = httpClient.execute(request);
					// On a non-200 status the status line itself becomes the returned text.
					if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ){
						Loger.d(Cons.URI_CREATMEETING,
								"HttpPost Method failed: " + response.getStatusLine());
						responseData.append(response.getStatusLine());
						httpPost.abort();
					}else{
						// Read the response body.
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							// Read as UTF-8, line by line, with a newline added after each line.
							BufferedReader rd = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"), 8192);   
							String _tempString  = null;
							while( (_tempString=rd.readLine()) != null){
								responseData.append(_tempString + "\n");
							}
							rd.close();
						}
					}
				} catch (UnsupportedEncodingException e) {
					// Each exception clears isCall on the background thread and returns the
					// exception name as the response text.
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
					Loger.d(TAG ,"IOException");
					responseData.append("IOException");
					e.printStackTrace();
				}
			}
			
			Log.e(TAG, responseData+"");
			return responseData+"";//创建会议返回结果
		}
	}


}
