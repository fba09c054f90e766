/*
 * Lets the user edit a name that the caller passes in, and hands the trimmed result back. The
 * caller must supply a "name" extra, which fills the field with the cursor placed at its end.
 * Confirming returns the value under "changedName" with RESULT_OK and refuses an empty entry. The
 * delete icon only clears the field, and back closes without setting a result.
 */
package com.talvivan.newappcode.activity.more.perinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.util.ToastUtil;

/**
 * 姓名编辑详情
 */
public class EditNameActivity extends Activity implements OnClickListener {

	private EditText et_name;
	private ImageView iv_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_name);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_del = (ImageView) findViewById(R.id.iv_del);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("设置姓名");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_check).setOnClickListener(this);
		iv_del.setOnClickListener(this);
		
		String tempName = getIntent().getStringExtra("name");
		et_name.setText(tempName);
		// Puts the cursor after the last character so typing adds to the existing name instead of
		// inserting at the start.
		et_name.setSelection(tempName.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_check:
			String changedName = et_name.getText().toString().trim();
			// The text is trimmed first, so whitespace-only input such as "   " becomes empty; it
			// is refused with a toast and the screen stays open.
			if (changedName == null || "".equals(changedName)) {
				ToastUtil.toastShort("姓名不能为空！");
				return;
			}
			Intent changedIntent = new Intent();
			changedIntent.putExtra("changedName", changedName);
			setResult(RESULT_OK, changedIntent);
			finish();
			break;
		case R.id.iv_del:
			// Clears the field only; nothing is returned until the check icon is tapped.
			et_name.setText("");
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}

	}
}
