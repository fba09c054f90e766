/*
 * Drives each share row of RecommendFriActivity and checks what reached each SDK class's static
 * last-request fields. Rows with an edit dialog go through share(), which overwrites the dialog
 * text and confirms it. The QQ rows are plain clicks and keep their fixed text. The screen field
 * is set once in the test and read by share(), so share() must not run before it is set. The SMS
 * row runs last and shows that the most recent edited text is kept.
 */
package com.talvivan.newappcode.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RecommendFriActivityTest extends AppTestBase {

	/**
	 * Assigned in the test before any share call; share() reads it.
	 */
	private RecommendFriActivity screen;

	/** Taps a share row, edits the invitation in its dialog and presses 分享. */
	private void share(int row, String text) {
		click(screen, row);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) d.findViewById(R.id.dlg_content)).getChildAt(0)).setText(text);
		d.findViewById(R.id.dlg_positiveButton).performClick();
		// settle lets posted work run, so the dialog's closing is seen by the next check.
		settle();
		assertFalse(d.isShowing());
	}

	@Test
	public void everyChannelSendsTheEditedInvitation() {
		ActivityController<RecommendFriActivity> c = Robolectric.buildActivity(RecommendFriActivity.class).setup();
		screen = c.get();

		share(R.id.lin_weixin, "微信邀请");
		assertEquals("微信邀请", IWXAPI.lastReq.message.title);
		// Both IWXAPI rows send the edited text as the title and differ only in scene, session
		// versus timeline; the IYXAPI rows below follow the same pattern.
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.lastReq.scene);
		share(R.id.lin_weixin_circle, "朋友圈邀请");
		assertEquals("朋友圈邀请", IWXAPI.lastReq.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.lastReq.scene);

		share(R.id.lin_yixin, "易信邀请");
		assertEquals("易信邀请", IYXAPI.lastReq.message.messageData.text);
		assertEquals(SendMessageToYX.Req.YXSceneSession, IYXAPI.lastReq.scene);
		share(R.id.lin_yixin_circle, "易信朋友圈邀请");
		assertEquals("易信朋友圈邀请", IYXAPI.lastReq.message.messageData.text);
		assertEquals(SendMessageToYX.Req.YXSceneTimeline, IYXAPI.lastReq.scene);

		share(R.id.lin_xinlang, "微博邀请");
		assertEquals("微博邀请", IWeiboShareAPI.lastRequest.message.mediaObject.text);
		// The test feeds the activity the next intent the app started, as a new intent, and that
		// is what produces the success toast checked next.
		c.newIntent(shadowOf(app).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// lastQzone tells the two QQ rows apart: false for lin_qq, true for lin_qq_zone, and the
		// zone share carries a one-entry imageUrl list.
		click(screen, R.id.lin_qq);
		assertFalse(Tencent.lastQzone);
		assertTrue(Tencent.lastParams.getString("summary").contains("多方通话"));
		click(screen, R.id.lin_qq_zone);
		assertTrue(Tencent.lastQzone);
		assertEquals(1, Tencent.lastParams.getStringArrayList("imageUrl").size());

		// The SMS body is the text last typed in a share dialog, the one for the lin_xinlang row,
		// so the edited invitation carries over to later channels.
		click(screen, R.id.lin_sms);
		Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("微博邀请", sms.getStringExtra("sms_body"));
	}
}
