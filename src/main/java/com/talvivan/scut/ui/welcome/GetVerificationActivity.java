/*
 * Drives the forgot-password screen in two network steps: the code button sends the typed number
 * to request an SMS verification code, and the next button sends number and code together to be
 * checked. On success it opens ReSetPwdActivity with the phone number. Each step builds an MD5
 * auth string from the request timestamp and a fixed suffix. It then runs the request through
 * AsyncTaskHanlder and reacts in its callbacks. Both steps replace the shared _accountDao and
 * _parser fields, and the callbacks read those fields when the response arrives.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.MchRegisterHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeModifyHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.MobileUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;

/**
 * 
 * 获取验证码页面
 * 
 */
public class GetVerificationActivity extends Activity implements View.OnClickListener {

	private Button verificationImg; // 获取验证码
	private Button btn_next;
	private Button btn_cancel;

	private ImageView iv_check;
	private ImageView iv_back;

	private EditText et_account; // 电话号码
	private EditText et_vertif; // 验证码
	private TextView tv_title;

	/**
	 * The countdown lasts 60000 ms and ticks every 1000 ms, so the code button stays locked for
	 * one minute after each request.
	 */
	private static final int COUNTDOWN_DEFAULT_SET = 60 * 1000;
	private static final int COUNTDOWN_INTERVAL = 1000;

	/**
	 * Static, so the value typed for the last code request outlives this activity instance;
	 * judgeVerIstrue shadows it with a local of the same name.
	 */
	private static String phonenumber = null;

	private String phone = "";
	private MchAccountDao _accountDao;
	private MchVercodeXmlParser _parser;
	private HttpTaskHelperImpl _helperImpl;
	/**
	 * Holds the status string parsed from the latest response of either request; it is overwritten
	 * by each callback.
	 */
	private String resultString = null;

	/** 自定义进度条 */
	private CustomProgressDailog progressDialog = null;

