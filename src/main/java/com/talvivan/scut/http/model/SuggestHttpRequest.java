/*
 * Carries a feedback message and the session id. The timestamp is taken when the object is built,
 * and the auth string stays empty until setAuthstring fills it.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

public class SuggestHttpRequest {

  private String sessionID;

  private String content; // 留言内容

  private String timestamp = Tool.getTime();

  private String authstring = "";

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public void setContent(String content) {
    this.content = content;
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
