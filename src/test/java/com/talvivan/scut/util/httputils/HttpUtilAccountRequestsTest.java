/*
 * Checks that HttpUtil.getObject turns each request object into the parameter map the server
 * expects, with the exact key names. params copies the map into a TreeMap, so the keys print in
 * sorted order and the comparison does not depend on the map's own iteration order.
 */
package com.talvivan.scut.util.httputils;

import static org.junit.Assert.assertEquals;

import com.talvivan.AppTestBase;
import com.talvivan.scut.http.model.GiveOtherTimeHttpRequest;
import com.talvivan.scut.http.model.HeadPhotoHttpRequest;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;
import com.talvivan.scut.model.pojo.MchAccount;
import com.talvivan.scut.util.CacheHolder;

import java.util.TreeMap;

import org.junit.Test;

public class HttpUtilAccountRequestsTest extends AppTestBase {

	private static String params(Object request) {
		return new TreeMap<String, String>(HttpUtil.getObject(request)).toString();
	}

	@Test
	public void photoProfileAndGiftRequestsSendTheServersParameterNames() {
		HeadPhotoHttpRequest photo = new HeadPhotoHttpRequest();
		photo.setSessionID("s1");
		photo.setTimestamp("20260101000000");
		photo.setAuthstring("a1");
		photo.setPhoto("/sdcard/h.png");
		assertEquals("{authstring=a1, photo=/sdcard/h.png, sessionID=s1, timestamp=20260101000000}", params(photo));

		UploadPersonInfoRequest info = new UploadPersonInfoRequest();
		info.setAccount("13900005501");
		info.setSessionID("s1");
		info.setUsername("wu");
		info.setSex("F");
		info.setBirthday("19900228");
		info.setTimestamp("20260101000000");
		info.setAuthstring("a1");
		// Fields that are never set are still sent, as empty strings.
		assertEquals("{account=13900005501, address=, authstring=a1, birthday=19900228, company=, department=, email=, "
				+ "englishName=, position=, sessionID=s1, sex=F, timestamp=20260101000000, username=wu}", params(info));

		MchAccount me = new MchAccount();
		me.setAccount("13900005501");
		// The gift request is expected to carry this cached account even though it is never set on
		// the request, so it must be cached before the request is built and read.
		CacheHolder.getInstance().setAccount(me);
		GiveOtherTimeHttpRequest gift = new GiveOtherTimeHttpRequest();
		gift.setSessionID("s1");
		gift.setLeaveword("hi");
		gift.setUserList("wu,13900005502");
		gift.setUnitPrice("5");
		gift.setTimestamp("20260101000000");
		gift.setAuthstring("a1");
		assertEquals("{account=13900005501, authstring=a1, leaveword=hi, sessionID=s1, timestamp=20260101000000, "
				+ "unitPrice=5, userList=wu,13900005502}", params(gift));
	}
}
