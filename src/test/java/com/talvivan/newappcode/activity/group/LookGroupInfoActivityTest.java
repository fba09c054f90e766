/*
 * Exercises the group detail screen for the first stored group, opened from the group list the way
 * a user would. menu opens the group menu from the check icon, picks one item and passes the
 * menu's result code back. operate then builds the member screen that item started, ticks rows and
 * submits, and it returns the result only if the screen finished. members reads names from the
 * adapter and gives an empty list while the list view is hidden. The tests follow a group through
 * adding, calling, deleting members, renaming and deleting the group, and through adding members
 * from the phone book or by typing.
 */
package com.talvivan.newappcode.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchContactor;
import com.talvivan.scut.ui.common.GroupContactListViewActivity;
import com.talvivan.scut.ui.meeting.view.AddGroupManuallyActivity;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.talvivan.scut.ui.meeting.view.MchContactorAdapter;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LookGroupInfoActivityTest extends AppTestBase {

	private LookGroupInfoActivity info;

	/** Opens the group menu, picks an item and hands its result back. */
	private void menu(int item) {
		click(info, R.id.iv_check);
		IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
		GroupMenuActivity m = Robolectric.buildActivity(GroupMenuActivity.class, r.intent).setup().get();
		click(m, item);
		// Only the menu's result code is handed back; no data intent is passed.
		shadowOf(info).receiveResult(r.intent, shadowOf(m).getResultCode(), null);
		settle();
	}

	/** Ticks the rows of the member screen the menu opened and submits it. */
	private void operate(int... rows) {
		IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
		OperateGroupMemActivity o = Robolectric.buildActivity(OperateGroupMemActivity.class, r.intent).setup().get();
		ListView list = (ListView) o.findViewById(R.id.ctrl_contact_view_list);
		for (int row : rows)
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		click(o, R.id.ctrl_contact_view_btn_submit);
		// A refused submit leaves the screen open, and then no result is delivered.
		if (o.isFinishing())
			shadowOf(info).receiveResult(r.intent, shadowOf(o).getResultCode(), shadowOf(o).getResultIntent());
		settle();
	}

	private String members() {
		ListView list = (ListView) info.findViewById(R.id.group_phone_listview);
		List<String> s = new ArrayList<String>();
		// A hidden list counts as no members, whatever its adapter still holds.
		if (list.getVisibility() == View.VISIBLE)
			for (MchContactor c : ((MchContactorAdapter) list.getAdapter()).getItems())
				s.add(c.getName());
		return s.toString();
	}

	private void openFirstGroup(String phone) throws Exception {
		logIn(phone, "abc123");
		AddMemberFromGroupActivity groups = Robolectric.buildActivity(AddMemberFromGroupActivity.class).setup().get();
		ExpandableListView elv = (ExpandableListView) groups.findViewById(R.id.dft_expandablelistview);
		// Clicking the first group header starts the detail screen for a result. That intent,
		// which carries the group id, builds the screen under test.
		elv.performItemClick(elv.getExpandableListAdapter().getGroupView(0, false, null, elv), 0, elv.getItemIdAtPosition(0));
		info = Robolectric.buildActivity(LookGroupInfoActivity.class, shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
	}

	@Test
	public void groupMenuAddsCallsDeletesMembersRenamesAndDeletesTheGroup() throws Exception {
		Device.addContact(app, "王五", "13700000311");
		new ContactsLoader(app).loadContacts();
		openFirstGroup("13700000301");
		// A new account's first group is expected to have this title and one member.
		assertEquals("家人", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("[多方通]", members());
		String groupId = info.getIntent().getStringExtra("groupId");

		menu(R.id.tv_menu_add_member);
		// Row 0 of the add screen is the phone contact loaded above.
		operate(0);
		assertEquals("[多方通, 王五]", members());

		menu(R.id.tv_menu_call);
		// With both rows ticked, the call must create a meeting with this user as chair, listing
		// both members and carrying this group's id.
		operate(0, 1);
		settleUntil("the call", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		StubServer.Meeting m = server.getMeetings().stream().filter(x -> "13700000301".equals(x.chairPhone)).findFirst().get();
		assertEquals("多方通,02000000000;王五,13700000311", m.fullUserlist);
		assertEquals(groupId, m.groupID);

		menu(R.id.tv_menu_del_member);
		// Deleting row 1 removes the phone contact, and the stored member count drops to 1.
		operate(1);
		assertEquals("[多方通]", members());
		assertEquals(Integer.valueOf(1), new MchGroupDao(app).SelectByPrimaryId(groupId).getGroupcount());

		menu(R.id.tv_menu_rename);
		// Rename opens a dialog, not a screen. Confirming updates both the title and the stored
		// name.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_new_group_name)).setText("亲人");
		d.findViewById(R.id.btn_true).performClick();
		assertEquals("亲人", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("亲人", new MchGroupDao(app).SelectByPrimaryId(groupId).getGroupname());

		menu(R.id.tv_menu_del_group);
		// Confirming the delete finishes the screen and removes the group from the local store.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
		assertTrue(info.isFinishing());
		assertNull(new MchGroupDao(app).SelectByPrimaryId(groupId));
	}

	@Test
	public void membersPickedFromThePhoneBookOrTypedJoinTheGroup() throws Exception {
		Device.addContact(app, "王五", "13700000321");
		new ContactsLoader(app).loadContacts();
		openFirstGroup("13700000302");
		click(info, R.id.rl_create_new_group_addmember);
		IntentForResult r = shadowOf(info).getNextStartedActivityForResult();
		GroupContactListViewActivity picker = Robolectric.buildActivity(GroupContactListViewActivity.class, r.intent).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.ctrl_contact_view_list);
		// Row 0 of the picker is the phone contact, and its result adds it to the members.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(picker, R.id.ctrl_contact_view_btn_submit);
		shadowOf(info).receiveResult(r.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
		assertEquals("[多方通, 王五]", members());

		click(info, R.id.btn_groupSubmit);
		r = shadowOf(info).getNextStartedActivityForResult();
		OperateGroupMemActivity add = Robolectric.buildActivity(OperateGroupMemActivity.class, r.intent).setup().get();
		// The typing screen is started by the member screen. Its result goes there first, and the
		// member screen's result then goes to the detail screen.
		click(add, R.id.iv_group_add);
		IntentForResult r2 = shadowOf(add).getNextStartedActivityForResult();
		AddGroupManuallyActivity typed = Robolectric.buildActivity(AddGroupManuallyActivity.class, r2.intent).setup().get();
		((EditText) typed.findViewById(R.id.edit_text_input_tel)).setText("1370000032");
		click(typed, R.id.iv_add);
		assertEquals("输入号码不正确，手机和固话应为11或者12位数字", ShadowToast.getTextOfLatestToast());
		((EditText) typed.findViewById(R.id.edit_text_input_tel)).setText("13700000322");
		((EditText) typed.findViewById(R.id.edit_text_add_member_name)).setText("赵六");
		click(typed, R.id.btn_add_member_driectly_confirm);
		shadowOf(add).receiveResult(r2.intent, shadowOf(typed).getResultCode(), shadowOf(typed).getResultIntent());
		settle();
		shadowOf(info).receiveResult(r.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle();
		assertEquals("[多方通, 王五, 赵六]", members());
		// The stored group now counts three members.
		assertEquals(Integer.valueOf(3), new MchGroupDao(app).SelectByPrimaryId(info.getIntent().getStringExtra("groupId")).getGroupcount());
	}
}
