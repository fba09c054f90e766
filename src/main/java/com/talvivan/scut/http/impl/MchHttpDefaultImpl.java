/*
 * Sends account, meeting and feedback requests to the server as HTTP POSTs and returns each raw
 * response string to the caller without parsing it. Every method takes the same path:
 * HttpUtil.getObject turns the request object into a string map, the map is posted to Cons.DFD_URI
 * plus an endpoint path, and the result comes back unchanged. One lazily created instance is
 * shared through getInstance. The Context stored by setHttpContext is passed on every post, so it
 * must be set before the first call.
 */
package com.talvivan.scut.http.impl;

import android.content.Context;

import com.talvivan.newappcode.history.pojo.GetMeetingDetailRequest;
import com.talvivan.newappcode.history.pojo.GetMeetingsRequest;
import com.talvivan.scut.http.intf.IMchHttpDefault;
import com.talvivan.scut.http.model.GiveOtherTimeHttpRequest;
import com.talvivan.scut.http.model.HeadPhotoHttpRequest;
import com.talvivan.scut.http.model.LoginHttpRequest;
import com.talvivan.scut.http.model.MchCreatingMeetingHttpRequest;
import com.talvivan.scut.http.model.MchRegisterHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeHttpRequest;
import com.talvivan.scut.http.model.MchVerCodeModifyHttpRequest;
import com.talvivan.scut.http.model.ModifyPwdHttpRequest;
import com.talvivan.scut.http.model.PersonAvailableHttpRequest;
import com.talvivan.scut.http.model.ResetPwdHttpRequest;
import com.talvivan.scut.http.model.SuggestHttpRequest;
import com.talvivan.scut.http.model.UploadPersonInfoRequest;
import com.talvivan.scut.util.httputils.Cons;
import com.talvivan.scut.util.httputils.HttpUtil;
import com.talvivan.scut.util.httputils.Loger;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

public class MchHttpDefaultImpl implements IMchHttpDefault {

	/**
	 * Holds the single instance, which is created on the first getInstance call and then reused,
	 * so every caller shares the httpContext field.
	 */
	private static MchHttpDefaultImpl instance = null;

	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private MchHttpDefaultImpl() {

	}

	private String TAG = MchHttpDefaultImpl.class.getName();

	/**
	 * Builds the shared instance while the field is still null and returns that same object on
	 * every later call.
	 */
	public static MchHttpDefaultImpl getInstance() {
		if (instance == null) {
			instance = new MchHttpDefaultImpl();
		}
		return instance;
	}

	/**
	 * Context handed to every HttpUtil post; it stays null until setHttpContext is called, and in
	 * that case null is what gets passed on.
	 */
	Context httpContext;

	public Context getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(Context httpContext) {
		this.httpContext = httpContext;
	}

	@Override
	public String mch_reg(MchRegisterHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		// The account.do endpoint is chosen by its method query parameter; the other account calls
		// differ only in that value.
		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=doAdd",
				getHttpContext());

		return res;
	}

	@Override
	public String mch_vercode(MchVerCodeHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=getverifycode", getHttpContext());

		return res;
	}

	public String mch_vercode(MchVerCodeModifyHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap, Cons.DFD_URI
                + "account.do?method=getverifycode", getHttpContext());

		return res;
	}

	@Override
	public String mch_login(LoginHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=login",
				getHttpContext());

		return res;
	}

	@Override
	public String mch_getPerson_Available(PersonAvailableHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=myInfo",
				getHttpContext());

		return res;
	}

	@Override
	public String mch_modify_pwd(ModifyPwdHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=resetPwd",
				getHttpContext());

		return res;
	}

	/**
	 * Reuses the MchRegisterHttpRequest type of mch_reg but sends its map to checkVerifycode
	 * instead of doAdd.
	 */
	@Override
	public String mch_judge_vercode(MchRegisterHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI
						+ "account.do?method=checkVerifycode", getHttpContext());

		return res;
	}

	@Override
	public String mch_reset_pwd(ResetPwdHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=findPassword",
				getHttpContext());

		return res;
	}

	@Override
	public String mch_creatingMeeting(MchCreatingMeetingHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "meeting.do?method=doCreateMeeting",
				getHttpContext());

		return res;
	}

	@Override
	public String mch_getHistory(GetMeetingsRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "meeting.do?method=listMeeting",
				getHttpContext());

		// Besides being returned, the raw response is written to the error log under TAG.
		Loger.e(TAG, "获取消息历史记录==>" + res);

		return res;
	}

	@Override
	public String mch_getHistoryDetail(GetMeetingDetailRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "meeting.do?method=meetDetail",
				getHttpContext());

		Loger.e(TAG, "获取消息记录详情==>" + res);

		return res;
	}

	@Override
	public String mch_delHistoryDetail(GetMeetingDetailRequest request) {

		// Takes the same request type as the detail lookup; only the endpoint, doDeleteMeeting,
		// differs.
		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI
						+ "meeting.do?method=doDeleteMeeting", getHttpContext());

		Loger.e(TAG, "获取消息记录详情==>" + res);

		return res;
	}

	@Override
	public String mch_suggest_mgs(SuggestHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		// Posts to submit.do with no method parameter, unlike the account and meeting endpoints.
		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "submit.do", getHttpContext());

		return res;
	}

	/**
	 * Unlike the other calls, this one sends a multipart body, and any exception thrown while
	 * building or posting it propagates to the caller.
	 */
	@Override
	public String save_upload_photo(HeadPhotoHttpRequest request) throws Exception {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		// The request map is first turned into name-value pairs, which become the text parts
		// placed beside the photo in the multipart entity built next.
		ArrayList<NameValuePair> parameters = HttpUtil
				.toNameValuePairs(
						Cons.DFD_URI + "upload.do", requestMap);
		HttpEntity httpEntity = HttpUtil.createMultipartEntity(request.getPhoto(),
				parameters);
		// Posted with httpPostUploadFile, which takes the prepared entity instead of a map.
		String res = HttpUtil.httpPostUploadFile(httpEntity,
				Cons.DFD_URI + "upload.do", getHttpContext());

		return res;
	}

	@Override
	public String uploadPersonInfo(UploadPersonInfoRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=doModify",
				getHttpContext());

		Loger.e(TAG, "个人信息上传==》" + res);

		return res;
	}

	@Override
	public String giveOtherTime(GiveOtherTimeHttpRequest request) {

		HashMap<String, String> requestMap = HttpUtil
				.getObject(request);

		String res = HttpUtil.httpPost(requestMap,
				Cons.DFD_URI + "account.do?method=doGive",
				getHttpContext());

		Loger.e(TAG, "赠送时长==》" + res);

		return res;
	}
}
