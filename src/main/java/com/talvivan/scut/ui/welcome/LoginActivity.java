/*
 * Shows a sign-in screen that fills in saved credentials, sends them to the server in a background
 * task, and on success records the account locally and opens the home screen. onCreate starts a
 * version check, then finds the views, loads preferences and attaches listeners. onResume repeats
 * the preference load so the fields match whatever the last login saved. login builds the request,
 * and an AsyncTaskHanlder runs it through a HttpTaskHelperImpl that the callback later reads for
 * the raw response. The DAO and this activity share one parser, which holds the session ID or
 * error message that the callback reads after parsing.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.VersionUtil;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.util.Date;

public class LoginActivity extends Activity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Handed to _accountDao in initDatas, so after login_handleXML runs this same instance holds
	 * the session ID and error message read in the completion callback.
	 */
	private LoginXmlParser _parser;
	private MchAccountDao _accountDao;

	private TextView tv_forget_password;

	private EditText et_user,et_password;
	private CheckBox cb_remember_password;

	private Button btn_login,btn_register;
	private SharedPreferencesUtil sharedPre;
	/**
	 * Horizontal touch position recorded on press; onTouch compares it with endX to detect a
	 * leftward swipe.
	 */
	private float startX;
	private float endX;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_new);
		checkUpdate();
		initViews();
		initDatas();
		bindEvent();	
	}	
	private void initViews() {
		btn_register = (Button) findViewById(R.id.btn_register);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		cb_remember_password = (CheckBox) findViewById(R.id.cb_remember_password);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		btn_login = (Button) findViewById(R.id.btn_login);
	}
	private void bindEvent() {
		btn_register.setOnClickListener(this);
		tv_forget_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		findViewById(R.id.ll_out).setOnTouchListener(this);
		findViewById(R.id.ll_1).setOnTouchListener(this);
		findViewById(R.id.ll_2).setOnTouchListener(this);
		findViewById(R.id.ll_3).setOnTouchListener(this);
	}
	/**
	 * The DAO must receive the parser before any login, because the callback reads results from
	 * this exact instance.
	 */
	private void initDatas() {
		sharedPre = SharedPreferencesUtil.getInstance(this);
		_accountDao = new MchAccountDao(this);
		_parser = new LoginXmlParser();
		_accountDao.setLoginXmlParser(_parser);	
		String userName=sharedPre.getKeyStringValue("loginUserName", "");
		String password=sharedPre.getKeyStringValue("loginPassword","");
		// Both stored values must be non-empty to count as remembered; if either is empty, both
		// fields are cleared and the box is unchecked.
		if (!userName.equals("")&&!password.equals("")) {
			et_user.setText(userName);
			et_password.setText(password);
			cb_remember_password.setChecked(true);
			return;
		} else {
			et_user.setText("");
			et_password.setText("");
			cb_remember_password.setChecked(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String userName=sharedPre.getKeyStringValue("loginUserName", "");
		String password=sharedPre.getKeyStringValue("loginPassword","");
		if (!userName.equals("")&&!password.equals("")) {
			et_user.setText(userName);
			et_password.setText(password);
			cb_remember_password.setChecked(true);
			return;
		} else {
			et_user.setText("");
			et_password.setText("");
			cb_remember_password.setChecked(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_register:
			// 跳转注册界面
			intentToRegister();
			break;
		case R.id.tv_forget_password:
			// 跳转忘记密码
			intent= new Intent(this,GetVerificationActivity.class);
			// Passes the trimmed account text, which may be empty, under the "Account" extra.
			intent.putExtra("Account", et_user.getText().toString().trim());
			startActivity(intent);
			break;
		case R.id.btn_login:
			// 登陆逻辑
			if(et_user.getText().toString().equals("")){
				Toast.makeText(this, "请输入账号或手机号", 0).show();
			} else if (et_password.getText().toString().equals("")) {
				Toast.makeText(this, "请输入密码", 0).show();
			} else {
				if (HttpUtil.isNetWorkConnected(LoginActivity.this)) {
					login();
				} else {
					Toast.makeText(LoginActivity.this, "请检查网络是否连接正常", 1).show();
				}
			}			
			break;		
		}
				
	}
		
	private void intentToRegister() {
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
		// Finishing here means pressing back on the registration screen does not return to this
		// login screen.
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}
	
	/**
	 * 登陆
	 * */
	private void login() {
		// Final because the callback reads impl.getResult(); the same instance is given to
		// AsyncTaskHanlder, which fills it.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(100);
		final CustomProgressDailog myDialog = new CustomProgressDailog(this);
		myDialog.setMessage("正在登录中……");
		myDialog.setCanceledOnTouchOutside(false);
		LoginHttpRequest request = new LoginHttpRequest();
		request.setAccount(et_user.getText().toString().trim());
		request.setPassword(et_password.getText().toString().trim());
		request.setLoginMode("1");
		// The auth string is the MD5 of the trimmed account, the request's own timestamp value and
		// a fixed suffix, so it is tied to the timestamp held in this request.
		request.setAuthstring(Tool.getMD5Str(et_user.getText().toString().trim()+request.getTimestamp()+"AUTH_SALT_PLACEHOLDER"));		
		AsyncTaskHanlder hl = new AsyncTaskHanlder(this, new AsyncTaskCallback() {			
			@Override
			public void OnTaskFailed() {
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}				
			}			
			@Override
			public void OnTaskComplete(Object obj) {
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}
				// The parsed result must equal "success", ignoring case; null or any other value
				// takes the error branch.
				Object result = _accountDao.login_handleXML((String) impl.getResult());
				if (result != null && "success".equalsIgnoreCase((String) result)) {
					// Blocks a second tap while navigating away; it is made clickable again only
					// in the failure branch.
					btn_login.setClickable(false);
					MchAccount account = new MchAccount();
					account.setAccount(et_user.getText().toString().trim());
					account.setPassword(et_password.getText().toString().trim());
					TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); // 取得相关系统服务
					String imsi = mTelephonyMgr.getSubscriberId(); // 取得SIM卡识别号（唯一识别
					String imei = mTelephonyMgr.getDeviceId(); // 取得设备号（注册的设备号）
					String opinfo = mTelephonyMgr.getSimOperatorName(); // 取得运营商信息
					account.setImei(imei);
					account.setImsi(imsi);
					account.setOpinfo(opinfo);
					account.setSessionID(_parser.getSessionID()); // 取得会话ID
					Date date = new Date();
					account.setRegtime(date);
					// The same account object is saved through the DAO, cached in CacheHolder and
					// DFTApplication, and passed to HomeActivity as the "account" extra.
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					//保存登陆信息
					if (cb_remember_password.isChecked()) {
						sharedPre.saveKeyStringValue("loginUserName", et_user.getText().toString().trim());
						sharedPre.saveKeyStringValue("loginPassword", et_password.getText().toString().trim());
						sharedPre.saveKeyBooleanValue("remAndAutoLogin", true);
					} else {
						sharedPre.saveKeyStringValue("loginUserName", "");
						sharedPre.saveKeyStringValue("loginPassword", "");
						sharedPre.saveKeyBooleanValue("remAndAutoLogin", false);
					}
					Intent intent = new Intent();
					DFTApplication.getInstance().setAccount(account);
					intent.setClass(LoginActivity.this, HomeActivity.class);
					intent.putExtra("account", account);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
				} else {
					_parser.getErrCode();
					// Shows the parser's message when it is non-empty, otherwise a generic network
					// error toast.
					if (_parser.getErrMsg() != null && !_parser.getErrMsg().equals("")) {
						String errMsg = _parser.getErrMsg();
						Toast.makeText(getApplicationContext(), errMsg, 1).show();
					} else {
						Toast.makeText(LoginActivity.this, "网络异常", 1).show();
					}
					btn_login.setClickable(true);
				}
					
			}				
			@Override
			public void OnTaskCancle() {
				// The dialog is closed on failure, cancel and completion alike; the isShowing
				// guards make repeated calls harmless.
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}				
			}				
			@Override
			public void OnTaskBegin() {
				// Shown when the task starts, so the dialog appears only once the request is under
				// way.
				if (!myDialog.isShowing()) {
					myDialog.show();
				}				
			}
		},impl);
		hl.execute(request);
	
	}
	
	// 获取版本号  
	private int getVersionCode(Context ctx) {  
	    int versionCode = 0;  
	    try {  
	        // ---get the package info---  
	        PackageManager pm = ctx.getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);  
	        versionCode = pi.versionCode;  
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();  
	    
	    }  
	    return versionCode;  
	}  
	
	/**
	 * 检查版本
	 */
	private void checkUpdate() {
		// The listener gets version info fetched from Cons.URI_VERSION and shows the update prompt
		// only when shouldUpdate accepts the installed version code.
		VersionUtil.Singleton.getVersionInfo(Cons.URI_VERSION, new VersionUtil.onGetVersionListener() {
			@Override
			public void onGetVersion(VersionUtil version) {
				int versionCodeNow = getVersionCode(LoginActivity.this);
				if (version.shouldUpdate(versionCodeNow)) {
					version.showUpdate(LoginActivity.this, "版本更新", 0);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指按下屏幕
				startX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:// 手指移动
				endX = event.getX();
				break;
			case MotionEvent.ACTION_UP:// 手指离开屏幕
				endX = event.getX();
				// Example: press at x=500 and release at x=250 gives 250, over 200, so
				// registration opens; a rightward swipe gives a negative difference and does
				// nothing.
				if (startX - endX > 200) {// 若负责距离超过200像素
					intentToRegister();
				}
				break;
		}
		return true;
	}
}
