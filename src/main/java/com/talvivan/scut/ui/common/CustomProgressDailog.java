/*
 * Themed progress dialog with a single message TextView. setMessage only stores the text, and
 * onCreate inflates the layout and applies the stored text. Each show variant calls super.show
 * first so the view exists, then stores and displays the new text. The plain show() always
 * displays the default waiting text, replacing any earlier setMessage.
 */
package com.talvivan.scut.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.talvivan.R;

/**
 * 自定义普通的ProgressDialog及常量
 */
public class CustomProgressDailog extends Dialog {
	TextView tvMsg;
	static final CharSequence DEFAULT_MESSAGE = "请稍候……";
	Context ctx;
	CharSequence message;

	public CustomProgressDailog(Context context) {
		this(context, R.style.CustomProgressDialog);
	}

	public CustomProgressDailog(Context context, int theme) {
		super(context, theme);
		this.ctx = context;

	}

	public CustomProgressDailog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		this(context);
		setCancelable(cancelable);
		setOnCancelListener(cancelListener);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_custom_progress_dialog);
		tvMsg = (TextView) this.findViewById(R.id.tvMsg);
		tvMsg.setText(message);

	}

	public void setMessage(int msgId) {
		message = ctx.getResources().getText(msgId);
	}

	public void setMessage(CharSequence msg) {
		message = msg;
	}

	@Override
	public void show() {
		show(DEFAULT_MESSAGE);
	}

	public void show(int msgId) {
		super.show();
		setMessage(msgId);
		// tvMsg stays null only while onCreate has not run; in that case onCreate applies the
		// stored message itself.
		if (tvMsg != null) {
			tvMsg.setText(message);
		}
	}

	public void show(CharSequence msg) {
		super.show();
		setMessage(msg);
		if (tvMsg != null) {
			tvMsg.setText(msg);
		}
	}
}
