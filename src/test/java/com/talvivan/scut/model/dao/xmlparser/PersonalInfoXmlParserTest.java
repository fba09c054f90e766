/*
 * Checks the personal-info parser on hand-written replies. A success must fill every field,
 * including the trimming and defaulting cases. A failure must keep the error code and message and
 * leave the data fields unset. Non-XML input must give null.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvivan.AppTestBase;

import org.junit.Test;

public class PersonalInfoXmlParserTest extends AppTestBase {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@Test
	public void successReadsEveryElementAndLeavesMissingOnesEmpty() {
		PersonalInfoXmlParser p = new PersonalInfoXmlParser();
		// The cases here: an empty username stays an empty string, and givingAvalible padded with
		// spaces parses to 12. An empty setinfoAvalible becomes 0, and elements that are absent
		// give null for strings and 0 for numbers.
		assertEquals("success", p.parse(HEAD + "<data><state>Y</state><timestamp>20260101000000</timestamp>"
				+ "<avalibleMinute>30</avalibleMinute><email>a@b.cn</email><username></username><isSetinfo>false</isSetinfo>"
				+ "<photo>http://127.0.0.1/p.jpg</photo><givingAvalible> 12 </givingAvalible><setinfoAvalible></setinfoAvalible></data>"));
		assertEquals("30", p.getAvalibleMinute());
		assertEquals("a@b.cn", p.getEmail());
		assertEquals("", p.getUsername());
		assertEquals("false", p.getIsSetinfo());
		assertEquals("http://127.0.0.1/p.jpg", p.getPhoto());
		assertEquals(12, p.getGivingAvalible());
		assertEquals(0, p.getSetinfoAvalible());
		assertNull(p.getPhotoTime());
		assertEquals(0, p.getEnterpriseAvalible());
	}

	@Test
	public void failureKeepsTheErrorCodeAndMessage() {
		// A timestamp follows the error fields, yet the code and message are still kept, and
		// avalibleMinute stays null.
		PersonalInfoXmlParser p = new PersonalInfoXmlParser();
		assertEquals("fail", p.parse(HEAD + "<data><state>F</state><errorcode>7</errorcode><msg>session over</msg>"
				+ "<timestamp>20260101000000</timestamp></data>"));
		assertEquals(7, p.getErrCode());
		assertEquals("session over", p.getErrMsg());
		assertNull(p.getAvalibleMinute());
		assertNull(p.parse("NetWork error!"));
	}
}
