/*
 * Checks phone number validation and the version check against the test server. fetch waits for
 * the asynchronous callback with settleUntil and holds the result in a one-element array, because
 * the lambda can write to an array element but not to a local variable.
 */
package com.talvivan.scut.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talvivan.AppTestBase;
import com.talvivan.scut.util.httputils.Cons;

import org.junit.Test;

public class RulesTest extends AppTestBase {

	@Test
	public void phoneNumberIsElevenOrTwelveDigits() {
		// 11 and 12 digits pass; 10 or 13 digits, a letter, a leading space, an empty string and
		// null all fail.
		assertTrue(StringUtils.checkPhoneNumber("13300000621"));
		assertTrue(StringUtils.checkPhoneNumber("013300000621"));
		assertFalse(StringUtils.checkPhoneNumber("1330000062"));
		assertFalse(StringUtils.checkPhoneNumber("1330000062100"));
		assertFalse(StringUtils.checkPhoneNumber("1330000062a"));
		assertFalse(StringUtils.checkPhoneNumber(" 13300000621"));
		assertFalse(StringUtils.checkPhoneNumber(""));
		assertFalse(StringUtils.checkPhoneNumber(null));
	}

	private VersionUtil fetch(String url) {
		VersionUtil[] got = new VersionUtil[1];
		VersionUtil.Singleton.getVersionInfo(url, v -> got[0] = v);
		settleUntil("version", () -> got[0] != null);
		return got[0];
	}

	@Test
	public void updateOnlyForAHigherServerVersion() {
		// With server version 12, only a local version below 12 updates: 11 yes, 12 and 13 no.
		server.setVersion(12, "1.2", "新版");
		try {
			VersionUtil v = fetch(Cons.URI_VERSION);
			assertTrue(v.shouldUpdate(11));
			assertFalse(v.shouldUpdate(12));
			assertFalse(v.shouldUpdate(13));
		} finally {
			server.setVersion(1, "1.0", "多方通话");
		}
		// A URL with no version file still calls back, and its result does not ask for an update
		// even from version 0.
		assertFalse(fetch(server.baseUrl() + "/nothing.xml").shouldUpdate(0));
	}
}
