/*
 * Shows the account's call history next to a dial pad, starts calls (meetings) with the server,
 * and keeps the history in step with both the server and the device call log. The view is wired in
 * initViews, and initData then loads rows from HistoryDao. Loading always goes through mHandler: a
 * worker thread posts a message code, and handleMessage queries HistoryDao and replaces the
 * adapter's items. Server requests (create meeting, fetch history, delete) build an MD5 authstring
 * from the session ID, and they call excuteLogin when the reply reports a timed-out session or
 * error code 7. After logging in again, excuteLogin resumes the interrupted action; it picks that
 * action from the shared flags isDel and isStartCall. Most state is shared across callbacks
 * through fields: list, hisAdapter, count, meetingID, delMeeting, progressDialog and several
 * flags.
 */
package com.talvivan.newappcode.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.dao.HistoryDao;
import com.talvivan.newappcode.history.HisContactorAdapter;
import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.GetMeetingsRequest;
import com.talvivan.newappcode.history.pojo.Meeting;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.newappcode.utils.UpdateLocalCallLogs;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchCreatingMeetingXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchQueryMeetingsXmlParser;
import com.talvivan.scut.model.dao.xmlparser.MchVercodeXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.MyLetterListView;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.DateUtils;
import com.talvivan.scut.util.Mycomparator;
import com.talvivan.scut.util.PingYinUtil;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 发起通话
 */
