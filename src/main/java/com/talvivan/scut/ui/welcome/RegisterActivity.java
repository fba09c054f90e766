/*
 * Runs the sign-up screen: the user requests an SMS verification code, fills in phone number,
 * password, a repeated password and the code, and submits a registration request. Each request
 * builds its own HttpTaskHelperImpl and hands it to an AsyncTaskHanlder, whose callbacks show or
 * hide a progress dialog and read the reply through _accountDao and _parser. A successful
 * registration chains straight into login(), which stores the account and opens HomeActivity. A
 * 60-second countdown locks the code button after each request, and a rightward swipe on the outer
 * layout returns to the login screen.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchRegisterHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.StringUtils;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.util.Date;

/**
 * 注册Activity
 */
public class RegisterActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private static final int HANDLE_MESSAGE_WHAT_REFRESH = 0x01;
    private static final int HANDLE_MESSAGE_WHAT_REGET = 0x02;
    private Button nextstepButton = null;    // 下一步
    private ImageView imageView = null;
    private String resultString = null;
    private AsyncTaskHanlder handler = null;
    private CustomProgressDailog progressDialog = null;
    /**
     * 1 * 60 * 1000 = 60000 ms; with the 1000 ms interval below, the code button counts down about
     * 60 seconds before it can be pressed again.
     */
    private static final int COUNTDOWN_DEFAULT_SET = 1 * 60 * 1000; // 默认为60s
    private static final int COUNTDOWN_INTERVAL = 1000; //默认为1s

    private Button loginBtn;
    private Button loginButton;
    private EditText phoneNumber, password, email;
    private EditText verification;
    private Button verificationImg;
    private TextView register;
    private SharedPreferences settings;
    private Toast toast;
    /**
     * Static, so it is shared by every instance of this screen; each code request and each
     * register attempt overwrites it with the current text of the phone field.
     */
    private static String phonenumber = null;
    private HttpTaskHelperImpl _helperImpl;
    /**
     * Both this and _parser are replaced on every code or register request, and the callbacks read
     * the fields when they run, not when the request was built.
     */
    private MchAccountDao _accountDao;
    private MchVercodeXmlParser _parser;
    /**
     * X positions of the press and the release on the outer layout, compared in onTouch to detect
     * a swipe.
     */
    private float startX,endX;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };

    /**
     * Order matters: requestWindowFeature must come before setContentView, and the layout must be
     * set before initViews can find the views that bindEvens then uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initViews();
        bindEvens();
    }

    /**
     * Only three views take clicks; ll_out takes raw touches instead, for the swipe-back gesture.
     */
    private void bindEvens()
    {
        loginBtn.setOnClickListener(this);
        register.setOnClickListener(this);
        verificationImg.setOnClickListener(this);
        findViewById(R.id.ll_out).setOnTouchListener(this);
    }

    private void initViews() {
        loginBtn = (Button) this.findViewById(R.id.btn_title_login);
        phoneNumber = (EditText) this.findViewById(R.id.et_account);
        password = (EditText) this.findViewById(R.id.et_pwd);
        email = (EditText) this.findViewById(R.id.et_email);
        verification = (EditText) this.findViewById(R.id.et_verifi);
        verificationImg = (Button) this.findViewById(R.id.btn_verification);
        register = (TextView) this.findViewById(R.id.tv_register);
    }

    /**
     * 执行注册
     */
    private void executeRegister() {
        // Checks run in order and the first one that fails shows a toast and stops, so no request
        // is sent; e.g. a 5-character password gives the "too short" message even if the other
        // fields are empty.
        phonenumber = phoneNumber.getText().toString();
        String pwd = password.getText().toString();
        String emailStr = email.getText().toString();
        String verifiCode = verification.getText().toString();
        if (phonenumber.equals("")) {
            ShowToastMessage("请输入您的电话号码");
        } else if (pwd.isEmpty()) {
            ShowToastMessage("请输入密码");
        } else if (!pwd.isEmpty() && pwd.length() < 6) {
            ShowToastMessage("您输入的密码太短，最小长度为6");
        } else if (emailStr.isEmpty()) {
            ShowToastMessage("请输入确认密码");
        }else if(!pwd.equals(emailStr)){
            ShowToastMessage("您两次输入的密码不匹配");
        } else if (verifiCode.isEmpty()) {
            ShowToastMessage("请输入验证码");
        } else if (StringUtils.checkPhoneNumber(phonenumber)) {//判断手机号码

            /**网络请求处理  begin**/
            HttpTaskHelperImpl helperImpl = new HttpTaskHelperImpl(RegisterActivity.this);
            _accountDao = new MchAccountDao(this);
            _parser = new MchVercodeXmlParser();
            _accountDao.setMchVercodeXmlParser(_parser);
            helperImpl.setTaskType(102);
            MchRegisterHttpRequest request = new MchRegisterHttpRequest();
            // The timestamp is read once and set back on the request, so the value hashed into
            // authstring is the same one that is sent.
            String time = request.getTimestamp();
            request.setAccount(phonenumber);
            request.setPhonenumber(phonenumber);
            request.setTimestamp(time);
            // The auth string is the MD5 of phone + password + timestamp + a fixed suffix, joined
            // in that order.
            request.setAuthstring(Tool.getMD5Str(phonenumber + pwd + time + "AUTH_SECRET_PLACEHOLDER"));
            request.setPassword(pwd);
            // The repeat password is filled from pwd, since the two fields were already checked to
            // match.
            request.setRepassword(pwd);
            request.setVerifycode(verifiCode);


            // The helper passed last does the HTTP work; OnTaskBegin shows the progress dialog,
            // and every other outcome dismisses it.
            new AsyncTaskHanlder(this, new AsyncTaskCallback() {

                @Override
                public void OnTaskFailed() {
                    stopProgressDialog();
                }

                @Override
                public void OnTaskComplete(Object result) {
                    stopProgressDialog();
                    // The reply is read from helperImpl, not from the result argument, and cast to
                    // String.
                    String xmlString = (String) helperImpl.getResult();
                    Log.v("xmlString:", xmlString);
                    // The parser was attached to the DAO just above, so after this call _parser
                    // holds any error message from the reply; "success" in any case means the
                    // account was created.
                    resultString = _accountDao.dft_handleXML(xmlString);
                    if (resultString != null && "success".equalsIgnoreCase(resultString)) {
                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        // Logs in at once with the same form values, so the user lands on the home
                        // screen without typing again.
                        login();
                    }else{
                        // A non-blank server message is shown as it is; a null or blank one gets
                        // the generic retry message.
                        String resultMsg = _parser.getErrMsg();
                        if (resultMsg != null && !"".equals(resultMsg.trim())) {
                            Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "注册失败，请稍后重试！", Toast.LENGTH_SHORT).show();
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
            }, helperImpl).execute(request);
            /**网络请求处理 end**/

        } else {
            // Focus, re-set the text and select it all, so the next keystroke replaces the
            // rejected number.
            phoneNumber.requestFocus();
            phoneNumber.setText(phoneNumber.getText().toString());
            Spannable content = phoneNumber.getText();
            Selection.selectAll(content);
            phoneNumber.selectAll();

            Toast.makeText(getApplicationContext(), "请输入正确的电信号码", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化加载进度
     */
    private void startProgressDialog() {
        // Created lazily and nulled in stopProgressDialog, so each start after a stop builds a
        // fresh dialog; the message is fixed when it is built.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDailog(this);
            progressDialog.setMessage("获取验证码中");
        }
        progressDialog.show();
    }

    /**
     * 关闭进度条
     */
    private void stopProgressDialog() {
        // Calling this with no dialog open does nothing, so every callback can call it without
        // checking.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * @Title: saveNum
     */
    public void saveNum(String key, String value) {
        settings = this.getSharedPreferences("mch", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * @return boolean    返回类型
     * @Title: IsDianXinPhone
     */
    private boolean IsDianXinPhone() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telManager.getSubscriberId();
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                return false;
            }
            else if (imsi.startsWith("46001")) {
                return false;
            } else if (imsi.startsWith("46003")) {
                return true;
            }
        }
        return true;
    }

    /**
     * 显示Toast提示信息；
     *
     * @param _text
     * @return void    返回类型
     * @Title: ShowToastMessage
     */
    public void ShowToastMessage(final String _text) {
        ToastUtil.toast(_text, Toast.LENGTH_LONG);
    }

    /**
     * {@inheritDoc}
     *
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_login:
                intentToLogin();
                break;
            case R.id.btn_verification:
                executeGetVerifycode();
                break;
            case R.id.tv_register:
                // Registration is refused without a network connection; requesting a code skips
                // this check.
                if (!HttpUtil.isNetWorkConnected(this)) {
                    ToastUtil.toastShort("网络连接失败，请查看网络后再操作。");
                    break;
                }
                executeRegister();
                break;
            default:
                break;
        }
    }

    /**
     * 切换登录页面
     */
    private void intentToLogin() {
        // Finishing this activity after starting LoginActivity keeps Back from returning to the
        // sign-up form.
        Intent loginIntent = new Intent(this.getApplicationContext(), LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
        finish();
    }

    /**
     * 获取验证码
     */
    private void getVerification() {
        // A new timer each call; onTick disables the button while it runs, which blocks a repeat
        // request until onFinish re-enables it.
        McountDownTimer mCount = new McountDownTimer(COUNTDOWN_DEFAULT_SET, COUNTDOWN_INTERVAL);
        mCount.start();
    }

    /**
     * @return void
     * @Title executeGetVerifycode
     * @Description 执行获取验证码.
     */
    private void executeGetVerifycode() {
        phonenumber = phoneNumber.getText().toString();
        // An empty field gets its own message before the format check runs.
        if (phonenumber.equals("")) {
            Toast.makeText(getApplicationContext(), "您的输入为空，请输入您的电话号码", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.checkPhoneNumber(phonenumber)) {

            // The countdown starts before the request is sent and runs whatever the reply turns
            // out to be.
            getVerification();
            /**网络请求处理  begin**/
            _helperImpl = new HttpTaskHelperImpl(RegisterActivity.this);
            _accountDao = new MchAccountDao(this);
            _parser = new MchVercodeXmlParser();
            _accountDao.setMchVercodeXmlParser(_parser);
            _helperImpl.setTaskType(101);
            MchVerCodeHttpRequest request = new MchVerCodeHttpRequest();
            String time = request.getTimestamp();
            // This auth string hashes only phone + timestamp + the fixed suffix, with no password.
            request.setAuthstring(Tool.getMD5Str(phonenumber + time
                    + "AUTH_SECRET_PLACEHOLDER"));
            request.setAccount(phonenumber);
            request.setTimestamp(time);
            new AsyncTaskHanlder(this, new AsyncTaskCallback() {

                @Override
                public void OnTaskFailed() {
                    stopProgressDialog();
                    Toast.makeText(getApplicationContext(), "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnTaskComplete(Object result) {
                    stopProgressDialog();
                    // Unlike registration, the result argument is used here; String.valueOf turns
                    // a null result into the text "null" instead of throwing.
                    String xmlString = String.valueOf(result);
                    Log.v("xmlString:", xmlString);
                    resultString = _accountDao.dft_handleXML(xmlString);
                    if (resultString != null && "success".equalsIgnoreCase(resultString)) {
                        Toast.makeText(getApplicationContext(), "获取验证码成功，请注意查收短信", Toast.LENGTH_SHORT).show();
                    } else if (_parser.getErrMsg() == null
                            || _parser.getErrMsg().equals("")) {
                        Toast.makeText(getApplicationContext(), "获取验证码失败，请确认网络连接正常", Toast.LENGTH_SHORT).show();
                    } else {
                        String  resultMsg = _parser.getErrMsg();
                        Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_SHORT).show();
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
            }, _helperImpl).execute(request);
            /**网络请求处理 end**/
        } else {
            phoneNumber.requestFocus();
            phoneNumber.setText(phoneNumber.getText().toString());
            Spannable content = phoneNumber.getText();
            Selection.selectAll(content);
            phoneNumber.selectAll();

            Toast mToast = Toast.makeText(getApplicationContext(),
                    "请输入正确的电信号码", Toast.LENGTH_LONG);
            mToast.show();
        }
    }

    /**
     * 登录
     *
     */
    private void login() {
        // The progress dialog here is local and separate from progressDialog, so it does not
        // interfere with stopProgressDialog.
        HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
        impl.setTaskType(100);
        final CustomProgressDailog myDialog = new CustomProgressDailog( this);
        myDialog.setMessage("正在登录中");
        myDialog.setCanceledOnTouchOutside(false);

        LoginHttpRequest request = new LoginHttpRequest();
        // Account and password come from the current field text, not from the static phonenumber.
        request.setAccount(phoneNumber.getText().toString());
        request.setPassword(password.getText().toString());
        request.setLoginMode("1");
        // MD5 of account + request timestamp + the fixed suffix.
        request.setAuthstring(Tool.getMD5Str(phoneNumber.getText().toString() + request.getTimestamp() + "AUTH_SECRET_PLACEHOLDER"));

        new AsyncTaskHanlder( this, new AsyncTaskCallback() {
            @Override
            public void OnTaskBegin() {
                if (!myDialog.isShowing())
                    myDialog.show();
            }

            @Override
            public void OnTaskComplete(Object result) {
                if (myDialog.isShowing())
                    myDialog.cancel();
                // A new login parser is attached to the _accountDao built in executeRegister, so
                // this method relies on a registration having run first.
                LoginXmlParser loginParser = new LoginXmlParser();
                _accountDao.setLoginXmlParser(loginParser);
                String loginResult = _accountDao.login_handleXML((String) impl.getResult());
                // On success, the account is assembled from the trimmed fields plus IMSI, IMEI and
                // operator name from TelephonyManager, which need the phone-state permission.
                if (loginResult != null && "success".equalsIgnoreCase(loginResult)) {
                    MchAccount account = new MchAccount();
                    account.setAccount(phoneNumber.getText().toString().trim());
                    account.setPassword(password.getText().toString().trim());
                    TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    //取出IMSI号码
                    String imsi = mTelephonyMgr.getSubscriberId();
                    // 取出IMEI号码
                    String imei = mTelephonyMgr.getDeviceId();
                    String opinfo = mTelephonyMgr.getSimOperatorName();//运营商信息

                    account.setImei(imei);
                    account.setImsi(imsi);
                    account.setOpinfo(opinfo);
                    // The session ID comes from the login parser filled by login_handleXML above.
                    account.setSessionID(loginParser.getSessionID());

                    Date date = new Date();
                    account.setRegtime(date);

                    // The account is stored through the DAO, then cached in CacheHolder and in
                    // DFTApplication so other screens can read it.
                    _accountDao.create(account);
                    CacheHolder.getInstance().setAccount(account);

                    //记录用户名密码，供下次登录使用
                    SharedPreferencesUtil sharedPre = SharedPreferencesUtil.getInstance(getApplicationContext());
                    // The trimmed name and password are saved with the auto-login flag set to
                    // true, for use at the next login.
                    sharedPre.saveKeyStringValue("loginUserName", phoneNumber.getText().toString().trim());
                    sharedPre.saveKeyStringValue("loginPassword", password.getText().toString().trim());
                    sharedPre.saveKeyBooleanValue("remAndAutoLogin", true);

                    //页面跳转
                    Intent intent = new Intent();

                    DFTApplication.getInstance().setAccount(account);

                    intent.setClass(RegisterActivity.this, HomeActivity.class);
                    // The same account object also travels to HomeActivity as the "account" extra.
                    intent.putExtra("account", account);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();
                    overridePendingTransition(R.anim.in_from_right,R.anim.out_from_left);
                } else {
                    // On failure, the message is read from _parser, the parser attached during
                    // registration; if it is null or empty, a generic network message is shown.
                    _parser.getErrCode();
                    if (_parser.getErrMsg() != null && !_parser.getErrMsg().equals("")) {
                        String errMsg = _parser.getErrMsg();
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void OnTaskCancle() {
                if (myDialog.isShowing())
                    myDialog.cancel();

            }

            @Override
            public void OnTaskFailed() {
                if (myDialog.isShowing())
                    myDialog.cancel();
            }

        }, impl).execute(request);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down records the start x and up measures the distance; e.g. down at 50 and up at 300
        // gives 250, which is over 200, so the login screen opens. A leftward or shorter move does
        // nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                endX = event.getX();

                // 向右滑动超过200像素时返回登录页面
                if(endX - startX > 200){
                    intentToLogin();
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event; the layout has to consume ACTION_DOWN to be sent
        // the later ACTION_UP.
        return true;
    }

    /**
     * 计时器
     *
     */
    private class McountDownTimer extends CountDownTimer {
        /**
         * The timer runs on the button: each tick disables it and shows the seconds left, and the
         * finish restores the label, color and clickability.
         */
        public McountDownTimer(
                long millisInFuture, long countDownInterval
        ) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFinish() {
            verificationImg.setText("获取验证码");
            verificationImg.setClickable(true);
            verificationImg.setEnabled(true);
            verificationImg.setTextColor(getResources().getColor(R.color.dark_gray));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onTick(long millisUntilFinished) {
            verificationImg.setEnabled(false);
            verificationImg.setTextColor(getResources().getColor(R.color.white));
            verificationImg.setClickable(false);
            // Integer division drops the fraction, e.g. 59400 ms left shows as 59 seconds.
            verificationImg.setText("重新获取" + millisUntilFinished / 1000 + "秒");
        }

    }


}
