/*
 * Turns each Chinese character into pinyin through pinyin4j, sharing one output format that the
 * static block sets up before any call. Other characters pass through unchanged. Both public
 * methods run the same loop and differ only in keeping the whole first reading or just its first
 * letter.
 */
package com.talvivan.scut.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音（小写、不带声调、ü写作v，多音字取第一个读音）；非汉字原样保留
 */
public class PingYinUtil {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 拼音首字母，如"张三"为"zs"
	 */
	public static String getPingYin(String str) {
		return convert(str, false);
	}

	/**
	 * 全拼，如"张三"为"zhangsan"
	 */
	public static String getFullPingYin(String str) {
		return convert(str, true);
	}

	private static String convert(String str, boolean full) {
		// Null gives an empty result rather than an exception; an empty string also gives "".
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] py = null;
			try {
				// Returns null for characters with no pinyin, such as Latin letters or digits.
				// Those fall to the else branch, so "张A1" gives "zhangA1" or "zA1", and a
				// character whose conversion throws is also kept as it is.
				py = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (py != null && py.length > 0) {
				sb.append(full ? py[0] : py[0].substring(0, 1));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
