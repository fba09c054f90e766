// Stand-in for the Yixin open SDK (im.yixin.sdk), which is not served here; only what the app uses.
package im.yixin.sdk.api;

public class SendMessageToYX {

	public static class Req {
		public static final int YXSceneSession = 0;
		public static final int YXSceneTimeline = 1;

		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
