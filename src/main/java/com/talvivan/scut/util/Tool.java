/*
 * Unrelated static helpers with no shared state, so each stands alone and the order of calls never
 * matters.
 */
package com.talvivan.scut.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talvivan.scut.model.pojo.MchGroupContact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 常用工具：请求时间戳、MD5、号码整理、联系人去重、深拷贝、软键盘
 */
public class Tool {

	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// UTF-8 fixes the bytes, so Chinese text hashes the same on every device; a null
			// string throws here and leaves as a RuntimeException.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as "ff";
				// the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 请求时间戳，格式yyyyMMddHHmmss
	 */
	public static String getTime() {
		// Fourteen digits, built from DateUtils' current time.
		return DateUtils.format(DateUtils.getNow(), "yyyyMMddHHmmss");
	}

	/**
	 * 当前时间的毫秒数
	 */
	public static Long getTimestamp() {
		return System.currentTimeMillis();
	}

	/**
	 * 去掉号码重复的联系人（保留先出现的），在原列表上修改并返回该列表
	 */
	public static List<MchGroupContact> decorateList(List<MchGroupContact> list) {
		Set<String> numbers = new HashSet<String>();
		Iterator<MchGroupContact> it = list.iterator();
		while (it.hasNext()) {
			// Set.add is false for a number already seen, so [A:138...1, B:138...2, C:138...1]
			// becomes [A, B]. The list must allow removal through its iterator.
			if (!numbers.add(it.next().getPhonenumber())) {
				it.remove();
			}
		}
		return list;
	}

	/**
	 * 整理通讯录中的号码：只留数字，去掉+86/86国家码
	 */
	public static String GetNumber(String number) {
		if (number == null) {
			return "";
		}
		String num = number.replaceAll("[^0-9]", "");
		// "+86 138-0013-8000" becomes "8613800138000", which has 13 digits and starts with 86, so
		// it ends as "13800138000"; numbers of other lengths keep their 86.
		if (num.startsWith("86") && num.length() == 13) {
			num = num.substring(2);
		}
		return num;
	}

	/**
	 * 序列化深拷贝
	 */
	public static Object deepCopy(List src) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			// Every element must be Serializable, or writing fails and surfaces as a
			// RuntimeException; the caller casts the returned copy.
			out.writeObject(src);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 收起软键盘
	 */
	public static void hideSoftInput(Activity activity, EditText et) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 由自带拨号盘输入的编辑框：获得焦点时不弹出软键盘
	 */
	public static void hideKeyboard(Activity activity, EditText et) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// setShowSoftInputOnFocus exists from API 21 and keeps the field's input type; on earlier
		// versions, TYPE_NULL is what keeps the keyboard away.
		if (Build.VERSION.SDK_INT >= 21) {
			et.setShowSoftInputOnFocus(false);
		} else {
			et.setInputType(InputType.TYPE_NULL);
		}
	}
}
