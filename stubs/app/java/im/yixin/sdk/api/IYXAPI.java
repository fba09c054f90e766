// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.api;

import android.util.Log;

/**
 * Answers as a phone with Yixin installed. registerApp keeps the app id in registeredAppId;
 * sendRequest keeps the request in lastReq (for tests to read), logs it and reports it sent.
 */
public class IYXAPI {

	public static String registeredAppId;
	public static SendMessageToYX.Req lastReq;

	private String appId;

	IYXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp() {
		registeredAppId = appId;
		Log.i("YixinStandIn", "registerApp " + appId);
		return true;
	}

	public boolean sendRequest(SendMessageToYX.Req req) {
		lastReq = req;
		Log.i("YixinStandIn", "sendRequest transaction=" + req.transaction + " scene=" + req.scene
				+ " text=" + req.message.messageData.text);
		return true;
	}
}
