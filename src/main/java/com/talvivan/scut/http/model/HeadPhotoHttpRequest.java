/*
 * Holds a head-photo upload request: session id, photo path or paths, a timestamp taken when the
 * object is built, and an auth string that starts empty.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

public class HeadPhotoHttpRequest {

  private String sessionID;

  /** 头像文件路径，多个用英文逗号隔开；以文件形式上传，不作文本参数 **/
  private String photo;

  /**
   * setTimestamp replaces this construction-time value.
   */
  private String timestamp = Tool.getTime();

  private String authstring = "";

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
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
