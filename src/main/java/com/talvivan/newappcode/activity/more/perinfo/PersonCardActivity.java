/*
 * Shows the logged-in account's business-card details for editing and saves them to the server. On
 * confirm, the email is checked and a request is built from the fields with an MD5 auth string. An
 * async task then sends the request; a "Y" status copies the fields into the application's account
 * and closes the screen. Error code 7 starts a re-login with the stored account and password,
 * stores the new session ID, and then resends the upload. One progress dialog covers the upload
 * and stays up across a re-login.
 */
package com.talvivan.newappcode.activity.more.perinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.SimpleResultParser;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.StringUtils;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

import java.util.Date;

public class PersonCardActivity extends Activity implements OnClickListener{

	private EditText et_name;
	private EditText et_english_name;
	private EditText et_job;
	private EditText et_email;
	private EditText et_company;
	private EditText et_department;
	private EditText et_address;
	
	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_check;
	
	/**
	 * Taken from the application in initDatas; executeUpdateLocalInfo writes the edited fields
	 * into it after a successful save.
	 */
	private MchAccount account;
	
	/**
	 * Built lazily in the first upload's OnTaskBegin and reused by later uploads, including the
	 * one resent after a re-login.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_person_card);
		initViews();
		initDatas();
		bindEvent();
	}
	
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back  = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_english_name = (EditText) findViewById(R.id.et_english_name);
		et_job = (EditText) findViewById(R.id.et_job);
		et_email = (EditText) findViewById(R.id.et_email);
		et_company = (EditText) findViewById(R.id.et_company);
		et_department = (EditText) findViewById(R.id.et_department);
		et_address = (EditText) findViewById(R.id.et_address);
	}

	private void initDatas() {
		account = DFTApplication.getInstance().getAccount();
		if(account != null){
			// A stored name fills the field; with a null or empty name, the field is instead made
			// enabled and clickable so a name can be typed.
			if(account.getAccountName()!=null && !account.getAccountName().equals("")){
				et_name.setText(account.getAccountName());
			}else{
				et_name.setClickable(true);
				et_name.setEnabled(true);
			}
			// Each remaining field is filled only when its value is non-null; an empty string is
			// still set, which simply leaves the field blank.
			if(account.getEnglishName() != null){
				et_english_name.setText(account.getEnglishName());
			}
			if(account.getJob() != null){
				et_job.setText(account.getJob());
			}
			if(account.getEmail() != null){
				et_email.setText(account.getEmail());
			}
			if(account.getCompany() != null){
				et_company.setText(account.getCompany());
			}
			if(account.getDepartment() != null){
				et_department.setText(account.getDepartment());
			}
			if(account.getAddress() != null){
				et_address.setText(account.getAddress());
			}
		}
		tv_title.setText("个人名片");
	}

	private void bindEvent() {
		iv_back.setOnClickListener(this);
		iv_check.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_check:
			String emailStr = et_email.getText().toString().trim();
			// An empty email is allowed, and only a non-empty one must pass the format check; for
			// example "" goes on to the upload, but "abc" shows the toast and stops the save.
			if(!"".equals(emailStr) && !StringUtils.checkEmailAddress(emailStr)){
				ToastUtil.toastShort("请您输入正确的邮箱地址！");
				return;
			}
			uploadOrModifyPersonInfo();
			break;
		}
	}

	/**
	 * 用界面内容更新内存中的账户信息并返回
	 */
	private void executeUpdateLocalInfo() {
		// The intent carries no extras; it only reports RESULT_OK to the caller, which must read
		// the changes from the application's account.
		Intent intent = new Intent();
		account.setAccountName(et_name.getText().toString());
		account.setEnglishName(et_english_name.getText().toString());
		account.setJob(et_job.getText().toString());
		account.setEmail(et_email.getText().toString());
		account.setCompany(et_company.getText().toString());
		account.setDepartment(et_department.getText().toString());
		account.setAddress(et_address.getText().toString());
		
		// Stores the updated account back on the application instance so other screens read the
		// edited values.
		DFTApplication.getInstance().setAccount(account);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	/**上传个人信息接口,(获取错误返回码)*/
	private void uploadOrModifyPersonInfo() {
		// Field values are read at send time, so the retry after a re-login sends whatever the
		// screen shows at that moment.
		UploadPersonInfoRequest request = prepareData();
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(93);
		AsyncTaskHanlder hanlder = new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskFailed() {
				hideProgressDialog();
			}

			@Override
			public void OnTaskComplete(Object result) {
				String resultStr = String.valueOf(result);
				SimpleResultParser paser = new SimpleResultParser();
				paser.parse(resultStr);
				// On success, executeUpdateLocalInfo copies the fields, sets RESULT_OK and
				// finishes; the toast is shown as the screen closes.
				if ("Y".equals(paser.getXmlStatus())) {//返回成功
					hideProgressDialog();
					executeUpdateLocalInfo();
					finish();
					ToastUtil.toastShort("个人名片保存成功");
				} else if(paser.getErrCode() == 7){
					excuteLogin();
				} else {
					hideProgressDialog();
					ToastUtil.toastShort("个人名片保存失败");
				}
			}

			@Override
			public void OnTaskCancle() {
				hideProgressDialog();
			}

			@Override
			public void OnTaskBegin() {
				if(progressDialog == null){
					progressDialog = new ProgressDialog(PersonCardActivity.this);
					progressDialog.setMessage("正在更新个人信息，请稍后...");
				}
				showProgressDialog();
			}
		}, impl);

