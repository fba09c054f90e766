// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which is not served here; only what the app uses.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
