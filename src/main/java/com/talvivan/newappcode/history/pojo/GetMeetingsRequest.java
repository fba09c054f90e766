/*
 * Holds the parameters of the call-history request. The timestamp is captured when the object is
 * built, and authstring stays empty until setAuthstring is called.
 */
package com.talvivan.newappcode.history.pojo;

import com.talvivan.scut.util.Tool;

/**
 * Request for the call history (meeting.do?method=listMeeting). startTime is the last fetch time
 * (empty for all); pageindex and pagesize are sent only on the first install.
 */
public class GetMeetingsRequest {
	private String account;
	private String sessionID;
	private String startTime;
	private String pageindex;
	private String pagesize;
	/**
	 * Set once at construction; an auth string computed from getTimestamp matches only as long as
	 * setTimestamp is not called afterwards.
	 */
	String timestamp = Tool.getTime();
	String authstring = "";

	public void setAccount(String account) {
		this.account = account;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setPageindex(String pageindex) {
		this.pageindex = pageindex;
	}

	public void setPagesize(String pagesize) {
		this.pagesize = pagesize;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setAuthstring(String authstring) {
		this.authstring = authstring;
	}
}
