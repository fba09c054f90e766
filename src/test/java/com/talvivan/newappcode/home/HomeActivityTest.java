/*
 * Checks the home screen's four-page pager. Each bottom button must select its page, and that
 * page's fragment must be of the matching type. Moving the pager in code must check the matching
 * button. Opening home a second time for the same login must leave exactly the three default
 * groups for the account, in order.
 */
package com.talvivan.newappcode.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.activity.InitiateCallFragment;
import com.talvivan.newappcode.activity.MailListFragment;
import com.talvivan.newappcode.activity.ManyCallFragment;
import com.talvivan.newappcode.activity.MoreFragment;
import com.talvivan.scut.model.dao.MchGroupDao;
import com.talvivan.scut.model.pojo.MchGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void fourTabsFollowTheBottomButtonsAndDefaultGroupsAreSeededOnce() throws Exception {
		HomeActivity home = logIn("13600000501", "abc123");
		ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPage);
		assertEquals(4, pager.getAdapter().getCount());
		Class<?>[] tabs = { InitiateCallFragment.class, ManyCallFragment.class, MailListFragment.class, MoreFragment.class };
		int[] buttons = { R.id.bottom_button_1, R.id.bottom_button_2, R.id.bottom_button_3, R.id.bottom_button_4 };
		// Going from the last button down to the first means every click moves the pager to a
		// different page, and the fragment type is checked at each page.
		for (int i = 3; i >= 0; i--) {
			click(home, buttons[i]);
			assertEquals(i, pager.getCurrentItem());
			assertTrue(tabs[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
		}
		// Setting the page in code must, after settling, check the third radio button; this is the
		// reverse of the button-to-page link tested above.
		pager.setCurrentItem(2);
		settle();
		assertTrue(((RadioButton) home.findViewById(R.id.bottom_button_3)).isChecked());

		// A second HomeActivity for the same login must not add the default groups again, so the
		// stored list still has exactly three names.
		Robolectric.buildActivity(HomeActivity.class).setup();
		settle();
		List<String> names = new ArrayList<String>();
		for (MchGroup g : new MchGroupDao(app).getGroupList("13600000501"))
			names.add(g.getGroupname());
		assertEquals("[家人, 朋友, 同事]", names.toString());
	}
}
