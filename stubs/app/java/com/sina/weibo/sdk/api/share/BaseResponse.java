// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which is not served here; only what the app uses.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
