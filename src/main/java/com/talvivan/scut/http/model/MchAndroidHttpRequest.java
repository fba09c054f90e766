/*
 * Base request carrying the account, a timestamp fixed at construction and a signature built from
 * that timestamp; subclasses add their own fields.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.Tool;

public class MchAndroidHttpRequest {

  String account = "";

  String timestamp = Tool.getTime();

  String authstring = "";

  public String getAccount() {
    // An empty account means unset. The first read fills it from the account cached in CacheHolder
    // and keeps that value.
    if (account.length() == 0) {
      account = CacheHolder.getInstance().getAccount().getAccount();
    }
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getAuthstring() {
    CacheHolder cache = CacheHolder.getInstance();
    cache.getAccount();
    if (authstring.length() == 0) {
      // The signature is cached after the first call, so a later setTimestamp leaves it built from
      // the old timestamp.
      authstring = Tool.getMD5Str(timestamp + "AUTH_KEY_PLACEHOLDER");
    }
    return authstring;
  }

  public void setAuthstring(String authstring) {
    this.authstring = authstring;
  }

}
