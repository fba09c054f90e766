/*
 * Lets the user give part of their available minutes to up to ten phone numbers in one request.
 * Recipients come from a contact picker started for result or from a number typed on an in-page
 * numeric keypad, and each one is kept both in contactInfoList and as a tappable chip in a
 * MyViewGroup; the chip's tag is its phone number. Editing the per-person minutes recomputes a
 * total of recipients times minutes. Submitting validates the input and posts a single request. A
 * session-timeout reply triggers a fresh login and a resend, and other server errors offer an SMS
 * invitation to the numbers found in the message.
 */
package com.talvivan.newappcode.activity.more.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.activity.group.OperateGroupMemActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.widget.MyViewGroup;
import com.talvivan.scut.http.model.GiveOtherTimeHttpRequest;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.LoginXmlParser;
import com.talvivan.scut.model.dao.xmlparser.ModifyPwdXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.DateUtils;
import com.talvivan.scut.util.MobileUtil;
import com.talvivan.scut.util.StringUtils;
import com.talvivan.scut.util.ToastUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiveOtherActivity extends Activity implements
		View.OnClickListener {
	private TextView tv_title, tv_give_top, tv_sel_account, tv_give_time_account;
	private LinearLayout lin_select_contact;
	private EditText etShow, et_msg, et_per_time;
	private MyViewGroup mvg;
	private ImageView iv_back, iv_sel_man_give, iv_check;
	private Button btn_give_ture;
	private View ll_dial;
	private TextView tv_add_number_manually;
	/**
	 * Recipients to send to. The chips in mvg mirror this list and are matched to entries by phone
	 * number; it must be non-empty before giveTimeToOthers builds the user list.
	 */
	private ArrayList<MchGroupContact> contactInfoList;

	/**
	 * Read from the application when the screen opens and read again before each request, because
	 * excuteLogin replaces its session ID.
	 */
	private MchAccount account;
	/**
	 * Created lazily in giveTimeToOthers and reused by the request callbacks to parse the server's
	 * XML reply.
	 */
	private MchAccountDao _accountDao;

	/**
	 * The views must be looked up before initDatas, which writes tv_give_top and adds mvg to
	 * lin_select_contact, and before bindEvent attaches the listeners.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_give_other);
		initTop();
		initViews();
		initDatas();
		bindEvent();
	}

	private void initTop() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		tv_title.setText("转赠时长");
		iv_check.setImageResource(R.drawable.iv_more_give_list);

		iv_back.setOnClickListener(this);
		iv_check.setOnClickListener(this);
	}

	private void initViews() {
		tv_give_top = (TextView) findViewById(R.id.tv_give_top);
		lin_select_contact = (LinearLayout) findViewById(R.id.lin_select_contact);
		iv_sel_man_give = (ImageView) findViewById(R.id.iv_sel_man_give);
		tv_sel_account = (TextView) findViewById(R.id.tv_sel_account);
		et_per_time = (EditText) findViewById(R.id.et_per_time);
		tv_give_time_account = (TextView) findViewById(R.id.tv_give_time_account);
		et_msg = (EditText) findViewById(R.id.et_msg);
		btn_give_ture = (Button) findViewById(R.id.btn_give_ture);
		ll_dial = (View) findViewById(R.id.ll_dial);
		etShow = (EditText) findViewById(R.id.etShow);
		tv_add_number_manually = (TextView) findViewById(R.id.tv_add_number_manually);
		// Both fields are filled from the custom keypad through input() and delete(), so the
		// system keyboard is kept hidden for them.
		Tool.hideKeyboard(this, etShow);
		Tool.hideKeyboard(this, et_per_time);
	}

	private void initDatas() {
		account = DFTApplication.getInstance().getAccount();
		String currentDate = DateUtils.getCurrentDate();
		String availableTime = account.getAvalibleMinute();

		// An empty or missing minute count is shown as 0 rather than left blank in the banner
		// text.
		if (!StringUtils.isNotEmpty(availableTime)) {
			availableTime = "0";
		}

		tv_give_top.setText("尊敬的客户，截止" + currentDate + "，您剩余可转赠时长为"
				+ availableTime + "分钟。");
		contactInfoList = new ArrayList<MchGroupContact>();
		initMyGroupView();
	}

	private void bindEvent() {
		iv_sel_man_give.setOnClickListener(this);
		btn_give_ture.setOnClickListener(this);
		lin_select_contact.setOnClickListener(this);
		// Touching the message field hides the custom keypad so the system keyboard can be used.
		// Returning false lets the touch reach the EditText normally.
		et_msg.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (ll_dial.getVisibility() == View.VISIBLE) {
					ll_dial.setVisibility(View.GONE);
					et_msg.requestFocus();
				}
				return false;
			}
		});
		// Points the keypad at the minutes field and hides the phone entry and its add button, so
		// keypad digits go to the minutes rather than to a phone number.
		et_per_time.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showDial(et_per_time);
				etShow.setVisibility(View.GONE);
				tv_add_number_manually.setVisibility(View.GONE);
				return false;
			}
		});
		et_per_time.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the total after every edit, whether it comes from the keypad or from
				// a reset after a successful transfer.
				refreshCount(contactInfoList.size());
			}
		});
		tv_add_number_manually.setOnClickListener(this);
		findViewById(R.id.ll_dial_1).setOnClickListener(this);
		findViewById(R.id.ll_dial_2).setOnClickListener(this);
		findViewById(R.id.ll_dial_3).setOnClickListener(this);
		findViewById(R.id.ll_dial_4).setOnClickListener(this);
		findViewById(R.id.ll_dial_5).setOnClickListener(this);
		findViewById(R.id.ll_dial_6).setOnClickListener(this);
		findViewById(R.id.ll_dial_7).setOnClickListener(this);
		findViewById(R.id.ll_dial_8).setOnClickListener(this);
		findViewById(R.id.ll_dial_9).setOnClickListener(this);
		findViewById(R.id.ll_dial_0).setOnClickListener(this);
		findViewById(R.id.ll_hide_dial).setOnClickListener(this);
		findViewById(R.id.ll_delete).setOnClickListener(this);
		findViewById(R.id.ll_delete).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Same focus test as a single click on delete: it clears the minutes field
						// when that field has focus and the phone entry otherwise. Returning true
						// consumes the long press, so the click handler does not also delete one
						// character.
						if (et_per_time.isFocused()) {
							et_per_time.setText("");
						} else {
							etShow.setText("");
						}
						return true;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_check:
			Intent intent = new Intent(GiveOtherActivity.this,
					GiveOtherRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_select_contact:
			// Clearing focus here matters because input() and delete() write to et_per_time
			// whenever it is focused; without this, keypad digits would keep going into the
			// minutes field.
			et_per_time.clearFocus();
			showDial(etShow);
			tv_add_number_manually.setVisibility(View.VISIBLE);
			etShow.requestFocus();
			etShow.requestFocusFromTouch();
			etShow.setFocusable(true);
			etShow.setFocusableInTouchMode(true);
			break;
		case R.id.iv_sel_man_give:
			// Refuses to open the picker once ten recipients are already selected. Request code
			// 100 is the one onActivityResult handles.
			if (contactInfoList.size() >= 10) {
				ToastUtil.toastLong("对不起，每次赠送的人数请在10人以内");
			} else {

				Intent it_add = new Intent(GiveOtherActivity.this,
						OperateGroupMemActivity.class);
				it_add.putExtra("IsFromGiveOther", true);
				it_add.putExtra("Operate", "add");
				startActivityForResult(it_add, 100);
			}

			break;
		case R.id.btn_give_ture:
			giveTimePre();

			break;
		case R.id.tv_add_number_manually:
			// A typed number is added only when it is non-empty, fewer than ten recipients exist
			// and MobileUtil accepts its format. Otherwise an error dialog is shown.
			if (etShow != null && !etShow.getText().toString().equals("")) {
				if (contactInfoList.size() >= 10) {
					ToastUtil.toastLong("对不起，每次赠送的人数请在10人以内");
				} else {
					if (MobileUtil.isRightMobilePhoe(etShow.getText()
							.toString())) {
						MchGroupContact mgc = new MchGroupContact();
						Map<String, String> map = CacheHolder.getInstance()
								.getNameMap();
						// The display name is looked up in the cached name map by the trimmed
						// number. With no entry, the anonymous label is used, and createView2 then
						// shows the number on the chip instead.
						String temp = map.get(etShow.getText().toString()
								.trim());
						String name;
						if (temp == null || "".equals(temp)) {
							name = "匿名";
						} else {
							name = temp;
						}
						mgc.setContactname(name);
						mgc.setPhonenumber(etShow.getText().toString());
						boolean boo = false;
						// Duplicate check on the exact typed text. A number already in the list is
						// not added again, but the entry field keeps its text.
						for (MchGroupContact con : contactInfoList) {
							if (etShow.getText().toString()
									.equals(con.getPhonenumber())) {
								boo = true;
								break;
							}
						}
						if (!boo) {
							contactInfoList.add(mgc);
							createView2(mgc.getContactname().trim(),
									mgc.getPhonenumber());
							// The chip is inserted before the group's last child, so the child
							// measured for height is the last one, not necessarily the new chip.
							View child = mvg.getChildAt(mvg.getChildCount() - 1);
							autoHeight(child);
							tv_sel_account.setText(" " + contactInfoList.size()
									+ " ");
							etShow.setText("");
						}
						refreshCount(contactInfoList.size());

					} else {
						phoneErrorDialog(getString(R.string.give_error_phone));
					}

				}
			}
			break;
		case R.id.ll_dial_1: {
			input("1");
			break;
		}
		case R.id.ll_dial_2: {
			input("2");
			break;
		}
		case R.id.ll_dial_3: {
			input("3");
			break;
		}
		case R.id.ll_dial_4: {
			input("4");
			break;
		}
		case R.id.ll_dial_5: {
			input("5");
			break;
		}
		case R.id.ll_dial_6: {
			input("6");
			break;
		}
		case R.id.ll_dial_7: {
			input("7");
			break;
		}
		case R.id.ll_dial_8: {
			input("8");
			break;
		}
		case R.id.ll_dial_9: {
			input("9");
			break;
		}
		case R.id.ll_hide_dial: {
			hideDial();
			break;
		}
		case R.id.ll_dial_0: {
			input("0");
			break;
		}
		case R.id.ll_delete: {
			if (et_per_time.isFocused()) {
				delete(et_per_time);
			} else {
				delete(etShow);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 联系人列表返回
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 100:
					// Reads the picker's selection from the serializable extra first and falls
					// back to a parcelable list under another key. The new entries are appended,
					// the combined list goes through Tool.decorateList, and every chip is then
					// rebuilt from the result.
					List<MchGroupContact> selectGroupContactList = (List<MchGroupContact>) data
							.getSerializableExtra("SelectedContact");
					if (selectGroupContactList == null) selectGroupContactList = data.getParcelableArrayListExtra("MchGroupContactList");
					contactInfoList.addAll(selectGroupContactList);
					contactInfoList = (ArrayList<MchGroupContact>) Tool
							.decorateList(contactInfoList);

					if (contactInfoList != null && contactInfoList.size() > 0) {
						mvg.removeAllViews();
						for (MchGroupContact cb : contactInfoList) {
							createView2(cb.getContactname().trim(), cb
									.getPhonenumber().trim());
							View child = mvg.getChildAt(mvg.getChildCount() - 1);
							autoHeight(child);
						}
						refreshCount(contactInfoList.size());
					} else {
						refreshCount(0);
					}
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新计数
	 * 
	 * @param accountMan
	 */
	private void refreshCount(int accountMan) {
		// The total is recipients times minutes per recipient, with an empty field counted as 0.
		// For example, 3 recipients and "20" show " 60 ".
		tv_sel_account.setText(" " + accountMan + " ");
		long time = 0;
		if (StringUtils.isNotEmpty(et_per_time.getText().toString())) {
			// The keypad limits this field to nine digits (see input), so the value fits in a
			// long.
			time = Long.parseLong(et_per_time.getText().toString());
		}

		tv_give_time_account.setText(" " + accountMan * time + " ");
	}

	private void showDial(EditText et) {
		// The soft keyboard is dismissed only when the message field is not the one being typed
		// in.
		if (!et_msg.isFocused()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0); // 强制隐藏键盘
		}
		if (ll_dial != null) {
			ll_dial.setVisibility(View.VISIBLE);
			et.setVisibility(View.VISIBLE);
			et.requestFocus();
		}
	}

	private void hideDial() {
		if (ll_dial != null) {
			if (ll_dial.getVisibility() == View.VISIBLE) {
				// Only the phone entry is hidden together with the keypad; the minutes field stays
				// visible.
				etShow.setVisibility(View.GONE);
				ll_dial.setVisibility(View.GONE);
				etShow.clearFocus();
			}
		}
	}

	private void input(String in) {
		// Inserts the digit at the cursor of whichever field is focused and moves the cursor one
		// place to the right. Example: "12" with the cursor at 1 and input "5" becomes "152" with
		// the cursor at 2.
		if (et_per_time.isFocused()) {
			int indexStart = et_per_time.getSelectionStart();
			String phone = et_per_time.getText().toString();
			// Text of eight characters or fewer still accepts a digit, so the minutes field stops
			// growing at nine digits. The phone entry has no such limit.
			if (phone.length() <= 8) {
				et_per_time.setText(phone.substring(0, indexStart)
						+ in
						+ phone.substring(et_per_time.getSelectionStart(),
								phone.length()));
				et_per_time.setSelection(indexStart + 1, indexStart + 1);
			}

		} else {
			int indexStart = etShow.getSelectionStart();
			String phone = etShow.getText().toString();
			etShow.setText(phone.substring(0, indexStart)
					+ in
					+ phone.substring(etShow.getSelectionStart(),
							phone.length()));
			etShow.setSelection(indexStart + 1, indexStart + 1);
		}
	}

	private void delete(EditText et) {
		int indexStart = et.getSelectionStart();
		// Removes the character just before the cursor and moves the cursor back by one; with the
		// cursor at 0, nothing changes. Example: "152" with the cursor at 2 becomes "12" with the
		// cursor at 1.
		if (indexStart > 0) {
			String phone = et.getText().toString();
			et.setText(phone.substring(0, indexStart - 1)
					+ phone.substring(et.getSelectionStart(), phone.length()));
			et.setSelection(indexStart - 1, indexStart - 1);
		}
	}

	/**
	 * 转赠时长效验
	 */
	private void giveTimePre() {

		// The size test runs before the null test, so the null test only has effect after the list
		// has been reassigned in onActivityResult.
		if (contactInfoList.size() > 0 && contactInfoList != null) {
			if (contactInfoList.size() >= 10) {
				ToastUtil.toastLong("对不起，每次赠送的人数请在10人以内");
			} else {

				// Only an empty field or exactly "0" counts as zero minutes; a value such as "00"
				// passes this check.
				if ("".equals(et_per_time.getText().toString())
						|| "0".equals(et_per_time.getText().toString())) {
					ToastUtil.toastLong("转赠时间应该大于0");
				} else {
					// 正常转赠
					giveTimeToOthers();
				}
			}
		} else {
			contactInfoList = new ArrayList<MchGroupContact>();
			ToastUtil.toastLong("请先选择转赠的号码");
		}
	}

	/**
	 * 给别人转赠
	 */
	private void giveTimeToOthers() {
		// Builds the user list as "name,phone" pairs separated by ';', then drops the trailing
		// ';'. Two recipients give "A,123;B,456". This relies on giveTimePre having ensured the
		// list is not empty.
		final StringBuffer sb = new StringBuffer();
		for (MchGroupContact mgc : contactInfoList) {
			sb.append(mgc.getContactname());
			sb.append(",");
			sb.append(mgc.getPhonenumber());
			sb.append(";");
		}
		sb.deleteCharAt(sb.length() - 1);
		account = DFTApplication.getInstance().getAccount();
		if (_accountDao == null) {
			_accountDao = new MchAccountDao(this);
		}

		// Falls back to the stored account when the application holds none.
		if (account == null) {
			account = _accountDao.getAccount();
		}

		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(109);
		final CustomProgressDailog myDialog = new CustomProgressDailog(this);
		myDialog.setMessage("正在转赠中");
		myDialog.setCanceledOnTouchOutside(false);

		GiveOtherTimeHttpRequest request = new GiveOtherTimeHttpRequest();
		request.setSessionID(account.getSessionID());
		request.setLeaveword(et_msg.getText().toString().trim());
		request.setUnitPrice(et_per_time.getText().toString().trim());
		request.setUserList(sb.toString());
		request.setTimestamp(request.getTimestamp());
		// The auth string is an MD5 of the session ID, the request's own timestamp and a fixed
		// suffix, so it must be computed after the session ID and timestamp are set.
		request.setAuthstring(Tool.getMD5Str(account.getSessionID()
				+ request.getTimestamp() + "AUTH_SALT_PLACEHOLDER"));

		new AsyncTaskHanlder(this, new AsyncTaskCallback() {

			@Override
			public void OnTaskBegin() {
				if (!myDialog.isShowing()) {
					myDialog.show();
				}
			}

			public void OnTaskComplete(Object result) {
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}
				ModifyPwdXmlParser _parser = new ModifyPwdXmlParser();
				_accountDao.setModifyXmlParser(_parser);
				String result1 = _accountDao
						.modify_handleXML((String) impl.getResult());

				// On success, the recipients, chips and message are cleared and the minutes reset
				// to "1". Setting that text also fires the TextWatcher, which recounts from the
				// now-empty list.
				if (result1 != null && "success".equalsIgnoreCase(result1)) {
					ToastUtil.toastLong("赠送成功");
					contactInfoList.clear();
					mvg.removeAllViews();
					et_per_time.setText("1");
					et_msg.setText("");
					tv_sel_account.setText("0");
					tv_give_time_account.setText("0");

				} else {
					String msg = _parser.getErrMsg();
					// A session-timeout message starts excuteLogin, which sends the transfer again
					// with the new session once the login succeeds.
					if (msg != null && msg.equals("会话超时")) {
						excuteLogin();
					} else {
						if (_parser.getErrMsg() != null
								&& !"".equals(_parser.getErrMsg())) {
							final String errMsg = _parser.getErrMsg();
							final CommonDialog dialog = new CommonDialog(
									GiveOtherActivity.this);
							dialog.setTitle("提示");
							dialog.setContent(errMsg);
							dialog.setBtnOkText(R.string.give_dialog_sure);
							dialog.setBtnCancelText(R.string.give_dialog_recommend);
							// The dialog's cancel-side button opens an SMS invitation addressed to
							// the numbers that appear in the error text.
							dialog.setCancleListenner(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.cancel();
									sendSMSForRegister(errMsg);
								}
							});
							dialog.show();

						} else {
							// Reached when the reply carries no error message at all.
							ToastUtil.toastLong("修改失败,赶紧看看网络是否正常");
						}
					}
				}
			}

			@Override
			public void OnTaskCancle() {
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}
			}

			@Override
			public void OnTaskFailed() {
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}
			}
		}, impl).execute(request);
	}

	private void initMyGroupView() {
		DisplayMetrics metric = new DisplayMetrics();
		// The display metrics are read here, but nothing below uses them.
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		if (mvg != null) {
			mvg.removeAllViews();
		}
		// Clears any earlier recipients and chips, then creates a new chip container 65 pixels
		// high inside the contact row.
		if (contactInfoList != null && contactInfoList.size() > 0) {
			contactInfoList.clear();
		}
		mvg = new MyViewGroup(this);
		mvg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 65));
		lin_select_contact.addView(mvg);
	}

	/**
	 * 创建子view
	 * 
	 * @param text
	 */
	private void createView2(String text, String number) {
		TextView t = new TextView(this);
		// Anonymous contacts show their phone number on the chip, and named ones show their name.
		// The number is always stored as the tag, which MyListener uses to find the matching list
		// entry.
		if (text != null && "匿名".equals(text)) {
			t.setText(number);
		} else {			
			t.setText(text);
		}
		t.setTextColor(Color.BLACK);
		t.setGravity(Gravity.CENTER);
		t.setHeight(60);
		t.setPadding(2, 0, 2, 0);// 左上右下
		t.setBackgroundResource(R.drawable.bg_many_selected_contact);
		t.setOnClickListener(new MyListener());
		t.setTag(number);
		// With an empty group, the index is -1, which ViewGroup.addView treats as appending. After
		// that, each chip goes in just before the current last child.
		mvg.addView(t, mvg.getChildCount() - 1);
	}

	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Removes the tapped chip and the first list entry with the same number. Breaking
			// right after the removal keeps the for-each loop from advancing over the changed
			// list.
			mvg.removeView(v);
			String number = (String) v.getTag();
			for (MchGroupContact cb : contactInfoList) {
				if (cb.getPhonenumber().equals(number)) {
					contactInfoList.remove(cb);
					break;
				}
			}
			autoHeight(mvg.getChildAt(mvg.getChildCount() - 1));
			refreshCount(contactInfoList.size());

		}
	}

	/**
	 * FlowLayout高度自适应
	 * 
	 */
	private void autoHeight(final View child) {
		// The check is delayed 500 ms so the new layout has been done and the bottoms and heights
		// are real.
		Handler _handler = new Handler() {
		};
		if (child != null) {
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The group is resized to the child's bottom when the child sticks out below
					// it, or when at least one child height of empty space is left under it.
					// Example: group bottom 130 and child bottom 190 give a new height of 190.
					if ((child.getBottom() > mvg.getBottom())
							|| (mvg.getBottom() - child.getBottom()) >= child
									.getHeight()) {
						ViewGroup.LayoutParams l_mvg = mvg.getLayoutParams();
						l_mvg.height = child.getBottom();
						mvg.setLayoutParams(l_mvg);
					}
				}
			}, 500);
		}
	}

	private void phoneErrorDialog(String content) {
		final CommonDialog dialog = new CommonDialog(GiveOtherActivity.this);
		dialog.setTitle("提示");
		dialog.setContent(content);
		dialog.setBtnCancleOnclickListenner(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 发短信邀请注册
	 */
	private void sendSMSForRegister(String msg) {
		StringBuffer sb = new StringBuffer();
		// Each run of digits in the message becomes one recipient, joined with ';'. "123 and 456"
		// gives "123;456", and a message with no digits gives an empty address.
		Pattern pattern = Pattern.compile("\\d+"); // 正则表达式，提取数字
		Matcher m = pattern.matcher(msg);
		while (m.find()) {
			String text = m.group();
			sb.append(text);
			sb.append(";");
		}

		String address = sb.length() > 0 ? sb.substring(0, sb.length() - 1).toString() : "";
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("address", address);
		sendIntent
				.putExtra("sms_body",
						"我正在使用电话神器'多方通话'，真正的不耗流量不花钱，邀您一起来体验。http://download.example/app.apk");
		// Opens the system messaging screen with the recipients and invitation text filled in.
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivityForResult(sendIntent, 1002);
	}
	
	/**
	 * Logs in again with the saved account and password to get a new session. On success, the
	 * refreshed account is stored in the DAO, CacheHolder and the application, and then the
	 * transfer is retried.
	 */
	private void excuteLogin(){
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(100);

		LoginHttpRequest request = new LoginHttpRequest();
		account = DFTApplication.getInstance().getAccount();
		request.setAccount(account.getAccount());
		request.setPassword(account.getPassword());
		request.setLoginMode("1");
		
		request.setAuthstring(Tool.getMD5Str(account.getAccount()
				+ request.getTimestamp() + "AUTH_SALT_PLACEHOLDER"));
		new AsyncTaskHanlder(this, new AsyncTaskCallback() {
			@Override
			public void OnTaskBegin() {
			}

			@Override
			public void OnTaskComplete(Object result) {
				LoginXmlParser parser = new LoginXmlParser();
				_accountDao = new MchAccountDao(GiveOtherActivity.this);
				_accountDao.setLoginXmlParser(parser);
				String status = _accountDao.login_handleXML((String) impl
						.getResult());
				Log.e("result.toString--impl",
						status + "--" + impl.getResult());
				if (status != null && "success".equalsIgnoreCase(status)) {
					// The new session ID must be in place before giveTimeToOthers, because that
					// method signs the request with it.
					account.setSessionID(parser.getSessionID());
					Date date = new Date();
					account.setRegtime(date);
					_accountDao.create(account);
					CacheHolder.getInstance().setAccount(account);
					DFTApplication.getInstance().setAccount(account);
					giveTimeToOthers();
					
				} else {
					parser.getErrCode();
					if (parser.getErrMsg() != null
							&& !parser.getErrMsg().equals("")) {
						String errMsg = parser.getErrMsg();
						// When the login fails, the server's message is shown. The transfer is not
						// retried, so no login loop can start.
						ToastUtil.toastLong(errMsg);
					} else {
						ToastUtil.toastLong("修改失败,赶紧看看网络是否正常");
					}
				}
			}

			@Override
			public void OnTaskCancle() {
			}

			@Override
			public void OnTaskFailed() {
			}
		}, impl).execute(request);
	}
}
