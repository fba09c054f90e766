/*
 * Null-safe string checks.
 */
package com.talvivan.scut.util;

/**
 * 字符串校验
 */
public class StringUtils {

	/**
	 * 手机和固话号码：11或者12位数字
	 */
	public static boolean checkPhoneNumber(String number) {
		// matches needs the whole string to be digits, so "13800138000" passes and
		// "+8613800138000" fails.
		return number != null && number.matches("\\d{11,12}");
	}

	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	public static boolean checkEmailAddress(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
