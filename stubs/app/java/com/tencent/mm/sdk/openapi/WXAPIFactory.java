// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served here; only what the app uses.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI();
	}
}
