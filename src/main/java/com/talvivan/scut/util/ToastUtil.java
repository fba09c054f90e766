/*
 * Shows toasts through DFTApplication's context, so callers need no activity and a toast outlives
 * the screen that raised it.
 */
package com.talvivan.scut.util;

import android.widget.Toast;

import com.talvivan.newappcode.app.DFTApplication;

/**
 * 提示信息，使用应用的Context
 */
public class ToastUtil {

	public static void toast(String text, int duration) {
		Toast.makeText(DFTApplication.getInstance(), text, duration).show();
	}

	public static void toastShort(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void toastLong(String text) {
		toast(text, Toast.LENGTH_LONG);
	}
}
