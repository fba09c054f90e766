// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served here; only what the app uses.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * Answers as a phone with QQ installed: a share keeps its parameters in lastParams (and
 * lastQzone says which share it was) for tests to read, logs them and reports success through
 * the listener's onComplete.
 */
public class Tencent {

	public static Bundle lastParams;
	public static boolean lastQzone;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(false, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(true, params, listener);
	}

	private void share(boolean qzone, Bundle params, IUiListener listener) {
		lastParams = params;
		lastQzone = qzone;
		Log.i("QQStandIn", (qzone ? "shareToQzone " : "shareToQQ ") + params);
		listener.onComplete(new JSONObject());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
