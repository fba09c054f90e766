/*
 * Holds the profile fields sent on upload, each one set separately as a string. Fields that are
 * never set stay null, and only the timestamp has a getter.
 */
package com.talvivan.scut.http.model;

import com.talvivan.scut.util.Tool;

public class UploadPersonInfoRequest {

  private String account;

  private String sessionID;

  private String email;

  private String username;

  private String sex; // M/F

  private String birthday; // yyyyMMdd

  private String englishName;

  private String position; // 职务

  private String company;

  private String department;

  private String address;

  /**
   * Taken when the object is built; setTimestamp replaces it if the request is sent later.
   */
  private String timestamp = Tool.getTime();

  /**
   * Empty rather than null until setAuthstring is called.
   */
  private String authstring = "";

  public void setAccount(String account) {
    this.account = account;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setSex(String sex) {
    this.sex = sex;
  }

  public void setBirthday(String birthday) {
    this.birthday = birthday;
  }

  public void setEnglishName(String englishName) {
    this.englishName = englishName;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public void setCompany(String company) {
    this.company = company;
  }

  public void setDepartment(String department) {
    this.department = department;
  }

  public void setAddress(String address) {
    this.address = address;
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
