/*
 * Both methods only forward to StringUtils.checkPhoneNumber, so they accept exactly the same
 * numbers.
 */
package com.talvivan.scut.util;

/**
 * 号码校验，规则同StringUtils.checkPhoneNumber
 */
public class MobileUtil {

	public static boolean isRightMobilePhoe(String number) {
		return StringUtils.checkPhoneNumber(number);
	}

	public static boolean execute(String number) {
		return isRightMobilePhoe(number);
	}
}
