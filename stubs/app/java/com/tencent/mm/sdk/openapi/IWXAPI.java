// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served here; only what the app uses.
package com.tencent.mm.sdk.openapi;

import android.util.Log;

/**
 * Answers as a phone with a current WeChat installed. sendReq keeps the request in lastReq (for
 * tests to read), logs it and reports it sent.
 */
public class IWXAPI {

	public static String registeredAppId;
	public static SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		registeredAppId = appId;
		return true;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public boolean isWXAppSupportAPI() {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		Log.i("WeChatStandIn", "sendReq transaction=" + req.transaction + " scene=" + req.scene
				+ " title=" + req.message.title + " description=" + req.message.description);
		return true;
	}
}
