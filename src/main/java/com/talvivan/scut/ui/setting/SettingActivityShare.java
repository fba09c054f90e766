/*
 * Share screen that sends one fixed text, Cons.DFD_SHARE_CONTENT, through whichever channel the
 * user taps. onCreate routes five views to the single onClick, which dispatches by view id. Each
 * channel goes either to its own method or, for SMS, to an inline intent. Each SDK channel builds
 * its own text message, tags it with a transaction string taken from the clock, and hands it to
 * the SDK, which opens the other app. Nothing here waits for or handles the result.
 */
package com.talvivan.scut.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.util.httputils.Cons;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;

/*
 * 分享多方通话：易信、新浪微博、微信、短信
 */
public class SettingActivityShare extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Content is set only after the no-title request above, the order Android requires.
		setContentView(R.layout.activity_share);

		findViewById(R.id.imagebutton_share_back).setOnClickListener(this);
		findViewById(R.id.yixin_share_layOut).setOnClickListener(this);
		findViewById(R.id.sinaweibo_share_layOut).setOnClickListener(this);
		findViewById(R.id.weixin_share_layOut).setOnClickListener(this);
		findViewById(R.id.sms_share_layOut).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_share_back:
			finish();
			break;
		case R.id.yixin_share_layOut:
			shareToYixin();
			break;
		case R.id.sinaweibo_share_layOut:
			shareToWeibo();
			break;
		case R.id.weixin_share_layOut:
			shareToWeixin();
			break;
		case R.id.sms_share_layOut:
			// SENDTO with a bare smsto: URI opens the messaging app with no recipient; the
			// sms_body extra pre-fills the text.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", Cons.DFD_SHARE_CONTENT);
			startActivity(sendIntent);
			break;
		}
	}

	private void shareToYixin() {
		IYXAPI api = YXAPIFactory.createYXAPI(this, "YOUR_YIXIN_APP_ID");
		YXTextMessageData textObj = new YXTextMessageData();
		textObj.text = Cons.DFD_SHARE_CONTENT;
		YXMessage msg = new YXMessage();
		msg.messageData = textObj;
		msg.description = Cons.DFD_SHARE_CONTENT;
		SendMessageToYX.Req req = new SendMessageToYX.Req();
		// The transaction tag only has to differ between requests; the millisecond clock gives
		// that, prefixed with "text".
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		// Session scene: the text goes to a chat picked in the other app, not to its timeline.
		req.scene = SendMessageToYX.Req.YXSceneSession;
		api.sendRequest(req);
	}

	private void shareToWeibo() {
		try {
			IWeiboShareAPI weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
			weiboApi.registerApp();
			// checkEnvironment(true) reports an unusable client by throwing, which the catch below
			// turns into a long toast. When it returns false, nothing is sent and nothing is
			// shown.
			if (weiboApi.checkEnvironment(true)) {
				TextObject textObject = new TextObject();
				textObject.text = Cons.DFD_SHARE_CONTENT;
				WeiboMessage weiboMessage = new WeiboMessage();
				weiboMessage.mediaObject = textObject;
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				weiboApi.sendRequest(request);
			}
		} catch (WeiboShareException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private void shareToWeixin() {
		IWXAPI wx_api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		wx_api.registerApp("YOUR_WEIXIN_APP_ID");
		// Without the client installed, a short toast explains and no request is built.
		if (!wx_api.isWXAppInstalled()) {
			Toast.makeText(this, "您还没有安装微信,暂不支持此功能!", Toast.LENGTH_SHORT).show();
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = Cons.DFD_SHARE_CONTENT;
		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = Cons.DFD_SHARE_CONTENT;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "text" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wx_api.sendReq(req);
	}
}
