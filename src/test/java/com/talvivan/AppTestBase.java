/*
 * The static server starts when the class is first initialised, before any @Before or test, and
 * exports its address as the talvivan.server property. setUpDevice resets per-test state. The
 * helpers chain into user flows: signUpOnServer posts to the server, logIn drives LoginActivity,
 * follow builds the activity the app started last, and click and settle advance the app until it
 * is quiet.
 */
package com.talvivan;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.talvivan.device.Device;
import com.talvivan.newappcode.home.HomeActivity;
import com.talvivan.scut.model.dao.DatabaseHelper;
import com.talvivan.scut.util.CacheHolder;
import com.talvivan.scut.ui.welcome.LoginActivity;
import com.talvivan.stubserver.StubServer;

/**
 * What the tests and the start share: one replacement server for the whole run (the address
 * setting points at it before the app reads it), the phone's stand-in providers with the
 * permissions granted, and a driver that runs the app until it settles and follows the screens it
 * starts. Test classes keep Robolectric's default configuration (no @Config or @GraphicsMode of
 * their own), so that the whole run shares one sandbox and one server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final StubServer server = startServer();
	protected Application app;

	private static StubServer startServer() {
		try {
			// Any failure becomes an IllegalStateException thrown during static initialisation, so
			// the test classes fail to initialise instead of running with no server.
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
		// Each test starts as a new process would: the app's database helper and in-memory cache
		// start anew (the helper that a previous test left open is closed and let go).
		OpenHelperManager.getHelper(app, DatabaseHelper.class).close();
		OpenHelperManager.setHelper(null);
		// CacheHolder's private no-argument constructor and static field instance are reached by
		// reflection; renaming either breaks every test at setup.
		Constructor<CacheHolder> fresh = CacheHolder.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		Field instance = CacheHolder.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, fresh.newInstance());
	}

	/**
	 * Runs the main looper, its timers and the app's background work (AsyncTasks, threads) until
	 * nothing has happened for a while.
	 */
	protected static void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Hard stop after 20 s of real time; otherwise the loop ends once 150 ms pass with no
		// activity.
		long end = System.currentTimeMillis() + 20000;
		long quietSince = System.currentTimeMillis();
		try {
			while (System.currentTimeMillis() - quietSince < 150 && System.currentTimeMillis() < end) {
				// Background work finishes before the main thread goes on, so that the screens never
				// lay out lists that a task is still changing.
				boolean busy = false;
				// Waits up to 3 s while app threads run. busy is set in the update clause, so it
				// is true only if at least one 5 ms sleep happened.
				for (long wait = System.currentTimeMillis() + 3000; appWorking() && System.currentTimeMillis() < wait; busy = true)
					Thread.sleep(5);
				busy |= !main.isIdle();
				// Advances the main looper's clock by 100 ms, running the messages and timers due
				// within it; the real 10 ms sleep then lets threads started by those messages get
				// going.
				main.idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
				// Any sign of work restarts the quiet window, so a further 150 ms must pass.
				if (busy)
					quietSince = System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Settles until the condition holds (or fails after a while). */
	protected static void settleUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked before each settle, and one settle may itself take up to 20 s,
		// so the wait can run past its own 20 s.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			settle();
		}
	}

	/** True while a thread other than this one runs the app's code (a server call, a load). */
	private static boolean appWorking() {
		// The AsyncTask pool counts as working while a task runs or waits in its queue.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
			return true;
		// Then any other thread with an app frame on its stack counts, such as one inside an HTTP
		// call made from app code. The test thread is skipped because it runs app classes itself,
		// and server threads are skipped because their frames lie under stubserver.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread())
				continue;
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith("com.talvivan.") && !f.getClassName().startsWith("com.talvivan.stubserver."))
					return true;
		}
		return false;
	}

	/** A registered account on the server, signed up through its own endpoints. */
	protected static void signUpOnServer(String phone, String password) throws Exception {
		post("account.do?method=getverifycode", "account=" + phone);
		// The code sent by the first request is read back from the server, not from an SMS, and
		// then used to create the account.
		String code = server.getLastSmsCode(phone);
		post("account.do?method=doAdd", "account=" + phone + "&phonenumber=" + phone + "&password=" + password
				+ "&repassword=" + password + "&verifycode=" + code);
	}

	protected static String post(String path, String body) throws Exception {
		// setDoOutput makes this a POST; getInputStream throws for an error status, so a failed
		// request fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/backcall_client/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Signs up on the server, then logs in through LoginActivity as a user would; returns HomeActivity. */
	protected HomeActivity logIn(String phone, String password) throws Exception {
		// The account has to exist on the server before the login screen submits.
		signUpOnServer(phone, password);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		settle();
		type(login, R.id.et_user, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return follow(HomeActivity.class);
	}

	/** Opens the screen that the app started last, as Android would, and settles it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Class<T> expected) {
		Intent next = shadowOf(app).getNextStartedActivity();
		// The intent is taken from the queue even when it is the wrong one, so a mismatch cannot
		// be retried.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id);
		// performClick runs the listener at once; settle then lets its work, and any screens it
		// starts, finish.
		v.performClick();
		settle();
	}
}
