/*
 * Checks ContactsLoader against contacts written to the device's contacts store. Numbers lose the
 * +86 prefix, spaces and dashes; contacts with no number are dropped; and names are cached by
 * number in CacheHolder. The second test adds, edits and deletes a contact through the loader's
 * static methods and reads each change back with queryLastContact.
 */
package com.talvivan.scut.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talvivan.AppTestBase;
import com.talvivan.device.Device;
import com.talvivan.scut.model.pojo.MchGroupContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ContactsLoaderTest extends AppTestBase {

	@Test
	public void phoneContactsLoadWithNormalizedNumbers() {
		long zhang = Device.addContact(app, "张三", "+86 138-0013-8000", "010 1234");
		Device.addContact(app, "无号码");
		long li = Device.addContact(app, "Li Si", "13900139000");

		List<MchGroupContact> list = new ContactsLoader(app).getContactList();

		// The count is two, not three, because the contact added without a number is left out.
		assertEquals(2, list.size());
		MchGroupContact c = list.get(0);
		assertEquals("张三", c.getContactname());
		assertEquals(String.valueOf(zhang), c.getConId());
		assertEquals(Arrays.asList("13800138000", "0101234"), c.getPhoneList());
		// 张三 gets the sort key Z, the upper-cased initial of its pinyin zs.
		assertEquals("Z", c.getSortKey());
		assertEquals("Li Si", CacheHolder.getInstance().getNameMap().get("13900139000"));
		// getLastId holds the id of Li Si, the contact added last.
		assertEquals(String.valueOf(li), CacheHolder.getInstance().getLastId());
		// A contact given no photo has no photo URI.
		assertNull(ContactsLoader.getPhotoUri(app, String.valueOf(li)));
	}

	@Test
	public void contactAddedEditedAndDeletedInTheAppReadsBack() {
		Device.addContact(app, "张三", "13800138000");
		ContactsLoader loader = new ContactsLoader(app);
		// addNewLinkMan returns the raw contact id, and deleteContact must return the same id for
		// this contact later.
		long raw = ContactsLoader.addNewLinkMan(app, "王五", new ArrayList<String>(Arrays.asList("15000000000", "020-8888")),
				"公司A", new byte[] { 1, 2, 3 }, new ArrayList<String>(Arrays.asList("a@b.cn")));

		MchGroupContact c = loader.queryLastContact();
		assertEquals("王五", c.getContactname());
		assertEquals(Arrays.asList("15000000000", "0208888"), c.getPhoneList());
		assertEquals("公司A", c.getCompany());
		assertEquals(Arrays.asList("a@b.cn"), c.getEmailAddress());
		assertEquals("content://com.android.contacts/contacts/" + c.getConId(), c.getHeadUri());
		assertNotNull(ContactsLoader.getPhoto(app, c.getConId()));

		// updateContact finds the contact by its old name, 王五, and replaces the name, number,
		// email and company.
		ContactsLoader.updateContact(app, "王五", "王六", new ArrayList<String>(Arrays.asList("15111111111")),
				new ArrayList<String>(Arrays.asList("x@y.cn")), "公司B", 1, 1, null, null);
		c = ContactsLoader.queryCompanyEmail(app, loader.queryLastContact());
		assertEquals("王六", c.getContactname());
		assertEquals("15111111111", c.getPhonenumber());
		assertEquals("公司B", c.getCompany());
		assertEquals(Arrays.asList("x@y.cn"), c.getEmailAddress());

		assertEquals(raw, ContactsLoader.deleteContact(app, c.getConId(), "王六", "15111111111"));
		List<MchGroupContact> list = loader.getContactList();
		assertEquals(1, list.size());
		// Deleting also removes the number from the cached name map, so only the device contact
		// remains.
		assertFalse(CacheHolder.getInstance().getNameMap().containsKey("15111111111"));
	}
}
