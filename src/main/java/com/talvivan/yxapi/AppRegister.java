/*
 * Broadcast receiver for the messaging SDK that supplies this app's fixed id string and does
 * nothing once the messaging app starts.
 */
package com.talvivan.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

	@Override
	protected String getAppId() {
		return "YOUR_YIXIN_APP_ID";
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol yxMessageProtocol) {
		// do nothing
	}
}
