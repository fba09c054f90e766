/*
 * Shows the signed-in account's number, name, mail address, total available minutes and head
 * photo, and links to the related screens. On creation it shows any cached photo and the app-wide
 * account, then fetches personal info on a worker thread if a session exists. The raw reply goes
 * into the field result and is handed to mHandler on the main thread as GETWHAT. There the DAO
 * parses it into _parser, the account is updated, saved and shared, and the photo is shown or
 * downloaded. Error code 7 triggers excuteLogin, which re-signs in with the stored password and
 * repeats the query on success.
 */
package com.talvivan.newappcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.activity.more.RecommendFriActivity;
import com.talvivan.newappcode.activity.more.perinfo.PersonInfoActivity;
import com.talvivan.newappcode.activity.more.setting.MoreSettingActivity;
import com.talvivan.newappcode.activity.more.time.AvailableTimeActivity;
import com.talvivan.newappcode.activity.more.time.GiveOtherActivity;
import com.talvivan.newappcode.activity.more.time.RechargeActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchAndroidHttpRequest;
import com.talvivan.scut.http.model.PersonAvailableHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.HeadPhotoXmlParser;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.PersonalInfoXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.welcome.LoginActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * 更多Fragment
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    // 帐号
    private TextView tv_account;

    // 用户姓名
    private TextView tv_account_name;

    // 随道邮箱
    private TextView tv_email;

    // 可用时长
    private TextView tv_available_time;

    // 头像
    private ImageView iv_head_photo;

    // 可用时长查询进度
    private ProgressBar pb_querying;

    // 获取可用时长按钮
    private LinearLayout lin_available_time;

    // 充值按钮
    private LinearLayout lin_recharge;

    // 赠送按钮
    private LinearLayout lin_give_other;

    // 推荐好友按钮
    private LinearLayout lin_recommend_friend;

    // 活动我的接口
    private LinearLayout lin_my_activity;

    // 设置按钮
    private LinearLayout lin_setting;

    // 进入个人信息界面按钮
    private LinearLayout lin_person_info;

    // Preference
    private SharedPreferencesUtil sharedPre;

    // 数据库访问对象
    private MchAccountDao _accountDao;

    // 个人信息解析类
    private PersonalInfoXmlParser _parser;

    // 头像解析
    private HeadPhotoXmlParser head_parser;

    // 客户端账号
    private MchAccount account;
    /**
     * Set true when a query starts and back to false once its reply reaches the GETWHAT branch of
     * mHandler.
     */
    private boolean isGetAvailIng = false;

    /**
     * Class-level helper; excuteLogin declares its own local impl, so this field is not the one
     * that login uses.
     */
    HttpTaskHelperImpl impl = null;
    /**
     * Raw reply written by the worker thread in getAvailableTime and read by mHandler, which only
     * reads it after the thread sends its message.
     */
    String result = "";

    // 消息提示
    private Toast toast;

    // 是否从网络获取过新数据
    private boolean haveGetNew = false;

    /**
     * Fixed external-storage file that downloadHeadPhoto writes into; CHANGE_UI saves this path
     * under "LocalePhotoPath" so later loads decode it from disk.
     */
    private String localePath = Environment.getExternalStorageDirectory() + "/duofangtongm.jpg";

    /**
     * The order matters: views must be found before initDatas touches them and possibly starts the
     * query, and listeners are bound last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the returned root is not attached to container, which
        // suits returning it from onCreateView.
        View v = inflater.inflate(R.layout.activity_more, null);
        initViews(v);
        initDatas();
        bindEvent();
        return v;
    }

    private void initViews(View v) {
        tv_account = (TextView) v.findViewById(R.id.tv_account);
        tv_account_name = (TextView) v.findViewById(R.id.tv_account_name);
        tv_email = (TextView) v.findViewById(R.id.tv_email);
        tv_available_time = (TextView) v.findViewById(R.id.tv_available_time);
        iv_head_photo = (ImageView) v.findViewById(R.id.iv_head_photo);
        pb_querying = (ProgressBar) v.findViewById(R.id.pb_querying);
        lin_available_time = (LinearLayout) v.findViewById(R.id.lin_available_time);
        lin_recharge = (LinearLayout) v.findViewById(R.id.lin_recharge);
        lin_give_other = (LinearLayout) v.findViewById(R.id.lin_give_other);
        lin_recommend_friend = (LinearLayout) v.findViewById(R.id.lin_recommend_friend);
        lin_my_activity = (LinearLayout) v.findViewById(R.id.lin_my_activity);
        lin_setting = (LinearLayout) v.findViewById(R.id.lin_setting);
        lin_person_info = (LinearLayout) v.findViewById(R.id.lin_person_info);
        // The logoff button has no field, so its listener is set here rather than in bindEvent.
        v.findViewById(R.id.button_talvivan_logoff).setOnClickListener(this);
    }

    /**
     * Attaching both parsers to the DAO lets person_handleXML fill _parser, whose getters mHandler
     * then reads after a successful reply.
     */
    private void initDatas() {
        sharedPre = SharedPreferencesUtil.getInstance(getActivity());
        _accountDao = new MchAccountDao(getActivity());
        _parser = new PersonalInfoXmlParser();
        head_parser = new HeadPhotoXmlParser();


        _accountDao.setPerXmlParser(_parser);
        _accountDao.setHeadPhotoXmlParser(head_parser);
        // Spinner shown and time hidden until a reply arrives; if there is no account or no
        // session no query starts and this state remains.
        pb_querying.setVisibility(View.VISIBLE);
        // 不显示可用时长的空间
        tv_available_time.setVisibility(View.GONE);

        // 如果本地存在头像文件
        String path = sharedPre.getKeyStringValue("LocalePhotoPath", "");
        // A photo cached by an earlier download is shown at once, before any network reply.
        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            iv_head_photo.setImageBitmap(bmp);
        }
        // 获取客户端账号
        account = DFTApplication.getInstance().getAccount();

        // 设置用户姓名
        if (account != null && account.getAccountName() != null && !account.getAccountName().equals("")) {
            tv_account_name.setText(account.getAccountName());
        }

        // With no app-wide account only an error is logged, and the number and name rows keep
        // their layout defaults.
        if (account != null) {
            tv_account.setText(account.getAccount());
            // The personal-info query needs a session ID, so it starts only when one is present.
            if (account.getSessionID() != null) {
                getAvailableTime();
            }
        } else {
            Log.e("account为空", "为空");
        }
    }

    private void bindEvent() {
        iv_head_photo.setOnClickListener(this);
        lin_available_time.setOnClickListener(this);
        lin_recharge.setOnClickListener(this);
        lin_give_other.setOnClickListener(this);
        lin_recommend_friend.setOnClickListener(this);
        lin_my_activity.setOnClickListener(this);
        lin_setting.setOnClickListener(this);
        lin_person_info.setOnClickListener(this);
    }

    // 获取可用时长
    public void getAvailableTime() {
        // Public entry point, called from initDatas and again after a successful re-login; it
        // resets the spinner so each query shows progress afresh.
        isGetAvailIng = true;
        pb_querying.setVisibility(View.VISIBLE);
        tv_available_time.setVisibility(View.GONE);
        new Thread() {
            @Override
            public void run() {
                PersonAvailableHttpRequest request = new PersonAvailableHttpRequest();
                request.setTimestamp(request.getTimestamp());

                // The request is signed with an MD5 of the session ID, the request timestamp and a
                // fixed suffix, the same scheme excuteLogin and logout use with the account
                // number.
                request.setSessionID(account.getSessionID());
                request.setAuthstring(Tool.getMD5Str(account.getSessionID() + request.getTimestamp() + "YOUR_AUTH_SALT")) ;

                isGetAvailIng = true;
                // HttpUtil.getObject turns the request object into the key–value map that httpPost
                // sends.
                HashMap<String, String> requestMap = HttpUtil.getObject(request);

                // result is assigned before the message is sent, so the handler always reads the
                // reply of this query; the message value 1 equals GETWHAT.
                result = HttpUtil.httpPost(requestMap, Cons.PERSON_AVAILABLE_TIME, getActivity());
                mHandler.sendEmptyMessage(1);

            }
        }.start();
    }

    /**
     * Created on the main thread without a Looper argument, so it is bound to the main looper and
     * lets worker threads hand results to code that touches views.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETWHAT:// 从随道网络获取数据后的回调信息
                    isGetAvailIng = false;
                    // The DAO parses the raw reply into _parser and returns a status; only
                    // "success", ignoring case, takes the update path.
                    String result2 = _accountDao.person_handleXML(result);
                    if (result2 != null&& "success".equalsIgnoreCase(result2)) {
                        // 设置获取可用时长的转圈图片消失，显示“查看可用时长”的字体
                        pb_querying.setVisibility(View.GONE);
                        tv_available_time.setVisibility(View.VISIBLE);

                        // 把最新更新的数据存进客户端数据库
                        account.setEmail(_parser.getEmail());
                        account.setUsedminute(_parser.getUsedminute());
                        account.setThisMonthUsedMinute(_parser.getThisMonthUsedMinute());
                        account.setAvalibleMinute(_parser.getAvalibleMinute());
                        account.setInminute(_parser.getInminute());

                        account.setAccountName(_parser.getUsername());
                        account.setEnglishName(_parser.getEnglishName());
                        account.setSex(_parser.getSex());
                        account.setJob(_parser.getPosition());
                        account.setBirthday(_parser.getBirthday());
                        account.setCompany(_parser.getCompany());
                        account.setDepartment(_parser.getDepartment());
                        account.setAddress(_parser.getAddress());
                        account.setIsShared(_parser.getIsShared());

                        account.setEnterpriseDuration(_parser.getEnterpriseDuration());
                        account.setEnterpriseAvalible(_parser.getEnterpriseAvalible());

                        account.setActivityGivingDuration(_parser.getActivityGivingDuration());
                        account.setOthersGivingDuration(_parser.getOthersGivingDuration());
                        account.setGivingAvalible(_parser.getGivingAvalible());
                        account.setGivingCount(_parser.getGivingCount());

                        account.setSetinfoDuration(_parser.getSetinfoDuration());
                        account.setSetinfoAvalible(_parser.getSetinfoAvalible());
                        account.setIsSetinfo(_parser.getIsSetinfo());

                        // The same account object is published to the application and to
                        // CacheHolder, then written to the database.
                        DFTApplication.getInstance().setAccount(account);
                        CacheHolder.getInstance().setAccount(account);// 更新可用账号

                        _accountDao.create(account);

                        // 设置随道邮箱号码
                        if (_parser.getEmail() != null) {
                            tv_email.setText(_parser.getEmail());
                        }
                        // 设置可用时长
                        int availableCount = Integer.parseInt(_parser.getAvalibleMinute()) + _parser.getEnterpriseAvalible()
                                + _parser.getGivingAvalible() + _parser.getSetinfoAvalible();
                        tv_available_time.setText(availableCount + "分钟");

                        // 只有不为空，才显示
                        if (account != null && account.getAccountName() != null && !account.getAccountName().equals("")) {
                            tv_account_name.setText(account.getAccountName());
                        }
                        haveGetNew = true;// 已从网络获取过新数据
                        // The DAO is released once this reply's writes are done; onDestroy
                        // releases it again.
                        _accountDao.release();

                        // 获取新头像提示
                        if (_parser.getPhotoTime() == null || _parser.getPhotoTime().trim().equals("") || _parser.getPhoto() == null || _parser.getPhoto().trim().equals("")) {// 没头像
                            iv_head_photo.setImageResource(R.drawable.more_title);// 用默认的头像
                            sharedPre.saveKeyStringValue("LastTimeStamp", "");
                            sharedPre.saveKeyStringValue("LocalePhotoPath", "");
                        } else {// 有头像
                            // The saved timestamp decides whether the server photo is new: a
                            // missing or different value downloads it, and an equal value reuses
                            // the local file.
                            String localeLastTime = sharedPre.getKeyStringValue("LastTimeStamp", "");
                            if (localeLastTime == null || localeLastTime.equals("")) {// 没有本地时间戳则，重新下载头像
                                Log.e("MoreFragment", "下载头像3");
                                downloadHeadPhoto(_parser.getPhoto());
                                // The new timestamp is saved as soon as the download starts, not
                                // when it finishes.
                                sharedPre.saveKeyStringValue("LastTimeStamp", _parser.getPhotoTime());

                            } else {// 如果有本地时间戳，则比较时间戳
                                if (!localeLastTime.equals(_parser.getPhotoTime())) {// 如果不相同,则重新下载头像
                                    Log.e("MoreFragment", "下载头像2");
                                    downloadHeadPhoto(_parser.getPhoto());
                                    sharedPre.saveKeyStringValue("LastTimeStamp", _parser.getPhotoTime());

                                } else {// 相同，则拿出本地图片
                                    String photoPath = sharedPre.getKeyStringValue("LocalePhotoPath", "");
                                    if ((photoPath != null) && !photoPath.equals("")) {
                                        // Even with an equal timestamp the photo is fetched again
                                        // when the saved path is empty or the file no longer
                                        // decodes to a bitmap.
                                        Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                                        if (bmp != null) {
                                            iv_head_photo.setImageBitmap(bmp);
                                        } else {
                                            Log.e("MoreFragment", "下载头像0");
                                            downloadHeadPhoto(_parser.getPhoto());
                                            sharedPre.saveKeyStringValue("LastTimeStamp", _parser.getPhotoTime());
                                        }
                                    } else {
                                        Log.e("MoreFragment", "下载头像1");
                                        downloadHeadPhoto(_parser.getPhoto());
                                        sharedPre.saveKeyStringValue("LastTimeStamp", _parser.getPhotoTime());
                                    }
                                }
                            }
                        }
                    } else {// 错误状态码，错误消息
                        // On failure the spinner is replaced by the time view, which shows cached
                        // values below unless a re-login is started.
                        pb_querying.setVisibility(View.GONE);
                        tv_available_time.setVisibility(View.VISIBLE);
                        Log.e("走了else", "else");
                        // Code 7 from the parser leads to excuteLogin, whose success calls
                        // getAvailableTime again and so re-enters this handler.
                        if (_parser.getErrCode() == 7) {
                            // 登录
                            excuteLogin();
                        } else {// 错误码不是7时，显示已有的信息
                            if (account.getEmail()!=null&&(!account.getEmail().equals(""))) {
                                tv_email.setText(account.getEmail());
                            }
                            // Same total as the success branch, but taken from the cached account;
                            // nothing is shown when its available minutes are null.
                            if(null!=account.getAvalibleMinute()){
                                int availableCount = Integer.parseInt(account.getAvalibleMinute())+ account.getEnterpriseAvalible()
                                        + account.getGivingAvalible() + account.getSetinfoAvalible();
                                tv_available_time.setText(availableCount+ "分钟");
                            }
                        }
                        haveGetNew = false;
                    }
                    break;
                // Posted by downloadHeadPhoto with the decoded bitmap; it records localePath so
                // later screens and launches load the photo from disk.
                case CHANGE_UI:// 更新界面
                    Bitmap bitmap = (Bitmap) msg.obj;
                    iv_head_photo.setImageBitmap(bitmap);
                    sharedPre.saveKeyStringValue("LocalePhotoPath", localePath);
                    break;
                // Posted by downloadHeadPhoto on a non-200 reply or any exception; only a toast is
                // shown and the current image stays.
                case CODE_ERROR:
                    Toast.makeText(getActivity(), "获取头像失败，请确认网络是否正常", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Signs in again with the stored account number and password in login mode "1" and task type
     * 100. On success the new session ID and the current time are saved, the account is shared
     * app-wide, and the minutes query is repeated. On failure a toast shows the server's message,
     * or a generic network message when there is none.
     */
    private void excuteLogin() {
        // 提交HTTP请求参数
        final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
        impl.setTaskType(100);
        LoginHttpRequest request = new LoginHttpRequest();
        // Reads the app-wide account, not the field, so the login uses whatever account the
        // application currently holds.
        final MchAccount account = DFTApplication.getInstance().getAccount();
        request.setAccount(account.getAccount());
        request.setPassword(account.getPassword());
        request.setLoginMode("1");
        request.setAuthstring(Tool.getMD5Str(account.getAccount() + request.getTimestamp() + "YOUR_AUTH_SALT")) ;


        Log.e("提交的参数", request.toString());
        // AsyncTaskHanlder sends the request through impl, and the completion callback reads the
        // reply from impl.getResult rather than its own argument.
        new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {

            @Override
            public void OnTaskFailed() {

            }

            @Override
            public void OnTaskComplete(Object result) {

                LoginXmlParser parser = new LoginXmlParser();
                MchAccountDao _accountDao = new MchAccountDao(getActivity());
                _accountDao.setLoginXmlParser(parser);

                // 解析XML
                String status = _accountDao.login_handleXML((String) impl.getResult());
                Log.e("result.toString--impl", status + "--" + impl.getResult());

                if (status != null&& "success".equalsIgnoreCase(status)) {
                    // Only the session ID and registration time change; the other fields kept on
                    // the account are stored unchanged.
                    account.setSessionID(parser.getSessionID());
                    Date date = new Date();
                    account.setRegtime(date);
                    _accountDao.create(account);
                    // 设置为全局变量
                    CacheHolder.getInstance().setAccount(account);
                    DFTApplication.getInstance().setAccount(account);
                    getAvailableTime();

                } else {
                    parser.getErrCode();
                    if (parser.getErrMsg() != null&& !parser.getErrMsg().equals("")) {
                        String errMsg = parser.getErrMsg();
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();


                    } else {
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void OnTaskCancle() {

            }

            @Override
            public void OnTaskBegin() {

            }

        }, impl).execute(request);
    }

    /**
     * The person-info screen opens with request code 500 so onActivityResult can refresh the name
     * and photo when it returns.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_person_info:
                // 跳转到个人信息界面
                Intent intent_info = new Intent(getActivity(),PersonInfoActivity.class);
                startActivityForResult(intent_info, 500);
                break;
            case R.id.lin_available_time:
                // 跳转到可用时长详细界面
                Intent intent = new Intent(getActivity(), AvailableTimeActivity.class);
                // The account is passed as an extra, so MchAccount has to be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("Available", account);
                startActivity(intent);
                break;
            case R.id.lin_recharge:
                // 跳转到充值界面
                Intent intent_rc = new Intent(getActivity(), RechargeActivity.class);
                startActivity(intent_rc);
                break;
            case R.id.lin_give_other:
                // Only the exact string "false" counts as profile not completed and shows the SMS
                // prompt; null or any other value opens the gift screen.
                if ("false".equals(account.getIsSetinfo())) {// 未完善资料
                    smsDialog();
                } else {
                    // 跳转到赠送界面
                    Intent intent_give = new Intent(getActivity(), GiveOtherActivity.class);
                    startActivity(intent_give);
                }
                break;
            case R.id.lin_recommend_friend:
                // 跳转到推荐好友界面
                Intent intent_fri = new Intent(getActivity(),RecommendFriActivity.class);
                startActivity(intent_fri);
                break;
            case R.id.lin_my_activity:
                // One Toast is kept and reused, so repeated taps update a single message instead
                // of queuing new ones.
                if (toast == null) {
                    toast = Toast.makeText(getActivity(), "即将推出..", Toast.LENGTH_SHORT);
                } else {
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText("即将推出..");
                }
                toast.show();
                break;
            case R.id.lin_setting:
                // 跳转到设置界面
                Intent intent_set = new Intent(getActivity(), MoreSettingActivity.class);
                startActivity(intent_set);
                break;
            case R.id.button_talvivan_logoff:
                // The logout request runs in the background and is not awaited; clearing the
                // auto-login flag stops the login screen from signing straight back in.
                logout();
                SharedPreferencesUtil.getInstance(getActivity()).saveKeyBooleanValue("remAndAutoLogin", false);
                // 跳到登录界面
                Intent in_logout = new Intent(getActivity(), LoginActivity.class);
                startActivity(in_logout);
                // The hosting activity is finished so Back from the login screen does not return
                // here.
                getActivity().finish();
                break;
        }
    }

    /**
     * 注销登录
     *
     */
    private void logout() {
        // Posts the logout request with the account number and a signature over it and the request
        // timestamp. It uses the application context because the activity is finished right after
        // this call.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... params) {
                MchAndroidHttpRequest req = new MchAndroidHttpRequest();
                req.setAccount(account.getAccount());
                req.setAuthstring(Tool.getMD5Str(account.getAccount() + req.getTimestamp() + "YOUR_AUTH_SALT")) ;

                HashMap<String, String> requestMap = HttpUtil.getObject(req);
                String result = HttpUtil.httpPost(requestMap, Cons.URL_LOGOUT, DFTApplication.getInstance());
                return result;
            }
        };
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 500 is handled: result 800 refreshes the name and the photo, 900 only the
        // photo, both from the saved photo path.
        if (requestCode == 500) {
            if (resultCode == 800) {// 刷新姓名和头像
                // Reads the app-wide account, so changes saved by the person-info screen are shown
                // even though the field is not updated.
                MchAccount account = DFTApplication.getInstance().getAccount();
                // 只有不为空，才显示
                if (account != null && account.getAccountName() != null && !account.getAccountName().equals("")) {
                    tv_account_name.setText(account.getAccountName());
                }
                String photoPath = sharedPre.getKeyStringValue("LocalePhotoPath", "");
                if ((photoPath != null) && !photoPath.equals("")) {
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    iv_head_photo.setImageBitmap(bmp);
                }
            } else if (resultCode == 900) {
                String photoPath = sharedPre.getKeyStringValue("LocalePhotoPath", "");
                if ((photoPath != null) && !photoPath.equals("")) {
                    Bitmap bmp = BitmapFactory.decodeFile(photoPath);
                    iv_head_photo.setImageBitmap(bmp);
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers a fragment destroyed before initDatas created the DAO.
        if (_accountDao != null) {
            _accountDao.release();

        }
    }

    /* 下载头像失败 */
    protected static final int CODE_ERROR = 2;
    /* 更新界面 */
    protected static final int CHANGE_UI = 3;
    /* 获取个人信息完成 */
    protected static final int GETWHAT = 1;

    /**
     * 下载图片并设置为更多界面头像
     *
     * @param picPath 头像地址
     */
    private void downloadHeadPhoto(final String picPath) {

        // Runs off the main thread with a GET and a five-second connect timeout. On 200 it decodes
        // the body, posts it with value 3, which is CHANGE_UI, and then writes it to localePath. A
        // non-200 status posts CODE_ERROR, and so does any exception, including one raised while
        // saving the file.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    URL url = new URL(picPath);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5 * 1000);
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        Message msg = new Message();
                        msg.obj = bitmap;
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                        // Saving happens after the message is posted, so the image can appear
                        // before the file on disk is written.
                        saveFile(bitmap, localePath);
                    } else {
                        Message msg = new Message();
                        msg.what = CODE_ERROR;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = CODE_ERROR;
                    mHandler.sendMessage(msg);
                }

            }
        }).start();

    }

    /**
     * Overwrites the file with a JPEG at quality 100; failures to open or write it are only
     * printed, so the caller is not told.
     */
    public void saveFile(Bitmap bm, String fileName) {
        try {
            File myCaptureFile = new File(fileName);
            BufferedOutputStream bos = null;
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The buffered stream is flushed before closing so all compressed bytes reach the
            // file.
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown when the profile is not completed; the dialog's cancel button closes it and opens the
     * SMS composer with the preset number and body from resources, using request code 1002.
     */
    private void smsDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setSpandableContentSMS(getActivity(), "10001", getString(R.string.give_sms_msg));
        dialog.setBtnCancleOnclickListenner(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                Uri smsToUri = Uri.parse("smsto:");
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
                sendIntent.putExtra("address", "10001");
                sendIntent.putExtra("sms_body", getString(R.string.give_send_number));
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivityForResult(sendIntent, 1002);
            }
        });
        dialog.show();
    }
}
