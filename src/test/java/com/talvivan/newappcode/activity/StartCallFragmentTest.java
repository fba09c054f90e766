/*
 * Hosts the start-call and recent-calls fragments alone in a bare FragmentActivity. The test
 * places a call with a typed number and picked contacts, then follows it into the history screens
 * and redials. host adds the fragment to the content view and runs the pending transaction at
 * once, so its views exist for the next lines. The server's meeting count taken before the call
 * locates both the new meeting and the redial after it.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.history.CallDetailActivity;
import com.talvivan.newappcode.history.HistoryDetailActivity;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.stubserver.StubServer;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartCallFragmentTest extends AppTestBase {

	private static FragmentActivity host(Fragment f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commit alone is deferred. executePendingTransactions attaches the fragment now, so
		// findViewById can reach its views.
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		settle();
		return a;
	}

	private static void add(FragmentActivity a, String number) {
		((EditText) a.findViewById(R.id.et_serch_num)).setText(number);
		click(a, R.id.btn_add);
	}

	@Test
	public void callTypedAndGroupPickedThenSeeItInRecentCalls() throws Exception {
		logIn("13300000651", "123456");
		FragmentActivity a = host(new StartCallFragment());
		// Ten digits are refused with a toast, while the 11-digit number next is accepted.
		add(a, "1330000065");
		assertEquals("输入号码不正确，手机和固话应为11或者12位数字", ShadowToast.getTextOfLatestToast());
		add(a, "13300000652");

		click(a, R.id.btn_constacts_add);
		ShadowActivity.IntentForResult pick;
		// Skips earlier activities started for a result until reaching the one whose intent sets
		// isAdd, which is the contact picker.
		while (!(pick = shadowOf(a).getNextStartedActivityForResult()).intent.getBooleanExtra("isAdd", false))
			;
		MchGroupContact c = new MchGroupContact();
		c.setContactname("老陈");
		c.setPhonenumber("13300000653");
		ArrayList<MchGroupContact> picked = new ArrayList<MchGroupContact>();
		picked.add(c);
		// A name with a space checks that such names reach the server unchanged.
		MchGroupContact spaced = new MchGroupContact();
		spaced.setContactname("Lily Chen");
		spaced.setPhonenumber("13300000654");
		picked.add(spaced);
		// The picked contacts come back as a list under SelectedContact with result code 505. With
		// the typed number, the list then holds 3.
		shadowOf(a).receiveResult(pick.intent, 505, new Intent().putExtra("SelectedContact", picked));
		assertEquals(3, ((ListView) a.findViewById(R.id.lv_contacts)).getAdapter().getCount());

		int before = server.getMeetings().size();
		click(a, R.id.ll_start_call);
		// The new meeting is at index before, the first one added after the call.
		settleUntil("meeting", () -> server.getMeetings().size() > before);
		StubServer.Meeting m = server.getMeetings().get(before);
		assertEquals("13300000651", m.chairPhone);
		// Picked contacts are sent as name, comma, number. The message argument prints the whole
		// list if the check fails.
		assertTrue(m.fullUserlist, m.fullUserlist.contains("13300000652") && m.fullUserlist.contains("老陈,13300000653"));
		assertTrue(m.fullUserlist, m.fullUserlist.contains("Lily Chen,13300000654"));

		FragmentActivity recent = host(new RecentlyCallFragment());
		ListView lv = ((com.lee.pullrefresh.ui.PullToRefreshListView) recent.findViewById(R.id.lv_contacts)).getRefreshableView();
		settleUntil("history", () -> lv.getAdapter().getCount() > 0);
		// Tapping the first history row opens the detail screen with that meeting's id.
		lv.performItemClick(null, 0, 0);
		settle();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(m.meetingID, detail.getIntExtra("meetingid", -1));

		Intent again = new Intent(app, HistoryDetailActivity.class).putExtra("meetingid", m.meetingID);
		HistoryDetailActivity h = Robolectric.buildActivity(HistoryDetailActivity.class, again).setup().get();
		settle();
		// The history screen is opened straight from an intent carrying the meeting id, and its
		// list holds 4 entries.
		assertEquals(4, ((ListView) h.findViewById(R.id.lv_contacts)).getAdapter().getCount());
		click(h, R.id.tv_start_call);
		settleUntil("redial", () -> server.getMeetings().size() > before + 1);
		// The redial is the second new meeting and has the same number of members as the first.
		assertEquals(m.members.size(), server.getMeetings().get(before + 1).members.size());
	}
}
