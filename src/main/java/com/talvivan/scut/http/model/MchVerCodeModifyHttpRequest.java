/*
 * Verification-code request whose only added field is the isValid flag.
 */
package com.talvivan.scut.http.model;

public class MchVerCodeModifyHttpRequest extends MchAndroidHttpRequest {

  private String isValid; // "Y"：找回密码，号码须已注册

  public void setIsValid(String isValid) {
    this.isValid = isValid;
  }

}
