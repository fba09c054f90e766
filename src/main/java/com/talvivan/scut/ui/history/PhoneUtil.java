/*
 * Converts dip to pixels, adding 0.5 before truncating, so 3 dip at density 1.5 gives 4.5 + 0.5 =
 * 5.
 */
package com.talvivan.scut.ui.history;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PhoneUtil {

	public static int dipTopx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
