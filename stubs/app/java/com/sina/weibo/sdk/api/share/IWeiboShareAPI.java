// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which is not served here; only what the app uses.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Answers as a phone with a current Weibo installed. sendRequest keeps the request in
 * lastRequest (for tests to read), logs it, and answers as Weibo does when the share is done: it
 * starts the sharing activity again (single top, so it arrives in onNewIntent) with the response
 * in the intent, which handleWeiboResponse reads and passes to onResponse (ERR_OK).
 */
public class IWeiboShareAPI {

	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERRSTR = "_weibo_resp_errstr";

	public static SendMessageToWeiboRequest lastRequest;

	private Context context;

	IWeiboShareAPI(Context context) {
		this.context = context;
	}

	public boolean registerApp() {
		return true;
	}

	/**
	 * Always true here, unlike the SDK, which checks for an installed Weibo client.
	 */
	public boolean isWeiboAppInstalled() {
		return true;
	}

	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
	}

	public boolean checkEnvironment(boolean bShowDownloadDialog) {
		return true;
	}

	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	public int getWeiboAppSupportAPI() {
		return 1;
	}

	/**
	 * Replies at once with ERR_OK, unlike the SDK, which hands the message to the Weibo client for
	 * the user to finish.
	 */
	public boolean sendRequest(SendMessageToWeiboRequest request) {
		lastRequest = request;
		Log.i("WeiboStandIn", "sendRequest transaction=" + request.transaction + " text="
				+ (request.message.mediaObject == null ? null : request.message.mediaObject.text));
		Intent back = new Intent(context, context.getClass());
		back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		back.putExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_OK);
		back.putExtra(EXTRA_ERRSTR, "");
		context.startActivity(back);
		return true;
	}

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return false;
		}
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
		resp.errMsg = intent.getStringExtra(EXTRA_ERRSTR);
		handler.onResponse(resp);
		return true;
	}
}
