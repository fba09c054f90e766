// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {

	public static IYXAPI createYXAPI(Context context, String appId) {
		return new IYXAPI(appId);
	}
}
