/*
 * Two static number helpers with no shared state.
 */
package com.talvivan.scut.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * DateUtils用到的数值工具
 */
public class CommonUtil {

	/**
	 * [start, end)之间的随机数
	 */
	public static long randomLong(long start, long end) {
		// Math.random() lies in [0, 1), so start 10 and end 20 give at most 10 + (long) 9.99 = 19.
		return start + (long) (Math.random() * (end - start));
	}

	/**
	 * 四舍五入保留scale位小数
	 */
	public static String formatNumber(double value, int scale) {
		// valueOf goes through the double's shortest decimal form, so 2.675 at scale 2 gives
		// "2.68"; toPlainString never uses an exponent.
		return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
