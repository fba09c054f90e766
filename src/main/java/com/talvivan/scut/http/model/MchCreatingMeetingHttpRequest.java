/*
 * Meeting-start request that adds the session, the chair's number, the callee list, a group id and
 * a meeting id to the fields of MchAndroidHttpRequest. All are plain strings, and nothing here
 * checks them.
 */
package com.talvivan.scut.http.model;

public class MchCreatingMeetingHttpRequest extends MchAndroidHttpRequest {

  private String sessionID;

  private String chairPhone; // 发起人号码

  private String userList; // 被叫列表，格式：name,phone;name,phone

  private String groupID;

  private String meetingID;

  public String getSessionID() {
    return sessionID;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getChairPhone() {
    return chairPhone;
  }

  public void setChairPhone(String chairPhone) {
    this.chairPhone = chairPhone;
  }

  public String getUserList() {
    return userList;
  }

  public void setUserList(String userList) {
    this.userList = userList;
  }

  public String getGroupID() {
    return groupID;
  }

  public void setGroupID(String groupID) {
    this.groupID = groupID;
  }

  /**
   * meetingID has a setter but no getter.
   */
  public void setMeetingID(String meetingID) {
    this.meetingID = meetingID;
  }

}
