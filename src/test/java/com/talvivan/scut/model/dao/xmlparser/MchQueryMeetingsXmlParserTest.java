/*
 * Creates one meeting on the stub server, then parses the server's meeting-list reply and checks
 * every field of the single Meeting. It also checks that a bad session gives state F, errorcode 7
 * and an empty list. The session comes from a direct login post.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvivan.AppTestBase;
import com.talvivan.newappcode.history.pojo.Meeting;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MchQueryMeetingsXmlParserTest extends AppTestBase {

	@Test
	public void historyReplyGivesEveryMeetingFieldAndExpiredSessionGivesErrorcode7() throws Exception {
		signUpOnServer("13600000561", "abc123");
		String session = post("account.do?method=login", "account=13600000561&password=abc123&loginMode=1").replaceAll("(?s).*<sessionID>(.*)</sessionID>.*", "$1");
		// Two members plus the chair, so the parsed usercount below is 3; groupID is passed
		// through unchanged.
		post("meeting.do?method=doCreateMeeting", "sessionID=" + session + "&chairPhone=13600000561&userList=老张,13600000562;小李,13600000563&groupID=g9");
		// The id the server assigned is read back from its newest meeting, to compare with the
		// parsed one.
		int id = server.getMeetings().get(server.getMeetings().size() - 1).meetingID;

		Map<String, Object> reply = new MchQueryMeetingsXmlParser().parseMeetings(post("meeting.do?method=listMeeting", "account=13600000561&sessionID=" + session + "&startTime="));
		assertEquals("Y", reply.get("state"));
		@SuppressWarnings("unchecked")
		List<Meeting> meetings = (List<Meeting>) reply.get("meetings");
		assertEquals(1, meetings.size());
		Meeting m = meetings.get(0);
		assertEquals(id, m.getMeetingID());
		// Start and end times must each be exactly 14 digits.
		assertTrue(m.getStartTime().matches("\\d{14}") && m.getEndTime().matches("\\d{14}"));
		// The title joins the member names with '、', while the user list keeps the raw
		// name,phone;name,phone form as sent.
		assertEquals("老张、小李", m.getTitle());
		assertEquals(3, m.getUsercount());
		assertEquals("老张,13600000562;小李,13600000563", m.getUserlist());
		assertEquals("13600000561", m.getChairPhone());
		assertEquals("g9", m.getGroupID());

		// An unknown session gives state F and errorcode 7, and the meetings entry is present but
		// empty.
		reply = new MchQueryMeetingsXmlParser().parseMeetings(post("meeting.do?method=listMeeting", "account=13600000561&sessionID=gone&startTime="));
		assertEquals("F", reply.get("state"));
		assertEquals("7", reply.get("errorcode"));
		assertTrue(((List<?>) reply.get("meetings")).isEmpty());
	}
}
