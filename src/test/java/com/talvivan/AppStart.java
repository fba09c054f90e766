/*
 * Drives the launch as a loop over started intents. Each intent for this package is built into a
 * real activity, set up and settled, and the loop then takes the next intent the app started,
 * until none is left. The last activity built is the one inspected and drawn. Screens that need
 * input to move on get it inside the loop.
 */
package com.talvivan;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvivan.device.Device;
import com.talvivan.newappcode.whatsnew.WhatsNewActivity;

/**
 * The start (README): the app as its users start it, under Robolectric. The replacement server
 * runs, the phone holds a few contacts and calls, the launcher's MAIN/LAUNCHER activity starts and
 * every screen it opens is followed until the app settles; then the screen shown is printed with
 * its visible texts and saved as target/start-screen.png. Not part of the test run (mvn -Dtest=AppStart).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Device.addContact(app, "张三", "13800138001");
		Device.addContact(app, "李四", "13800138002");
		// One outgoing call to the first contact an hour ago (3600000 ms), with 60 passed as its
		// duration.
		Device.addCall(app, "13800138001", "张三", CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis() - 3600000, 60);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		// The package manager finds the activity that declares MAIN and LAUNCHER; naming it
		// explicitly gives the intent the same form as those the app starts itself.
		launcher.setClassName(app, info.activityInfo.name);
		Activity shown = null;
		for (Intent next = launcher; next != null; next = shadowOf(app).getNextStartedActivity()) {
			// Intents with no component, or aimed at other packages such as a browser, are skipped
			// rather than built.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))
				continue;
			// setup runs the create-to-resume lifecycle with the intent, so the screen sees its
			// extras, exactly as a started screen would.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			settle();
			if (shown instanceof WhatsNewActivity) {
				// The user pages through what's new and taps the start button on the last page.
				ViewPager pager = (ViewPager) shown.findViewById(R.id.ScrollLayout);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				click(shown, R.id.btn_start);
			}
			// The splash moves on from its own timer: give the app a few seconds to open the next screen.
			for (int i = 0; i < 20 && shadowOf(app).peekNextStartedActivity() == null; i++)
				settle();
		}
		View root = shown.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen shown: " + shown.getClass().getName());
		System.out.println("Visible texts: " + texts);
		// A fixed 480 by 800 canvas. Measuring EXACTLY and then laying out at that size gives the
		// views real bounds before drawing, which NATIVE graphics mode renders to pixels.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void collectTexts(View v, List<String> texts) {
		// A view that is not visible hides its whole subtree, so nothing below it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit fields are TextViews too, so their non-empty texts are listed as well,
		// in depth-first order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}
}
