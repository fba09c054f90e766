// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.channel;

import android.content.Intent;

/** The broadcast Yixin sent. */
public class YXMessageProtocol {

	public final Intent intent;

	public YXMessageProtocol(Intent intent) {
		this.intent = intent;
	}
}
