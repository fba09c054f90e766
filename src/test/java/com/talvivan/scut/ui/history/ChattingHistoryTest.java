/*
 * Checks that the history screen lists meetings created on the server, first on its initial load
 * and again after a pull-to-refresh gesture. Meetings are created through the older create
 * endpoint with raw HTTP posts. The list is then read through its ExpandableListAdapter, where
 * each meeting is a group and its members are children.
 */
package com.talvivan.scut.ui.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.scut.ui.main.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChattingHistoryTest extends AppTestBase {

	/**
	 * Posts a form body to the older create endpoint. Reading the whole response makes sure the
	 * request has completed before the test goes on.
	 */
	private static void legacyMeeting(String chair, String userList) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/mch_client/mch_createMeet.do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("chairPhone=" + chair + "&userList=" + userList).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			in.readAllBytes();
		}
	}

	/**
	 * Sends one synthetic touch at x 50 and the given y, with the down time and the event time
	 * both set to now.
	 */
	private static void touch(ExpandableListView v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
	}

	@Test
	public void firstLoadThenPullToRefresh() throws Exception {
		String phone = "13300000631";
		// refreshTag "1" as after a call from the meeting tab: the first load and that refresh list the meeting once.
		app.getSharedPreferences("mch", Context.MODE_PRIVATE).edit().putString("NativeNumber", phone).putString("refreshTag", "1").commit();
		legacyMeeting(phone, "13300000632,13300000632;");
		Robolectric.buildActivity(MainActivity.class).setup();
		ChattingHistoryActivity h = Robolectric.buildActivity(ChattingHistoryActivity.class).setup().get();
		settle();
		ExpandableListView list = (ExpandableListView) h.findViewById(R.id.pullToRefreshExpandableListView);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		// Child 0 of the only group is a map carrying the member's phone under child_phoneNumber.
		assertEquals("13300000632", ((Map<?, ?>) a.getChild(0, 0)).get("child_phoneNumber"));

		legacyMeeting(phone, "13300000633,13300000633;");
		// Down, a small move, a long drag to y 400 and release form a pull-down gesture; after it,
		// the second meeting must show as a second group.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 20);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		settle();
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}
}
