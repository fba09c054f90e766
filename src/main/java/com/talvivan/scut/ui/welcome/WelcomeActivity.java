/*
 * Splash screen that decides where the app starts. On the first launch of a given version it marks
 * that version as seen and opens WhatsNewActivity. Otherwise it builds the DAO with a
 * LoginXmlParser, passes itself to WelcomeHandler and sends that handler a numbered message every
 * 500 ms. A background version check may set shouldUpdate. onWelcomeFinish then fills contact
 * photo URIs into CacheHolder on a worker thread and routes either to LoginActivity or to an
 * automatic login that opens HomeActivity on success.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.newappcode.whatsnew.WhatsNewActivity;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.VersionUtil;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.preferences.MchSharedPreferences;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends Activity {
    private LoginXmlParser _parser;
    private MchAccountDao _accountDao;

    private SharedPreferencesUtil sharedPre;

    private WelcomeHandler _welHandler;
    private Timer _timer;
    private IYXAPI api;

    /**
     * Set from the asynchronous version callback and read in onWelcomeFinish. If the check has not
     * answered by then, it is still false.
     */
    private boolean shouldUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_welcome);
        // Started before the version branch, so it also runs on the what's-new path.
        checkUpdate();
        sharedPre = SharedPreferencesUtil.getInstance(getApplicationContext());
        // The key includes the version info, so each new version reads the default true exactly
        // once and then stores false.
        boolean isNewVersion = sharedPre.getKeyBooleanValue("currentIsNewVersion" + DFTApplication.getInstance().getVersionInfo(), true);
        if (isNewVersion) {
            // 标记当前版本的新特性页面已展示过
            sharedPre.saveKeyBooleanValue("currentIsNewVersion" + DFTApplication.getInstance().getVersionInfo(), false);
            Intent intent = new Intent();
            intent.setClass(this, WhatsNewActivity.class);
            startActivity(intent);
            finish();
        } else {
            api = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");

            _accountDao = new MchAccountDao(this);
            _parser = new LoginXmlParser();
            _accountDao.setLoginXmlParser(_parser);

            _welHandler = new WelcomeHandler();

            _welHandler.HandlerWelcomeProc(this);
            _timer = new Timer();
            // Starts immediately and runs on the Timer's own thread, sending message values 1, 2,
            // 3 and so on every 500 ms until onWelcomeFinish cancels it.
            _timer.schedule(new TimerTask() {

                int i = 0;

                @Override
                public void run() {
                    i++;
                    _welHandler.sendEmptyMessage(i);
                }
            }, 0, 500L);
        }
    }

    private void checkUpdate() {
        VersionUtil.Singleton.getVersionInfo(Cons.URI_VERSION,
                new VersionUtil.onGetVersionListener() {
                    @Override
                    public void onGetVersion(VersionUtil version) {
                        int versionCodeNow = getVersionCode(WelcomeActivity.this);
                        if (version.shouldUpdate(versionCodeNow)) {
                            shouldUpdate = true;
                        }
                    }
                });
    }


    private int getVersionCode(Context ctx) {
        // Stays 0 if the package lookup fails, and 0 is then passed to shouldUpdate.
        int versionCode = 0;
        try {
            PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first Back press always shows the hint. A second press
            // within 2000 ms ends the process.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void onPrepareAppData() {

        final ContactsLoader contactsLoader = new ContactsLoader(this);
        contactsLoader.loadContacts();

        SharedPreferences preferences = getSharedPreferences("dft_preferences", MODE_PRIVATE);
        // The flag in "dft_preferences" makes createDFTContact run only once, until the app data
        // is cleared.
        boolean isExistedDFT = preferences.getBoolean("isExistedDFT", false);
        if (!isExistedDFT) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isExistedDFT", true);
            editor.commit();
            contactsLoader.createDFTContact();
        }

    }

    private long mExitTime;

    /**
     * 说明:欢迎界面结束后在后台加载联系人头像，并跳转到登录或主界面
     */
    public void onWelcomeFinish() {
        Handler mHandler = new Handler();

        // 多线程获取图片
        new Thread() {
            public void run() {
                List<MchGroupContact> list = CacheHolder.getInstance().getContactList();

                // list2 holds the same contact objects as list, so setting headUri also changes
                // the entries in list. Both lists have the same order, so index i matches in each.
                List<MchGroupContact> list2 = new ArrayList<MchGroupContact>();
                for (MchGroupContact info : list) {
                    list2.add(info);
                }

                for (int i = 0; i < list.size(); i++) {
                    MchGroupContact mgc = list.get(i);
                    String h = mgc.headUri;
                    String conId = mgc.conId;

                    String s = ContactsLoader.getPhotoUri(WelcomeActivity.this, list.get(i).conId);
                    // The existing headUri is kept when no photo URI is found.
                    if (s != null) {
                        list2.get(i).headUri = s;
                    }
                }
                CacheHolder.getInstance().setContactList(list2);
                Log.e("WelcomACtivity", "加载图片完成");
                CacheHolder.getUserAndPhotoFromBack();
            }
        }.start();

        // Stops the 500 ms ticks before leaving the splash screen.
        if (_timer != null) {
            _timer.cancel();
        }

        Intent intent = new Intent();
        MchSharedPreferences sp = new MchSharedPreferences(this);
        String is = sp.getAlreadyRegisted("0");// 返回的是是否注册过用户的存放结果

        // When an update is flagged, the app always goes to LoginActivity and skips automatic
        // login.
        if (shouldUpdate) {
            intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            String userName = sharedPre.getKeyStringValue("loginUserName", "");
            String password = sharedPre.getKeyStringValue("loginPassword", "");
            boolean isRemAndAutoLogin = sharedPre.getKeyBooleanValue(
                    "remAndAutoLogin", false);
            // Automatic login happens only when the remember flag is set and both the saved name
            // and password are non-empty.
            if (isRemAndAutoLogin && !"".equals(userName)
                    && !"".equals(password)) {
                login(userName, password);
            } else {
            	 intent = new Intent(this, LoginActivity.class); 
            	 startActivity(intent); 
            	 finish();
            }
        }
    }

    private void login(final String name, final String pwd) {
        final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
        // Type 100 tags this task's result in the helper.
        impl.setTaskType(100);// 对结果进行分类
        LoginHttpRequest httpResquest = new LoginHttpRequest();
        httpResquest.setAccount(name);
        httpResquest.setPassword(pwd);
        httpResquest.setLoginMode("1");
        // The auth string hashes name, timestamp and salt; the password is not part of it.
        httpResquest.setAuthstring(Tool.getMD5Str(name + httpResquest.getTimestamp() + "YOUR_AUTH_SALT"));
        Log.e("提交的参数", "account=" + name);
        // 单独写出一个回调方法
        new AsyncTaskHanlder(this, new AsyncTaskCallback() {
            @Override
            public void OnTaskComplete(Object result) {
                // 解析登陆的服务器端返回的结果(如果登陆成功，服务器返回的也是success)
                String user = _accountDao.login_handleXML((String) impl.getResult());
                Log.e("result.toString", user + "");
                if ((user != null) && "success".equalsIgnoreCase((String) user)) {
                    // 返回为success 并且不为空时才进行跳转的首界面
                    MchAccount account = new MchAccount();
                    account.setAccount(name);
                    account.setPassword(pwd);
                    // 获取手机卡的IMEI、IMSI、运营商
                    TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String imsi = mTelephonyMgr.getSubscriberId();
                    String imei = mTelephonyMgr.getDeviceId();
                    String opInfo = mTelephonyMgr.getSimOperatorName();
                    account.setImei(imei);
                    account.setImsi(imsi);
                    account.setOpinfo(opInfo);
                    // The session id comes from the parser filled by login_handleXML just above.
                    account.setSessionID(_parser.getSessionID());
                    Date date = new Date();
                    account.setRegtime(date); // 获取当前用户的当前登录时间
                    _accountDao.create(account);
                    CacheHolder.getInstance().setAccount(account);
                    Intent intent = new Intent();
                    // The account goes into both CacheHolder and DFTApplication before
                    // HomeActivity starts.
                    DFTApplication.getInstance().setAccount(account);
                    intent.setClass(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                } else {// 登陆的账号密码错误，产生结果失败
                    _parser.getErrCode();
                    // A parsed server message is shown if there is one, otherwise "网络异常". Either
                    // way the flow continues to LoginActivity.
                    if (_parser.getErrMsg() != null && !_parser.getErrMsg().equals("")) {// 判断解析出来的错误信息
                        String errMsg = _parser.getErrMsg();
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                        // 直接显示错误信息
                    } else {
                        Toast.makeText(WelcomeActivity.this, "网络异常",
                                Toast.LENGTH_LONG).show();
                        // 网络异常
                    }
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, LoginActivity.class);
                    startActivity(intent);
                    WelcomeActivity.this.finish();
                }
            }

            @Override
            public void OnTaskCancle() {
            }

            @Override
            public void OnTaskBegin() {

            }

            @Override
            public void OnTaskFailed() {

            }

        }, impl).execute(httpResquest);

    }

}
