/*
 * Login request that adds a password and login mode to the account, timestamp and authstring
 * fields of MchAndroidHttpRequest.
 */
package com.talvivan.scut.http.model;

public class LoginHttpRequest extends MchAndroidHttpRequest {

  private String password;

  private String loginMode; // 登录方式，客户端为"1"

  public void setPassword(String password) {
    this.password = password;
  }

  public void setLoginMode(String loginMode) {
    this.loginMode = loginMode;
  }

  @Override
  public String toString() {
    // The password is not part of this text.
    return "account =" + account + ",loginMode =" + loginMode + ",timestamp =" + timestamp + ",authstring ="
        + authstring;
  }

}
