/*
 * parseModel receives the reply's root element and checks its state element first. On success it
 * copies each named element: minutes and profile fields as raw text, duration and count fields
 * through number(). The getters then read those fields until the next successful parse.
 */
package com.talvivan.scut.model.dao.xmlparser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses the reply of account.do?method=myInfo. parse() returns "success" for state Y, else
 * "fail"; on F, getErrCode and getErrMsg hold the server's error. Each getter reads the element of
 * its name; a missing element leaves null (text) or 0 (numbers).
 */
public class PersonalInfoXmlParser extends BasicXmlParser {

	private String avalibleMinute;	// 可用时长
	private String inminute;
	private String usedminute;
	private String thisMonthUsedMinute;
	private String email;
	private String username;
	private String englishName;
	private String sex;
	private String position;	// 职务
	private String birthday;
	private String company;
	private String department;
	private String address;
	private String isShared;
	private String isSetinfo;
	private String photo;	// 头像地址
	private String photoTime;	// 头像更新时间
	/**
	 * A missing or empty element gives 0 for these, so 0 cannot be told apart from absent.
	 */
	private int enterpriseDuration;
	private int enterpriseAvalible;
	private int activityGivingDuration;
	private int othersGivingDuration;
	private int givingAvalible;
	private int givingCount;
	private int setinfoDuration;
	private int setinfoAvalible;

	@Override
	protected Object parseModel(Element root) {
		// A missing state element gives null, which also counts as failure.
		if (!Cons.Val_State_Succeed.equals(text(root, Cons.Attr_State))) {
			// 失败时记下errorcode和msg
			parseState(root);
			// The data fields are not cleared, so they keep the values from the last successful
			// parse.
			return "fail";
		}
		avalibleMinute = text(root, "avalibleMinute");
		inminute = text(root, "inminute");
		usedminute = text(root, "usedminute");
		thisMonthUsedMinute = text(root, "thisMonthUsedMinute");
		email = text(root, "email");
		username = text(root, "username");
		englishName = text(root, "englishName");
		sex = text(root, "sex");
		position = text(root, "position");
		birthday = text(root, "birthday");
		company = text(root, "company");
		department = text(root, "department");
		address = text(root, "address");
		isShared = text(root, "isShared");
		isSetinfo = text(root, "isSetinfo");
		photo = text(root, "photo");
		photoTime = text(root, "photoTime");
		enterpriseDuration = number(root, "enterpriseDuration");
		enterpriseAvalible = number(root, "enterpriseAvalible");
		activityGivingDuration = number(root, "activityGivingDuration");
		othersGivingDuration = number(root, "othersGivingDuration");
		givingAvalible = number(root, "givingAvalible");
		givingCount = number(root, "givingCount");
		setinfoDuration = number(root, "setinfoDuration");
		setinfoAvalible = number(root, "setinfoAvalible");
		return "success";
	}

	/**
	 * The text of the first element of this name, "" when it is empty, null when it is missing.
	 */
	private String text(Element root, String name) {
		// getElementsByTagName searches all descendants, so the first element of this name at any
		// depth is used.
		Element element = (Element) root.getElementsByTagName(name).item(0);
		if (element == null) {
			return null;
		}
		// Only the first child node is read, so text split across several nodes returns just its
		// first part.
		Node textNode = element.getFirstChild();
		return textNode == null ? "" : textNode.getNodeValue();
	}

	private int number(Element root, String name) {
		String value = text(root, name);
		// The text is trimmed before parsing, so " 3 " gives 3. Text that is not an integer throws
		// NumberFormatException.
		return (value == null || value.equals("")) ? 0 : Integer.parseInt(value.trim());
	}

	public String getAvalibleMinute() {
		return avalibleMinute;
	}
	public String getInminute() {
		return inminute;
	}
	public String getUsedminute() {
		return usedminute;
	}
	public String getThisMonthUsedMinute() {
		return thisMonthUsedMinute;
	}
	public String getEmail() {
		return email;
	}
	public String getUsername() {
		return username;
	}
	public String getEnglishName() {
		return englishName;
	}
	public String getSex() {
		return sex;
	}
	public String getPosition() {
		return position;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCompany() {
		return company;
	}
	public String getDepartment() {
		return department;
	}
	public String getAddress() {
		return address;
	}
	public String getIsShared() {
		return isShared;
	}
	public String getIsSetinfo() {
		return isSetinfo;
	}
	public String getPhoto() {
		return photo;
	}
	public String getPhotoTime() {
		return photoTime;
	}
	public int getEnterpriseDuration() {
		return enterpriseDuration;
	}
	public int getEnterpriseAvalible() {
		return enterpriseAvalible;
	}
	public int getActivityGivingDuration() {
		return activityGivingDuration;
	}
	public int getOthersGivingDuration() {
		return othersGivingDuration;
	}
	public int getGivingAvalible() {
		return givingAvalible;
	}
	public int getGivingCount() {
		return givingCount;
	}
	public int getSetinfoDuration() {
		return setinfoDuration;
	}
	public int getSetinfoAvalible() {
		return setinfoAvalible;
	}
}
