/*
 * Sort order for contact lists, built on a Collator for Locale.CHINA, so that text compares by
 * that locale's rules rather than by char codes.
 */
package com.talvivan.scut.util;

import com.talvivan.scut.model.pojo.MchGroupContact;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 联系人比较器：先按首字母(sortKey，"#"在前)分组，组内按拼音(sortValue)的中文顺序排，
 * 同一首字母的联系人因此排在一起，字母索引可以按段定位
 */
public class Mycomparator implements Comparator<MchGroupContact> {

	private final Collator cmp = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(MchGroupContact c1, MchGroupContact c2) {
		// Returns 1 whenever either contact is null, before any key is read.
		if (c1 == null || c2 == null) {
			return 1;
		}
		int flag = compareText(c1.getSortKey(), c2.getSortKey());
		if (flag == 0) {
			flag = compareText(c1.getSortValue(), c2.getSortValue());
		}
		return flag;
	}

	private int compareText(String s1, String s2) {
		// Null keys are compared as empty strings rather than throwing.
		return cmp.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
	}
}
