/*
 * Exercises the start-up and account screens against the test server: the first launch's
 * what's-new pager, the splash that loads contacts and logs in automatically, sign-up field checks
 * with an SMS code, log-in errors with remembered credentials, and the forgot-password reset.
 * assertToast and await poll through settleUntil because server calls finish asynchronously.
 * launch asserts that the manifest's launcher entry is WelcomeActivity before building it. The
 * tests share the server's accounts and version, so each test uses its own phone numbers, and the
 * version change is undone in a finally block.
 */
package com.talvivan.scut.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.newappcode.widget.CommonDialog;
import com.talvivan.newappcode.whatsnew.WhatsNewActivity;
import com.talvivan.scut.util.CacheHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign up, log in and forgot password. */
public class WelcomeTest extends AppTestBase {

	/** Waits for the toast (a server call may still be on its way). */
	private static void assertToast(String text) {
		settleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the app starts a screen (after a server call or the splash), then opens it. */
	private <T extends Activity> T await(Class<T> expected) {
		// It only peeks, so the started intent stays queued for follow to take.
		settleUntil(expected.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		return follow(expected);
	}

	private static LoginActivity loginScreen(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, phone);
		type(login, R.id.et_password, password);
		return login;
	}

	/** Starts the launcher's activity and follows the splash to the screen it opens. */
	private <T extends Activity> T launch(Class<T> expected) {
		// Resolving the launcher intent through the package manager ties the test to the manifest,
		// not just to the class.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
		return await(expected);
	}

	@Test
	public void startShowsWhatsNewOnceThenSplashLoadsContactsAndAutoLogsIn() throws Exception {
		// A device contact is added before the launch so that the splash's contact load has
		// something to cache.
		Device.addContact(app, "张三", "13500000101");
		WhatsNewActivity news = launch(WhatsNewActivity.class);
		View start = news.findViewById(R.id.btn_start);
		// The start button stays hidden until the pager is moved to page index 2.
		assertEquals(View.GONE, start.getVisibility());
		((ViewPager) news.findViewById(R.id.ScrollLayout)).setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		click(news, R.id.btn_start);
		// Starting from what's new returns to WelcomeActivity, and this second pass must go to
		// log-in, so what's new is shown only once.
		follow(WelcomeActivity.class);
		LoginActivity login = await(LoginActivity.class);
		assertEquals("张三", CacheHolder.getInstance().getNameMap().get("13500000101"));
		// Exactly one phone row must carry 02000000000, a number this test does not add itself.
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + "=?", new String[] { "02000000000" }, null)) {
			assertEquals(1, c.getCount());
		}

		signUpOnServer("13500000102", "pw0102");
		type(login, R.id.et_user, "13500000102");
		type(login, R.id.et_password, "pw0102");
		((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(true);
		click(login, R.id.btn_login);
		await(HomeActivity.class);
		// With the password remembered, a fresh launch must skip log-in and land on HomeActivity.
		launch(HomeActivity.class);

		// A higher server version makes the next launch stop at log-in and show the update dialog
		// with the server's message; the finally block restores version 1 so that other tests see
		// no update.
		server.setVersion(2, "2.0", "新版本");
		try {
			launch(LoginActivity.class);
			settleUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			server.setVersion(1, "1.0", "多方通话");
		}
	}

	@Test
	public void signUpChecksFieldsGetsSmsCodeRegistersAndLogsIn() {
		String phone = "13500000201";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		RegisterActivity reg = follow(RegisterActivity.class);
		// 1350000 has only seven digits, so the number check fails before any SMS code is
		// requested; each later field is fixed in turn, so every toast proves one check.
		type(reg, R.id.et_account, "1350000");
		click(reg, R.id.btn_verification);
		assertToast("请输入正确的电信号码");
		type(reg, R.id.et_account, phone);
		type(reg, R.id.et_pwd, "pw02");
		click(reg, R.id.tv_register);
		assertToast("您输入的密码太短，最小长度为6");
		type(reg, R.id.et_pwd, "pw0201");
		type(reg, R.id.et_email, "pw0202");
		click(reg, R.id.tv_register);
		assertToast("您两次输入的密码不匹配");
		type(reg, R.id.et_email, "pw0201");
		click(reg, R.id.tv_register);
		assertToast("请输入验证码");

		// The code is requested only after the fields pass, and the server's last code for this
		// number is typed back.
		click(reg, R.id.btn_verification);
		assertToast("获取验证码成功，请注意查收短信");
		type(reg, R.id.et_verifi, server.getLastSmsCode(phone));
		click(reg, R.id.tv_register);
		await(HomeActivity.class);
		// The account stored on the server proves that registration sent the typed password, not
		// just that the screen moved on.
		assertEquals("pw0201", server.getAccounts().get(phone).password);
	}

	@Test
	public void logInShowsServerMessageForWrongPasswordAndRemembersAccount() throws Exception {
		signUpOnServer("13500000301", "pw0301");
		LoginActivity login = loginScreen("13500000301", "wrong1");
		click(login, R.id.btn_login);
		assertToast("密码错误");
		// A wrong password must show the server's message and start no screen, which a null next
		// started activity proves.
		assertNull(shadowOf(app).getNextStartedActivity());

		type(login, R.id.et_password, "pw0301");
		((CheckBox) login.findViewById(R.id.cb_remember_password)).setChecked(true);
		click(login, R.id.btn_login);
		await(HomeActivity.class);
		// A new LoginActivity must refill the number, the password and the checkbox from what the
		// remembered log-in stored.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13500000301", text(login, R.id.et_user));
		assertEquals("pw0301", text(login, R.id.et_password));
		assertTrue(((CheckBox) login.findViewById(R.id.cb_remember_password)).isChecked());
	}

	@Test
	public void forgotPasswordOffersSignUpOrResetsWithSmsCode() throws Exception {
		String phone = "13500000401";
		signUpOnServer(phone, "pw0401");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_user, phone);
		click(login, R.id.tv_forget_password);
		GetVerificationActivity get = follow(GetVerificationActivity.class);
		// The number typed on the log-in screen is carried over to the forgot-password screen.
		assertEquals(phone, text(get, R.id.et_account));
		click(get, R.id.btn_verification);
		assertToast("获取验证码成功，请注意查收短信");
		// A code the server did not send must be rejected with the wrong-code toast.
		type(get, R.id.et_verifi, "1");
		click(get, R.id.btn_next);
		assertToast("验证码错误");
		type(get, R.id.et_verifi, server.getLastSmsCode(phone));
		click(get, R.id.btn_next);
		ReSetPwdActivity reset = await(ReSetPwdActivity.class);
		assertEquals(phone, text(reset, R.id.tv_account));
		type(reset, R.id.et_new_pwd, "new0401");
		type(reset, R.id.et_renew_pwd, "new0401");
		click(reset, R.id.btn_modify_pwd);
		assertToast("重置密码成功");
		// Reset finishes its screen, and logging in with the new password then proves that the
		// server stored it.
		assertTrue(reset.isFinishing());
		click(loginScreen(phone, "new0401"), R.id.btn_login);
		await(HomeActivity.class);

		get = Robolectric.buildActivity(GetVerificationActivity.class).setup().get();
		// 13500000402 is not signed up in this test, so the server must report the number as
		// unknown, and the dialog's confirm button must lead to sign-up.
		type(get, R.id.et_account, "13500000402");
		click(get, R.id.btn_verification);
		settleUntil("the dialog", () -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("没有找到该手机号", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		follow(RegisterActivity.class);
	}
}
