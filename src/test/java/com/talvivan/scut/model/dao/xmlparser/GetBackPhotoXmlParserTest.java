/*
 * Runs the registered-member parser on a live stub-server reply and on a hand-written failure
 * reply. It checks the map the parser returns: the state, the registered list, and, on failure,
 * the error code together with an empty list.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivan.AppTestBase;
import com.talvivan.scut.model.pojo.MchHasRegisted;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GetBackPhotoXmlParserTest extends AppTestBase {

	@SuppressWarnings("unchecked")
	@Test
	public void registeredListAndFailureReplies() throws Exception {
		signUpOnServer("13800004031", "abc123");
		HashMap<String, String> request = new HashMap<String, String>();
		// The phone list mixes an unregistered number, an empty entry and a trailing comma; only
		// the signed-up number comes back, with an empty photo name.
		request.put("phoneList", "13800004032,,13800004031,");
		Map<String, Object> y = new GetBackPhotoXmlParser().parseHasRegMember(HttpUtil.httpPost(request, Cons.GET_BACK_PHOTO, app));
		assertEquals("Y", y.get("state"));
		List<MchHasRegisted> reg = (List<MchHasRegisted>) y.get("hasRegList");
		assertEquals(1, reg.size());
		assertEquals("13800004031", reg.get(0).getPhoneNumber());
		assertEquals("", reg.get(0).getPhotoName());

		// On state F the map still holds hasRegList, and it is empty rather than missing.
		Map<String, Object> f = new GetBackPhotoXmlParser().parseHasRegMember(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><state>F</state><errorcode>7</errorcode><msg>会话超时</msg></data>");
		assertEquals("F", f.get("state"));
		assertEquals("7", f.get("errorcode"));
		assertTrue(((List<?>) f.get("hasRegList")).isEmpty());
	}
}
