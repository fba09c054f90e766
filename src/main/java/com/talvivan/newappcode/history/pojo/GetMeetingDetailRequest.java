/*
 * Request payload with a session ID, a meeting ID, a timestamp taken when the object is built, and
 * an auth string. The auth string is computed lazily as the MD5 of the timestamp plus a fixed
 * suffix, unless it was set beforehand.
 */
package com.talvivan.newappcode.history.pojo;

import com.talvivan.scut.util.Tool;

public class GetMeetingDetailRequest {
	private String sessionID;
	private String meetingID;

	String timestamp = Tool.getTime();
	String authstring = "";
	
	public GetMeetingDetailRequest() {
		super();
	}
	
	public GetMeetingDetailRequest(String sessionID, String meetingID) {
		super();
        this.sessionID = sessionID;
        this.meetingID = meetingID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getMeetingID() {
		return meetingID;
	}

	public void setMeetingID(String meetingID) {
		this.meetingID = meetingID;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getAuthstring() {
		// The result is cached once it is non-empty, so a later setTimestamp does not change it;
		// set the timestamp before the first call.
		if(authstring.length()==0){
			authstring = Tool.getMD5Str(timestamp + "AUTH_SALT_PLACEHOLDER");
		}
		return authstring;
	}

	public void setAuthstring(String authstring) {
		this.authstring = authstring;
	}

}
