/*
 * Carries the sign-up and code-check fields as plain strings. Nothing here validates them, so
 * password and repassword may differ and any field may stay null.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

/**
 * Sign-up and code check. Every field has a getter, so a subclass (MchRegHttpRequest) sends them
 * all as well.
 */
public class MchRegisterHttpRequest {

  private String account;

  private String phonenumber;

  private String password;

  private String repassword;

  private String verifycode; // 短信验证码

  /**
   * Set once by Tool.getTime() when the object is built. A request sent later keeps this time
   * unless setTimestamp replaces it.
   */
  private String timestamp = Tool.getTime();

  /**
   * Empty rather than null until setAuthstring replaces it.
   */
  private String authstring = "";

  public String getAccount() {
    return account;
  }

  public void setAccount(String account) {
    this.account = account;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  public void setPhonenumber(String phonenumber) {
    this.phonenumber = phonenumber;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getRepassword() {
    return repassword;
  }

  public void setRepassword(String repassword) {
    this.repassword = repassword;
  }

  public String getVerifycode() {
    return verifycode;
  }

  public void setVerifycode(String verifycode) {
    this.verifycode = verifycode;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getAuthstring() {
    return authstring;
  }

  public void setAuthstring(String authstring) {
    this.authstring = authstring;
  }

}
