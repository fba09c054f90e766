/*
 * Request that adds a session ID, a message, a user list and a unit price to the inherited
 * account, timestamp and authstring.
 */
package com.talvivan.scut.http.model;

public class GiveOtherTimeHttpRequest extends MchAndroidHttpRequest {

  private String sessionID; // 当前Session ID

  private String leaveword; // 留言

  private String userList; // 要赠送的用户列表

  /**
   * The price is held as a String, so this class does no numeric parsing or range check on it.
   */
  private String unitPrice; // 价格

  public String getSessionID() {
    return sessionID;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getLeaveword() {
    return leaveword;
  }

  public void setLeaveword(String leaveword) {
    this.leaveword = leaveword;
  }

  public String getUserList() {
    return userList;
  }

  public void setUserList(String userList) {
    this.userList = userList;
  }

  public String getUnitPrice() {
    return unitPrice;
  }

  public void setUnitPrice(String unitPrice) {
    this.unitPrice = unitPrice;
  }

}
