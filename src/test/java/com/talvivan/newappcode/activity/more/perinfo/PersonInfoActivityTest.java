/*
 * Exercises the personal-info screen: a head picture taken from the gallery or the camera is
 * cropped in RoundCropImageActivity and uploaded, and the name, card, sex and birthday are edited
 * until the stub server holds them. Each child screen is built from the intent its parent started
 * for result. started() checks which class was requested, and answer() returns the child's result
 * code and data to the parent and then settles. cropAndUpload joins these steps for both picture
 * sources and compares the cropped file's bytes with the account photo on the server.
 */
package com.talvivan.newappcode.activity.more.perinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivan.AppTestBase;
import com.talvivan.R;
import com.talvivan.newappcode.activity.more.headpic.roundimage.RoundCropImageActivity;
import com.talvivan.newappcode.widget.wheelview.WheelView;
import com.talvivan.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PersonInfoActivityTest extends AppTestBase {

	/** The request the activity started last, checked to be for the expected screen. */
	private static IntentForResult started(Activity a, Class<?> expected) {
		// Robolectric removes the request from its queue, so each call returns the next launch;
		// one launch cannot be read twice.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(expected.getName(), r.intent.getComponent().getClassName());
		return r;
	}

	/**
	 * Gives the parent the finished child's result code and intent as onActivityResult would, then
	 * settles so the parent's follow-up work, such as uploads and text updates, ends before any
	 * assertion.
	 */
	private static void answer(Activity a, IntentForResult r, Activity done) {
		shadowOf(a).receiveResult(r.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		settle();
	}

	/** Crops the picture as a user would and checks that the server holds the cropped photo. */
	private static void cropAndUpload(Activity info, IntentForResult cropping, String phone) throws Exception {
		// visible() attaches the window so the crop view can be laid out before settle and the
		// crop click.
		Activity crop = Robolectric.buildActivity(RoundCropImageActivity.class, cropping.intent).setup().visible().get();
		settle();
		click(crop, R.id.btn_crop);
		// Cropping finishes the screen, and its result intent carries the cropped file under
		// "path".
		assertTrue(crop.isFinishing());
		answer(info, cropping, crop);

		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		// The server must hold the bytes of the cropped file, not those of the picked picture.
		byte[] cropped = Files.readAllBytes(new File(shadowOf(crop).getResultIntent().getStringExtra("path")).toPath());
		assertArrayEquals(cropped, server.getAccounts().get(phone).photo);
	}

	@Test
	public void photoFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
		logIn("13900005201", "pw5201");
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
		// A 300x200 PNG is written to the cache directory, and its file Uri is what the gallery
		// result returns.
		File picked = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		click(info, R.id.ll_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_img).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		IntentForResult cropping = started(info, RoundCropImageActivity.class);
		// The activity turns the returned Uri into a file path and passes it to the crop screen.
		assertEquals(picked.getPath(), cropping.intent.getStringExtra("path"));
		cropAndUpload(info, cropping, "13900005201");

		// 拍照: the camera app writes a red picture to the intent's output.
		click(info, R.id.ll_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_phone).performClick();
		IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera picture is 200x300 and red, so it differs from the gallery one.
		Bitmap red = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (OutputStream out = app.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result data is null because the camera wrote to the EXTRA_OUTPUT Uri, so the
		// activity has to read from the Uri it supplied.
		shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
		cropAndUpload(info, started(info, RoundCropImageActivity.class), "13900005201");
	}

	@Test
	public void nameCardSexAndBirthdayAreSaved() throws Exception {
		String phone = "13900005202";
		Activity home = logIn(phone, "pw5202");
		click(home, R.id.bottom_button_4);
		click(home, R.id.lin_person_info);
		// Opened from the account tab so that its result can go back to home at the end and update
		// the name shown there.
		IntentForResult open = started(home, PersonInfoActivity.class);
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, open.intent).setup().get();
		assertEquals(phone, ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());

		click(info, R.id.ll_name);
		IntentForResult r = started(info, EditNameActivity.class);
		Activity edit = Robolectric.buildActivity(EditNameActivity.class, r.intent).setup().get();
		// An empty name is refused with a toast before any save.
		click(edit, R.id.iv_check);
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_name)).setText(" 吴二 ");
		// The name is typed with spaces around it, and the later checks expect it trimmed both on
		// screen and on the server.
		click(edit, R.id.iv_check);
		answer(info, r, edit);

		// The card, saved after the name was typed, keeps and sends that name.
		click(info, R.id.ll_namecard);
		r = started(info, PersonCardActivity.class);
		Activity card = Robolectric.buildActivity(PersonCardActivity.class, r.intent).setup().get();
		((EditText) card.findViewById(R.id.et_company)).setText("南方公司");
		((EditText) card.findViewById(R.id.et_email)).setText("wu@example.com");
		click(card, R.id.iv_check);
		assertEquals("个人名片保存成功", ShadowToast.getTextOfLatestToast());
		// Saving the card already sends the newly typed name to the server, before the personal
		// info is saved.
		assertEquals("吴二", server.getAccounts().get(phone).username);
		answer(info, r, card);
		assertEquals("吴二", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());

		click(info, R.id.ll_sex);
		// Choosing female is stored on the server as "F".
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
		click(info, R.id.ll_birthday);
		Dialog date = ShadowDialog.getLatestDialog();
		// A slow drag (no fling) down from 2015 by 24 items' height in 40 moves of whole pixels and 0.9 of one.
		WheelView years = (WheelView) date.findViewById(R.id.wv_year);
		// The wheel shows five rows, so a fifth of its height is one item's height.
		int h = years.getHeight() / 5;
		years.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int i = 1; i <= 40; i++)
			years.dispatchTouchEvent(MotionEvent.obtain(0, 250 * i, MotionEvent.ACTION_MOVE, 10, 0.9f * i + (24 * h - 36) * i / 40, 0));
		years.dispatchTouchEvent(MotionEvent.obtain(0, 10250, MotionEvent.ACTION_UP, 10, 24 * h, 0));
		settle();
		((WheelView) date.findViewById(R.id.wv_day)).setCurrentItem(30 - 1);
		((WheelView) date.findViewById(R.id.wv_month)).setCurrentItem(2 - 1);
		date.findViewById(R.id.btn_dialog_time_true).performClick();
		// The screen shows yyyy-MM-dd, while the server gets 19910228, as checked below.
		assertEquals("1991-02-28", ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString());

		click(info, R.id.iv_check);
		assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
		// The result goes back to home, whose account name then shows the saved name.
		answer(home, open, info);
		assertEquals("吴二", ((TextView) home.findViewById(R.id.tv_account_name)).getText().toString());
		StubServer.Account a = server.getAccounts().get(phone);
		assertEquals("吴二", a.username);
		assertEquals("F", a.sex);
		assertEquals("19910228", a.birthday);
		assertEquals("南方公司", a.company);
		assertEquals("wu@example.com", a.email);
	}
}
