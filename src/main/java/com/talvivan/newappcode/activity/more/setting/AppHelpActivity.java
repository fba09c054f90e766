/*
 * Shows the help page from Cons.DFD_APP_HELP_URL in a WebView with JavaScript enabled. The default
 * WebViewClient keeps followed links inside the view, and the back key walks the WebView's history
 * before it leaves the activity.
 */
package com.talvivan.newappcode.activity.more.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.util.httputils.Cons;

/**
 * 帮助页面
 */
public class AppHelpActivity extends Activity implements View.OnClickListener {
	private WebView wv_help;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setting_apphelp);
		((TextView) findViewById(R.id.tv_title)).setText("帮助");
		findViewById(R.id.iv_back).setOnClickListener(this);
		wv_help = (WebView) findViewById(R.id.wv_help);
		wv_help.getSettings().setJavaScriptEnabled(true);
		wv_help.setWebViewClient(new WebViewClient());
		wv_help.loadUrl(Cons.DFD_APP_HELP_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While there is history, back goes one page back; only on the first page does the key
		// reach the default handling, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_help.canGoBack()) {
			wv_help.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
