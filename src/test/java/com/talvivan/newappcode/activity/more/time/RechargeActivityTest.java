/*
 * Checks the recharge screen's title and that its WebView loads the server's pay.jsp with the
 * logged-in session's ID as the sessionID parameter.
 */
package com.talvivan.newappcode.activity.more.time;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RechargeActivityTest extends AppTestBase {

	@Test
	public void rechargeOpensTheServersPayPageForTheSession() throws Exception {
		logIn("13900005311", "pw5311");
		Activity pay = Robolectric.buildActivity(RechargeActivity.class).setup().get();

		assertEquals("时长充值", ((TextView) pay.findViewById(R.id.tv_title)).getText().toString());
		// The expected URL is built from the stub server's base URL and the session ID that
		// DFTApplication holds after logIn, so both come from the same login.
		assertEquals(server.baseUrl() + "/backcall_client/account/pay.jsp?sessionID="
				+ DFTApplication.getInstance().getAccount().getSessionID(),
				shadowOf((WebView) pay.findViewById(R.id.wv_recharge)).getLastLoadedUrl());
	}
}
