// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * Yixin sends ACTION_REFRESH_YXAPP when it starts; the subclass, declared in the manifest with
 * that action, registers getAppId() with the Yixin API and then hears onAfterYixinStart.
 */
public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_REFRESH_YXAPP = "im.yixin.sdk.api.Intent.ACTION_REFRESH_YXAPP";

	protected abstract String getAppId();

	protected abstract void onAfterYixinStart(YXMessageProtocol protocol);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_REFRESH_YXAPP.equals(intent.getAction())) {
			YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
			onAfterYixinStart(new YXMessageProtocol(intent));
		}
	}
}
