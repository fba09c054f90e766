/*
 * Tests the account tab behind the fourth bottom button, using profile data written straight into
 * the stub server's account record. The first test sets a name, an email and an 8 by 8 PNG photo
 * before logging in. It then checks the tab shows them, that each row starts its screen, and that
 * logging off returns to login and ends the session on the server. The second test expires the
 * session first, to show the tab logs in again and still loads the minutes. assertOpens clicks a
 * row and reads the next activity started through the application shadow.
 */
package com.talvivan.newappcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.activity.more.RecommendFriActivity;
import com.talvivan.newappcode.activity.more.perinfo.PersonInfoActivity;
import com.talvivan.newappcode.activity.more.setting.MoreSettingActivity;
import com.talvivan.newappcode.activity.more.time.GiveOtherActivity;
import com.talvivan.newappcode.activity.more.time.RechargeActivity;
import com.talvivan.newappcode.app.DFTApplication;
import com.talvivan.scut.ui.welcome.LoginActivity;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreFragmentTest extends AppTestBase {

	private void assertOpens(Activity home, int row, Class<?> screen) {
		click(home, row);
		assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountTabShowsInfoMinutesPhotoRowsAndLogsOff() throws Exception {
		String phone = "13900005001";
		signUpOnServer(phone, "pw5001");
		StubServer.Account a = server.getAccounts().get(phone);
		a.username = "周一";
		a.email = "zhou@example.com";
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 image is enough to show the photo was decoded and displayed; the width check
		// later expects 8.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		a.photo = png.toByteArray();
		a.photoTime = "20260101000000";
		a.photoName = phone + ".png";
		Activity home = logIn(phone, "pw5001");

		click(home, R.id.bottom_button_4);
		assertEquals(phone, text(home, R.id.tv_account));
		assertEquals("周一", text(home, R.id.tv_account_name));
		assertEquals("zhou@example.com", text(home, R.id.tv_email));
		// Both tests expect the same 60-minute balance for a fresh account.
		assertEquals("60分钟", text(home, R.id.tv_available_time));
		assertEquals(8, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_head_photo)).getDrawable()).getBitmap().getWidth());

		assertOpens(home, R.id.lin_person_info, PersonInfoActivity.class);
		assertOpens(home, R.id.lin_recharge, RechargeActivity.class);
		assertOpens(home, R.id.lin_give_other, GiveOtherActivity.class);
		assertOpens(home, R.id.lin_recommend_friend, RecommendFriActivity.class);
		assertOpens(home, R.id.lin_setting, MoreSettingActivity.class);
		click(home, R.id.lin_my_activity);
		assertEquals("即将推出..", ShadowToast.getTextOfLatestToast());

		// The session id is saved before logging off so the test can check afterwards that the
		// server no longer accepts it.
		String session = DFTApplication.getInstance().getAccount().getSessionID();
		click(home, R.id.button_talvivan_logoff);
		follow(LoginActivity.class);
		assertTrue(home.isFinishing());
		// Logging off must clear the auto-login flag. The default of true makes this check fail if
		// the key is missing.
		assertFalse(SharedPreferencesUtil.getInstance(app).getKeyBooleanValue("remAndAutoLogin", true));
		// A myInfo request with the old session must return error code 7.
		assertTrue(post("account.do?method=myInfo", "sessionID=" + session).contains("<errorcode>7</errorcode>"));
	}

	@Test
	public void expiredSessionLogsInAgainAndShowsMinutes() throws Exception {
		Activity home = logIn("13900005002", "pw5002");
		String session = DFTApplication.getInstance().getAccount().getSessionID();
		server.expireSessions();

		click(home, R.id.bottom_button_4);
		// A different session id shows the tab logged in again without help.
		assertNotEquals(session, DFTApplication.getInstance().getAccount().getSessionID());
		assertEquals("60分钟", text(home, R.id.tv_available_time));

		// without a name on the profile, giving time asks for the profile first (SMS to 10001)
		click(home, R.id.lin_give_other);
		// No screen starts; a prompt dialog with the shown title opens instead.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
	}
}
