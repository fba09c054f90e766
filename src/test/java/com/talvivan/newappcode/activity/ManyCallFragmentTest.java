/*
 * Covers the multi-party call tab, the second page of the home pager. Here contacts, group members
 * and typed numbers are collected as chips and called together. openTab logs in, switches tabs and
 * keeps the tab view in a field that press, dial and chips read. chips lists the selected labels
 * sorted, so the order of picking does not matter. The tests check the letter side bar, filtering
 * by typed digits, the count on the confirm button, the group saved after a call, picking from a
 * group and the member limit.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchGroup;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class ManyCallFragmentTest extends AppTestBase {

	private View tab;

	private HomeActivity openTab(String phone) throws Exception {
		HomeActivity home = logIn(phone, "abc123");
		click(home, R.id.bottom_button_2);
		tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPage + ":1").getView();
		return home;
	}

	private void press(int id) {
		tab.findViewById(id).performClick();
		settle();
	}

	private void dial(String digits) {
		// Keys are indexed by digit value, so c minus '0' picks the key. Only digit characters are
		// valid input.
		int[] keys = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4, R.id.ll_dial_5,
				R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };
		for (char c : digits.toCharArray())
			press(keys[c - '0']);
	}

	private String chips() {
		// The chips sit in the first child of the selection container, and each chip is a
		// TextView.
		ViewGroup mvg = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.lin_select_contact)).getChildAt(0);
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < mvg.getChildCount(); i++)
			s.add(((TextView) mvg.getChildAt(i)).getText().toString());
		java.util.Collections.sort(s);
		return s.toString();
	}

	private static void tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		settle();
	}

	@Test
	public void pickContactsSearchAndTypedNumberThenCallSavesTheGroup() throws Exception {
		Device.addContact(app, "张三", "13700000111");
		Device.addContact(app, "李四", "13700000112");
		// Contacts are loaded before the tab opens, so the tab's first list already includes them.
		new ContactsLoader(app).loadContacts();
		HomeActivity home = openTab("13700000101");
		ListView list = (ListView) tab.findViewById(R.id.contactList);
		assertEquals(3, list.getCount()); // 我的分组, 李四, 张三

		View bar = tab.findViewById(R.id.MyLetterListView01);
		// The bar is given a size by hand so a touch can map to a letter. y 275 of 280 is at the
		// bottom edge, which the test expects to pick Z.
		bar.layout(0, 0, 20, 280);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 275, 0));
		boolean shown = false;
		// The letter overlay is added as a window view, so it is found through the shadow window
		// manager and not in the tab.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(Activity.WINDOW_SERVICE))).getViews())
			shown |= v instanceof TextView && "Z".equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE;
		assertTrue(shown);

		// Row 2 is the second contact after the groups entry, and tapping it selects that contact.
		tapRow(list, 2);
		// 137000001121 matches no number. One delete leaves 13700000112, which matches one
		// contact, so the count is 2 with the groups entry.
		dial("137000001121");
		press(R.id.ivDel);
		assertEquals(2, list.getCount());
		tapRow(list, 1);
		// The filtered row for that contact now shows as checked.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check)).isChecked());
		// One more delete and a 3 make 13700000113, which is then added as a typed-number chip.
		press(R.id.ivDel);
		dial("3");
		press(R.id.iv_add_number_manually);
		assertEquals("[13700000113, 张三, 李四]", chips());
		Button ok = (Button) tab.findViewById(R.id.btn_true_call);
		// The button text carries the count of chosen members, here 3.
		assertEquals("确  定(3)", ok.getText().toString());

		ok.performClick();
		// Waits for either the success dialog or a toast, and the next line requires that no toast
		// appeared.
		settleUntil("the call", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog || ShadowToast.getTextOfLatestToast() != null);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(home.getString(R.string.alert_createmeeting_ok),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());
		StubServer.Meeting m = server.getMeetings().stream().filter(x -> "13700000101".equals(x.chairPhone)).findFirst().get();
		// Contacts are listed by name and typed numbers under the anonymous label, each as name,
		// number, separated by semicolons.
		assertEquals("张三,13700000111;李四,13700000112;匿名,13700000113", m.fullUserlist);
		// The call also stores a local group under the meeting's group id, with its name and a
		// member count of 3.
		MchGroup saved = new MchGroupDao(app).SelectByPrimaryId(m.groupID);
		assertEquals("多方通话hgfq", saved.getGroupname());
		assertEquals(Integer.valueOf(3), saved.getGroupcount());
	}

	@Test
	public void membersFromGroupsAndTheSevenPersonLimit() throws Exception {
		HomeActivity home = openTab("13700000102");
		press(R.id.btnCall);
		// Calling with nothing selected only raises a toast.
		assertEquals("对不起，请至少添加一个联系人发起通话", ShadowToast.getTextOfLatestToast());

		press(R.id.tv_group);
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The group picker is opened with the isAddGroup extra set.
		assertTrue(pick.intent.getBooleanExtra("isAddGroup", false));
		AddMemberFromGroupActivity groups = Robolectric.buildActivity(AddMemberFromGroupActivity.class, pick.intent).setup().get();
		ExpandableListView elv = (ExpandableListView) groups.findViewById(R.id.dft_expandablelistview);
		elv.expandGroup(0);
		View child = elv.getExpandableListAdapter().getChildView(0, 0, true, null, elv);
		// Selects the first child of group 0. Position 1 counts the group header at position 0.
		elv.performItemClick(child, 1, elv.getItemIdAtPosition(1));
		click(groups, R.id.btn_add);
		assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(groups).getResultIntent());
		settle();
		// The picked group member arrives as a single chip.
		assertEquals("[多方通]", chips());

		// Seven typed numbers plus the group member make eight people, so the call is refused with
		// the limit toast and the server records no meeting for this chair.
		for (int i = 1; i <= 7; i++) {
			dial("1370000012" + i);
			press(R.id.iv_add_number_manually);
		}
		press(R.id.btn_true_call);
		assertEquals(home.getString(R.string.call_person_limi_text), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.getMeetings().stream().filter(m -> "13700000102".equals(m.chairPhone)).count());
	}
}
