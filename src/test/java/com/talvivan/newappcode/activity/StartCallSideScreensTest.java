/*
 * Runs two small screens on their own after logging in and checks only the result each one sets.
 * The first is the group chooser, given an empty list of current groups. The second is the name
 * editor.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.activity.maillist.IsWhichGroupDialog;
import com.talvivan.newappcode.activity.more.perinfo.PersonNameActivity;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.model.pojo.MchGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartCallSideScreensTest extends AppTestBase {

	@Test
	public void pickANewGroupAndSetTheName() throws Exception {
		logIn("13300000661", "123456");
		Intent in = new Intent(app, IsWhichGroupDialog.class).putExtra("BelongGroupList", new ArrayList<MchGroup>());
		IsWhichGroupDialog d = Robolectric.buildActivity(IsWhichGroupDialog.class, in).setup().get();
		((EditText) d.findViewById(R.id.et_new_group_name)).setText("驴友");
		// Adding puts a row with the typed name into the list. The loop below finds its position,
		// since other groups may come first.
		click(d, R.id.iv_add_new_group);
		ListView lv = (ListView) d.findViewById(R.id.lv_group_record);
		int row = 0;
		while (!"驴友".equals(((MchGroup) lv.getAdapter().getItem(row)).getGroupname()))
			row++;
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		click(d, R.id.btn_true);
		// Confirming returns code 100, with the chosen groups under NameList and the new one
		// first.
		assertEquals(100, shadowOf(d).getResultCode());
		List<?> names = (List<?>) shadowOf(d).getResultIntent().getSerializableExtra("NameList");
		assertEquals("驴友", ((MchGroup) names.get(0)).getGroupname());

		PersonNameActivity p = Robolectric.buildActivity(PersonNameActivity.class).setup().get();
		((EditText) p.findViewById(R.id.et_account_name)).setText("周三");
		click(p, R.id.iv_check);
		// Saving returns code 7, with the name inside a MchAccount under PersonCard.
		assertEquals(7, shadowOf(p).getResultCode());
		assertEquals("周三", ((MchAccount) shadowOf(p).getResultIntent().getSerializableExtra("PersonCard")).getAccountName());
	}
}
