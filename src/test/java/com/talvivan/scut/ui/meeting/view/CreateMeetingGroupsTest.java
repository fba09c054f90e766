/*
 * Creates a group with one picked member through CreateNewGroupActivity, then renames it through
 * TestAlterGroupActivity. After each step the stored group and its member are checked through the
 * DAOs. group looks a group up by name, and tickFirstRow ticks the member row that both submits
 * follow.
 */
package com.talvivan.scut.ui.meeting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.dao.MchGroupContactDao;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CreateMeetingGroupsTest extends AppTestBase {

	/**
	 * Clicks row 0 of the member list through performItemClick, using a view built straight from
	 * the adapter.
	 */
	private static void tickFirstRow(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.group_phone_listview);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
	}

	/**
	 * Searches every stored group by exact name and returns null when none matches.
	 */
	private MchGroup group(String name) {
		for (MchGroup g : new MchGroupDao(app).getList())
			if (name.equals(g.getGroupname()))
				return g;
		return null;
	}

	@Test
	public void createThenRenameGroup() throws Exception {
		logIn("13300000641", "123456");
		CreateNewGroupActivity c = Robolectric.buildActivity(CreateNewGroupActivity.class).setup().get();
		((EditText) c.findViewById(R.id.et_create_new_group_name)).setText("同学");
		click(c, R.id.rl_create_new_group_addmember);
		// Skips started intents until the member picker, request code 100, comes up.
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(c).getNextStartedActivityForResult()).requestCode != 100)
			;
		MchGroupContact m = new MchGroupContact();
		m.setContactname("小周");
		m.setPhonenumber("13300000642");
		ArrayList<MchGroupContact> picked = new ArrayList<MchGroupContact>();
		picked.add(m);
		// Returns one picked member under MchGroupContactList, the extra the create screen reads.
		shadowOf(c).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("MchGroupContactList", picked));
		tickFirstRow(c);
		click(c, R.id.btn_groupSubmit);
		// Submitting finishes the screen and stores the group with its member.
		assertTrue(c.isFinishing());
		MchGroup g = group("同学");
		List<?> members = new MchGroupContactDao(app).queryByGroupId(g.getGroupid(), app);
		assertEquals("13300000642", ((MchGroupContact) members.get(0)).getPhonenumber());

		// The rename screen is given the current name, the id and the stored members, copied into
		// a new ArrayList for the extra.
		Intent edit = new Intent(app, TestAlterGroupActivity.class).putExtra("groupName", "同学")
				.putExtra("groupId", g.getGroupid()).putExtra("alterContacts", new ArrayList<Object>(members));
		TestAlterGroupActivity t = Robolectric.buildActivity(TestAlterGroupActivity.class, edit).setup().get();
		((EditText) t.findViewById(R.id.et_alter_create_new_group_name)).setText("老同学");
		tickFirstRow(t);
		click(t, R.id.btn_groupSubmit);
		assertTrue(t.isFinishing());
		// After the rename the old name matches no group, and the group under the new name still
		// holds the member.
		assertEquals(null, group("同学"));
		assertEquals("13300000642", ((MchGroupContact) new MchGroupContactDao(app)
				.queryByGroupId(group("老同学").getGroupid(), app).get(0)).getPhonenumber());
	}
}
