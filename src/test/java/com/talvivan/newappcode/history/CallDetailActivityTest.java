/*
 * Drives the call detail screen end to end under Robolectric. Each test seeds the device call log
 * or the stub server, logs in, and opens the detail from row 0 of the home screen's first tab. It
 * then clicks the detail's buttons and checks the started intents, the dialogs, the stub server's
 * meetings and the stored history. openDetail, lastMeeting, text and row are shared helpers. The
 * tests rely on the seeded call or meeting being the first row the home list shows, and
 * lastMeeting relies on the server keeping meetings in creation order.
 */
package com.talvivan.newappcode.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.activity.group.LookGroupInfoActivity;
import com.talvivan.newappcode.activity.maillist.EditLinkManActivity;
import com.talvivan.newappcode.activity.maillist.LookContactActivity;
import com.talvivan.newappcode.dao.HistoryDao;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.stubserver.StubServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CallDetailActivityTest extends AppTestBase {

	@Test
	public void detailOfAPhoneCallShowsPastCallsRedialsAddsContactAndDeletes() throws Exception {
		long now = System.currentTimeMillis();
		// Two calls to the same number, with the outgoing one an hour older; the asserts below
		// expect newest first, so the missed call is row 0.
		Device.addCall(app, "13600000532", "老李", CallLog.Calls.OUTGOING_TYPE, now - 7200000, 125);
		Device.addCall(app, "13600000532", "老李", CallLog.Calls.MISSED_TYPE, now - 3600000, 0);
		CallDetailActivity detail = openDetail(logIn("13600000531", "abc123"));
		assertEquals("老李", text(detail, R.id.tvName));
		assertEquals("13600000532", text(detail, R.id.tvNumber));
		ListView calls = ((PullToRefreshListView) detail.findViewById(R.id.lvHis)).getRefreshableView();
		// Durations read as minutes'seconds": the missed call's 0 seconds gives 00'00", and the
		// outgoing call's 125 seconds is 2 minutes 5 seconds, giving 02'05".
		assertEquals("未接 00'00\"", row(calls, 0));
		assertEquals("呼出 02'05\"", row(calls, 1));

		// The number is not saved as a contact here, so ivMore starts the edit screen for a result
		// with isAddContact set.
		click(detail, R.id.ivMore);
		Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(EditLinkManActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isAddContact", false));

		click(detail, R.id.ivCall);
		// Redialling creates a new server meeting whose member list is the shown name and number
		// joined by a comma.
		assertEquals("老李,13600000532", lastMeeting().fullUserlist);
		assertEquals(app.getString(R.string.alert_createmeeting_ok), text(ShadowDialog.getLatestDialog(), R.id.alert_content));
		// The success alert is confirmed so that the next getLatestDialog call returns the delete
		// confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();

		click(detail, R.id.iv_check);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除通话记录？", text(confirm, R.id.alert_content));
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The assertions after settle depend on work that the confirm click starts, so that work
		// is let run first.
		settle();
		assertTrue(detail.isFinishing());
		// The call log must be empty afterwards, which proves that both seeded calls for the
		// number were removed and not only the newest; try-with-resources closes the cursor.
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, log.getCount());
		}
		// The local meeting history for the logged-in account must be empty too.
		assertEquals(0, new HistoryDao(app).getLimitMeeting("13600000531", 10).size());
	}

	@Test
	public void aContactEditedFromTheDetailShowsItsNewName() throws Exception {
		// The raw contact id is kept so that the update below can target that contact's name row
		// and the result can carry the id as idUpdate.
		long zhao = Device.addContact(app, "老赵", "13600000582");
		// A second contact is present, so the name shown after the result has to come from the id
		// the result carries.
		Device.addContact(app, "老钱", "13600000583");
		Device.addCall(app, "13600000582", "老赵", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 60000, 30);
		CallDetailActivity detail = openDetail(logIn("13600000581", "abc123"));
		// Now that the number is a saved contact, ivMore starts the view screen for a result
		// instead of the add screen.
		click(detail, R.id.ivMore);
		Intent look = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(LookContactActivity.class.getName(), look.getComponent().getClassName());
		ContentValues name = new ContentValues();
		name.put(StructuredName.DISPLAY_NAME, "赵大");
		// Changes the display name directly in the provider's Data table, on the structured-name
		// row of that raw contact.
		app.getContentResolver().update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + "=? and " + Data.MIMETYPE + "=?",
				new String[] { "" + zhao, StructuredName.CONTENT_ITEM_TYPE });
		// Hands back result code 200 with the id as an int extra; after settling, the detail must
		// show the new name.
		shadowOf(detail).receiveResult(look, 200, new Intent().putExtra("idUpdate", (int) zhao));
		settle();
		assertEquals("赵大", text(detail, R.id.tvName));
	}

	@Test
	public void detailOfAGroupCallOpensTheGroupRedialsItsMembersAfterReLoginAndDeletes() throws Exception {
		// Logging in leaves the account with its default groups; the first group's id becomes the
		// meeting's groupID.
		logIn("13600000541", "abc123");
		String family = new MchGroupDao(app).getGroupList("13600000541").get(0).getGroupid();
		// Logs in straight against the server to get a session id. The dotall regex keeps only the
		// text between the sessionID tags, even when the reply spans several lines.
		String session = post("account.do?method=login", "account=13600000541&password=abc123&loginMode=1").replaceAll("(?s).*<sessionID>(.*)</sessionID>.*", "$1");
		// Creates a past group meeting with two members, each given as name,phone and separated by
		// ';'.
		post("meeting.do?method=doCreateMeeting", "sessionID=" + session + "&chairPhone=13600000541&userList=多方通,02000000000;小明,13600000542&groupID=" + family);
		StubServer.Meeting past = lastMeeting();
		CallDetailActivity detail = openDetail(Robolectric.buildActivity(HomeActivity.class).setup().get());
		assertEquals("多人通话", text(detail, R.id.tvName));
		assertEquals("多方通", text(detail, R.id.tvFirstName));

		// For a group call, ivMore starts the group info screen with a plain start rather than for
		// a result, so the intent is read from the application shadow.
		click(detail, R.id.ivMore);
		Intent group = shadowOf(app).getNextStartedActivity();
		assertEquals(LookGroupInfoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(family, group.getStringExtra("groupId"));

		// Sessions are expired before the redial, yet the new meeting must still carry the chair,
		// the group id and the member list checked below.
		server.expireSessions();
		click(detail, R.id.ivCall);
		StubServer.Meeting call = lastMeeting();
		assertEquals("13600000541", call.chairPhone);
		assertEquals(family, call.groupID);
		assertEquals("多方通,02000000000", call.fullUserlist);

		click(detail, R.id.iv_check);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		settle();
		// Deleting a group call marks the earlier server meeting deleted; that meeting was
		// captured before the redial added a newer one.
		assertTrue(past.deleted);
		assertTrue(detail.isFinishing());
	}

	/**
	 * Settles, takes the first fragment of the home pager, builds row 0 of its list straight from
	 * the adapter and clicks that row's meeting-type button. follow then returns the
	 * CallDetailActivity the click started, so row 0 must be the seeded call or meeting.
	 */
	private CallDetailActivity openDetail(HomeActivity home) {
		settle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPage);
		ListView list = ((PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.lv_contacts)).getRefreshableView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_meeting_type).performClick();
		return follow(CallDetailActivity.class);
	}

	/**
	 * Returns the newest meeting the stub server holds; with no meetings, get(-1) throws.
	 */
	private static StubServer.Meeting lastMeeting() {
		List<StubServer.Meeting> all = server.getMeetings();
		return all.get(all.size() - 1);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Builds row i from the adapter and joins the call type and the duration with one space. For
	 * example, a missed call of 0 seconds gives the missed label, a space and 00'00".
	 */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.tvCallType)).getText() + " " + ((TextView) v.findViewById(R.id.tvCallLast)).getText();
	}
}
