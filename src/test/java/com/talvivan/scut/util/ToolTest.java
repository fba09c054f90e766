/*
 * Checks the Tool and PingYinUtil helpers and the contact order. contact builds each entry as
 * sorting needs it: the sort key comes from the pinyin initial and the sort value from the full
 * pinyin.
 */
package com.talvivan.scut.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.talvivan.AppTestBase;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ToolTest extends AppTestBase {

	private static MchGroupContact contact(String name, String number) {
		MchGroupContact c = new MchGroupContact();
		c.setContactname(name);
		c.setPhonenumber(number);
		c.setSortKey(ContactsLoader.getAlpha(PingYinUtil.getPingYin(name)));
		c.setSortValue(PingYinUtil.getFullPingYin(name));
		return c;
	}

	private static String names(List<MchGroupContact> list) {
		List<String> s = new ArrayList<String>();
		for (MchGroupContact c : list)
			s.add(c.getContactname());
		return s.toString();
	}

	@Test
	public void md5NumbersPinyinDuplicatesAndContactOrder() {
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Tool.getMD5Str("a"));
		assertEquals("81d7f189eaaa1421091371e2385db720", Tool.getMD5Str("多方通话"));

		// GetNumber drops +86, spaces, dashes and brackets, and null gives an empty string rather
		// than an exception.
		assertEquals("13700000001", Tool.GetNumber("+86 137-0000-0001"));
		assertEquals("02088881234", Tool.GetNumber("(020) 8888-1234"));
		assertEquals("", Tool.GetNumber(null));

		assertEquals("zs", PingYinUtil.getPingYin("张三"));
		assertEquals("duofangtonghua", PingYinUtil.getFullPingYin("多方通话"));
		// Latin letters pass through the full pinyin unchanged; only the Chinese character is
		// converted.
		assertEquals("Tomlv", PingYinUtil.getFullPingYin("Tom绿"));

		List<MchGroupContact> list = new ArrayList<MchGroupContact>();
		list.add(contact("赵六", "13700000003"));
		list.add(contact("张三", "13700000001"));
		list.add(contact("小张", "13700000001"));
		list.add(contact("Anna", "13700000004"));
		list.add(contact("110", "13700000005"));
		list.add(contact("李四", "13700000002"));
		// decorateList changes the list in place and returns it, and 小张 is dropped because it
		// repeats 张三's number, so the first of the two is kept.
		assertSame(list, Tool.decorateList(list));
		assertEquals("[赵六, 张三, Anna, 110, 李四]", names(list));

		Collections.sort(list, new Mycomparator());
		// The expected order follows the full pinyin sort values: 110, Anna, lisi, zhangsan,
		// zhaoliu.
		assertEquals("[110, Anna, 李四, 张三, 赵六]", names(list));
	}
}
