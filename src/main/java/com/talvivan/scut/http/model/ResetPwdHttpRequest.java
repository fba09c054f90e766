/*
 * Request for setting a new password. It carries the account, the new password twice and a
 * timestamp-based signature, and repeats the lazy account and signature logic of
 * MchAndroidHttpRequest without extending it.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.util.Tool;

public class ResetPwdHttpRequest {

  /** 签名串 **/
  private String authstring = "";

  /** 时间戳 **/
  private String timestamp = Tool.getTime();

  /** 电话号码 **/
  private String account;

  private String newPwd;// 新密码

  private String renewPwd;// 在确认新密码

  public String getAuthstring() {
    if (authstring.length() == 0) {
      authstring = Tool.getMD5Str(timestamp + "AUTH_KEY_PLACEHOLDER");
    }
    return authstring;
  }

  public void setAuthstring(String authstring) {
    this.authstring = authstring;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getNewPwd() {
    return newPwd;
  }

  public void setNewPwd(String newPwd) {
    this.newPwd = newPwd;
  }

  public String getRenewPwd() {
    return renewPwd;
  }

  public void setRenewPwd(String renewPwd) {
    this.renewPwd = renewPwd;
  }

  public String getAccount() {
    // Unlike the base request class, this also treats a null account as unset before falling back
    // to CacheHolder.
    if (account == null || account.length() == 0) {
      account = CacheHolder.getInstance().getAccount().getAccount();
    }
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  @Override
  public String toString() {
    // Reads the fields directly, so authstring prints empty until getAuthstring has run; the
    // account is not included.
    return ",timestamp =" + timestamp + ",authstring =" + authstring + ",newPwd =" + newPwd + ",renewPwd ="
        + renewPwd;
  }

}
