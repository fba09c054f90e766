/*
 * Runs welcome-screen setup off the main thread. HandlerWelcomeProc must register the activity
 * first; message what 1 then starts preparation, and any later message finishes the screen only
 * once that preparation has set the loaded flag.
 */
package com.talvivan.scut.ui.welcome;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class WelcomeHandler extends Handler {
	private final String Tag = "WelcomeHandler";

	private static Activity _res;
	private boolean _load = false;

	public void HandlerWelcomeProc(Activity aThis) {
		_res = aThis;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			new Thread(new Runnable() {
				public void run() {
					try {
						((WelcomeActivity) _res)
								.onPrepareAppData();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Reached even when preparation throws, so a failed preparation still lets the
					// next message finish the screen.
					_load = true;
				}
			}).start();
		} else {
			if (_load) {
				((WelcomeActivity) _res).onWelcomeFinish();

				_load = false;
			}
		}
	}
}
