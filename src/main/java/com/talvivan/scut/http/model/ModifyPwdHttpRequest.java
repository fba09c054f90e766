/*
 * Holds a password change: the session, the old password, the new one and its repeat, plus
 * timestamp and auth string. Nothing here checks that newPwd and renewPwd match.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

public class ModifyPwdHttpRequest {

  private String sessionID;

  private String oldPwd;

  private String newPwd;

  private String renewPwd;

  /**
   * Fixed at construction by Tool.getTime(); setTimestamp replaces it.
   */
  private String timestamp = Tool.getTime();

  private String authstring = "";

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public void setOldPwd(String oldPwd) {
    this.oldPwd = oldPwd;
  }

  public void setNewPwd(String newPwd) {
    this.newPwd = newPwd;
  }

  public void setRenewPwd(String renewPwd) {
    this.renewPwd = renewPwd;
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
