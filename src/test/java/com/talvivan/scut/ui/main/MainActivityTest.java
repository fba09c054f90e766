/*
 * Follows a new user from SMS sign-up to a meeting built from every member source. Members come
 * from the group picker, the contact list (with a group picked inside it) and direct entry. The
 * test checks the meeting on the server, the dial intent and the switch to the history tab. It
 * then returns to the meeting tab and picks contacts again. picked builds the result intents the
 * pickers would return, and forResult skips started intents until it finds the wanted request
 * code.
 */
package com.talvivan.scut.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.scut.ui.common.AddMemberDirectlyActivity;
import com.talvivan.scut.ui.common.ContactListViewActivity;
import com.talvivan.scut.ui.meeting.view.CreateMeetingMainActivity;
import com.talvivan.scut.ui.welcome.VertificationActivity;
import com.talvivan.scut.util.ContactsLoader;
import com.talvivan.stubserver.StubServer;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	@Test
	public void signUpThenMeetingFromGroupShowsInHistory() {
		String phone = "13300000611";
		Intent in = new Intent(app, VertificationActivity.class).putExtra("phonenumber", phone);
		VertificationActivity v = Robolectric.buildActivity(VertificationActivity.class, in).setup().get();
		// Requests a code, enters the one the stub server recorded for this phone and registers;
		// follow returns the MainActivity that registration started.
		click(v, R.id.bt_vertification_getcode);
		((EditText) v.findViewById(R.id.editText_verificationcode_activityverification)).setText(server.getLastSmsCode(phone));
		click(v, R.id.bt_vertificode_register);
		MainActivity main = follow(MainActivity.class);

		// The meeting tab is built through its own controller so it can be paused and resumed
		// later.
		ActivityController<CreateMeetingMainActivity> tab = Robolectric.buildActivity(CreateMeetingMainActivity.class).setup();
		CreateMeetingMainActivity meet = tab.get();
		ShadowActivity sm = shadowOf(meet);
		click(meet, R.id.RelativeLayout_addFormGroup);
		// The group picker is started for a result with request code 300 and the isAddGroup flag.
		ShadowActivity.IntentForResult pick = forResult(sm, 300);
		assertTrue(pick.intent.getBooleanExtra("isAddGroup", false));
		sm.receiveResult(pick.intent, Activity.RESULT_OK, picked("老王", "13300000612"));

		// A device contact is added and the loader run before the contact list opens.
		Device.addContact(app, "老赵", "13300000617");
		new ContactsLoader(app).loadContacts();
		click(meet, R.id.RelativeLayout_addFromContact);
		ShadowActivity.IntentForResult contacts = forResult(sm, 100);
		ContactListViewActivity clv = Robolectric.buildActivity(ContactListViewActivity.class, contacts.intent).setup().get();
		assertEquals(View.VISIBLE, clv.findViewById(R.id.bottom).getVisibility());
		// Pressing the update-from-phone button must leave the row count unchanged.
		int rows = ((ListView) clv.findViewById(R.id.contactList)).getAdapter().getCount();
		click(clv, R.id.imageButton_add_from_mobile_update);
		assertEquals(rows, ((ListView) clv.findViewById(R.id.contactList)).getAdapter().getCount());
		click(clv, R.id.tv_group);
		// Inside the contact list a group can be picked too. Its result is handed to the list, and
		// the list's own result code and intent are then passed on to the meeting tab.
		pick = forResult(shadowOf(clv), 300);
		assertTrue(pick.intent.getBooleanExtra("isAddGroup", false));
		shadowOf(clv).receiveResult(pick.intent, Activity.RESULT_OK, picked("小李", "13300000613"));
		sm.receiveResult(contacts.intent, shadowOf(clv).getResultCode(), shadowOf(clv).getResultIntent());

		click(meet, R.id.RelativeLayout_addByDirectly);
		// Direct entry is started with request code 200; its result is copied back to the meeting
		// tab the same way.
		ShadowActivity.IntentForResult direct = forResult(sm, 200);
		AddMemberDirectlyActivity add = Robolectric.buildActivity(AddMemberDirectlyActivity.class, direct.intent).setup().get();
		((EditText) add.findViewById(R.id.edit_text_add_member_name)).setText("阿张");
		((EditText) add.findViewById(R.id.edit_text_input_tel)).setText("13300000614");
		click(add, R.id.btn_add_member_driectly_confirm);
		sm.receiveResult(direct.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(2, ((ListView) meet.findViewById(R.id.groupListView)).getAdapter().getCount());

		click(meet, R.id.sendMsgBtn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		int before = server.getMeetings().size();
		confirm.findViewById(R.id.dlg_positiveButton).performClick();
		// The create request has not finished when the click returns, so the test waits for the
		// server's meeting count to grow past the count taken before.
		settleUntil("meeting", () -> server.getMeetings().size() > before);
		settle();
		StubServer.Meeting m = server.getMeetings().get(before);
		assertEquals(phone, m.chairPhone);
		// The server's member list is name,phone pairs joined by ';', in this order: direct entry,
		// the first group pick, then the group picked inside the contact list.
		assertEquals("阿张,13300000614;老王,13300000612;小李,13300000613", m.fullUserlist);
		// After creation the tab starts a dial intent for a result under request code 118166, the
		// same digits as its tel: data. Returning RESULT_OK moves the main screen to the history
		// tab and sets the static tabString.
		ShadowActivity.IntentForResult call = forResult(sm, 118166);
		assertEquals("tel:118166", call.intent.getDataString());
		sm.receiveResult(call.intent, Activity.RESULT_OK, null);
		settle();
		assertEquals(MainActivity.HistoryTab, main.getTabHost().getCurrentTabTag());
		assertEquals(MainActivity.HistoryTab, MainActivity.tabString);
		// Back to the meeting tab, whose lists the switch cleared: it resumes, and two contacts
		// picked there move the lists below, which lay out again.
		tab.pause();
		click(main, R.id.radio_button_chatting);
		tab.resume();
		click(meet, R.id.RelativeLayout_addFromContact);
		sm.receiveResult(forResult(sm, 100).intent, Activity.RESULT_OK, picked("小赵", "13300000615", "小钱", "13300000616"));
		settle();
		// The two picked contacts fill conListView, and groupListView is hidden.
		assertEquals(2, ((ListView) meet.findViewById(R.id.conListView)).getAdapter().getCount());
		assertEquals(View.GONE, meet.findViewById(R.id.groupListView).getVisibility());
	}

	/** Contacts as the group picker (SelectedContact) and the contact list (MchGroupContactList) return them. */
	private static Intent picked(String... namesAndPhones) {
		ArrayList<MchGroupContact> list = new ArrayList<MchGroupContact>();
		// Arguments alternate name, then phone. The same list goes under both extras: as a
		// Serializable under SelectedContact and as Parcelables under MchGroupContactList.
		for (int i = 0; i < namesAndPhones.length; i += 2) {
			MchGroupContact c = new MchGroupContact();
			c.setContactname(namesAndPhones[i]);
			c.setPhonenumber(namesAndPhones[i + 1]);
			list.add(c);
		}
		return new Intent().putExtra("SelectedContact", list).putParcelableArrayListExtra("MchGroupContactList", list);
	}

	/**
	 * Drains started intents until one has the given request code and returns null if none is
	 * left; the skipped intents are gone for later calls.
	 */
	private static ShadowActivity.IntentForResult forResult(ShadowActivity a, int requestCode) {
		ShadowActivity.IntentForResult r;
		while ((r = a.getNextStartedActivityForResult()) != null && r.requestCode != requestCode)
			;
		return r;
	}
}
