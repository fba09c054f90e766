/*
 * Checks that the member picker, opened in add mode with IsFromGiveOther set, treats a tap on an
 * unregistered contact as an invitation and not a pick. A device contact is added and loaded, and
 * then a user logs in and taps the first row. The dialog's cancel button starts an activity for
 * result addressed to that number. A later submit is refused because nothing was added.
 */
package com.talvivan.newappcode.activity.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.scut.util.ContactsLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OperateGroupMemActivityTest extends AppTestBase {

	@Test
	public void giftModeInvitesUnregisteredContactsInsteadOfPickingThem() throws Exception {
		Device.addContact(app, "孙七", "13700000331");
		// Contacts are loaded before the activity is built so the list can show the one device
		// contact at row 0.
		new ContactsLoader(app).loadContacts();
		logIn("13700000303", "abc123");
		Intent it = new Intent(app, OperateGroupMemActivity.class).putExtra("Operate", "add").putExtra("IsFromGiveOther", true);
		OperateGroupMemActivity o = Robolectric.buildActivity(OperateGroupMemActivity.class, it).setup().get();
		ListView list = (ListView) o.findViewById(R.id.ctrl_contact_view_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("孙七 13700000331还未注册，不能接受赠送的时长", ((TextView) d.findViewById(R.id.alert_content)).getText().toString());
		// Cancel leads on to the invite: the next activity started for result carries the
		// contact's number as "address".
		d.findViewById(R.id.btn_cancel).performClick();
		assertEquals("13700000331", shadowOf(o).getNextStartedActivityForResult().intent.getStringExtra("address"));

		// The tap did not add the contact, so submit finds no member and shows a toast.
		click(o, R.id.ctrl_contact_view_btn_submit);
		assertEquals("请最少添加一个成员", ShadowToast.getTextOfLatestToast());
	}
}
