// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.api;

public class YXMessage {
	public YXTextMessageData messageData;
	public String description;
}
