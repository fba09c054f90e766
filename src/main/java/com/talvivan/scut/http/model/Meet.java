/*
 * Holds the settings of one meeting to be created, as plain fields with getters and setters and no
 * checks on their values.
 */
package com.talvivan.scut.http.model;

public class Meet {

  /**
   * Int fields start at 0, so a fresh Meet means credit-card payment, no reminder, immediate start
   * and no recording until the setters change them.
   */
  int paytype; // 付款类型：0 信用卡，1 短码，2 余额账户，3 可购买套餐内付款
  String payaccount = "";// 付费账号id
  String chairname = "";// 会议密码，6位数字
  int noticeflag; // 会前提醒标志 0 不提醒，1 提醒
  int remindflag; // 定时开会标志 0 立刻开始 1 定时开会
  /**
   * Following the field comments, remindtime matters only when remindflag is 1. It shares the
   * yyyyMMddHHmmss form with begintime, while clienttime uses a separated form.
   */
  String remindtime = "";// 预约时间，以yyyyMMddHHmmss方式
  int recordflag; // 会议记录标识 0 不录音 1 自动录音
  /**
   * endtype is a String while the other flags are ints, so its values 0, 1 or 2 are held as text.
   */
  String endtype = "";// 会议结束设定 0 无结束模式,1 定时时长 2 会议参与方全员退出时结束
  /**
   * usernum is set on its own, and nothing in this class keeps it equal to the number of entries
   * in userlist.
   */
  int usernum; // 邀请电话个数
  String begintime = "";// 开会时间, 以yyyyMMddHHmmss方式
  String meettitle = "";// 会议主题
  String meetduration = "";// 会议预计时长，以分钟方式
  /**
   * Two invitees would look like number|0,number|1, where 1 marks the special type.
   */
  String userlist = "";// 拨打电话号码，格式：参与会议的电话号码|类型(0普通/1特殊)，每个用英文逗号隔开
  String clienttime = "";// 客户端时间，格式：yyyy-mm-dd hh:mm:ss

  public int getPaytype() {
    return paytype;
  }

  public void setPaytype(int paytype) {
    this.paytype = paytype;
  }

  public String getPayaccount() {
    return payaccount;
  }

  public void setPayaccount(String payaccount) {
    this.payaccount = payaccount;
  }

  public String getChairname() {
    return chairname;
  }

  public void setChairname(String chairname) {
    this.chairname = chairname;
  }

  public int getNoticeflag() {
    return noticeflag;
  }

  public void setNoticeflag(int noticeflag) {
    this.noticeflag = noticeflag;
  }

  public int getRemindflag() {
    return remindflag;
  }

  public void setRemindflag(int remindflag) {
    this.remindflag = remindflag;
  }

  public String getRemindtime() {
    return remindtime;
  }

  public void setRemindtime(String remindtime) {
    this.remindtime = remindtime;
  }

  public int getRecordflag() {
    return recordflag;
  }

  public void setRecordflag(int recordflag) {
    this.recordflag = recordflag;
  }

  public String getEndtype() {
    return endtype;
  }

  public void setEndtype(String endtype) {
    this.endtype = endtype;
  }

  public int getUsernum() {
    return usernum;
  }

  public void setUsernum(int usernum) {
    this.usernum = usernum;
  }

  public String getBegintime() {
    return begintime;
  }

  public void setBegintime(String begintime) {
    this.begintime = begintime;
  }

  public String getMeettitle() {
    return meettitle;
  }

  public void setMeettitle(String meettitle) {
    this.meettitle = meettitle;
  }

  public String getMeetduration() {
    return meetduration;
  }

  public void setMeetduration(String meetduration) {
    this.meetduration = meetduration;
  }

  public String getUserlist() {
    return userlist;
  }

  public void setUserlist(String userlist) {
    this.userlist = userlist;
  }

  public String getClienttime() {
    return clienttime;
  }

  public void setClienttime(String clienttime) {
    this.clienttime = clienttime;
  }

}
