/*
 * Drives phone-number verification and registration. onCreate reads the phone number from the
 * launching intent, starts a 60-second countdown on the get-code button, and wires two buttons.
 * One sends a verification-code request (task type 101) and the other a registration request (task
 * type 102), both through AsyncTaskHanlder. Both requests report back to this activity's
 * AsyncTaskCallback methods, which tell them apart only by the static operationCode set just
 * before each execute. On a successful registration the account is stored through MchAccountDao,
 * cached in CacheHolder and the number saved to the "mch" preferences, then MainActivity opens.
 */
package com.talvivan.scut.ui.welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.http.model.MchRegHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.MchRegistXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.ui.main.MainActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.preferences.MchSharedPreferences;

import java.util.Date;

/**
 * Description:没有注册过用户自动进入该界面
 */
@SuppressLint("ResourceAsColor")
public class VertificationActivity extends Activity implements AsyncTaskCallback {

	private SharedPreferences settings;
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate from the
	 * "phonenumber" extra.
	 */
	private static String registerNumber = null; // 注册的手机号
	private TextView textview_phonenumber_activityverification = null; // 手机号显示区域
	private thentimecount thentime = null; // 重新发送短信计时器
	private AutoCompleteTextView autocomplete = null; // 验证码输入框
	private Button getcodeButton; // 获取验证码控件
	private Button registerButon = null; // 注册按钮
	/**
	 * Fallback service id, used only when the "mch" preferences hold no "serviceid" entry.
	 */
	private int choosedService = 1;
	private Toast toast;
	private MchAccountDao _accountDao;
	private MchRegistXmlParser _parser;
	private MchVercodeXmlParser vercode_parser;
	private HttpTaskHelperImpl _helperImpl;// 辅助casynctask 联网的变量
	private String timestampString = null; // 时间戳
	private String phoneString; // 电话号码
	private String passwordString; // 密码
	/**
	 * 0 until a button is tapped, then 1 for a code request or 2 for registration. OnTaskBegin,
	 * OnTaskComplete and OnTaskFailed branch on it, so it must be set before the request is
	 * executed.
	 */
	private static int operationCode = 0; // 当前操作
	private MchSharedPreferences msp = null;
	private static Boolean isFirstLogined = true; // 是不是首次进入
	/**
	 * These values match the literals 1 and 2 that the callbacks compare against operationCode.
	 */
	private int Operation1 = 1; // 操作1：获取验证码
	private int Operation2 = 2; // 操作2：注册
	private CustomProgressDailog progressDialog = null;
	private String result;
	private TimeCount Firsttime; // 第一次获取验证码的定时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏Title
		setContentView(R.layout.activity_phonenumberintification);
		msp = new MchSharedPreferences(this);
		isFirstLogined = true;
		// Counts down 60000 ms in 1000 ms ticks, so the get-code button stays locked for about a
		// minute after the screen opens.
		Firsttime = new TimeCount(60000, 1000);
		Firsttime.start();
		// The launching intent must carry extras; getExtras() returns null otherwise and this line
		// throws.
		registerNumber = getIntent().getExtras().getString("phonenumber");

		textview_phonenumber_activityverification = (TextView) findViewById(R.id.textview_phonenumber_activityverification);
		textview_phonenumber_activityverification.setText(registerNumber);

		_helperImpl = new HttpTaskHelperImpl(this);
		_accountDao = new MchAccountDao(this);
		_parser = new MchRegistXmlParser();
		vercode_parser = new MchVercodeXmlParser();
		// The same parser instances stay in the fields, because OnTaskComplete reads the error
		// message from _parser after the DAO has parsed the response.
		_accountDao.setMchRegistXmlParser(_parser);
		_accountDao.setMchVercodeXmlParser(vercode_parser);

		// 获取验证码按钮和注册按钮
		getcodeButton = (Button) findViewById(R.id.bt_vertification_getcode);
		registerButon = (Button) findViewById(R.id.bt_vertificode_register);

