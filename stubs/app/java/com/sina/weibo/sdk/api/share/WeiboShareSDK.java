// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which is not served here; only what the app uses.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	/**
	 * appKey is ignored here, unlike the SDK, which keeps it for registerApp.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(context);
	}
}
