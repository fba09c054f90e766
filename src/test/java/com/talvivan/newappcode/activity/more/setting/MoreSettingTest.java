/*
 * Walks the settings screen's entries against the stub server: password change and feedback, chat
 * text size, the notice and help pages, and the about page's version check. Each entry is clicked
 * on a freshly built MoreSettingActivity, and follow() from the base class builds the next started
 * screen as the given class. The version test raises the server's version and puts it back to 1 in
 * finally, so later tests see the old one.
 */
package com.talvivan.newappcode.activity.more.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.activity.more.CallAndChatActivity;
import com.talvivan.newappcode.activity.more.ChatTextSizeActivity;
import com.talvivan.newappcode.activity.more.MoreNoticeSettingActivity;
import com.talvivan.scut.util.StaticValue;
import com.talvivan.scut.util.httputils.Cons;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreSettingTest extends AppTestBase {

	/**
	 * Each call builds and sets up a new activity, so the password and suggestion steps each start
	 * from their own instance.
	 */
	private MoreSettingActivity settings() {
		return Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
	}

	@Test
	public void passwordAndSuggestionReachTheServer() throws Exception {
		logIn("13300000601", "123456");
		click(settings(), R.id.lin_modify_pwd);
		ModifyPwdActivity pwd = follow(ModifyPwdActivity.class);
		((EditText) pwd.findViewById(R.id.et_old_pwd)).setText("123456");
		((EditText) pwd.findViewById(R.id.et_new_pwd)).setText("654321");
		((EditText) pwd.findViewById(R.id.et_renew_pwd)).setText("654320");
		click(pwd, R.id.btn_modify_pwd);
		// A mismatched confirmation is caught with a toast before the matching retry below.
		assertEquals("两次输入新密码不同，请重新输入", ShadowToast.getTextOfLatestToast());
		((EditText) pwd.findViewById(R.id.et_renew_pwd)).setText("654321");
		click(pwd, R.id.btn_modify_pwd);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The stub account now stores the new password.
		assertEquals("654321", server.getAccounts().get("13300000601").password);

		click(settings(), R.id.lin_suggest_back);
		SuggestActivity suggest = follow(SuggestActivity.class);
		((EditText) suggest.findViewById(R.id.et_suggest_message)).setText("通话很清楚");
		click(suggest, R.id.iv_check);
		assertEquals("您的反馈我们已经收到，感谢您的支持", ShadowToast.getTextOfLatestToast());
		// anyMatch only needs some entry with this account and this text, whatever else the list
		// holds.
		assertTrue(server.getSuggestions().stream().anyMatch(x -> "13300000601".equals(x.account) && "通话很清楚".equals(x.content)));
	}

	@Test
	public void chatTextSizeNoticeAndHelp() {
		MoreSettingActivity settings = settings();
		click(settings, R.id.lin_speak_chat);
		// CallAndChatActivity is started with a plain startActivity, so its intent comes from the
		// application's shadow. A controller keeps it so it can be paused and resumed.
		Intent in = shadowOf(app).getNextStartedActivity();
		ActivityController<CallAndChatActivity> chat = Robolectric.buildActivity(CallAndChatActivity.class, in).setup();
		click(chat.get(), R.id.llChatSize);
		ChatTextSizeActivity size = follow(ChatTextSizeActivity.class);
		click(size, R.id.rbtnLarge);
		// The large button sets the static level to 2.
		assertEquals(2, StaticValue.ChatTextLevel);
		// Pausing and resuming makes the chat screen read the level again, so its label changes to
		// 大.
		chat.pause().resume();
		assertEquals("大", ((TextView) chat.get().findViewById(R.id.tvTextSize)).getText().toString());

		click(settings, R.id.lin_remind_setting);
		follow(MoreNoticeSettingActivity.class);
		click(settings, R.id.lin_help);
		AppHelpActivity help = follow(AppHelpActivity.class);
		// The help screen's WebView loads Cons.DFD_APP_HELP_URL.
		assertEquals(Cons.DFD_APP_HELP_URL, shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl());
	}

	@Test
	public void aboutOffersTheNewerVersion() {
		MoreSettingActivity settings = settings();
		click(settings, R.id.lin_about_app);
		// The version check runs asynchronously, so settleUntil waits for its toast; with server
		// version 1 the app reports it is up to date.
		settleUntil("version check", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		// The third argument becomes the update dialog's message.
		server.setVersion(2, "2.0", "更稳定的通话");
		try {
			click(settings, R.id.lin_about_app);
			settleUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("更稳定的通话", shadowOf(d).getMessage().toString());
			// The positive button leads to an ACTION_VIEW intent once pending work settles.
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		} finally {
			// Restoring version 1 keeps the raised version from leaking into other tests.
			server.setVersion(1, "1.0", "多方通话");
		}
	}
}
