/*
 * Sends a free-text feedback message for the logged-in account. onCreate finds the views, reads
 * the account from DFTApplication, and reuses ModifyPwdXmlParser through MchAccountDao to read the
 * reply. The title bar's check icon acts as the submit button. uploadSuggestMsg signs the request
 * with the session ID and timestamp and runs it on a background task; the callback then shows
 * either a thank-you toast or the parser's error message.
 */
package com.talvivan.newappcode.activity.more.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.http.model.SuggestHttpRequest;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.xmlparser.ModifyPwdXmlParser;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.ui.common.CustomProgressDailog;
import com.talvivan.scut.util.Tool;
import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.httputils.AsyncTaskHanlder;
import com.talvivan.scut.util.httputils.HttpTaskHelperImpl;

/**
 * 意见反馈
 *
 */
public class SuggestActivity extends Activity implements View.OnClickListener{

	private TextView tv_title;//标题信息
	private ImageView iv_back;//返回按钮
	private ImageView iv_check;//勾选按钮
	private EditText et_suggest_message;//留言
	
	private MchAccountDao _accountDao;
	/**
	 * Shared with _accountDao, so the error message read after modify_handleXML comes from the
	 * same parse.
	 */
	private ModifyPwdXmlParser _parser;
	
	/**
	 * Read once in initDatas. uploadSuggestMsg takes both the session ID and the auth input from
	 * it.
	 */
	private MchAccount account; // 用户登录信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		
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
		et_suggest_message = (EditText)findViewById(R.id.et_suggest_message);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		_accountDao = new MchAccountDao(this);
		_parser = new ModifyPwdXmlParser();
		_accountDao.setModifyXmlParser(_parser);
		
		account = DFTApplication.getInstance().getAccount();
		
		tv_title.setText("意见反馈");
	}
	
	/**
	 * 设置控件监听事件
	 */
	private void bindEvent() {
		iv_back.setOnClickListener(this);
		// Unlike the password screen, iv_check stays visible here and serves as the submit button.
		iv_check.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			//返回
			this.finish();
			break;
			
		case R.id.iv_check:
			//提交留言
			if(et_suggest_message.getText().toString().equals("")){
				Toast.makeText(this, "留言板还什么都没写哦", Toast.LENGTH_SHORT).show();
			}else{//提交留言给客服
				uploadSuggestMsg();
			}
			break;
		}
		
	}

	/**
	 * 提交留言给客服
	 */
	private void uploadSuggestMsg() {
		final HttpTaskHelperImpl impl = new HttpTaskHelperImpl(this);
		impl.setTaskType(95);
		final CustomProgressDailog myDialog = new CustomProgressDailog(this);
		myDialog.setMessage("正在提交留言");
		myDialog.setCanceledOnTouchOutside(false);
		//提交到参数
		SuggestHttpRequest request = new SuggestHttpRequest();
		// This request carries only the session ID, the message and the signature, built the same
		// way as in the password screen.
		request.setSessionID(account.getSessionID());
		request.setContent(et_suggest_message.getText().toString());
		request.setTimestamp(request.getTimestamp());
		// The auth string is the MD5 of the session ID, the request's timestamp and a fixed
		// suffix, joined with no separator.
		String authstring = Tool.getMD5Str(account.getSessionID()+request.getTimestamp()+"AUTH_SALT_PLACEHOLDER");
		request.setAuthstring(authstring);
		
		Log.e("提交的参数", request.toString());
		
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
						
						// Parses impl's raw response rather than the result argument, which also
						// fills _parser's error fields used in the else branch.
						String result1 = _accountDao.modify_handleXML((String) impl.getResult());
						Log.e("result.toString--impl", result1+"--"+impl.getResult());
						
						if (result1 != null && "success".equalsIgnoreCase((String) result1)) {
							
						
							// On success the message stays in the box and the screen stays open;
							// only a toast confirms the send.
							Toast.makeText(SuggestActivity.this, "您的反馈我们已经收到，感谢您的支持", Toast.LENGTH_LONG)
									.show();
						} else {
							_parser.getErrCode();
							// A non-empty parser message is shown as given; otherwise a generic
							// network hint appears.
							if (_parser.getErrMsg() != null
									&& !_parser.getErrMsg().equals("")) {
								String msg = _parser.getErrMsg();
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SuggestActivity.this, "留言失败,赶紧看看网络是否正常",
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
						// Cancel and failure only close the dialog, with no toast shown.
						if (myDialog.isShowing()) {
							myDialog.cancel();
						}
					}

				}, impl);
		handler.execute(request);
	
	
		
	}

	
	
}
