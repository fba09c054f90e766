/*
 * Pins the password-change parser's results: "success" only for state Y and "fail" for any other
 * state. After a failure the error code and message stay readable on the same parser instance.
 */
package com.talvivan.scut.model.dao.xmlparser;

import static org.junit.Assert.assertEquals;

import com.talvivan.AppTestBase;

import org.junit.Test;

public class ModifyPwdXmlParserTest extends AppTestBase {

	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	@Test
	public void stateDecidesAndFailureKeepsCodeAndMessage() {
		ModifyPwdXmlParser p = new ModifyPwdXmlParser();
		assertEquals("success", p.parse(HEAD + "<data><state>Y</state></data>"));
		assertEquals("fail", p.parse(HEAD + "<data><state>F</state><errorcode>2</errorcode><msg>原密码错误</msg></data>"));
		assertEquals(2, p.getErrCode());
		assertEquals("原密码错误", p.getErrMsg());
		// Any state other than Y, here N with no code or message, still gives "fail".
		assertEquals("fail", p.parse(HEAD + "<data><state>N</state></data>"));
		// The data element may sit inside another root element; its code and message are still
		// read, and they replace the values from the earlier parse on the same instance.
		assertEquals("fail", p.parse(HEAD + "<response><data><state>F</state><errorcode>7</errorcode><msg>会话超时</msg></data></response>"));
		assertEquals(7, p.getErrCode());
		assertEquals("会话超时", p.getErrMsg());
	}
}