public class InitiateCallFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag used by MyAsyncTask when a create-meeting request fails or returns.
     */
    private String TAG = "InitiateCallFragment";
    private View view;
    private HomeActivity parentActivity;
    private LinearLayout llTap,lin_bottom_dial;
    private ImageView iv_show_dial;
    private TextView tv_contacts_num;
    private EditText etShow;
    private View ll_dial;

    private HttpTaskHelperImpl httpImpl;
    /**
     * Parses history-fetch and delete replies; it is created lazily by whichever callback needs it
     * first.
     */
    private MchAccountDao accountDao;
    private MchAccount currAccount;

    /**
     * True from the start of creatingMeeting until MyAsyncTask finishes or is cancelled; while
     * set, call() takes its waiting branch instead of building a second request.
     */
    private boolean isCreateCall = false;
    /**
     * Set when a create-meeting reply reports a timed-out session, so that excuteLogin, once
     * logged in, retries creatingMeeting with the same contacts.
     */
    private boolean isStartCall = false;

    private MchGroupDao groupDao = null;
    private MchGroupContactDao groupContactDao = null;
    private boolean isCreateGroup = false;

    /**
     * Number of history rows the handler asks HistoryDao for; it starts at 10 and pull-up raises
     * it to the adapter's row count plus 10.
     */
    private int count = 10;
    /**
     * Handler code 1 reloads rows matching the typed text (msg.obj).
     */
    private final int HANDLE_MESSAGE_WHAT_REFRESHVIEW = 1;
    /**
     * Handler code 2 reloads the first count rows without a filter.
     */
    private final int HANDLE_MESSAGE_WHAT_REFRESHVIEW_1 = 2;
    /**
     * Handler code 3 reloads after the device call log sync and also clears Cons.doDelete.
     */
    private final int HANDLE_MESSAGE_WHAT_UPDATELOCAL = 3;
    /**
     * True while a server history fetch is running; pull-down is ignored while it is set, and both
     * the fetch callbacks and handleMessage reset it.
     */
    private boolean isRefresh = false;
    /**
     * True while a server delete is in flight, so that a re-login triggered by that delete calls
     * executeDel again rather than retrying a call or a fetch.
     */
    private boolean isDel = false;
    /**
     * Limits the server sync in initData to the first call on this fragment instance; it is
     * flipped to false before the fetches start.
     */
    private boolean firstIn = true;
    /**
     * When non-empty, creatingMeeting sends it so the request refers to an existing meeting;
     * tapping a history entry sets it, and the success dialog's button clears it.
     */
    private String meetingID;
    /**
     * Row chosen by long-press; executeDel and its callback read it, and it is set to null once
     * the row is removed.
     */
    private Meeting delMeeting = null;
    /**
     * One dialog shared by onResume, call creation and deletion, and any handler message cancels
     * it. Its message is set only when the dialog is first created, except in onResume, so a
     * reused dialog keeps the earlier text.
     */
    private ProgressDialog progressDialog;
    /**
     * Used only to parse create-meeting replies in MyAsyncTask.onPostExecute.
     */
    private MchAccountDao _accountDao;
    private HistoryDao historyDao;
    private HisContactorAdapter hisAdapter;
    private PullToRefreshListView refreshView;
    private ListView lvContacts;
    /**
     * Latest rows from HistoryDao; every handler message replaces it.
     */
    private ArrayList<Meeting> list;
    private TextView tv_his;
    private SharedPreferencesUtil sp;
    private MyLetterListView letterListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; initViews must run before the view is returned because it
        // sets up lvContacts, which initData needs.
        view = inflater.inflate(R.layout.fragment_initiate_call, null);
        initViews(view);
        return view;
    }



    private void initViews(View view) {
        // Assumes the host is HomeActivity, whose bottom radio group is shown or hidden as the
        // dial pad closes and opens.
        parentActivity = (HomeActivity) getActivity();
        tv_his = (TextView) view.findViewById(R.id.tv_his);
        ll_dial = view.findViewById(R.id.ll_dial);
        llTap = (LinearLayout) view.findViewById(R.id.ll_tap);
        lin_bottom_dial = (LinearLayout) view.findViewById(R.id.lin_bottom_dial);
        iv_show_dial = (ImageView) view.findViewById(R.id.iv_show_dial);
        iv_show_dial.setOnClickListener(this);
        view.findViewById(R.id.ivKeyboard).setOnClickListener(this);
        view.findViewById(R.id.btnCall).setOnClickListener(this);
        view.findViewById(R.id.ivDel).setOnClickListener(this);
        tv_his.setOnClickListener(this);
        // A long press on the delete key clears the whole number, while a short press removes one
        // character through delete().
        view.findViewById(R.id.ivDel).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                etShow.setText("");
                return true;
            }
        });
        etShow = (EditText) view.findViewById(R.id.etShow);
        // Every change to the number, including changes made by input() and delete(), filters the
        // history list.
        etShow.addTextChangedListener(new SearchTextWatcher());

        // HistoryDao must exist before initData and the handler query it.
        initDao();
        // currAccount supplies the owner key for every HistoryDao query and write in this
        // fragment; it is read once here and not refreshed after a re-login.
        if (currAccount == null) {
            currAccount = DFTApplication.getInstance().getAccount();
        }
        tv_contacts_num = (TextView) view.findViewById(R.id.tv_contacts_num);
        tv_contacts_num.setText("0");
        // Stops the system keyboard so that digits come only from the on-screen dial pad.
        hideKeyboard(etShow);
        // Any focus change on the number field, gained or lost, makes the dial pad visible.
        etShow.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (null != ll_dial) {
                    ll_dial.setVisibility(View.VISIBLE);
                }
            }
        });
        // initRefreshListView assigns lvContacts, so it must run before the touch listener and
        // initData below use it.
        refreshView = (PullToRefreshListView) view.findViewById(R.id.lv_contacts);
        initRefreshListView();
        // Touching the list collapses an open dial pad and restores the bottom bar; returning
        // false lets the list still scroll and take clicks.
        lvContacts.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ll_dial.getVisibility() == View.VISIBLE) {
                        etShow.setVisibility(View.GONE);
                        ll_dial.setVisibility(View.GONE);
                        lin_bottom_dial.setVisibility(View.GONE);
                        iv_show_dial.setVisibility(View.VISIBLE);
                        parentActivity.showBottomRadioGroup();
                    }
                }
                return false;
            }

        });
        // initData runs after lvContacts exists because it installs the adapter.
        initData();
        view.findViewById(R.id.ll_dial_1).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_2).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_3).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_4).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_5).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_6).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_7).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_8).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_9).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_0).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_asterisk).setOnClickListener(this);
        view.findViewById(R.id.ll_dial_sharp).setOnClickListener(this);
    }

    private void initData() {
        // Only starts a local reload; the rows arrive later through mHandler and replace list.
        updateListView(count); // 加载本地的数据
        // The server sync runs once per instance and not while a fetch is already running. On a
        // first install, both the paged first fetch and the incremental fetch are started, the
        // second one from a new plain thread.
        if (!isRefresh && firstIn) { // 执行从服务器拉去自身相关的数据
            firstIn = !firstIn;
            sp = SharedPreferencesUtil.getInstance(getActivity());
            // Defaults to true when the key is absent; executeGetHistory_first sets it to false
            // once a reply is parsed.
            boolean isFirstInstall = sp.getKeyBooleanValue("isFirstInstall", true);
            if (isFirstInstall) {
                executeGetHistory_first();
            }
            new Thread() {
                public void run() {
                    executeGetHistory();
                }
            }.start();
        }

        // The adapter is given the current list (empty on the first call) so the list view has an
        // adapter before the handler calls setItems on it.
        if (list == null) {
            list =  new ArrayList<Meeting>();
        }
        if (hisAdapter == null) {
            hisAdapter = new HisContactorAdapter(getActivity());
            hisAdapter.addtems(list);
            lvContacts.setAdapter(hisAdapter);
        } else {
            hisAdapter.addtems(list);
            lvContacts.setAdapter(hisAdapter);
            hisAdapter.notifyDataSetChanged();
        }
    }

    private void initDao() {
        historyDao = new HistoryDao(getActivity());
    }

    private void initRefreshListView() {
        // Clears any leftover refresh indicators. Pull-up loading is on and scroll loading is off,
        // so more rows load only on an explicit pull-up.
        refreshView.onPullDownRefreshComplete();
        refreshView.onPullUpRefreshComplete();
        refreshView.setPullLoadEnabled(true);
        refreshView.requestFocus();
        refreshView.setScrollLoadEnabled(false);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refetches from the server only when no fetch is running and the
                // network is connected; otherwise a toast says the connection failed, and the
                // indicator stays until the running fetch completes.
                if (!isRefresh) {
                    if (HttpUtil.isNetWorkConnected(getActivity())) {
                        lvContacts.setItemChecked(count, true);
                        executeGetHistory();
                    } else {
                        Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // For example, with 10 rows shown, count becomes 20 and the first 20 local rows
                // are reloaded. The handler reads the field count, so updating the field is what
                // widens the query.
                count = hisAdapter.getCount() + 10;
                updateListView(count);

            }
        });

        // The inner ListView of the pull-to-refresh view; the setup and listeners below all apply
        // to it.
        lvContacts = refreshView.getRefreshableView();
        lvContacts.setDivider(getResources().getDrawable(R.drawable.line));
        lvContacts.setCacheColorHint(getResources().getColor(R.color.transparent));
        lvContacts.setVerticalScrollBarEnabled(false);
        lvContacts.setFooterDividersEnabled(false);

        lvContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    View itemView, int position,
                    long id) {
                // Stores the pressed row for executeDel, which runs only if the confirmation
                // dialog's OK button is pressed.
                delMeeting = (Meeting) hisAdapter.getItem(position);
                final CommonDialog delDialog = new CommonDialog(getActivity());
                delDialog.setContent("您确定要删除该条通话记录吗？");
                delDialog.setBtnCancelText("取消");
                delDialog.setBtnOkOnclickListenner(new View.OnClickListener() {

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
        // Tapping an entry calls again. An entry with a group ID uses that group's locally stored
        // contacts, and if none are found it sets meetingID instead. An entry without a group and
        // with at most two users rebuilds one contact from userlist. Any other entry sends only
        // meetingID with an empty contact list.
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {

                if (groupContactDao == null)
                    groupContactDao = new MchGroupContactDao(getActivity());

                Meeting bean = (Meeting) hisAdapter.getItem(position);
                List<MchGroupContact> queryList = new ArrayList<MchGroupContact>();
                String groupID = bean.getGroupID();
                // The literal string "null" is treated the same as a missing or empty group ID.
                if (groupID != null && !groupID.equals("") && !"null".equals(groupID)) {
                    queryList = groupContactDao.queryByGroupId(bean.getGroupID(),
                            getActivity());
                    if (queryList == null || queryList.size() == 0) {
                        meetingID = String.valueOf(bean.getMeetingID());
                    }
                } else if (bean.getUsercount() <= 2) {
                    // userlist is split as "name,phone": "Ann,123" gives name Ann and phone 123,
                    // while a single part such as "123" gets the name "匿名" with phone 123.
                    String[] parts = bean.getUserlist().split(",");
                    String nameStr;
                    String phoneStr;
                    if (parts.length > 1) {
                        nameStr = parts[0];
                        phoneStr = parts[1];
                    } else {
                        nameStr = "匿名";
                        phoneStr = parts[0];
                    }

                    MchGroupContact mg = new MchGroupContact();
                    mg.setContactname(nameStr);
                    mg.setPhonenumber(phoneStr);
                    queryList.add(mg);
                } else {
                    meetingID = String.valueOf(bean.getMeetingID());
                }
                // The entry's group ID is passed on, but creatingMeeting sends it only when there
                // are two or more contacts.
                isCreateGroup = false;
                creatingMeeting(queryList, bean.getGroupID());
            }
        });
    }

    /**
     * Forces the window's soft input to stay hidden, then turns off showing the keyboard on focus
     * by calling, through reflection, the method name that exists on the running API level. Below
     * API 14, or if that method is missing, the input type is set to TYPE_NULL instead.
     */
    @SuppressLint("NewApi")
    private void hideKeyboard(EditText et) {
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            et.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            try {
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                // The looked-up method is public, so getMethod already returns it ready to invoke
                // whatever the accessible flag is.
                setShowSoftInputOnFocus.setAccessible(false);
                setShowSoftInputOnFocus.invoke(et, false);
            } catch (NoSuchMethodException e) {
                et.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Toggles only the dial pad and the bottom bar, unlike hideDial and showDial, which also
     * switch the number field, the bottom dial row and the show-dial button.
     */
    private void showOrHideDial() {
        if (ll_dial != null) {
            if (ll_dial.getVisibility() == View.VISIBLE) {
                ll_dial.setVisibility(View.GONE);
                parentActivity.showBottomRadioGroup();
                etShow.clearFocus();
            } else {
                ll_dial.setVisibility(View.VISIBLE);
                parentActivity.hideBottomRadioGroup();
            }
        }
    }

    /**
     * Does the same steps as the list's touch listener, plus clearing focus; it does nothing when
     * the pad is already hidden.
     */
    private void hideDial() {
        if (ll_dial != null && ll_dial.getVisibility() == View.VISIBLE) {
            etShow.setVisibility(View.GONE);
            ll_dial.setVisibility(View.GONE);
            lin_bottom_dial.setVisibility(View.GONE);
            iv_show_dial.setVisibility(View.VISIBLE);
            parentActivity.showBottomRadioGroup();
            etShow.clearFocus();
        }
    }

    /**
     * Shows the number field only if it already holds digits; the focus request then also keeps
     * ll_dial visible through the focus listener.
     */
    private void showDial() {
        if (ll_dial != null && View.GONE == ll_dial.getVisibility()) {
            if (!"".equals(etShow.getText().toString())) {
                etShow.setVisibility(View.VISIBLE);
            } else {
                etShow.setVisibility(View.GONE);
            }
            ll_dial.setVisibility(View.VISIBLE);
            lin_bottom_dial.setVisibility(View.VISIBLE);
            iv_show_dial.setVisibility(View.GONE);
            parentActivity.hideBottomRadioGroup();
            etShow.requestFocus();
        }
    }


    @Override
    public void onResume() {
        // Every resume reopens the dial pad while the bottom radio group also stays visible.
        if (null != ll_dial) {
            ll_dial.setVisibility(View.VISIBLE);
            lin_bottom_dial.setVisibility(View.VISIBLE);
            parentActivity.showBottomRadioGroup();
        }
        // When Cons.doDelete is set, a wait dialog stays up until the code-3 handler message
        // clears the flag and cancels the dialog.
        if (Cons.doDelete) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("请稍候……");
            progressDialog.setCanceledOnTouchOutside(false);
            if (!progressDialog.isShowing())
                progressDialog.show();
        }
        // Syncs the device call log into HistoryDao off the main thread, then posts code 3 to
        // reload the list. It relies on currAccount, which initViews sets before onResume runs.
        new Thread() {
            public void run() {
                UpdateLocalCallLogs updateCalls = new UpdateLocalCallLogs(getActivity(),
                        currAccount.getAccount(), historyDao);
                updateCalls.updateLocalLogs();
                mHandler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_UPDATELOCAL);
                super.run();
            };
        }.start();
        super.onResume();
    }

    /**
     * Inserts at the caret. For "135" with the caret at 1, input("9") gives "1935" with the caret
     * at 2. Both substrings split at the selection start, so a selected range is kept rather than
     * replaced.
     */
    private void input(String in) {
        int indexStart = etShow.getSelectionStart();
        String phone = etShow.getText().toString();
        etShow.setText(phone.substring(0, indexStart) + in
                + phone.substring(etShow.getSelectionStart(), phone.length()));
        etShow.setSelection(indexStart + 1, indexStart + 1);
    }

    /**
     * Removes the character before the caret and does nothing when the caret is at 0; "1935" with
     * the caret at 2 becomes "135" with the caret at 1.
     */
    private void delete() {
        int indexStart = etShow.getSelectionStart();
        if (indexStart > 0) {
            String phone = etShow.getText().toString();
            etShow.setText(phone.substring(0, indexStart - 1)
                    + phone.substring(etShow.getSelectionStart(), phone.length()));
            etShow.setSelection(indexStart - 1, indexStart - 1);
        }
    }

    /**
     * Acts only while the history list is visible, and needs a visible, non-empty number field;
     * otherwise it toasts "请输入电话号码".
     */
    private void call(String phone) {
        if (refreshView.getVisibility() == View.VISIBLE) {
            if (etShow.getVisibility() == View.VISIBLE) {
                if (null == etShow || "".equals(etShow.getText().toString())) {
                    ToastUtil.toastShort("请输入电话号码");
                    return;
                } else {
                    // Builds a single contact. The name comes from the cached name map keyed by
                    // the exact typed number, falling back to "匿名", and the group ID is null, so
                    // no group is sent.
                    if (!isCreateCall) {
                        isCreateGroup = false;
                        List<MchGroupContact> mclist = new ArrayList<MchGroupContact>();
                        MchGroupContact mgc = new MchGroupContact();
                        String temp = (String) CacheHolder.getInstance().getNameMap()
                                .get(etShow.getText().toString());
                        mgc.setContactname(temp == null || "".equals(temp) ? "匿名" : temp);
                        mgc.setPhonenumber(etShow.getText().toString().trim());
                        mclist.add(mgc);
                        creatingMeeting(mclist, null);
                    } else {
                        final CommonDialog createDialog = new CommonDialog(getActivity());
                        createDialog.setContent("正在为您创建通话，请稍候...");
                        createDialog.setTitle("提示");
                        createDialog.setBtnNoCancelClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                createDialog.cancel();
                            }
                        });
                    }
                }
            } else {
                ToastUtil.toastShort("请输入电话号码");
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dial keys insert characters at the caret; the other controls open or close the pad,
        // call, or delete one character.
        switch (v.getId()) {
            case R.id.ll_dial_1:
                input("1");
                break;
            case R.id.ll_dial_2:
                input("2");
                break;
            case R.id.ll_dial_3:
                input("3");
                break;
            case R.id.ll_dial_4:
                input("4");
                break;
            case R.id.ll_dial_5:
                input("5");
                break;
            case R.id.ll_dial_6:
                input("6");
                break;
            case R.id.ll_dial_7:
                input("7");
                break;
            case R.id.ll_dial_8:
                input("8");
                break;
            case R.id.ll_dial_9:
                input("9");
                break;
            case R.id.ll_dial_0:
                input("0");
                break;
            case R.id.iv_show_dial:
                showDial();
                break;
            case R.id.ll_dial_asterisk: // *
                input("*");
                break;
            case R.id.ll_dial_sharp: // #
                input("#");
                break;
            case R.id.ivKeyboard:
                hideDial();
                break;
            case R.id.btnCall:
                call(etShow.getText().toString());
                break;
            case R.id.ivDel:
                delete();
                break;
            default:
                break;
        }
    }

    /**
     * 计算str中固定字符串regex的个数
     *
     * @param str 待比较的字符串
     * @param regex 用于正则表达式的查询字符串
     * @param caseSensitive 是否要求区分大小写
     */
    public static int getMatchCount(String str, String regex, boolean caseSensitive) {
        // Counts matches by restarting find at the end of the previous match, so matches never
        // overlap: "aaaa" with regex "aa" counts 2, not 3. regex is a real pattern, so special
        // characters are not taken literally, and caseSensitive false adds CASE_INSENSITIVE.
        int temp;
        temp = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
        Pattern p = Pattern.compile(regex, temp);
        Matcher m = p.matcher(str);
        int count = 0;
        for (int start = 0; m.find(start); start = m.end()) {
            count++;
        }
        return count;
    }

    private void creatingMeeting(final List<MchGroupContact> contacts, final String groupId) {
        // Set first so that call() knows a request is in progress until MyAsyncTask clears the
        // flag.
        isCreateCall = true;
        httpImpl = new HttpTaskHelperImpl(getActivity());
        httpImpl.setTaskType(103);

        MchCreatingMeetingHttpRequest request = new MchCreatingMeetingHttpRequest();
        // The timestamp is read once and stored back, so the authstring and the URL carry the same
        // value.
        String time = request.getTimestamp();
        request.setTimestamp(time);
        // With zero or one contact, no group ID is sent even if groupId is non-null.
        if (contacts.size() == 1 || contacts.size() <= 0) {
            isCreateGroup = false;
        } else {
            request.setGroupID(groupId);
        }

        if (meetingID != null && !"".equals(meetingID)) {
            request.setMeetingID(meetingID);
        }
        final MchAccount account = DFTApplication.getInstance().getAccount();
        request.setChairPhone(account.getAccount());
        request.setAccount(account.getAccount());
        request.setSessionID(account.getSessionID());

        // The digest covers session ID, account, timestamp and key in that order, so changing any
        // of them or their order changes the authstring.
        String s = account.getSessionID() + account.getAccount() + time
                + "YOUR_AUTH_KEY";
        request.setAuthstring(Tool.getMD5Str(s));

        StringBuffer useList = new StringBuffer();

        // Builds "name,phone;name,phone", skipping entries whose phone equals the account's own
        // number. Whether a ";" follows is decided by the index, not by whether later entries are
        // kept.
        for (int i = 0; i < contacts.size(); i++) {
            MchGroupContact item = contacts.get(i);
            if (item.getPhonenumber() == null
                    || !item.getPhonenumber().equals(account.getAccount())) { // 除去自己
                useList.append(item.getContactname() + "," + item.getPhonenumber());
                if (i != (contacts.size() - 1)) {
                    useList.append(";");
                }
            }
        }
        // Spaces are stripped everywhere, so "Ann Lee,123" is sent as "AnnLee,123".
        request.setUserList(useList.toString().replaceAll(" ", "").trim());

        // 发起通话异步请求
        MyAsyncTask task = new MyAsyncTask(contacts, groupId);
        task.execute(request);

    }

    /**
     * Sends the create-meeting request as a GET and turns the reply into a success dialog, a
     * toast, or a re-login and retry.
     */
    class MyAsyncTask extends AsyncTask<MchCreatingMeetingHttpRequest, Integer, String> {

        private List<MchGroupContact> contacts;
        private String groupId;

        public MyAsyncTask(List<MchGroupContact> contacts, String groupId) {
            this.contacts = contacts;
            this.groupId = groupId;
        }

        @Override
        protected void onCancelled() {
            // Clears both flags so a cancelled request does not block call() or trigger a retry.
            isStartCall = false;
            isCreateCall = false;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {
            // Both flags are cleared before parsing; the timeout branch below sets isStartCall
            // again.
            isStartCall = false;
            isCreateCall = false;
            if (_accountDao == null) {
                _accountDao = new MchAccountDao(getActivity());
            }
            MchCreatingMeetingXmlParser parser = new MchCreatingMeetingXmlParser();
            _accountDao.setMchCreatingMeetingXmlParser(parser);
            HashMap<String, Object> resultMap = _accountDao.createMeeting_handleXML(result);
            // A null parse result leaves the dialog and screen as they are.
            if (resultMap != null) {
                String state = (String) resultMap.get("state");
                if (state != null && "Y".equals(state)) {
                    // progressDialog is non-null here because onPreExecute created it.
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    isCreateCall = false;
                    final CommonDialog dialog = new CommonDialog(getActivity());
                    dialog.setContent(R.string.alert_createmeeting_ok);
                    dialog.setTitle("提示");
                    dialog.setBtnNoCancelClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Pressing the button clears the reused meeting ID and the typed
                            // number.
                            dialog.cancel();
                            meetingID = null;
                            etShow.setText("");
                            etShow.setVisibility(View.GONE);
                        }
                    });
                    dialog.show();
                } else {
                    String msg = (String) resultMap.get("msg");
                    // Only the exact message "会话超时" (session timed out) triggers a re-login; other
                    // failures show the server's message in a toast.
                    if (msg != null && msg.equals("会话超时")) {
                        isStartCall = true;
                        excuteLogin(contacts, groupId);
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The "starting call" text is set only when the dialog is new; a dialog created
            // earlier by onResume or executeDel keeps its own text.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("正在发起通话，请稍后...");
                progressDialog.setCanceledOnTouchOutside(false);
            }
            if (!progressDialog.isShowing())
                progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(MchCreatingMeetingHttpRequest... params) {
            MchCreatingMeetingHttpRequest request = params[0];
            StringBuilder responseData = new StringBuilder();
            // With no network, the body becomes "NetWork error!", which goes to the parser like
            // any other reply.
            if (!HttpUtil.isNetWorkConnected(getActivity())) {
                responseData.append("NetWork error!");
            } else {
                HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Cons.URI_CREATMEETING);

                String url = Cons.URI_CREATMEETING;
                // Parameters are appended with "&" to URI_CREATMEETING. Only userList is
                // URI-encoded, since it carries "," and ";", and a null groupID is sent as an
                // empty value.
                url += "&" + "sessionID=" + request.getSessionID() + "&" + "chairPhone="
                        + request.getChairPhone() + "&" + "userList=" + Uri.encode(request.getUserList()) + "&"
                        + "timestamp=" + request.getTimestamp() + "&" + "authstring="
                        + request.getAuthstring() + "&" + "groupID="
                        + (request.getGroupID() == null ? "" : request.getGroupID());

                HttpGet httpGet = new HttpGet(url);

                try {
                    HttpResponse resp = client.execute(httpGet);
                    // On a non-200 status, the status line itself becomes the returned body.
                    if (resp.getStatusLine().getStatusCode() != 200) {
                        Loger.d(Cons.URI_CREATMEETING, "HttpPost Method failed: "
                                + resp.getStatusLine());
                        responseData.append(resp.getStatusLine());
                        httpPost.abort();
                    } else {
                        HttpEntity entity = resp.getEntity();
                        if (entity != null) {
                            // Reads the UTF-8 body line by line and appends "\n" after each line.
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity
                                    .getContent(), "UTF-8"), 8192);
                            String line;
                            while ((line = reader.readLine()) != null) {
                                responseData.append(line + "\n");
                            }
                            reader.close();
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    Loger.d(TAG, "UnsupportedEncodingException");
                    responseData.append("UnsupportedEncodingException");
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    Loger.d(TAG, "ClientProtocolException");
                    responseData.append("ClientProtocolException");
                    e.printStackTrace();
                } catch (IOException e) {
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
     * Fetches the first page of history (page 1, size 20, empty start time) on a first install.
     * The authstring is the MD5 of session ID, timestamp and key, without the account.
     */
    private void executeGetHistory_first() {
        isRefresh = true;
        GetMeetingsRequest request = new GetMeetingsRequest();
        MchAccount account = DFTApplication.getInstance().getAccount();
        request.setAccount(account.getAccount());
        request.setTimestamp(request.getTimestamp());
        if (sp == null)
            sp = SharedPreferencesUtil.getInstance(getActivity());
        String lastTime = "";
        // Re-reads the flag, so when it is already false no page parameters are set.
        boolean isFirstInstall = sp.getKeyBooleanValue("isFirstInstall", true);
        if (isFirstInstall) {
            request.setPageindex("1");
            request.setPagesize("20");
        }
        request.setStartTime(lastTime);
        request.setSessionID(account.getSessionID());
        request.setAuthstring(Tool.getMD5Str(new StringBuilder(String.valueOf(account.getSessionID()))
                .append(request.getTimestamp())
                .append("YOUR_AUTH_KEY").toString()));

        HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
        impl.setTaskType(104);
        AsyncTaskHanlder asy = new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {

            @Override
            public void OnTaskFailed() {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
            }

            @Override
            public void OnTaskComplete(Object result) {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
                refreshView.setLastUpdatedLabel(DateUtils.getYYYYMMDDHHMMSS(DateUtils.getNow()));
                final String httpResult = String.valueOf(result);
                // Reply texts "IOException" and "NoData" get a timeout toast and nothing is
                // stored.
                if ("IOException".equals(httpResult) || "NoData".equals(httpResult)) {
                    Toast.makeText(getActivity(), "网络连接超时，请稍后重试", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (accountDao == null)
                        accountDao = new MchAccountDao(getActivity());
                    MchQueryMeetingsXmlParser parser = new MchQueryMeetingsXmlParser();
                    accountDao.setMchQueryMeetingsXmlParser(parser);
                    String finalStr = httpResult.replace("\n", "").replace("\t", "");
                    Map<String, Object> resultMap = accountDao.meetings_handleXML(finalStr);
                    String status = (String) resultMap.get("state");
                    // A state "F" reply with error code 7 starts a re-login; with both flags
                    // clear, excuteLogin then runs the incremental fetch.
                    if (status != null && "F".equals(status)) {
                        int errCode = Integer.parseInt((String) resultMap.get("errorcode"));
                        if (errCode == 7) {
                            excuteLogin(null, null);
                        }
                    } else {
                        ArrayList<Meeting> meetingList = (ArrayList<Meeting>) resultMap
                                .get("meetings");
                        int len = meetingList.size();
                        if (len > 0) {
                            if (historyDao == null)
                                historyDao = new HistoryDao(getActivity());
                            // Each meeting is inserted or updated under the current account, then
                            // the list reloads with the current count.
                            for (int i = 0; i < len; i++) {
                                Meeting meeting = meetingList.get(i);
                                historyDao.createOrUpdate(currAccount.getAccount(), meeting);
                            }
                            updateListView(count);
                        }
                    }
                    // The first-install flag is cleared after any parsed reply, including a
                    // failure state, so this paged fetch is not repeated.
                    sp.saveKeyBooleanValue("isFirstInstall", false);
                    long currTime = System.currentTimeMillis();
                }
            }

            @Override
            public void OnTaskCancle() {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
            }

            @Override
            public void OnTaskBegin() {
            }
        }, impl);
        asy.execute(request);
    }

    /**
     * 执行刷新列表
     */
    private void executeGetHistory() {
        // Incremental fetch that sends the time of the last successful sync, read from
        // "lastGetHisTime" plus the account, as its start time; it is empty until the first sync
        // stores one.
        isRefresh = true;
        GetMeetingsRequest request = new GetMeetingsRequest();
        MchAccount account = DFTApplication.getInstance().getAccount();
        request.setAccount(account.getAccount());
        request.setTimestamp(request.getTimestamp());
        if (sp == null)
            sp = SharedPreferencesUtil.getInstance(getActivity());
        String lastTime = sp.getKeyStringValue("lastGetHisTime" + account.getAccount(), "");

        request.setStartTime(lastTime);
        request.setSessionID(account.getSessionID());
        request.setAuthstring(Tool.getMD5Str(new StringBuilder(String.valueOf(account.getSessionID()))
                .append(request.getTimestamp())
                .append("YOUR_AUTH_KEY").toString()));

        HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
        impl.setTaskType(104);
        AsyncTaskHanlder asy = new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {

            @Override
            public void OnTaskFailed() {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
            }

            @Override
            public void OnTaskComplete(Object result) {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
                refreshView.setLastUpdatedLabel(DateUtils.getYYYYMMDDHHMMSS(DateUtils.getNow()));
                final String httpResult = String.valueOf(result);
                if ("IOException".equals(httpResult) || "NoData".equals(httpResult)) {
                    Toast.makeText(getActivity(), "网络连接超时，请稍后重试", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Parsing and database writes run on a new thread; excuteLogin and
                    // updateListView are called from that thread too.
                    new Thread() {
                        public void run() {
                            if (accountDao == null)
                                accountDao = new MchAccountDao(getActivity());
                            MchQueryMeetingsXmlParser parser = new MchQueryMeetingsXmlParser();
                            accountDao.setMchQueryMeetingsXmlParser(parser);
                            String finalStr = httpResult.replace("\n", "").replace("\t", "");
                            Map<String, Object> resultMap = accountDao.meetings_handleXML(finalStr);
                            String status = (String) resultMap.get("state");
                            if (status != null && "F".equals(status)) {
                                int errCode = Integer.parseInt((String) resultMap.get("errorcode"));
                                if (errCode == 7) {
                                    excuteLogin(null, null);
                                }
                            } else {
                                ArrayList<Meeting> meetingList = (ArrayList<Meeting>) resultMap
                                        .get("meetings");
                                int len = meetingList.size();
                                if (len > 0) {
                                    if (historyDao == null)
                                        historyDao = new HistoryDao(getActivity());
                                    for (int i = 0; i < len; i++) {
                                        Meeting meeting = meetingList.get(i);
                                        historyDao.createOrUpdate(currAccount.getAccount(), meeting);
                                    }
                                    // The sync time is stored as yyyyMMddHHmmss only when at least
                                    // one meeting arrived, so an empty reply keeps the old start
                                    // time.
                                    String nowDate = DateUtils.date2String(new Date(),
                                            "yyyyMMddHHmmss");
                                    sp.saveKeyStringValue("lastGetHisTime"
                                            + currAccount.getAccount(),
                                            nowDate);
                                    updateListView(count);
                                }
                            }
                            long currTime = System.currentTimeMillis();
                        };
                    }.start();

                }
            }

            @Override
            public void OnTaskCancle() {
                isRefresh = false;
                refreshView.onPullDownRefreshComplete();
                refreshView.onPullUpRefreshComplete();
            }

            @Override
            public void OnTaskBegin() {
            }
        }, impl);
        asy.execute(request);
    }

    /**
     * 加载本地数据列表
     *
     * @param count 每页大小
     */
    private void updateListView(final int count) {
        // The count parameter is not read; the thread only ensures HistoryDao exists and posts
        // code 2, and the query runs in handleMessage using the field count.
        new Thread() {
            public void run() {
                if (historyDao == null)
                    historyDao = new HistoryDao(getActivity());
                mHandler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REFRESHVIEW_1);
                super.run();
            };
        }.start();
    }

    /**
     * Filters the history list as the number changes and shows or hides the number field to match.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Does nothing while the history list is hidden. The first change with no adapter only
            // installs one.
            if (refreshView.getVisibility() == View.VISIBLE) {
                if (historyDao == null)
                    historyDao = new HistoryDao(getActivity());
                if (list == null)
                    list = new ArrayList<Meeting>();
                if (hisAdapter == null) {
                    hisAdapter = new HisContactorAdapter(getActivity());
                    hisAdapter.addtems(list);
                    lvContacts.setAdapter(hisAdapter);
                } else {
                    String tempStr = s.toString();
                    // Non-empty text shows the field and asks for rows matching the text; empty
                    // text hides the field, shows llTap and reloads unfiltered rows.
                    if (tempStr.length() > 0) {
                        etShow.setVisibility(View.VISIBLE);
                        Message msg = new Message();
                        msg.what = HANDLE_MESSAGE_WHAT_REFRESHVIEW;
                        msg.obj = tempStr;
                        mHandler.sendMessage(msg);
                    } else {
                        etShow.setVisibility(View.GONE);
                        llTap.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessage(HANDLE_MESSAGE_WHAT_REFRESHVIEW_1);
                    }
                }
            }
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * fragment; all list reloads from worker threads come through here.
     */
    private final Handler mHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MESSAGE_WHAT_REFRESHVIEW:
                    // Each branch replaces list with up to count rows for the current account,
                    // filtered by msg.obj for code 1, and ends any running refresh.
                    list = (ArrayList<Meeting>) historyDao.getSearchMeeting(
                            currAccount.getAccount(), count, msg.obj.toString());
                    hisAdapter.setItems(list);
                    hisAdapter.notifyDataSetChanged();
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                    isRefresh = false;
                    break;

                case HANDLE_MESSAGE_WHAT_REFRESHVIEW_1:
                    list = (ArrayList<Meeting>) historyDao.getLimitMeeting(
                            currAccount.getAccount(),
                            count);
                    hisAdapter.setItems(list);
                    hisAdapter.notifyDataSetChanged();
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                    isRefresh = false;
                    break;
                case HANDLE_MESSAGE_WHAT_UPDATELOCAL:
                    list = (ArrayList<Meeting>) historyDao.getLimitMeeting(
                            currAccount.getAccount(),
                            count);
                    hisAdapter.setItems(list);
                    hisAdapter.notifyDataSetChanged();
                    refreshView.onPullDownRefreshComplete();
                    refreshView.onPullUpRefreshComplete();
                    isRefresh = false;
                    // Code 3 also clears Cons.doDelete, then falls through to default, which only
                    // breaks.
                    Cons.doDelete = false;

                default:
                    break;
            }

            // Runs after every message, so a list reload also closes a dialog shown for a call or
            // a delete.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    };

    /**
     * 会话超时时重新登录，成功后继续之前的操作
     *
     * @param contacts
     * @param groupId
     */
    private void excuteLogin(final List<MchGroupContact> contacts, final String groupId) {
        // Logs in again with the stored account and password, mode "1", and an authstring made
        // from account, timestamp and key. It reads the reply through impl.getResult() rather than
        // the callback argument.
        final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(getActivity());
        impl.setTaskType(100);

        LoginHttpRequest request = new LoginHttpRequest();
        final MchAccount account = DFTApplication.getInstance().getAccount();
        request.setAccount(account.getAccount());
        request.setPassword(account.getPassword());
        request.setLoginMode("1");
        request.setAuthstring(Tool.getMD5Str(new StringBuilder(String.valueOf(account.getAccount()))
                .append(request.getTimestamp())
                .append("YOUR_AUTH_KEY").toString()));
        Log.e("提交的参数", request.toString());
        AsyncTaskHanlder asy = new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {

            @Override
            public void OnTaskFailed() {
            }

            @Override
            public void OnTaskComplete(Object result) {
                LoginXmlParser parser = new LoginXmlParser();
                MchAccountDao _accountDao = new MchAccountDao(getActivity());
                _accountDao.setLoginXmlParser(parser);
                String status = _accountDao.login_handleXML((String) impl.getResult());
                Log.e("result.toString--impl", status + "--" + impl.getResult());
                if (status != null && "success".equalsIgnoreCase(status)) {
                    // The new session ID is saved to the account, persisted, and pushed to
                    // CacheHolder and the application so later requests use it.
                    account.setSessionID(parser.getSessionID());
                    Date date = new Date();
                    account.setRegtime(date);
                    _accountDao.create(account);
                    CacheHolder.getInstance().setAccount(account);
                    DFTApplication.getInstance().setAccount(account);
                    // A pending delete takes priority over a pending call; with neither flag set,
                    // the incremental history fetch runs.
                    if (isDel) {
                        executeDel();
                    } else if (isStartCall) {
                        String gid = "";
                        // With no group ID, the ID of a newly constructed MchGroup is used;
                        // creatingMeeting sends it only for two or more contacts.
                        if (groupId == null) {
                            MchGroup mchgroupNew = new MchGroup();
                            gid = mchgroupNew.getGroupid();
                        } else {
                            gid = groupId;
                        }
                        creatingMeeting(contacts, gid);
                    } else {
                        executeGetHistory();
                    }

                } else {
                    // On failure, the parser's error message is shown, or "网络异常" (network error)
                    // when it is empty.
                    int errCode = parser.getErrCode();
                    if (parser.getErrMsg() != null && !parser.getErrMsg().equals("")) {
                        String errMsg = parser.getErrMsg();
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnTaskCancle() {
            }

            @Override
            public void OnTaskBegin() {
            }
        }, impl);
        asy.execute(request);
    }

    /**
     * 执行删除操作
     */
    private void executeDel() {
        // Meeting IDs of 10000000 or more are removed only from the local store: ID 10000000 stays
        // local, while 9999999 goes to the server.
        if (delMeeting.getMeetingID() >= 10000000) { // 本机通话记录，只在本地删除
            new UpdateLocalCallLogs(getActivity(), currAccount.getAccount(), historyDao).deleteHis(delMeeting);
            delMeeting = null;
            updateListView(count);
            return;
        }
        // Set before the request so that, if the reply reports error code 7, the re-login comes
        // back here with the same delMeeting.
        isDel = true;
        String meetId = delMeeting.getMeetingID() + "";
        HttpTaskHelperImpl delImpl = new HttpTaskHelperImpl(getActivity());
        delImpl.setTaskType(106);
        GetMeetingDetailRequest delRequest = new GetMeetingDetailRequest();
        final MchAccount account = DFTApplication.getInstance().getAccount();
        delRequest.setMeetingID(meetId);
        String sessionId = account.getSessionID();
        delRequest.setSessionID(sessionId);
        String timeStamp = delRequest.getTimestamp();
        delRequest.setTimestamp(timeStamp);
        // The digest covers session ID, meeting ID, timestamp and key in that order.
        delRequest
                .setAuthstring(Tool.getMD5Str(new StringBuilder(String.valueOf(account.getSessionID()))
                        .append(meetId)
                        .append(timeStamp)
                        .append("YOUR_AUTH_KEY").toString()));

        AsyncTaskHanlder delAsy = new AsyncTaskHanlder(getActivity(), new AsyncTaskCallback() {

            @Override
            public void OnTaskFailed() {
                isDel = false;
                if (progressDialog.isShowing())
                    progressDialog.cancel();
            }

            @Override
            public void OnTaskComplete(Object result) {

                String httpRsult = String.valueOf(result);
                if (accountDao == null) {
                    accountDao = new MchAccountDao(getActivity());
                }
                MchVercodeXmlParser queryParser = new MchVercodeXmlParser();
                accountDao.setMchVercodeXmlParser(queryParser);
                // A "success" result removes the row locally and reloads; any other reply is
                // parsed again as a create-meeting reply just to read its error code.
                String resultStr = accountDao.handleXML(httpRsult);
                if (resultStr != null && "success".equalsIgnoreCase(resultStr)) {
                    if (progressDialog.isShowing()) {
                        isDel = false;
                        progressDialog.cancel();
                    }
                    isDel = false;
                    historyDao.delete(currAccount.getAccount(), delMeeting);
                    delMeeting = null;
                    updateListView(count);
                } else {
                    MchCreatingMeetingXmlParser failParser = new MchCreatingMeetingXmlParser();
                    accountDao.setMchCreatingMeetingXmlParser(failParser);
                    HashMap<String, Object> resultMap = accountDao
                            .createMeeting_handleXML(httpRsult);
                    String code = resultMap == null ? null : (String) resultMap.get("errorcode");
                    // Error code 7 starts a re-login that repeats the delete; any other code
                    // clears isDel and the dialog and leaves the row in place.
                    if (code != null && Integer.parseInt(code) == 7) {
                        excuteLogin(null, null);
                    } else {
                        isDel = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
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
                // The "deleting" text is set only when the dialog is new.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("正在删除，请稍后...");
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }
        }, delImpl);
        delAsy.execute(delRequest);
    }

    /**
     * 这个方法用来判断要添加的联系人，在集合中出现了几次
     *
     * @param mList 被判断的集合（要添加的list）
     * @param elemt 要在mlist中被判断的元素
     * @return elemt在mlist中的次数
     */
    protected int numinArrayList(ArrayList<MchGroupContact> mList, MchGroupContact elemt) {
        // Counts entries with the same phone where both elemt and the entry are checked. For
        // example, three matching entries with two checked and elemt checked gives 2, while an
        // unchecked elemt gives 0.
        int num = 0;
        for (MchGroupContact mchGroupContact : mList) {
            if (elemt.getPhonenumber().equals(mchGroupContact.getPhonenumber())) {
                if (elemt.getChecked() && mchGroupContact.getChecked()) {
                    num++;
                }
            }

        }
        return num;
    }

    /**
     * 处理搜索
     */
    private List<MchGroupContact> getSearchListNumber2(CharSequence s,
            ArrayList<MchGroupContact> cacheSearchList) {

        // Keeps contacts whose phone starts with or contains the text, whose name starts with or
        // contains it, or whose name's pinyin or sortValue starts with it. All tests are
        // case-sensitive, so typing "13" keeps a phone "1380".
        List<MchGroupContact> list = new ArrayList<MchGroupContact>();
        MchGroupContact mgc = new MchGroupContact();
        for (int i = 0; i < cacheSearchList.size(); i++) {
            mgc = cacheSearchList.get(i);
            if (mgc.getPhonenumber().startsWith(s.toString())
                    || mgc.getContactname().contains(s.toString())
                    || mgc.getPhonenumber().contains(s.toString())
                    || PingYinUtil.getPingYin(mgc.contactname).startsWith(s.toString())
                    || mgc.getSortValue().startsWith(s.toString())
                    || mgc.getContactname().startsWith(s.toString())
            ) {
                list.add(mgc);
            }
        }
        // Matches are ordered by Mycomparator; if sorting throws, the list keeps the order it was
        // filtered in.
        try {
            Comparator comp = new Mycomparator();
            Collections.sort(list, comp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;

    }

    private ArrayList<MchGroupContact> resetList(ArrayList<MchGroupContact> list) {
        // Unchecks every entry in place and returns the same list.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setChecked(false);
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            getActivity();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Each DAO is created lazily and may still be null, so only the ones that exist are
        // released.
        if (historyDao != null) {
            historyDao.release();
        }
        if (groupDao != null) {
            groupDao.release();
        }
        if (groupContactDao != null) {
            groupContactDao.release();
        }

        super.onDestroy();
    }

}
