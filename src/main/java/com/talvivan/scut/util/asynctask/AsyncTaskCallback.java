/*
 * Receives the start of a background task, its success with a result, its cancellation and its
 * failure.
 */
package com.talvivan.scut.util.asynctask;

public interface AsyncTaskCallback {
	void OnTaskBegin();
	void OnTaskComplete(Object result);
	void OnTaskCancle();
	void OnTaskFailed();
}
