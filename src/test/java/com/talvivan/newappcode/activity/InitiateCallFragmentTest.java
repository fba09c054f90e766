/*
 * Drives the dial tab of the home pager, a number pad above a recent-calls list, for a logged-in
 * user against the stub server. Digits go in by clicking key views whose ids are built from each
 * character. The call button places the call, and the test then reads back the newest meeting the
 * stub server recorded. The list is read through rows, which renders every adapter position, and
 * refreshed through pullDown's synthetic drag. Sessions are expired before calls, refreshes and
 * deletes, so each of those must still work once the app logs in again.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.stubserver.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class InitiateCallFragmentTest extends AppTestBase {

	@Test
	public void dialledNumberIsCalledAfterReLoginAndTheSuccessDialogClears() throws Exception {
		// Pressing call with nothing dialled only raises a toast.
		View tab = dialTab(logIn("13600000511", "abc123"));
		click(tab, R.id.btnCall);
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());

		dial(tab, "13600000512");
		// With every session expired, the meeting below exists only if the app logged in again
		// without help.
		server.expireSessions();
		click(tab, R.id.btnCall);
		StubServer.Meeting m = lastMeeting();
		assertEquals("13600000511", m.chairPhone);
		// A number with no matching contact is sent under the fixed label shown here, followed by
		// a comma and the number.
		assertEquals("匿名,13600000512", m.fullUserlist);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_createmeeting_ok), text(ok.findViewById(R.id.alert_content)));
		ok.findViewById(R.id.btn_confirm).performClick();
		settle();
		assertFalse(ok.isShowing());
		// Confirming the success dialog closes it and also empties the number field.
		assertEquals("", ((EditText) tab.findViewById(R.id.etShow)).getText().toString());

		// A call the server refuses (only the caller's own number) leaves the button free.
		dial(tab, "13600000511");
		click(tab, R.id.btnCall);
		assertEquals("通话成员不能为空", ShadowToast.getTextOfLatestToast());
		// A long press on the delete key clears the whole field, so the next digits start a new
		// number.
		tab.findViewById(R.id.ivDel).performLongClick();
		dial(tab, "13600000513");
		click(tab, R.id.btnCall);
		assertEquals("匿名,13600000513", lastMeeting().fullUserlist);
	}

	@Test
	public void recentCallsFromServerAndCallLogSearchRedialAndDelete() throws Exception {
		// Seeds the device call log with one incoming call an hour old, with a duration of 90, so
		// the list has a device entry before any server call exists.
		Device.addCall(app, "13600000522", "老王", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 3600000, 90);
		View tab = dialTab(logIn("13600000521", "abc123"));
		PullToRefreshListView recent = (PullToRefreshListView) tab.findViewById(R.id.lv_contacts);
		ListView list = recent.getRefreshableView();
		assertEquals("[老王 13600000522]", rows(list));

		dial(tab, "13600000523");
		click(tab, R.id.btnCall);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// The new call appears only after a pull-to-refresh, and it is listed ahead of the older
		// log entry.
		pullDown(recent);
		assertEquals("[匿名 13600000523, 老王 13600000522]", rows(list));

		// Digits in the pad also filter the list: 0522 leaves only one of the two rows.
		dial(tab, "0522");
		assertEquals("[老王 13600000522]", rows(list));
		tab.findViewById(R.id.ivDel).performLongClick();
		settle();
		// Clearing the field with a long press brings both rows back.
		assertEquals(2, list.getAdapter().getCount());

		// Tapping position 1 redials the call-log entry, and this time the server gets the entry's
		// name instead of the anonymous label.
		list.performItemClick(null, 1, 1);
		settle();
		assertEquals("老王,13600000522", lastMeeting().fullUserlist);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		server.expireSessions();
		pullDown(recent);
		// After the refresh the redial is the newest entry, so the two rows change places.
		assertEquals("[老王 13600000522, 匿名 13600000523]", rows(list));

		List<StubServer.Meeting> all = server.getMeetings();
		// The last two meetings are the anonymous call and the redial, in that order. Their
		// deleted flags show whether each delete reached the server.
		StubServer.Meeting anon = all.get(all.size() - 2), wang = all.get(all.size() - 1);
		server.expireSessions();
		delete(list, 1);
		assertTrue(anon.deleted);
		assertEquals("[老王 13600000522]", rows(list));
		delete(list, 0);
		assertTrue(wang.deleted);
		// Deleting the server record leaves the device call-log row, which has the same name and
		// number, in place.
		assertEquals("[老王 13600000522]", rows(list));
		// A third delete removes that log row, and the query below shows the device call log is
		// now empty.
		delete(list, 0);
		assertEquals("[]", rows(list));
		try (Cursor log = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, log.getCount());
		}
	}

	/**
	 * Calls the long-click listener directly, checks the prompt text, confirms, and requires the
	 * dialog to be closed afterwards.
	 */
	private static void delete(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除该条通话记录吗？", text(confirm.findViewById(R.id.alert_content)));
		confirm.findViewById(R.id.btn_confirm).performClick();
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static View dialTab(HomeActivity home) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPage);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
	}

	private static void dial(View tab, String number) {
		// Each character maps to a key whose id name is ll_dial_ plus that character, looked up at
		// run time, so only characters with such a key can be dialled.
		for (char c : number.toCharArray())
			tab.findViewById(tab.getResources().getIdentifier("ll_dial_" + c, "id", tab.getContext().getPackageName())).performClick();
		settle();
	}

	private static void click(View tab, int id) {
		tab.findViewById(id).performClick();
		settle();
	}

	private static StubServer.Meeting lastMeeting() {
		List<StubServer.Meeting> all = server.getMeetings();
		return all.get(all.size() - 1);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** What each row shows: name and number. */
	private static String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row is built fresh from the adapter with no recycled view, so the text comes
			// from the adapter's data, not from what is drawn.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row.findViewById(R.id.contact_name)) + " " + text(row.findViewById(R.id.contact_number)));
		}
		return rows.toString();
	}

	private static void pullDown(PullToRefreshListView view) {
		// A down at y 10, moves to 40 and then 600, and an up at 600 make a drag long enough to
		// start the refresh. Every touch uses x 10 and time 0.
		float[] ys = { 10, 40, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++)
			view.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
		settle();
	}
}
