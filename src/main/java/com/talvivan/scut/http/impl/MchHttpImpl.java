/*
 * Sends account requests that need extra string parameters beyond the request object, posting them
 * with HttpUtil and returning the raw response string. It uses the same lazy singleton and stored
 * Context pattern as MchHttpDefaultImpl: getInstance returns one shared object, and the
 * httpContext set by setHttpContext is passed to every post. Each call that posts logs its own
 * name before sending and the response afterwards.
 */
package com.talvivan.scut.http.impl;

import android.content.Context;

import com.talvivan.scut.http.intf.IMchHttp;
import com.talvivan.scut.http.model.MchAndroidHttpRequest;
import com.talvivan.scut.http.model.Meet;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;

import java.util.HashMap;

public class MchHttpImpl implements IMchHttp {

	/**
	 * Single shared instance, created on the first getInstance call and reused after that.
	 */
	private static MchHttpImpl instance = null;

	private MchHttpImpl() {

	}

	private String TAG = MchHttpImpl.class.getName();

	public static MchHttpImpl getInstance() {
		if (instance == null) {
			instance = new MchHttpImpl();
		}
		return instance;
	}

	/**
	 * Stays null until setHttpContext runs; the value is passed unchanged to HttpUtil.httpPost.
	 */
	Context httpContext;

	public Context getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(Context httpContext) {
		this.httpContext = httpContext;
	}

	@Override
	public String mch_vercode(MchAndroidHttpRequest request, String phonenumber) {
		Loger.d(TAG, "mch_vercode");

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);
		// The phone number is added after the request fields are mapped, so it replaces any
		// phonenumber key the request object already produced.
		requestMap.put("phonenumber", phonenumber);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=getverifycode", getHttpContext());
		Loger.d(TAG, "mch_vercode code:" + res);
		return res;
	}

	@Override
	public String mch_reg(MchAndroidHttpRequest request, String ostype, String imsi, String imei,
			String mobiletype, String channelname, String opinfo) {
		Loger.d(TAG, "mch_reg");

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);
		// Device and channel details go in as separate keys. Each put overwrites a field of the
		// same name taken from the request, and a null argument is stored as a null value.
		requestMap.put("ostype", ostype);
		requestMap.put("imsi", imsi);
		requestMap.put("imei", imei);
		requestMap.put("mobiletype", mobiletype);
		requestMap.put("channelname", channelname);
		requestMap.put("opinfo", opinfo);

		// Unlike mch_vercode, the target is a fixed absolute URL instead of one built from
		// Cons.DFD_URI, so changing that constant does not redirect registration.
		String res = HttpUtil.httpPost(requestMap, "http://203.0.113.20:8088/multi_call/"
				+ "admin/mch_reg.flow", getHttpContext());
		Loger.d(TAG, "mch_reg res:" + res);
		return res;
	}

	@Override
	public String mch_share(MchAndroidHttpRequest request, String phonelist) {
		return null;
	}

	@Override
	public String mch_sharebillauth(MchAndroidHttpRequest request, String shareaccount) {
		return null;
	}

	@Override
	public String mch_checkmoney(MchAndroidHttpRequest request, String checkaccount) {
		return null;
	}

	@Override
	public String mch_fillmoney(MchAndroidHttpRequest request, String fillaccount, String filltype,
			String fillcardno, String fillcardpwd) {
		return null;
	}

	@Override
	public String mch_checkfillmoney(MchAndroidHttpRequest request) {
		return null;
	}

	@Override
	public String mch_servicelist(MchAndroidHttpRequest request) {
		return null;
	}

	@Override
	public String mch_setservice(MchAndroidHttpRequest request, String serviceid) {
		return null;
	}

	@Override
	public String mch_checkmeet_online(MchAndroidHttpRequest request, String authmeetflag,
			String begintime, String querytype) {
		return null;
	}

	@Override
	public String mch_checkmeetall_online(MchAndroidHttpRequest request, String meetingid) {
		return null;
	}

	@Override
	public String mch_cancelmeet(MchAndroidHttpRequest request, String meetingid) {
		return null;
	}

	@Override
	public String mch_checkmeeting_his(MchAndroidHttpRequest request, String begintime,
			String querytype, String delmeetlist) {
		return null;
	}

	@Override
	public String mch_createmeet(MchAndroidHttpRequest request, Meet meet) {
		return null;
	}

	@Override
	public String mch_msg(MchAndroidHttpRequest request, String meetingid, String phonelist) {
		return null;
	}

	@Override
	public String mch_system(MchAndroidHttpRequest request, String os, String imsi, String imei,
			String mobiletype, String channelname) {
		return null;
	}

}
