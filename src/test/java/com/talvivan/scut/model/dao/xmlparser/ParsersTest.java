/*
 * Exercises the login and verification-code parsers on live stub-server replies fetched through
 * the app's HttpUtil. It checks the success and fail results, the session id, and the error code
 * and message left on each parser after a failure.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.talvivan.AppTestBase;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.util.HashMap;

import org.junit.Test;

public class ParsersTest extends AppTestBase {

	/** The server's reply to a POST, fetched through the app's own HttpUtil. */
	private String reply(String url, String... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Arguments are read as alternating key and value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		return HttpUtil.httpPost(map, url, app);
	}

	@Test
	public void loginAndVercodeParsersReadStateErrorCodeAndMessage() throws Exception {
		signUpOnServer("13500000501", "pw0501");
		LoginXmlParser login = new LoginXmlParser();
		assertEquals("success", login.parse(reply(Cons.DFD_LOGIN, "account", "13500000501", "password", "pw0501", "loginMode", "1")));
		assertFalse(login.getSessionID().isEmpty());
		// A wrong password gives "fail" with errorcode 1 and the server's message.
		assertEquals("fail", login.parse(reply(Cons.DFD_LOGIN, "account", "13500000501", "password", "x", "loginMode", "1")));
		assertEquals(1, login.getErrCode());
		assertEquals("密码错误", login.getErrMsg());
		// A plain network-error string, which is not XML, gives null rather than "success" or
		// "fail".
		assertNull(login.parse("NetWork error!"));

		MchVercodeXmlParser code = new MchVercodeXmlParser();
		// With isValid Y, a registered account succeeds and an unregistered one fails with code 3;
		// leaving out isValid for a registered account fails with code 2.
		assertEquals("success", code.parse(reply(Cons.mch_vercode, "account", "13500000501", "isValid", "Y")));
		assertEquals("fail", code.parse(reply(Cons.mch_vercode, "account", "13500000502", "isValid", "Y")));
		assertEquals(3, code.getErrCode());
		assertEquals("该号码未注册", code.getErrMsg());
		assertEquals("fail", code.parse(reply(Cons.mch_vercode, "account", "13500000501")));
		assertEquals(2, code.getErrCode());
		assertEquals("该号码已注册，请直接登录", code.getErrMsg());
	}
}
