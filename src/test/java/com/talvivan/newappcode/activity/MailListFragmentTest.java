/*
 * Exercises the contacts tab, the third page of the home pager, against contacts seeded on the
 * device and accounts on the stub server. openTab logs in and keeps the home activity, the tab
 * view and its list in fields that the helpers read. rows prints every non-header row. openContact
 * clicks a row by name and follows into the contact screen. openFor and returnTo carry started
 * screens and their results back and forth by hand, since nothing runs them on their own here. The
 * tests cover registration marks, search, calling from a contact, deleting, adding and editing.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.activity.maillist.EditLinkManActivity;
import com.talvivan.newappcode.activity.maillist.LookContactActivity;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.scut.ui.meeting.view.AddMemberFromGroupActivity;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.ContactsLoader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MailListFragmentTest extends AppTestBase {

	private HomeActivity home;
	private View tab;
	private ListView list;

	private void openTab(String phone) throws Exception {
		// The contact cache is a shared singleton, so clearing it keeps an earlier test's contacts
		// out of this list.
		CacheHolder.getInstance().getContactList().clear();
		home = logIn(phone, "abc123");
		click(home, R.id.bottom_button_3);
		// The page fragment is found by the tag the support pager gives its pages, built from the
		// pager id and position 2.
		tab = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPage + ":2").getView();
		list = (ListView) tab.findViewById(R.id.contactList);
	}

	/** Each contact row as the user sees it: name, first number, * when marked registered. */
	private String rows() {
		StringBuilder s = new StringBuilder();
		// Starts past the header views, which hold entries such as the groups link and are not
		// contact rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.mname)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.msisdn)).getText())
					.append(row.findViewById(R.id.iv_isregisted).getVisibility() == View.VISIBLE ? "*;" : ";");
		}
		return s.toString();
	}

	private <T extends Activity> T openFor(Activity from, Class<T> screen) {
		settle();
		// Takes the next activity that from started for a result, checks its target class, and
		// builds that screen from the same intent so it gets the extras the app set.
		Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, next).setup().get();
		settle();
		return a;
	}

	private LookContactActivity openContact(String name) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.mname)).getText().toString())) {
				// Clicks with the row's own view, position and id, the way a tap would.
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				return openFor(home, LookContactActivity.class);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Counts visible TextViews under v whose text equals text. A subtree whose root is not visible
	 * counts as zero.
	 */
	private static int shownTexts(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return 0;
		int n = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? 1 : 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += shownTexts(((ViewGroup) v).getChildAt(i), text);
		return n;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnTo(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		// Only a finishing screen has a final result. Its code and data are delivered to to, with
		// from's intent as the request.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		settle();
	}

	@Test
	public void listShowsRegisteredMarksSearchesViewsCallsAndDeletes() throws Exception {
		Device.addContact(app, "张三", "13800004011");
		Device.addContact(app, "李四", "13800004012");
		// Only the second number gets a server account, so only its row should carry the
		// registered mark.
		signUpOnServer("13800004012", "abc123");
		openTab("13800004010");
		// The registered contact is listed first, and only its row ends with *.
		assertEquals("李四 13800004012*;张三 13800004011;", rows());

		EditText search = (EditText) tab.findViewById(R.id.edit);
		// Letters match the romanised spelling of a name, not the number.
		search.setText("zhang");
		assertEquals("张三 13800004011;", rows());
		search.setText("");
		// Typing narrows the previous result; a backspace widens it again.
		search.append("1380000401");
		search.append("1");
		assertEquals("张三 13800004011;", rows());
		// Deleting the last character leaves 1380000401, which both numbers contain, so both rows
		// return.
		search.getText().delete(10, 11);
		assertEquals("李四 13800004012*;张三 13800004011;", rows());
		search.setText("");
		settle();
		// With the search empty, the group entry label shows exactly once in the tab.
		assertEquals(1, shownTexts(tab, "我的群组"));
		list.getChildAt(0).performClick();
		assertEquals(AddMemberFromGroupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		LookContactActivity look = openContact("李四");
		assertEquals("李四", ((TextView) look.findViewById(R.id.tv_contact_name)).getText().toString());
		assertEquals(View.VISIBLE, look.findViewById(R.id.tv_isregisted).getVisibility());
		ListView phones = (ListView) look.findViewById(R.id.lv_phone);
		phones.performItemClick(phones.getAdapter().getView(0, null, phones), 0, 0);
		// Calling the contact's first number must give a server meeting with this user as chair
		// and that number among the members. settleUntil waits for that meeting.
		settleUntil("the call", () -> server.getMeetings().stream().anyMatch(m -> "13800004010".equals(m.chairPhone)
				&& m.fullUserlist.contains("13800004012")));
		settle();
		assertEquals(look.getString(R.string.alert_createmeeting_ok),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString());

		// Deleting confirms a dialog and finishes the contact screen. Once the result comes back,
		// the tab toasts success and drops the row.
		click(look, R.id.lin_del_contact);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
		returnTo(home, look);
		assertEquals("删除联系人成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三 13800004011;", rows());
		// A fresh loader reads the device store, so this shows the contact was removed there and
		// not only from the list.
		assertEquals(1, new ContactsLoader(app).getContactList().size());
	}

	@Test
	public void addsAContactThenEditsATwoNumberOne() throws Exception {
		// addContact returns the contact's id, which is used at the end to reload this contact
		// from the device.
		long wang = Device.addContact(app, "王五", "13800004021", "13800004022");
		Device.addContact(app, "赵六", "13800004023");
		openTab("13800004020");

		tab.findViewById(R.id.btn_add_linkman).performClick();
		EditLinkManActivity add = openFor(home, EditLinkManActivity.class);
		assertEquals("新建联系人", ((TextView) add.findViewById(R.id.tv_title)).getText().toString());
		// Saving without a name only raises a toast.
		click(add, R.id.iv_check);
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		// Child 0 of the phone container is the number field a new contact starts with.
		type(add, R.id.et_name, "孙七");
		((EditText) ((ViewGroup) add.findViewById(R.id.lin_add_phone)).getChildAt(0)).setText("13800004024");
		click(add, R.id.iv_check);
		returnTo(home, add);
		assertEquals("添加联系人成功", ShadowToast.getTextOfLatestToast());
		// The new contact appears in its sorted place among the seeded ones.
		assertEquals("孙七 13800004024;王五 13800004021;赵六 13800004023;", rows());

		LookContactActivity look = openContact("王五");
		click(look, R.id.iv_check);
		// The check icon on the contact screen opens the edit screen, which shows the edit title
		// instead of the new-contact one.
		EditLinkManActivity edit = openFor(look, EditLinkManActivity.class);
		assertEquals("编辑联系人", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
		// Child 1 is the second number field, which exists because this contact has two numbers.
		// Only that number is replaced.
		type(edit, R.id.et_name, "王小五");
		((EditText) ((ViewGroup) edit.findViewById(R.id.lin_add_phone)).getChildAt(1)).setText("13800004025");
		click(edit, R.id.iv_check);
		// Results go back through both screens in reverse order of opening: edit to contact, then
		// contact to the tab.
		returnTo(look, edit);
		returnTo(home, look);
		assertEquals("修改联系人成功", ShadowToast.getTextOfLatestToast());
		assertEquals("孙七 13800004024;王小五 13800004021;赵六 13800004023;", rows());
		// The first number is kept and the second is replaced in the device store itself.
		assertEquals(Arrays.asList("13800004021", "13800004025"), new ContactsLoader(app).queryOneContact(wang).getPhoneList());
	}
}
