/*
 * Checks that the manifest declares exactly one receiver for the Yixin refresh action,
 * AppRegister, and that sending that broadcast registers the app id AppRegister.getAppId returns.
 */
package com.talvivan.yxapi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.talvivan.AppTestBase;

import java.util.List;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;

import org.junit.Test;

public class AppRegisterTest extends AppTestBase {

	@Test
	public void yixinRefreshReachesTheDeclaredReceiverWhichRegistersTheApp() {
		Intent refresh = new Intent(YXAPIBaseBroadcastReceiver.ACTION_REFRESH_YXAPP);
		List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(refresh, 0);
		assertEquals(1, found.size());
		assertEquals(AppRegister.class.getName(), found.get(0).activityInfo.name);
		// It is cleared first so that the final assertion proves this broadcast set it.
		IYXAPI.registeredAppId = null;
		app.sendBroadcast(refresh);
		settle();
		assertEquals(new AppRegister().getAppId(), IYXAPI.registeredAppId);
	}
}
