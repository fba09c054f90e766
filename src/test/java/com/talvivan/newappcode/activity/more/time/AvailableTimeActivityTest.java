/*
 * Checks that the available-time screen, opened from the account tab, shows each kind of minutes
 * set on a stub account. The account is registered and its fields are changed on the server before
 * login, so the app reads them at login and on the tab.
 */
package com.talvivan.newappcode.activity.more.time;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.stubserver.StubServer;

import org.junit.Test;

public class AvailableTimeActivityTest extends AppTestBase {

	@Test
	public void talkTimeFromTheAccountTabShowsEachKind() throws Exception {
		signUpOnServer("13900005301", "pw5301");
		StubServer.Account a = server.getAccounts().get("13900005301");
		// othersGivingDuration and givingCount are 60 and givingAvalible is 45; the tab total of
		// 105 matches 60 + 45.
		a.othersGivingDuration = a.givingCount = 60;
		a.givingAvalible = 45;
		Activity home = logIn("13900005301", "pw5301");
		click(home, R.id.bottom_button_4);
		assertEquals("105分钟", text(home, R.id.tv_available_time));
		click(home, R.id.lin_available_time);
		Activity time = follow(AvailableTimeActivity.class);

		assertEquals("可用时长", text(time, R.id.tv_title));
		// tv_activity_get shows 0 because the test set no activity-earned minutes.
		assertEquals("0", text(time, R.id.tv_activity_get));
		assertEquals("60", text(time, R.id.tv_other_give));
		assertEquals("45", text(time, R.id.tv_give_rest));
		assertEquals("60", text(time, R.id.tv_give_account));
		// The progress is the used share of the give account: (60 - 45) / 60 = 25%.
		assertEquals(25, ((SeekBar) time.findViewById(R.id.sb_give)).getProgress());
		assertEquals("60", text(time, R.id.tv_recharge_rest));
		assertEquals("60", text(time, R.id.tv_recharge_account));
		// The enterprise and package rows are hidden for this account.
		assertEquals(View.GONE, time.findViewById(R.id.lin_qiye).getVisibility());
		assertEquals(View.GONE, time.findViewById(R.id.lin_package).getVisibility());
	}
}
