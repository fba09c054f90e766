/*
 * Maps a merchant account row in the mch_account table to a serializable Java object through
 * ORMLite annotations. Only fields carrying @DatabaseField become columns. The profile fields
 * without it, such as the English name, sex, birthday, job, company, department, address and the
 * set-info flag, live only in memory and in serialized copies. Every field is reached through a
 * plain getter and setter pair with no validation or side effects. toString builds a log-friendly
 * summary that hides the password and session values.
 */
package com.talvivan.scut.model.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "mch_account")
public class MchAccount implements Serializable {
	/**
	 * A fixed serial version lets serialized instances keep deserializing after compatible field
	 * changes; changing it makes older serialized accounts unreadable.
	 */
	private static final long serialVersionUID = -8499445061760755359L;
	/**
	 * The account string is the primary key, so ORMLite lookups, updates and deletes by id all key
	 * on it, and it may not be null.
	 */
	@DatabaseField(id = true, canBeNull = false)
	private String account;//账户
	@DatabaseField(canBeNull = false)
	private String password;//密码
	/**
	 * The session id is persisted with the account, so it survives restarts until it is
	 * overwritten.
	 */
	@DatabaseField
	private String sessionID;//会话id
	@DatabaseField
	private String imsi; //手机标识1
	@DatabaseField
	private String imei;//手机标识2
	@DatabaseField
	private String mobiletype;//移动设备类型
	@DatabaseField
	private String channelname;
	@DatabaseField
	private String opinfo;
	/**
	 * Declares a column default of 10 for the meeting limit; being an Integer, the Java field
	 * itself starts as null.
	 */
	@DatabaseField(defaultValue="10")
	private Integer maxmeetnum;
	/**
	 * The service id is required at the database level, with a declared column default of 1.
	 */
	@DatabaseField(canBeNull = false, defaultValue="1")
	private Integer serviceid;
	@DatabaseField
	private Date regtime;
	@DatabaseField
	private Date updatetime;
	/**
	 * The three refresh markers are stored as strings and start as empty strings rather than null,
	 * so string operations on a new account do not fail.
	 */
	@DatabaseField
	private String refreshtime = "";
	@DatabaseField
	private String meetingRefreshtime = "";
	@DatabaseField
	private String hisMeetingRefreshtime = "";
	/**
	 * The minute counters are kept as strings, so callers must parse them before doing arithmetic.
	 */
	@DatabaseField
	private String usedminute;
	@DatabaseField
	private String thisMonthUsedMinute;
	@DatabaseField
	private String avalibleMinute;
	@DatabaseField
	private String inminute;
	private String accountName;
	@DatabaseField
	private String email;
	private String englishName;
	private String sex;
	private String birthday;
	// 职务
	private String job;
	// 公司名称
	private String company;
	// 部门名称
	private String department;
	// 地址
	private String address;
	
