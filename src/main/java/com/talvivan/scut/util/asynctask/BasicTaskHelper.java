/*
 * Base for work that AsyncTaskHanlder runs: doTask does the job off the UI thread, getResult hands
 * back its output, and cancel is called on cancellation.
 */
package com.talvivan.scut.util.asynctask;

import android.content.Context;

public abstract class BasicTaskHelper {
	protected  Context _context = null;
	public BasicTaskHelper(Context context) {
		_context = context;
	}
	public abstract Boolean doTask(Object... params);
	public abstract Object getResult();
	public abstract void cancel();
}
