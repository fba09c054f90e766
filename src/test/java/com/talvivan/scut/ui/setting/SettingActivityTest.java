/*
 * Drives the settings screen through the call-out confirmation switch, the SMS share, the about
 * and help screens, and log-off. Each result is checked in shared preferences, in the started
 * intent or in files on disk. Each switch assertion reads with a default opposite to the expected
 * value, so it passes only if the key was really written. Log-off comes last because it finishes
 * the activity and deletes the preference files that the earlier steps write.
 */
package com.talvivan.scut.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.scut.util.httputils.Cons;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends AppTestBase {

	@Test
	public void confirmSwitchShareAboutHelpAndLogOff() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.switchView_callout_confirm);
		assertFalse(app.getSharedPreferences("dft_preferences", Context.MODE_PRIVATE).getBoolean("isCallOutConfirm", true));
		click(s, R.id.switchView_callout_confirm);
		assertTrue(app.getSharedPreferences("dft_preferences", Context.MODE_PRIVATE).getBoolean("isCallOutConfirm", false));

		// The share screen is opened from settings, and its SMS row must start an ACTION_SENDTO
		// intent that carries the share text in sms_body.
		click(s, R.id.meeting_share_layout);
		SettingActivityShare share = follow(SettingActivityShare.class);
		click(share, R.id.sms_share_layOut);
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Cons.DFD_SHARE_CONTENT, sms.getStringExtra("sms_body"));

		click(s, R.id.talvivan_about_layout);
		SettingActivityAbout about = follow(SettingActivityAbout.class);
		assertEquals("版本：V1.0", ((TextView) about.findViewById(R.id.TextView_talvivan_version)).getText().toString());

		// The help screen is built directly rather than reached from settings, and its feedback
		// row must open the feedback screen.
		SettingActivityHelp help = Robolectric.buildActivity(SettingActivityHelp.class).setup().get();
		click(help, R.id.relativeLayout_talvivan_helping_feedback);
		follow(SettingActivityFeedback.class);

		// The start reads the remembered account from these files: 注销 deletes them.
		File prefs = new File(app.getDataDir(), "shared_prefs");
		// Checking that the file exists first means its absence afterwards proves that log-off
		// removed it, not that it was never written.
		assertTrue(new File(prefs, "dft_preferences.xml").exists());
		click(s, R.id.button_talvivan_logoff);
		// Log-off only asks for confirmation, and the dialog's positive button does the work; the
		// test settles before it checks that the activity finishes and the files are gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_positiveButton).performClick();
		settle();
		assertTrue(s.isFinishing());
		for (String name : new String[] { "mch.xml", "cell.mch.com.xml", "dft_preferences.xml" })
			assertFalse(name, new File(prefs, name).exists());
	}
}
