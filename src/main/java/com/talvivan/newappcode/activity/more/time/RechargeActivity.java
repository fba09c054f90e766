/*
 * Shows the time-recharge page in an embedded WebView, passing the user's session ID as a query
 * parameter. The account comes from the application singleton, or from MchAccountDao when that
 * account or its session ID is null. The page loads only when some account was found. The back key
 * steps through the WebView's history before it closes the screen. The DAO is released in
 * onDestroy only when this activity created one.
 */
package com.talvivan.newappcode.activity.more.time;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.httputils.Cons;

/**
 * 账户充值
 */
public class RechargeActivity extends Activity implements View.OnClickListener{
	/**
	 * The request is built by appending "sessionID=" directly to this constant, so any query
	 * separator must come from the constant itself.
	 */
	private static final String url = Cons.DFD_PAY_URL;
	private ImageView iv_back,iv_check;
	private TextView tv_title;
	private MchAccount account;
	private MchAccountDao _accountDao ;
	private WebView wv_recharge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_time_recharge);
		initViews();
		initDatas();
		bindEvent();
		account =DFTApplication.getInstance().getAccount();
		// A cached account with no session ID counts as missing, so the stored account is read
		// instead.
		if(account==null||account.getSessionID()==null){
			_accountDao = new MchAccountDao(RechargeActivity.this);
			account = _accountDao.getAccount();
		}
		if(account!=null){
			webViewShow((url+"sessionID="+account.getSessionID()));
		}
	}
	private void initViews() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_check = (ImageView)findViewById(R.id.iv_check);
		wv_recharge = (WebView)findViewById(R.id.wv_recharge);
	}

	private void initDatas() {
		tv_title.setText("时长充值");
		iv_check.setVisibility(View.GONE);
		
	}
	private void bindEvent() {
		iv_back.setOnClickListener(this);	
	}

	//显示网站内容
	@SuppressLint("SetJavaScriptEnabled")
	public void webViewShow(String url) {
		// JavaScript and file access are enabled before loadUrl so the page's scripts can run on
		// the first load.
		wv_recharge.getSettings().setJavaScriptEnabled(true);// 代码设置WebView访问JavaScript
		wv_recharge.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = wv_recharge.getSettings();
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		wv_recharge.loadUrl(url);
		// With a client set, links open inside this WebView instead of an external browser,
		// because the inherited shouldOverrideUrlLoading returns false.
		wv_recharge.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			default:
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first goes to the previous web page; the activity closes only once the WebView has
		// no history left.
		if (wv_recharge.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv_recharge.goBack();
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			wv_recharge.clearHistory();
		}
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DAO is non-null only when the fallback lookup ran in onCreate.
		if(_accountDao != null) {
			_accountDao.release();
			_accountDao = null;
		}
	}
}
