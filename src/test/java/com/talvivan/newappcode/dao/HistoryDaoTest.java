/*
 * Checks HistoryDao's meeting-history queries over meetings saved for two accounts: the recent
 * list with a limit, text search, meetings with the same people, and both delete overloads. save()
 * builds a Meeting from a few fields, and ids() reduces a result to its ID list as a string, so a
 * whole order fits in one assertion. Start times rise in save order, so newest first means reverse
 * save order.
 */
package com.talvivan.newappcode.dao;

import static org.junit.Assert.assertEquals;

import com.talvivan.AppTestBase;
import com.talvivan.newappcode.history.pojo.Meeting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HistoryDaoTest extends AppTestBase {

	private static final String ME = "13600000551";

	@Test
	public void recentSearchAndSamePeopleQueries() {
		HistoryDao dao = new HistoryDao(app);
		// older calls saved first, as they happen
		save(dao, ME, 9553, "20260101100000", "老张,13600000552", null);
		// 9555 and 9554 have the same people but differ in group ID, g2 against g1.
		save(dao, ME, 9555, "20260102100000", "老张,13600000552;小李,13600000554", "g2");
		save(dao, ME, 9552, "20260103100000", "老赵,13600000553", null);
		save(dao, ME, 9554, "20260104100000", "老张,13600000552;小李,13600000554", "g1");
		save(dao, ME, 9551, "20260105100000", "老张,13600000552", null);
		save(dao, "13600000559", 9556, "20260106100000", "老张,13600000552", null);

		// The recent list is newest first and keeps one meeting per set of people: 9553 is hidden
		// behind 9551 and 9555 behind 9554, whatever the group.
		assertEquals("[9551, 9554, 9552]", ids(dao.getLimitMeeting(ME, 10)));
		assertEquals("[9551, 9554]", ids(dao.getLimitMeeting(ME, 2)));
		// "0552" matches 老张's number, and the matches are grouped by people the same way.
		assertEquals("[9551, 9554]", ids(dao.getSearchMeeting(ME, 10, "0552")));
		assertEquals("[9552]", ids(dao.getSearchMeeting(ME, 10, "老赵")));
		// Same-people lookups include the meeting itself and leave out the other account's 9556.
		// 9554 gets only itself because 9555 has another group ID.
		assertEquals("[9551, 9553]", ids(dao.getLimitHisMeeting(dao.getMeetingById(9553), 10)));
		assertEquals("[9554]", ids(dao.getLimitHisMeeting(dao.getMeetingById(9554), 10)));
		assertEquals("[9551]", ids(dao.getLimitHisMeeting(dao.getMeetingById(9553), 1)));

		// Deleting 9554 with the account lets the older 9555, with the same people, appear.
		dao.delete(ME, dao.getMeetingById(9554));
		assertEquals("[9551, 9552, 9555]", ids(dao.getLimitMeeting(ME, 10)));
		// The one-argument delete of 9551 also takes 9553, which has the same people, off the
		// list, while the other account's 9556 still shows.
		dao.delete(dao.getMeetingById(9551));
		assertEquals("[9552, 9555]", ids(dao.getLimitMeeting(ME, 10)));
		assertEquals("[9556]", ids(dao.getLimitMeeting("13600000559", 10)));
		dao.release();
	}

	private static void save(HistoryDao dao, String account, int id, String start, String userlist, String group) {
		Meeting m = new Meeting();
		m.setMeetingID(id);
		m.setStartTime(start);
		// End time equals start time, since the queries here only order by start.
		m.setEndTime(start);
		m.setUserlist(userlist);
		m.setGroupID(group);
		m.setTitle("通话");
		// The user count is the number of userlist entries plus one, so two entries give 3.
		m.setUsercount(userlist.split(";").length + 1);
		dao.createOrUpdate(account, m);
	}

	private static String ids(List<Meeting> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Meeting m : list)
			ids.add(m.getMeetingID());
		return ids.toString();
	}
}