	/**
	 * initViews must run before initDatas and bindEvent, since both dereference the view fields it
	 * assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification);
		initViews();
		initDatas();
		bindEvent();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);

		et_account = (EditText) findViewById(R.id.et_account);
		et_vertif = (EditText) findViewById(R.id.et_verifi);
		verificationImg = (Button) findViewById(R.id.btn_verification);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

	}

	private void initDatas() {
		phone = this.getIntent().getStringExtra("Account");
		tv_title.setText("忘记密码");
		iv_check.setVisibility(View.GONE);
		// Only a non-null, non-empty "Account" extra prefills the field; otherwise the layout's
		// default text stays.
		if(phone!=null&&!phone.equals("")){
			et_account.setText(phone);
		}
		
	}

	private void bindEvent() {
		iv_back.setOnClickListener(this);
		verificationImg.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * Clears the code field each time the screen returns to the foreground, so a code typed
	 * earlier is not resubmitted.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		et_vertif.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.btn_verification:
			if (HttpUtil.isNetWorkConnected(this)) {
				executeGetVerifycode();
			} else {
				Toast.makeText(this, "请检查网络是否连接正常", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_next:
			// Empty-field checks come before the network check, so missing input is reported even
			// when offline.
			if (et_account.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入您的账号或手机号",
						Toast.LENGTH_SHORT).show();
			} else if (et_vertif.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				if (HttpUtil.isNetWorkConnected(this)) {
					judgeVerIstrue();
				} else {
					Toast.makeText(this, "请检查网络是否连接正常", Toast.LENGTH_LONG)
							.show();
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * The countdown starts before the request is sent and runs for the full minute whether the
	 * request succeeds or fails.
	 */
	private void executeGetVerifycode() {
		phonenumber = et_account.getText().toString();
		MobileUtil.execute(phonenumber);
		// An empty number stops here with a toast, so no timer or request is started.
		if (phonenumber.equals("")) {
			Toast.makeText(getApplicationContext(), "您的输入为空，请输入您的电话号码",
					Toast.LENGTH_SHORT).show();
		} else {
			// 按钮倒计时，避免多次申请
			getVerification();

			// 直接执行获取验证码
			_helperImpl = new HttpTaskHelperImpl(this);
			// The parser is attached to the DAO so that dft_handleXML fills it, and the callbacks
			// can then read its error code and message.
			_accountDao = new MchAccountDao(this);
			_parser = new MchVercodeXmlParser();
			_accountDao.setMchVercodeXmlParser(_parser);
			_helperImpl.setTaskType(107);
			final MchVerCodeModifyHttpRequest request = new MchVerCodeModifyHttpRequest();
			// The same timestamp goes into the auth string and back into the request, so the two
			// stay consistent.
			String time = request.getTimestamp();
			/** * 身份认证数据串 */
			final String authstring = phonenumber + time + "AUTH_SALT_PLACEHOLDER";
			/** * 身份认证数据串md5摘要 */
			final String authstring_result = Tool.getMD5Str(authstring);
			request.setAuthstring(authstring_result);
			request.setAccount(phonenumber);
			request.setTimestamp(time);
			request.setIsValid("Y");
			// The callbacks run in the order OnTaskBegin and then one of complete, failed or
			// cancel, so the progress dialog shown at begin is always dismissed.
			AsyncTaskHanlder hanlder = new AsyncTaskHanlder(
					GetVerificationActivity.this, new AsyncTaskCallback() {

						@Override
						public void OnTaskFailed() {
							stopProgressDialog();

							Toast.makeText(getApplicationContext(),
									"获取验证码失败，请稍后重试", Toast.LENGTH_SHORT)
									.show();
						}

						@Override
						public void OnTaskComplete(Object result) {
							stopProgressDialog();
							// The XML is taken from the callback's result argument here; the
							// next-step callback reads it from helperImpl instead.
							String xmlString = String.valueOf(result);
							resultString = _accountDao
									.dft_handleXML(xmlString);
							Log.e("xmlString--resultString--_helperImpl",
									xmlString + "--" + resultString + "--"
											+ _helperImpl.getResult());
							// Success needs the parsed status to equal "success" in any letter
							// case; any other value, including null, goes to the error branch.
							if (resultString != null
									&& "success".equalsIgnoreCase(resultString)) {
								// 获取验证码成功
								Toast.makeText(getApplicationContext(),
										"获取验证码成功，请注意查收短信", Toast.LENGTH_SHORT)
										.show();
							} else {
								// 错误码3表示此用户不能被找到,其余情况提示ERR_MSG
								if (_parser.getErrMsg() != null
										&& !_parser.getErrMsg().equals("")) {
									// Error code 3 opens a dialog that leads to RegisterActivity
									// and closes this screen; any other non-empty message is shown
									// as a long toast.
									if (_parser.getErrCode() == 3) {
										final CommonDialog dialog = new CommonDialog(
												GetVerificationActivity.this);
										dialog.setContent("你输入的手机号未注册多方通话，是否现在注册？");
										dialog.setTitle("没有找到该手机号");
										dialog.setBtnOkText("注册");
										dialog.setBtnCancleOnclickListenner(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														GetVerificationActivity.this,
														RegisterActivity.class);
												startActivity(intent);
												finish();
												dialog.cancel();
											}
										});
										dialog.show();
									} else {
										String errMsg = _parser.getErrMsg();
										Toast.makeText(getApplicationContext(),
												errMsg, Toast.LENGTH_LONG)
												.show();
									}
								} else {
									Toast.makeText(getApplicationContext(),
											"获取验证码失败，请确认网络连接正常",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void OnTaskCancle() {
							stopProgressDialog();
						}

						@Override
						public void OnTaskBegin() {
							startProgressDialog();
						}
					}, _helperImpl);
			hanlder.execute(request);
		}
	}

	/**
	 * 
	 * 菊花图
	 */
	private void startProgressDialog() {
		// The dialog is created lazily with its message set once, then shown.
		if (progressDialog == null) {
			progressDialog = new CustomProgressDailog(
					GetVerificationActivity.this);
			progressDialog.setMessage("获取验证码中");
		}
		progressDialog.show();
	}

	/**
	 * 去掉菊花缓冲图
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulling the reference makes the next start build a fresh dialog, and a second stop
			// does nothing.
			progressDialog = null;
		}
	}

	/**
	 * A new timer is created on each call; the button lock prevents overlapping timers from normal
	 * clicks.
	 */
	private void getVerification() {
		McountDownTimer mCount = new McountDownTimer(COUNTDOWN_DEFAULT_SET,
				COUNTDOWN_INTERVAL);
		mCount.start();
	}

	private class McountDownTimer extends CountDownTimer {

		public McountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			verificationImg.setText("获取验证码");
			verificationImg.setClickable(true);
			verificationImg.setEnabled(true);
			verificationImg.setTextColor(getResources()
					.getColor(R.color.dark_gray));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verificationImg.setEnabled(false);
			verificationImg
					.setTextColor(getResources().getColor(R.color.white));
			verificationImg.setClickable(false);
			// Whole seconds left come from integer division, e.g. 42500 ms remaining shows
			// "重新获取42秒".
			verificationImg.setText("重新获取" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 验证验证码的结果
	 */
	private void judgeVerIstrue() {
		// The next button stays disabled until a callback re-enables it, which blocks duplicate
		// checks while one is in flight.
		btn_next.setEnabled(false);
		btn_next.setClickable(false);
		String phonenumber = et_account.getText().toString();// 电话号码
		String verifiCode = et_vertif.getText().toString(); // 验证码

		final HttpTaskHelperImpl helperImpl = new HttpTaskHelperImpl(this);
		_accountDao = new MchAccountDao(this);
		_parser = new MchVercodeXmlParser();
		_accountDao.setMchVercodeXmlParser(_parser);
		helperImpl.setTaskType(97);

		final MchRegisterHttpRequest request = new MchRegisterHttpRequest();
		String time = request.getTimestamp();
		request.setAccount(phonenumber);
		request.setVerifycode(verifiCode);
		request.setTimestamp(time);

		/** * 身份认证数据串 */
		final String authstring = time + "AUTH_SALT_PLACEHOLDER";
		/** * 身份认证数据串md5摘要 */
		final String authstring_result = Tool.getMD5Str(authstring);
		// Unlike the code request, this auth string is built from the timestamp and suffix without
		// the phone number.
		request.setAuthstring(authstring_result);


		AsyncTaskHanlder hanlder = new AsyncTaskHanlder(
				GetVerificationActivity.this, new AsyncTaskCallback() {

					@Override
					public void OnTaskFailed() {
						btn_next.setEnabled(true);
						btn_next.setClickable(true);
					}

					@Override
					public void OnTaskComplete(Object result) {

						// The response is read from helperImpl.getResult() rather than from the
						// result parameter.
						String xmlString = (String) helperImpl.getResult();
						resultString = _accountDao.dft_handleXML(xmlString);
						if (resultString != null
								&& "success".equalsIgnoreCase(resultString)) {
							// 输入正确,进入重新设置密码的界面
							Toast.makeText(getApplicationContext(),
									"输入正确，请重新设置密码", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									GetVerificationActivity.this,
									ReSetPwdActivity.class);
							// The trimmed number is passed as the "Phone" extra, while the request
							// above sent the untrimmed text.
							intent.putExtra("Phone", et_account.getText()
									.toString().trim());
							startActivity(intent);
							finish();

						} else {
							if (_parser.getErrMsg() != null
									&& !_parser.getErrMsg().equals("")) {
								String errMsg = _parser.getErrMsg();
								Toast.makeText(getApplicationContext(), errMsg,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										"验证码输入有误，请重新确认", Toast.LENGTH_SHORT)
										.show();
							}
						}
						// The button is re-enabled after both outcomes, including the success path
						// that has already called finish.
						btn_next.setEnabled(true);
						btn_next.setClickable(true);
					}

					@Override
					public void OnTaskCancle() {
						btn_next.setEnabled(true);
						btn_next.setClickable(true);
					}

					// No progress dialog is shown for this request; the disabled next button is
					// the only busy signal.
					@Override
					public void OnTaskBegin() {

					}
				}, helperImpl);
		hanlder.execute(request);

	}
}
