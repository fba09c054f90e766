/*
 * Gives talk minutes from one account to contacts and then checks the server's records and the
 * minutes left. Recipients come from three places: the member picker (OperateGroupMemActivity),
 * the keypad, and the picker's manual entry screen. Each child screen is built from the intent the
 * give screen started. Its result is passed back by hand through receiveResult, innermost first.
 * An unregistered number turns the gift into an SMS invitation. The end checks that the account
 * tab and a fresh give screen both show what is left.
 */
package com.talvivan.newappcode.activity.more.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.device.Device;
import com.talvivan.newappcode.activity.group.OperateGroupMemActivity;
import com.talvivan.scut.model.pojo.MchGroupContact;
import com.talvivan.newappcode.widget.MyViewGroup;
import com.talvivan.scut.ui.meeting.view.AddGroupManuallyActivity;
import com.talvivan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GiveOtherActivityTest extends AppTestBase {

	/**
	 * Index i holds the keypad button for digit i, so c - '0' finds a digit's button.
	 */
	private static final int[] DIAL = { R.id.ll_dial_0, R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4,
			R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9 };

	@Test
	public void giveTimeToAPickedContactAndInviteAnUnregisteredNumber() throws Exception {
		signUpOnServer("13900005402", "pw5402");
		signUpOnServer("13900005405", "pw5405");
		Device.addContact(app, "郑四", "13900005402");
		Device.addContact(app, "郑五", "13900005405");
		Activity home = logIn("13900005401", "pw5401");
		server.getAccounts().get("13900005401").username = "郑一";
		GiveOtherActivity give = openFromAccountTab(home);
		// The whole text is the assertion message, so a failure shows what was displayed.
		assertTrue(text(give, R.id.tv_give_top), text(give, R.id.tv_give_top).endsWith("您剩余可转赠时长为60分钟。"));
		click(give, R.id.btn_give_ture);
		// Giving with no number chosen is refused with a toast.
		assertEquals("请先选择转赠的号码", ShadowToast.getTextOfLatestToast());

		click(give, R.id.iv_sel_man_give);
		IntentForResult pick = shadowOf(give).getNextStartedActivityForResult();
		assertEquals(OperateGroupMemActivity.class.getName(), pick.intent.getComponent().getClassName());
		Activity members = Robolectric.buildActivity(OperateGroupMemActivity.class, pick.intent).setup().get();
		click(members, R.id.update);
		ListView list = (ListView) members.findViewById(R.id.ctrl_contact_view_list);
		// Taps every row whose number starts with 1390000540, which selects both contacts added
		// above.
		for (int at = 0; at < list.getAdapter().getCount(); at++)
			if (((MchGroupContact) list.getAdapter().getItem(at)).getPhonenumber().startsWith("1390000540"))
				list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		click(members, R.id.ctrl_contact_view_btn_submit);
		shadowOf(give).receiveResult(pick.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		settle();

		((EditText) give.findViewById(R.id.et_per_time)).setText("10");
		((EditText) give.findViewById(R.id.et_msg)).setText("节日快乐");
		click(give, R.id.btn_give_ture);
		assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
		StubServer.Gift g = server.getGifts().get(server.getGifts().size() - 1);
		// Each picked number gets its own gift of 10 minutes, and the last one recorded went to
		// 13900005405.
		assertEquals("13900005401 13900005405 10 节日快乐", g.from + " " + g.to + " " + g.minutes + " " + g.leaveword);
		// The other recipient, 13900005402, also got its 10 minutes, shown in its own
		// givingAvalible.
		assertEquals(10, server.getAccounts().get("13900005402").givingAvalible);

		click(give, R.id.lin_select_contact);
		for (char c : "13900005403".toCharArray())
			click(give, DIAL[c - '0']);
		click(give, R.id.tv_add_number_manually);
		((EditText) give.findViewById(R.id.et_per_time)).setText("2");
		click(give, R.id.btn_give_ture);
		// 13900005403 was never signed up, so giving brings up the dialog, and its cancel button
		// leads to an SMS view intent addressed to that number.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		Intent sms = shadowOf(give).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("13900005403", sms.getStringExtra("address"));

		// A number typed in the member screen's "+" (AddGroupManuallyActivity) comes back through it.
		click(give, R.id.iv_sel_man_give);
		pick = shadowOf(give).getNextStartedActivityForResult();
		members = Robolectric.buildActivity(OperateGroupMemActivity.class, pick.intent).setup().get();
		click(members, R.id.iv_group_add);
		IntentForResult add = shadowOf(members).getNextStartedActivityForResult();
		Activity manual = Robolectric.buildActivity(AddGroupManuallyActivity.class, add.intent).setup().get();
		type(manual, R.id.edit_text_input_tel, "13900005404");
		type(manual, R.id.edit_text_add_member_name, "王五");
		click(manual, R.id.btn_add_member_driectly_confirm);
		// Results go back innermost first: the manual entry goes to the picker, then the picker
		// goes to the give screen.
		shadowOf(members).receiveResult(add.intent, shadowOf(manual).getResultCode(), shadowOf(manual).getResultIntent());
		shadowOf(give).receiveResult(pick.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
		settle();
		ViewGroup selected = (ViewGroup) give.findViewById(R.id.lin_select_contact);
		// The picked names appear as chips in the last child of lin_select_contact, and their
		// texts are joined so a failure shows them all.
		MyViewGroup chips = (MyViewGroup) selected.getChildAt(selected.getChildCount() - 1);
		String shown = "";
		for (int i = 0; i < chips.getChildCount(); i++)
			shown += ((TextView) chips.getChildAt(i)).getText() + " ";
		assertTrue(shown, shown.contains("王五"));

		click(give, R.id.iv_check);
		// iv_check leads to the gift record screen.
		follow(GiveOtherRecordActivity.class);

		// Back on the account tab (its page made anew), the minutes and the give screen say 40.
		click(home, R.id.bottom_button_1);
		give = openFromAccountTab(home);
		// 40 = 60 minus the two 10-minute gifts; the 2 minutes meant for the unregistered number
		// were not taken off.
		assertEquals("40分钟", text(home, R.id.tv_available_time));
		assertTrue(text(give, R.id.tv_give_top).endsWith("您剩余可转赠时长为40分钟。"));
	}

	/**
	 * Tab 4 opens the account page, and lin_give_other starts the give screen, which follow()
	 * builds.
	 */
	private GiveOtherActivity openFromAccountTab(Activity home) {
		click(home, R.id.bottom_button_4);
		click(home, R.id.lin_give_other);
		return follow(GiveOtherActivity.class);
	}
}
