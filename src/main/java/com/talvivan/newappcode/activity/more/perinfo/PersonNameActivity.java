/*
 * Edits the account holder's name and returns the whole account to the caller. The account is read
 * from the application at start. Confirm writes the field text into that account's name, puts the
 * account in the result under "PersonCard" and closes. Clear empties the field, and back closes
 * without setting a result.
 */
package com.talvivan.newappcode.activity.more.perinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.model.pojo.MchAccount;

/**
 * 名片——姓名设置
 */
public class PersonNameActivity extends Activity implements OnClickListener{

	private EditText et_name;

	private TextView tv_title;
	private ImageView iv_back;
	private ImageView iv_check;
	
	private ImageView iv_clear;
	
	private MchAccount account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_person_name);
		initViews();
		initDatas();
		bindEvent();
	}
	
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back  = (ImageView) findViewById(R.id.iv_back);
		iv_check = (ImageView) findViewById(R.id.iv_check);
		
		// This field starts empty; initDatas only loads the account and does not fill it from the
		// stored name.
		et_name = (EditText) findViewById(R.id.et_account_name);
		iv_clear  = (ImageView) findViewById(R.id.iv_clear);
	}

	private void initDatas() {
		account = DFTApplication.getInstance().getAccount();
		tv_title.setText("设置姓名");
	}

	private void bindEvent() {
		iv_back.setOnClickListener(this);
		iv_check.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_check:
			Intent intent = new Intent();
			// Any text is accepted, including an empty string, unlike EditNameActivity, which
			// refuses blank names.
			account.setAccountName(et_name.getText().toString());
			intent.putExtra("PersonCard", account);
			// Result code 7 is used instead of RESULT_OK, so callers must check for 7 to pick up
			// the edited account.
			setResult(7, intent);
			finish();
			break;		
		case R.id.iv_clear:
			et_name.setText("");
			break;
		}
	}
}