		// 输入验证码控件
		autocomplete = (AutoCompleteTextView) findViewById(R.id.editText_verificationcode_activityverification);
		// 输入过程中两个按钮无法点击，输入完成后恢复可点击
		autocomplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit disables both buttons and afterTextChanged re-enables them, so after
				// typing both buttons are clickable again. During a countdown, the next onTick
				// locks the get-code button again.
				getcodeButton.setClickable(false);
				registerButon.setClickable(false);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				registerButon.setClickable(true);
				getcodeButton.setClickable(true);
			}
		});

		// 点击获取验证码按钮
		getcodeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set first so that the shared callbacks treat this response as a code request.
				operationCode = Operation1;
				isFirstLogined = false;
				getcodeButton.setText("获取中……");
				getcodeButton.setClickable(false);
				getcodeButton.setBackgroundColor(R.color.gray_background);
				registerButon.setClickable(false);
				_helperImpl.setTaskType(101);
				AsyncTaskHanlder handler = new AsyncTaskHanlder(VertificationActivity.this,
						VertificationActivity.this, _helperImpl);// 利用辅助类穿参数
				MchVerCodeHttpRequest httpModel = new MchVerCodeHttpRequest();
				// The same timestamp goes into both the auth string and the request, so the server
				// can recompute md5(phone + timestamp + salt).
				String time = httpModel.getTimestamp();
				httpModel.setAuthstring(Tool.getMD5Str(registerNumber + time
						+ "YOUR_AUTH_SALT"));// 授权参数 md5(phone+timestamp+salt)
				httpModel.setAccount(registerNumber);
				httpModel.setTimestamp(time);
				handler.execute(httpModel);

			}
		});
		// 点击注册按钮
		registerButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operationCode = Operation2;
				// Only input of exactly six characters is sent. The length is checked before trim,
				// so "12345 " passes the check but sends "12345".
				if (autocomplete.getText().toString().length() == 6) {
					registerButon.setClickable(true);
					autocomplete.isEnabled();
					passwordString = autocomplete.getText().toString().trim(); // 获取输入框的值，以便后面用来和phone string组成authstring
					_helperImpl.setTaskType(102);
					AsyncTaskHanlder handler = new AsyncTaskHanlder(VertificationActivity.this,
							VertificationActivity.this, _helperImpl);// 利用辅助类穿参数
					MchRegHttpRequest httpModel = new MchRegHttpRequest();
					phoneString = registerNumber;
					timestampString = httpModel.getTimestamp();// 获取当前的时间戳
					// The code entered doubles as the password. It is hashed in the order phone,
					// code, timestamp, salt, and the same timestamp is sent in the request.
					String authstring = Tool.getMD5Str(phoneString + passwordString + timestampString + "YOUR_AUTH_SALT");
					// 上方为授权参数加密转换形式
					httpModel.setAccount(registerNumber);
					httpModel.setPassword(passwordString);
					httpModel.setTimestamp(timestampString);
					httpModel.setAuthstring(authstring);
					handler.execute(httpModel);
				} else {
					Toast.makeText(getApplicationContext(), "请正确输入刚收到的六位验证码", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 说明:注册页面开始连接服务器时启动的进度条
	 */
	private void startProgressDialog() {
		// Created lazily and set to null on stop, so each registration request gets a fresh
		// dialog.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDailog(this);
			progressDialog.setMessage("注册过程中");
		}

		progressDialog.show();

	}

	/**
	 * 说明:对注册的进度条关闭
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 说明:获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Parameter one milliseconds in the future Parameter two : In
		 * milliseconds the interval of countdown
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {// 计时完毕时触发
			if (Firsttime != null) {
				Firsttime.cancel();
			}

		}

		/**
		 * Integer division truncates, so 59500 ms shows "59". The button is restored on the tick
		 * that shows "1", not in onFinish, which only cancels the timer.
		 */
		public void onTick(long millisUntilFinished)// 计时过程显示
		{
			String leftTime = String.valueOf(millisUntilFinished / 1000);
			getcodeButton.setText("重新获取(" + leftTime + ")");
			getcodeButton.setBackgroundColor(R.color.gray_background);
			if (leftTime.equals("1")) {
				getcodeButton.setText("重新获取");
				registerButon.setClickable(true);
				getcodeButton.setClickable(true);
				getcodeButton.setBackgroundResource(R.drawable.botton02);
			} else {

				getcodeButton.setClickable(false);
			}
		}
	}

	/**
	 * 说明:再次点击获取验证码后的计时
	 */
	class thentimecount extends TimeCount {

		public thentimecount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (thentime != null) {
				thentime.cancel();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String leftTime = String.valueOf(millisUntilFinished / 1000);
			getcodeButton.setText("重新获取(" + leftTime + ")");
			getcodeButton.setBackgroundColor(R.color.gray_background);
			if (leftTime.equals("1")) {
				getcodeButton.setText("重新获取");
				registerButon.setClickable(true);
				getcodeButton.setClickable(true);
				getcodeButton.setBackgroundResource(R.drawable.botton02);

			} else {

				getcodeButton.setClickable(false);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	/**
	 * 说明:Toast提示框
	 */
	public void ShowToastMessage(String text) {
		// Kept in a field and shown centred. Unlike the other toasts here, it is long-lived.
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 説明:onTaskComplete方法中对http返回的result进行匹配处理
	 * 
	 * @param result
	 *            http返回的数据
	 */
	// 获取返回结果后的方法
	@Override
	public void OnTaskComplete(Object result) {
		// Closes the dialog for either operation, although only registration opens it.
		stopProgressDialog();
		if (operationCode == 2) {
			// Parses the raw response held by the helper rather than the result argument.
			// "success" is compared case-insensitively, and null counts as failure.
			String state = _accountDao.handleXML((String) _helperImpl.getResult());
			if (state != null && "success".equalsIgnoreCase(state)) {
				// 如果为注册成功的情况
				registerButon.setClickable(false);
				MchSharedPreferences msp = new MchSharedPreferences(getApplicationContext());
				// "1" marks the device as registered. WelcomeActivity reads the same flag with "0"
				// as its default.
				msp.setAlreadyRegisted("1");
				// 下面几行为向数据库插入一条用户信息
				MchAccount account = new MchAccount();
				account.setAccount(registerNumber);
				account.setPassword(passwordString);

				// Subscriber id, device id and SIM operator name are stored with the new account
				// record.
				TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = mTelephonyMgr.getSubscriberId();
				String imei = mTelephonyMgr.getDeviceId();
				String opinfo = mTelephonyMgr.getSimOperatorName();
				account.setImei(imei);
				account.setImsi(imsi);
				account.setOpinfo(opinfo);

				SharedPreferences settings = getSharedPreferences("mch", Context.MODE_PRIVATE);
				// Reads the same "mch" file that saveNumber writes, falling back to choosedService
				// (1).
				int serviceid = settings.getInt("serviceid", choosedService);
				account.setServiceid(serviceid);
				Date date = new Date();
				account.setRegtime(date);

				_accountDao.create(account);
				CacheHolder.getInstance().setAccount(account);

				saveNumber("NativeNumber", registerNumber);
				// 链接到多方通App功能主界面
				Intent intent = new Intent();
				intent.setClass(VertificationActivity.this, com.talvivan.scut.ui.main.MainActivity.class);
				startActivity(intent);
				registerButon.setClickable(true);
				// Finishing removes this screen from the back stack, so Back from the main screen
				// does not return here.
				finish();
			} else {// 注册失败
				_parser.getErrCode();
				// Uses the server's message when the parser has one, otherwise a fixed code-error
				// message. The register button stays unclickable until the next edit or countdown
				// reset.
				String errMsg = _parser.getErrMsg();
				if (null == errMsg || "".equals(errMsg)) {
					errMsg = "验证码错误，请重新确认输入的验证码是否正确";
				}
				Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
				registerButon.setClickable(false);
			}
		} else if (operationCode == 1) {
			// Code requests are parsed with dft_handleXML, which returns the state string that is
			// checked for "success".
			String state = _accountDao.dft_handleXML((String) _helperImpl.getResult());
			if (state != null && "success".equalsIgnoreCase(state)) {
				// 验证码已发送，提示用户查看短信并重新开始倒计时
				Toast.makeText(getApplicationContext(), "验证码已经生成，请注意查看短信", Toast.LENGTH_SHORT).show();
				// On success a new 60-second countdown locks the get-code button again. On failure
				// the button is restored right away.
				thentime = new thentimecount(60000, 1000);
				thentime.start();

			} else {
				Toast.makeText(getApplicationContext(), "验证码生成失败，后台服务器出现问题", Toast.LENGTH_SHORT).show();
				getcodeButton.setText("重新获取");
				getcodeButton.setClickable(true);
				getcodeButton.setBackgroundResource(R.drawable.botton02);
			}
		}
	}

	/**
	 * 說明:将参数保存到本地SharedPreferences
	 * 
	 * @param key
	 *            本地文件key
	 * @param value
	 *            本地文件value
	 */
	public void saveNumber(String key, String value) {
		// commit() writes synchronously, so "NativeNumber" is on disk before MainActivity starts.
		settings = getSharedPreferences("mch", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	@Override
	public void OnTaskBegin() {
		// Only registration shows the progress dialog; a code request shows the "获取中……" label
		// instead.
		if (operationCode == 2) {
			startProgressDialog();
		}
	}

	@Override
	public void OnTaskCancle() {

	}

	@Override
	public void OnTaskFailed() {
		// The register button is re-enabled for both operations, while the get-code button is
		// restored only after a failed code request.
		stopProgressDialog();
		if (operationCode == 1) {
			getcodeButton.setText("重新获取");
			getcodeButton.setClickable(true);
			getcodeButton.setBackgroundResource(R.drawable.botton02);
		}
		registerButon.setClickable(true);

	}
}