		hanlder.execute(request);
	}
	
	private void showProgressDialog() {
		// The isShowing guard means a second OnTaskBegin, such as the one from the resend after a
		// re-login, does not show the dialog twice.
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private void hideProgressDialog(){
		// cancel() dismisses the dialog; the guard lets several outcome callbacks call this
		// without effect once it is hidden.
		if(progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}

	/**
	 * 设置上传到服务器的数据体
	 * 
	 * @return
	 */
	private UploadPersonInfoRequest prepareData() {
		UploadPersonInfoRequest req = new UploadPersonInfoRequest();
		// Account, session ID and auth inputs come from the application's current account, so a
		// resend after a re-login uses the refreshed session ID.
		MchAccount account = DFTApplication.getInstance().getAccount();
		req.setAccount(account.getAccount()); //唯一的
		req.setSessionID(account.getSessionID());
		String tempEmail = et_email.getText().toString();
		req.setEmail(tempEmail);
		req.setUsername(et_name.getText().toString());
		req.setEnglishName(et_english_name.getText().toString());
		req.setPosition(et_job.getText().toString());
		req.setCompany(et_company.getText().toString());
		req.setDepartment(et_department.getText().toString());
		req.setAddress(et_address.getText().toString());
		
		// The request's own timestamp is read once and set back, so the value sent is the same one
		// hashed into the auth string below.
		String timestamp = req.getTimestamp();
		req.setTimestamp(timestamp);
		String authstring = Tool.getMD5Str(account.getSessionID()
				+ timestamp + "AUTH_SALT_PLACEHOLDER");//鉴权：sessionID + 时间戳 + 固定串，取MD5
		req.setAuthstring(authstring);
		return req;
	}
	
	/**
	 * 重新登录以刷新sessionID，成功后重新上传个人信息
	 */
	private void excuteLogin() {
		HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(100);
		MchAccount account = DFTApplication.getInstance().getAccount();
		LoginHttpRequest request = new LoginHttpRequest();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());//32位MD5
		request.setLoginMode("1");
		// Login auth hashes the account name rather than the session ID, followed by the request's
		// timestamp and the same fixed string.
		request.setAuthstring(Tool.getMD5Str(account.getAccount()+ request.getTimestamp() + "AUTH_SALT_PLACEHOLDER"));
		Log.e("提交的参数", request.toString());
		AsyncTaskHanlder hanlder = new AsyncTaskHanlder(this, new AsyncTaskCallback() {
			@Override
			public void OnTaskFailed() {
				hideProgressDialog();
			}
			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				MchAccountDao _accountDao = new MchAccountDao(getApplicationContext());
				_accountDao.setLoginXmlParser(parser);
				// Parses the raw response kept by impl rather than the callback's result argument;
				// the parser is given to the DAO first, and its session ID and error fields are
				// read afterward.
				String status = _accountDao.login_handleXML((String)impl.getResult());
				Log.e("result.toString--impl", status+"--"+impl.getResult());
				if (status != null  && "success".equalsIgnoreCase(status)) {  //登录成功!
					// The account gets the new session ID and the current time, is saved through
					// the DAO, and is placed in CacheHolder and the application before the upload
					// is resent. This order matters because prepareData reads the session from the
					// application.
					MchAccount account = DFTApplication.getInstance().getAccount();
					account.setSessionID(parser.getSessionID());
	            	Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder cacheHolder = CacheHolder.getInstance();
					cacheHolder.setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					
					uploadOrModifyPersonInfo();//上传个人信息
				} else {
					//登录失败，错误原因
					hideProgressDialog();
					parser.getErrCode();
					// A null or empty server message falls back to the generic network-error text.
					if (parser.getErrMsg() != null && !parser.getErrMsg().equals("") )
					{
						String errorMsg = parser.getErrMsg();
						Toast.makeText(PersonCardActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonCardActivity.this, "网络异常", Toast.LENGTH_LONG).show();
					}
				}
			}  
			@Override
			public void OnTaskCancle() {
				hideProgressDialog();
			}
			@Override
			public void OnTaskBegin() {
			}
		},impl);
		hanlder.execute(request);
	}
}
