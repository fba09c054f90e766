/*
 * Lets a logged-in account change its password: onCreate finds the views, loads the account held
 * by DFTApplication and binds listeners, then the submit button runs a chain of input checks
 * before modifyPwd sends the request on a background task. The task callback hands the raw
 * response to MchAccountDao, whose parser was set to the shared ModifyPwdXmlParser in initDatas,
 * so the result string and the error message both come from the same parse. On success the new
 * password is written to the account, the DAO's store, the in-memory cache and the preferences,
 * and then the screen closes.
 */
package com.talvivan.newappcode.activity.more.setting;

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
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.http.model.ModifyPwdHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.ModifyPwdXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener{
	
	private TextView tv_title;//标题信息
	private ImageView iv_back;//返回按钮
	private ImageView iv_check;//勾选按钮
	
	private TextView tv_account;//账号信息
	private EditText et_old_pwd;//旧密码
	private EditText et_new_pwd;//新密码
	private EditText et_renew_pwd;//确认新密码
	
	private Button btn_modify_pwd;//提交修改
	private CheckBox cb_show_pwd;//显示密码的checkbox
	
	
	
	
	// 登录密码缓存
	private SharedPreferencesUtil sharedPre;
	/**
	 * _parser is also handed to _accountDao in initDatas, so after modify_handleXML runs, the
	 * error code and message can be read straight from this field.
	 */
	private MchAccountDao _accountDao;
	private ModifyPwdXmlParser _parser;
	/**
	 * Read once in initDatas. It is null when no account is held, and modifyPwd checks for that
	 * before building a request.
	 */
	private MchAccount account; // 用户登录信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_modify_password);
		
		// Order matters: initDatas writes into tv_account and tv_title, so the views must be found
		// first. Listeners are bound last, once the data is in place.
		initViews();
		initDatas();
		bindEvent();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		
		tv_account = (TextView)findViewById(R.id.tv_account);
		et_old_pwd = (EditText)findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText)findViewById(R.id.et_new_pwd);
		et_renew_pwd = (EditText)findViewById(R.id.et_renew_pwd);
		btn_modify_pwd = (Button)findViewById(R.id.btn_modify_pwd);
		cb_show_pwd = (CheckBox)findViewById(R.id.cb_show_pwd);
		
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		sharedPre = SharedPreferencesUtil.getInstance(this);
		_accountDao = new MchAccountDao(this);
		_parser = new ModifyPwdXmlParser();
		_accountDao.setModifyXmlParser(_parser);
		
		account = DFTApplication.getInstance().getAccount();
		//获取账号
		if (account != null) {
			tv_account.setText(account.getAccount());
		}else{
			tv_account.setText("");
		}
		
		tv_title.setText("修改密码");
		// The title bar's check icon is hidden here because submission goes through btn_modify_pwd
		// instead.
		iv_check.setVisibility(View.GONE);
	}
	
	/**
	 * 设置控件监听事件
	 */
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		btn_modify_pwd.setOnClickListener(this);
		cb_show_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// One box toggles all three fields together: HideReturnsTransformationMethod shows
				// plain text and PasswordTransformationMethod masks it.
				if(isChecked){//选中显示密码
					//显示原密码
					et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					//显示新密码
					et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					//显示确认新密码
					et_renew_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{//不选中隐藏密码
					//隐藏原密码
					et_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					//隐藏新密码
					et_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					//隐藏确认新密码
					et_renew_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			//返回
			this.finish();
			break;
			
		// Checks run in order (old, new, confirm, then equality), and the first one that fails
		// shows its toast. Text is trimmed, so " abc " matches "abc" and a field of only spaces
		// counts as empty.
		case R.id.btn_modify_pwd:
			//提交修改
			if(et_old_pwd != null && !et_old_pwd.getText().toString().trim().equals("")){//原密码不能为空
				if(et_new_pwd != null && !et_new_pwd.getText().toString().trim().equals("")){//新密码不能为空
					if(et_renew_pwd != null && !et_renew_pwd.getText().toString().trim().equals("")){//确认密码不能为空才行
						//二次新密码校验
						if(et_new_pwd.getText().toString().trim().equals(et_renew_pwd.getText().toString().trim())){
							//请求修改密码
							modifyPwd();
						}else{
							Toast.makeText(this, "两次输入新密码不同，请重新输入", Toast.LENGTH_SHORT).show();
						}
						
					}else{//确认密码为空不给提交
						Toast.makeText(this, "请再次输入新密码确认", Toast.LENGTH_SHORT).show();
					}
				}else{//新密码为空不给提交
					Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				}
			}else{//原密码为空不给提交
				Toast.makeText(this, "请输入当前密码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 请求修改密码
	 */
	private void modifyPwd() {
		// The session ID is needed both as a request field and inside the auth string, so nothing
		// can be sent without an account.
		if (account == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(98);
		final CustomProgressDailog myDialog = new CustomProgressDailog(this);
		myDialog.setMessage("正在修改中");
		// The dialog is shown in OnTaskBegin and cancelled by each of the other three callbacks.
		myDialog.setCanceledOnTouchOutside(false);
		
		
		//提交到参数
		ModifyPwdHttpRequest request = new ModifyPwdHttpRequest();
		request.setSessionID(account.getSessionID());
		// Values are trimmed the same way as in onClick, so what is sent matches what was
		// compared.
		request.setOldPwd(et_old_pwd.getText().toString().trim());
		request.setNewPwd(et_new_pwd.getText().toString().trim());
		request.setRenewPwd(et_renew_pwd.getText().toString().trim());
		request.setTimestamp(request.getTimestamp());
		// The auth string is the MD5 of the session ID, the request's timestamp and a fixed
		// suffix, joined with no separator. It uses the same timestamp the request carries.
		String authstring = Tool.getMD5Str(account.getSessionID()+request.getTimestamp()+"AUTH_SALT_PLACEHOLDER");
		request.setAuthstring(authstring);
		
		AsyncTaskHanlder handler = new AsyncTaskHanlder(this,
				new AsyncTaskCallback() {

					@Override
					public void OnTaskBegin() {
						if (!myDialog.isShowing()) {
							myDialog.show();
						}
					}

					@Override
					public void OnTaskComplete(Object result) {
						if (myDialog.isShowing()) {
							myDialog.cancel();
						}
						
						// The raw response from impl is parsed, not the result argument. Parsing
						// also fills _parser's error fields, which the else branch reads.
						String result1 = _accountDao.modify_handleXML((String) impl.getResult());
						Log.e("result.toString--impl", result1+"--"+impl.getResult());
						
						// Anything other than "success" in any letter case, including null, is
						// treated as failure.
						if (result1 != null && "success".equalsIgnoreCase((String) result1)) {
							
							// 清空输入框前先取出新密码
							String newPwd = et_new_pwd.getText().toString().trim();
							et_old_pwd.setText("");
							et_new_pwd.setText("");
							et_renew_pwd.setText("");
							
							
							// 存储登录信息
							account.setPassword(newPwd);
							_accountDao.create(account); // 数据库
							CacheHolder.getInstance().setAccount(account); // 内存
							sharedPre.saveKeyStringValue("loginPassword", newPwd);
							Toast.makeText(ModifyPwdActivity.this, "修改成功", Toast.LENGTH_LONG)
									.show();
							ModifyPwdActivity.this.finish();
						} else {
							_parser.getErrCode();
							// A non-empty parser message is shown as given; otherwise a generic
							// network hint is shown.
							if (_parser.getErrMsg() != null
									&& !_parser.getErrMsg().equals("")) {
								String msg = _parser.getErrMsg();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(ModifyPwdActivity.this, "修改失败,赶紧看看网络是否正常",
										Toast.LENGTH_LONG).show();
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
						// Failure only closes the dialog, with no toast. The inputs keep their
						// text.
						if (myDialog.isShowing()) {
							myDialog.cancel();
						}
					}

				}, impl);
		handler.execute(request);
	
	
	}
	
	
	
}
