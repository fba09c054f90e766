/*
 * Lets the user set a new password for the account passed as the "Phone" extra, or for the DAO's
 * stored account when no extra is given, and sends it to the server in a background task.
 * initDatas gives a ModifyPwdXmlParser to the DAO before any request, so the completion callback
 * reads errors from the same instance that modify_handleXML filled. onClick checks both inputs
 * locally, then reSetPwd builds the request and runs it through an AsyncTaskHanlder that fills a
 * HttpTaskHelperImpl. A progress dialog shows from OnTaskBegin and closes on every outcome.
 * Success clears the fields and finishes the activity, and failure shows the parser's message or a
 * generic one.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.http.model.ResetPwdHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.ModifyPwdXmlParser;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

/**
 *<p> 重置密码界面</p>
 **/

public class ReSetPwdActivity extends Activity implements View.OnClickListener{
	private SharedPreferencesUtil sharedPre;
	private ModifyPwdXmlParser _parser;
	private MchAccountDao _accountDao;
	
	private ImageView iv_back;
    private TextView tv_title;
    private CheckBox cb_show_pwd;
    private TextView tv_account;
    private EditText et_new_pwd;
    private EditText et_renew_pwd;
    private Button btn_modify_pwd;
    private ImageView iv_check;
    /**
     * The account sent in the request; set once in initDatas and never changed afterwards.
     */
    private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		initViews();
		initDatas();
		bindEvent();
	}
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		tv_account = (TextView)findViewById(R.id.tv_account);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_renew_pwd = (EditText)findViewById(R.id.et_renew_pwd);
		btn_modify_pwd =(Button)findViewById(R.id.btn_modify_pwd);
		cb_show_pwd = (CheckBox) findViewById(R.id.cb_show_pwd);
		
	}
	private void initDatas() {
		phone = getIntent().getStringExtra("Phone");
		sharedPre = SharedPreferencesUtil.getInstance(this);
		_accountDao = new MchAccountDao(this);
		_parser = new ModifyPwdXmlParser();
		_accountDao.setModifyXmlParser(_parser);
		// Without the extra, the account comes from the DAO but the label is left blank, so the
		// user does not see which account is being reset.
		if (phone != null) {
			tv_account.setText(phone);
		} else {
			phone = _accountDao.getAccount().getAccount();
			tv_account.setText("");
		}
		tv_title.setText("重新设置密码");
		iv_check.setVisibility(View.GONE);
	}
	
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
        //控制密码显示
		cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Switches both fields together: HideReturnsTransformationMethod shows the text
				// plainly, and PasswordTransformationMethod masks it again.
				if (isChecked) {
					et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					et_renew_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					et_renew_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_modify_pwd:
			// Checks run in order: empty new password, empty confirmation, minimum length, then
			// mismatch, so only the first failing rule is reported.
			if (et_new_pwd == null || et_new_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(ReSetPwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
			} else if (et_renew_pwd == null || et_renew_pwd.getText().toString().trim().equals("")) {
				Toast.makeText(ReSetPwdActivity.this, "请再次输入新密码确认", Toast.LENGTH_SHORT).show();
			} else if (et_new_pwd.getText().toString().length() < 6 || et_renew_pwd.getText().toString().length() < 6) {
				Toast.makeText(ReSetPwdActivity.this, "密码最小长度为6，请重新输入", Toast.LENGTH_SHORT).show();
			} else if (!et_new_pwd.getText().toString().trim().equals(et_renew_pwd.getText().toString().trim())) {
				Toast.makeText(ReSetPwdActivity.this, "两次输入新密码不同，请重新输入", Toast.LENGTH_SHORT).show();
			} else {
				reSetPwd();
			}
			
			break;

		default:
			break;
		}
	}
	
	private void reSetPwd() {
		// Final because the callback reads impl.getResult() after AsyncTaskHanlder, which receives
		// this same instance, has run it.
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(96);
		final CustomProgressDailog myDialog = new CustomProgressDailog(this);
		myDialog.setMessage("正在重置密码");
		myDialog.setCanceledOnTouchOutside(false);
		ResetPwdHttpRequest request = new ResetPwdHttpRequest();
		request.setAccount(phone);
		request.setNewPwd(et_new_pwd.getText().toString().trim());
		request.setRenewPwd(et_renew_pwd.getText().toString().trim());
		request.setTimestamp(request.getTimestamp());
		//经过MD5处理后的校验字符串，采用md5({timestamp}+校验密钥)
		request.setAuthstring(Tool.getMD5Str(request.getTimestamp()+"AUTH_SALT_PLACEHOLDER"));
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
				// The parsed result must equal "success", ignoring case; null or anything else
				// takes the error branch.
				Object result =_accountDao.modify_handleXML((String) impl.getResult());
				// Logs the parsed result next to the raw response at error level, whatever the
				// outcome.
				Log.e("result.toString--impl", result+"--"+impl.getResult());
				if (result != null && "success".equalsIgnoreCase((String) result)) {
					Toast.makeText(ReSetPwdActivity.this, "重置密码成功", 1).show();
					et_new_pwd.setText("");
					et_renew_pwd.setText("");
					// Finishing returns to the previous screen; the fields are cleared first.
					finish();
				} else {
					_parser.getErrCode();
					// Shows the parser's message when it is non-empty, otherwise a generic failure
					// toast.
					if (_parser.getErrMsg() != null && !_parser.getErrMsg().equals("")) {
						String errMsg = _parser.getErrMsg();
						Toast.makeText(getApplicationContext(), errMsg, 1).show();
					} else {
						Toast.makeText(ReSetPwdActivity.this, "重置密码失败,网络异常", 1).show();
					}
				}
					
			}				
			@Override
			public void OnTaskCancle() {
				// The dialog is closed on cancel, failure and completion alike; the isShowing
				// guards make repeated closing harmless.
				if (myDialog.isShowing()) {
					myDialog.cancel();
				}				
			}				
			@Override
			public void OnTaskBegin() {
				if (!myDialog.isShowing()) {
					myDialog.show();
				}				
			}			
		} ,impl);
		hl.execute(request);
	}
}
