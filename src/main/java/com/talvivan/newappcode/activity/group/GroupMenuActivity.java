/*
 * Shows a five-item group menu and closes as soon as any item is tapped, reporting the choice only
 * through the result code, so each of the five codes must stay distinct and match what the calling
 * activity checks.
 */
package com.talvivan.newappcode.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talvivan.R;

/**
 * 群组菜单：选中一项后以对应结果码返回（999通话，888添加成员，777删除成员，666重命名，555删除群组）
 */
public class GroupMenuActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_menu);
		findViewById(R.id.tv_menu_call).setOnClickListener(this);
		findViewById(R.id.tv_menu_add_member).setOnClickListener(this);
		findViewById(R.id.tv_menu_del_member).setOnClickListener(this);
		findViewById(R.id.tv_menu_rename).setOnClickListener(this);
		findViewById(R.id.tv_menu_del_group).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_menu_call:
			setResult(999);
			break;
		case R.id.tv_menu_add_member:
			setResult(888);
			break;
		case R.id.tv_menu_del_member:
			setResult(777);
			break;
		case R.id.tv_menu_rename:
			setResult(666);
			break;
		case R.id.tv_menu_del_group:
			setResult(555);
			break;
		}
		// finish() runs for every click; a view missing from the switch leaves the result unset,
		// so the caller gets the default RESULT_CANCELED.
		finish();
	}
}
