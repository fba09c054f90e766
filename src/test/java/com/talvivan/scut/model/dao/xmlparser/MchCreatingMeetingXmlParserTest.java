/*
 * Feeds the create-meeting parser three real stub-server replies: a success, an empty member list
 * and an unknown session. For each one it checks the keys the parser puts in the returned map.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;

import com.talvivan.AppTestBase;

import java.util.Map;

import org.junit.Test;

public class MchCreatingMeetingXmlParserTest extends AppTestBase {

	@Test
	public void createReplyGivesStateMeetingIdOrMsgAndErrorcode() throws Exception {
		signUpOnServer("13600000571", "abc123");
		// The dotall regex keeps only the text inside the sessionID element of the login reply.
		String session = post("account.do?method=login", "account=13600000571&password=abc123&loginMode=1").replaceAll("(?s).*<sessionID>(.*)</sessionID>.*", "$1");

		Map<?, ?> ok = (Map<?, ?>) new MchCreatingMeetingXmlParser().parse(create("&sessionID=" + session + "&userList=老张,13600000572"));
		assertEquals("Y", ok.get("state"));
		// On success the parser's meetingID equals, as a string, the id of the meeting the server
		// just recorded.
		assertEquals("" + server.getMeetings().get(server.getMeetings().size() - 1).meetingID, ok.get("meetingID"));

		// An empty userList is rejected with state F, errorcode 1 and the server's message.
		Map<?, ?> empty = (Map<?, ?>) new MchCreatingMeetingXmlParser().parse(create("&sessionID=" + session + "&userList="));
		assertEquals("F", empty.get("state"));
		assertEquals("通话成员不能为空", empty.get("msg"));
		assertEquals("1", empty.get("errorcode"));

		// A session id the server never issued gets errorcode 7 and the session-timeout message.
		Map<?, ?> expired = (Map<?, ?>) new MchCreatingMeetingXmlParser().parse(create("&sessionID=gone&userList=老张,13600000572"));
		assertEquals("会话超时", expired.get("msg"));
		assertEquals("7", expired.get("errorcode"));
	}

	/**
	 * Posts with this account as chair; params must begin with '&' because they are appended
	 * directly.
	 */
	private static String create(String params) throws Exception {
		return post("meeting.do?method=doCreateMeeting", "chairPhone=13600000571" + params);
	}
}
