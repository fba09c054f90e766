package com.talvivan.newappcode.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.R;

/**
 * 消息提醒
 * 
 */
public class MoreNoticeSettingActivity extends Activity implements View.OnClickListener {

	private TextView tv_title; //页面标题
	private ImageView iv_back; //返回按钮
	private ImageView iv_check;; //头部保存按钮
	
	private CheckBox cb_show_detail;  //是否显示消息详情
	private CheckBox cb_defense;  
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more_notice_setting);
		initViews();
		initDatas();
		bindEvent();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		
		cb_show_detail = (CheckBox) findViewById(R.id.cb_show_detail);
		cb_defense = (CheckBox) findViewById(R.id.cb_defense);
	}

	private void initDatas() {
		tv_title.setText("提醒设置");
		// GONE removes the icon's space in the layout, unlike INVISIBLE.
		iv_check.setVisibility(View.GONE);
		
	}

	private void bindEvent() {
		iv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Back button
		case R.id.iv_back:
			finish();
			break;

		}

	}

}