	/**
	 * These counters are primitive ints, so they default to 0 and can never be null, unlike the
	 * Integer columns above.
	 */
	@DatabaseField
	private int enterpriseDuration;	// 企业认证获得时长
	@DatabaseField
	private int enterpriseAvalible;  // 企业认证有几次
	@DatabaseField
	@SuppressWarnings("unused")
	private int activityGivingDuration; // 活动赠送时长  
	@DatabaseField
	private int othersGivingDuration;  // 他人赠送时长
	@DatabaseField
	private int givingAvalible;  	 // 剩余几张赠送卡 
	@DatabaseField
	private int givingCount;		// 赠送次数
	@DatabaseField
	@SuppressWarnings("unused")
	private int setinfoDuration;	// 完善资料获得的时长
	@DatabaseField
	@SuppressWarnings("unused")
	private int setinfoAvalible;	// 完善资料获得的赠送卡
	/**
	 * The shared flag is a persisted string rather than a boolean, so its meaning depends on the
	 * values callers write.
	 */
	@DatabaseField
	private String isShared;
	/**
	 * Not annotated, so isSetinfo is lost when the account is reloaded from the database.
	 */
	private String isSetinfo;
	
	
	
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getMobiletype() {
		return mobiletype;
	}
	public void setMobiletype(String mobiletype) {
		this.mobiletype = mobiletype;
	}
	public String getChannelname() {
		return channelname;
	}
	public void setChannelname(String channelname) {
		this.channelname = channelname;
	}
	public String getOpinfo() {
		return opinfo;
	}
	public void setOpinfo(String opinfo) {
		this.opinfo = opinfo;
	}
	public Integer getMaxmeetnum() {
		return maxmeetnum;
	}
	public void setMaxmeetnum(Integer maxmeetnum) {
		this.maxmeetnum = maxmeetnum;
	}
	public Integer getServiceid() {
		return serviceid;
	}
	public void setServiceid(Integer serviceid) {
		this.serviceid = serviceid;
	}
	public Date getRegtime() {
		return regtime;
	}
	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}
	public Date getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}
	public String getRefreshtime() {
		return refreshtime;
	}
	public void setRefreshtime(String refreshtime) {
		this.refreshtime = refreshtime;
	}
	

	public String getMeetingRefreshtime() {
		return meetingRefreshtime;
	}
	public void setMeetingRefreshtime(String meetingRefreshtime) {
		this.meetingRefreshtime = meetingRefreshtime;
	}
	public String getHisMeetingRefreshtime() {
		return hisMeetingRefreshtime;
	}
	public void setHisMeetingRefreshtime(String hisMeetingRefreshtime) {
		this.hisMeetingRefreshtime = hisMeetingRefreshtime;
	}
	public String getUsedminute() {
		return usedminute;
	}
	public void setUsedminute(String usedminute) {
		this.usedminute = usedminute;
	}
	public String getThisMonthUsedMinute() {
		return thisMonthUsedMinute;
	}
	public void setThisMonthUsedMinute(String thisMonthUsedMinute) {
		this.thisMonthUsedMinute = thisMonthUsedMinute;
	}
	public String getAvalibleMinute() {
		return avalibleMinute;
	}
	public void setAvalibleMinute(String avalibleMinute) {
		this.avalibleMinute = avalibleMinute;
	}
	public String getInminute() {
		return inminute;
	}
	public void setInminute(String inminute) {
		this.inminute = inminute;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getEnglishName() {
		return englishName;
	}
	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getDepartment() {
		return department;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIsShared() {
		return isShared;
	}
	public void setIsShared(String isShared) {
		this.isShared = isShared;
	}
	public int getEnterpriseDuration() {
		return enterpriseDuration;
	}
	public void setEnterpriseDuration(int enterpriseDuration) {
		this.enterpriseDuration = enterpriseDuration;
	}
	public int getEnterpriseAvalible() {
		return enterpriseAvalible;
	}
	public void setEnterpriseAvalible(int enterpriseAvalible) {
		this.enterpriseAvalible = enterpriseAvalible;
	}
	public int getActivityGivingDuration() {
		return activityGivingDuration;
	}
	public void setActivityGivingDuration(int activityGivingDuration) {
		this.activityGivingDuration = activityGivingDuration;
	}
	public int getOthersGivingDuration() {
		return othersGivingDuration;
	}
	public void setOthersGivingDuration(int othersGivingDuration) {
		this.othersGivingDuration = othersGivingDuration;
	}
	public int getGivingAvalible() {
		return givingAvalible;
	}
	public void setGivingAvalible(int givingAvalible) {
		this.givingAvalible = givingAvalible;
	}
	
	public int getGivingCount() {
		return givingCount;
	}
	public void setGivingCount(int givingCount) {
		this.givingCount = givingCount;
	}
	public int getSetinfoDuration() {
		return setinfoDuration;
	}
	public void setSetinfoDuration(int setinfoDuration) {
		this.setinfoDuration = setinfoDuration;
	}
	public int getSetinfoAvalible() {
		return setinfoAvalible;
	}
	public void setSetinfoAvalible(int setinfoAvalible) {
		this.setinfoAvalible = setinfoAvalible;
	}
	public String getIsSetinfo() {
		return isSetinfo;
	}
	public void setIsSetinfo(String isSetinfo) {
		this.isSetinfo = isSetinfo;
	}




	
	

	@Override
	public String toString() {
		// Password and sessionID print as *** when set and as null when unset, so logs show
		// whether they exist without revealing them. The minute and refresh fields appear as
		// stored.
		return "MchAccount [account=" + account + ", password=" + (password == null ? null : "***")
				+ ",sessionID=" + (sessionID == null ? null : "***")
				+ ", imsi=" + imsi + ", imei=" + imei + ", mobiletype="
				+ mobiletype + ", channelname=" + channelname + ", opinfo="
				+ opinfo + ", maxmeetnum=" + maxmeetnum + ", serviceid="
				+ serviceid + ", regtime=" + regtime + ", updatetime="
				+ updatetime + ", refreshtime=" + refreshtime
				+ ", meetingRefreshtime" + meetingRefreshtime
				+ ", hisMeetingRefreshtime" + hisMeetingRefreshtime
				+ ", usedminute= " + usedminute
				+ ", thisMonthUsedMinute= " + thisMonthUsedMinute
				+ ", avalibleMinute= " + avalibleMinute
				+ ", inminute = " + inminute + "]";
	}
	
	
	
	
	
	
	
	
	
}
