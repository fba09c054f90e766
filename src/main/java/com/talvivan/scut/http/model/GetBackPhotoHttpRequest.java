/*
 * Request holding a phone list, a timestamp fixed when the object is created, and a signature
 * derived from that timestamp.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

public class GetBackPhotoHttpRequest {

  String timestamp = Tool.getTime();

  String authstring = "";

  private String phoneList;

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getAuthstring() {
    // The signature is the MD5 of the timestamp plus a fixed suffix. It is computed on first read
    // and then cached, so call setTimestamp before the first getAuthstring. Setting the authstring
    // to an empty string forces it to be recomputed.
    if (authstring.length() == 0) {
      authstring = Tool.getMD5Str(timestamp + "AUTH_KEY_PLACEHOLDER");
    }
    return authstring;
  }

  public void setAuthstring(String authstring) {
    this.authstring = authstring;
  }

  public String getPhoneList() {
    return phoneList;
  }

  public void setPhoneList(String phoneList) {
    this.phoneList = phoneList;
  }

}
