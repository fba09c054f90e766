/*
 * Runs a BasicTaskHelper on AsyncTask's background thread and reports the outcome to an
 * AsyncTaskCallback on the UI thread. The helper's boolean is turned into one of two marker
 * strings. onPostExecute maps those to OnTaskFailed, or to OnTaskComplete with the helper's
 * result. Cancellation notifies the callback first and then the helper. Exceptions from callbacks
 * and helpers are caught and printed, so none escapes a lifecycle method.
 */
package com.talvivan.scut.util.httputils;

import android.content.Context;
import android.os.AsyncTask;

import com.talvivan.scut.util.asynctask.AsyncTaskCallback;
import com.talvivan.scut.util.asynctask.BasicTaskHelper;

public class AsyncTaskHanlder extends AsyncTask<Object, Integer, String>{
	private final String Tag = AsyncTaskHanlder.class.getName();
	private final String Task_Done = "Task_Done";
	private final String Task_Failed = "Task_Failed";
	
	/**
	 * Static, so one value is shared by every instance; nothing in this class reads it.
	 */
	private static int operationCode = 0;

	private AsyncTaskCallback _taskCallBack = null;
	private BasicTaskHelper _taskHelper = null;
	private Context _taskContext = null;

	public static int getOperationCode() {
		return operationCode;
	}

	public static void setOperationCode(int operationCode) {
		AsyncTaskHanlder.operationCode = operationCode;
	}
	
	public AsyncTaskHanlder(Context ctx, AsyncTaskCallback callBack) {
		this.setContext(ctx);
		this.setCallBack(callBack);
	}

	public AsyncTaskHanlder(Context ctx,AsyncTaskCallback callBack, BasicTaskHelper taskHelper) {
		this.setContext(ctx);
		this.setCallBack(callBack);
		this.setTaskHelper(taskHelper);
	}

	public void setContext(Context context) {
		this._taskContext = context;
	}

	public void setCallBack(AsyncTaskCallback callBack) {
		this._taskCallBack = callBack;
	}

	public void setTaskHelper(BasicTaskHelper taskHelper) {
		this._taskHelper = taskHelper;
	}

	public BasicTaskHelper getTaskHelper() {
		return this._taskHelper;
	}

	@Override
	protected void onPreExecute() {
		try {
			if (_taskCallBack != null)
				_taskCallBack.OnTaskBegin();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		Loger.d(Tag, "doInBackground");
		boolean taskSuccess = false;
		try {
			// Every run waits one second before the helper starts; an interrupt here lands in the
			// catch and yields Task_Failed.
			Thread.sleep(1000);
			// With no helper, taskSuccess stays false, so the task reports failure.
			if (_taskHelper != null) {
				taskSuccess = _taskHelper.doTask(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskSuccess ? Task_Done : Task_Failed;
	}
	
    @Override
    protected void onCancelled() {
        try {
            // The callback hears of the cancellation before the helper's cancel runs.
            if(_taskCallBack != null)
                _taskCallBack.OnTaskCancle();
            if (_taskHelper != null) {
                _taskHelper.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCancelled();
    }

	@Override
	protected void onPostExecute(String result) {
		Loger.d(Tag, "onPostExecute result->:"+result);
		try {
			// result is always one of the two markers from doInBackground, so anything other than
			// Task_Failed counts as done.
			if(result.equals(Task_Failed)){
				if (_taskCallBack != null)
					_taskCallBack.OnTaskFailed();
			} else{
				// Both must be present; the helper supplies the result object passed to the
				// callback.
				if (_taskCallBack != null && _taskHelper != null)
					_taskCallBack.OnTaskComplete(_taskHelper.getResult());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
