package com.talvivan;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.talvivan.device.Device;
import com.talvivan.stubserver.StubServer;

/**
 * What the tests and the start share: one replacement server for the whole run (the address
 * setting points at it before the app reads it), the phone's stand-in providers with the
 * permissions granted, and a driver that runs the app until it settles and follows the screens it
 * starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer server = startServer();
	protected Application app;

	private static StubServer startServer() {
		try {
			StubServer s = StubServer.start(0);
			System.setProperty("talvivan.server", s.baseUrl());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Device.setUp(app);
	}

	/** Runs the main looper, its timers and the background tasks until nothing has happened for a while. */
	protected static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int quiet = 0;
		for (int i = 0; i < 400 && quiet < 5; i++) {
			boolean busy = !main.isIdle();
			main.idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				return;
			}
			quiet = busy || !main.isIdle() ? 0 : quiet + 1;
		}
	}

	/** Opens the screen that the app started last, as Android would, and settles it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id);
		v.performClick();
		settle();
	}
}
