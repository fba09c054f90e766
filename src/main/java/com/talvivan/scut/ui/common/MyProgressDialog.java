/*
 * Waiting dialog with an animated image and two text lines. createDialog builds a new instance
 * with the MyCustomDialog theme and the waiting layout, sets centred gravity and keeps the
 * instance in a static field. startAnim and setMessage look up views in that layout, so they only
 * work on dialogs whose content was set this way.
 */
package com.talvivan.scut.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.R;

public class MyProgressDialog extends Dialog {

	/**
	 * This single static instance is replaced by each createDialog call.
	 */
	private static MyProgressDialog myProgressDialog = null;
	private Context context = null;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static MyProgressDialog createDialog(Context context) {

		myProgressDialog = new MyProgressDialog(context,
				R.style.MyCustomDialog);
		myProgressDialog.setContentView(R.layout.waiting_progressdailog);

		myProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return myProgressDialog;

	}

	public void startAnim() {
		
		// The image's background must be an AnimationDrawable or the cast fails. The lookup
		// returns null if the layout has not been set.
		ImageView imageView = (ImageView) findViewById(R.id.loading_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * [Summary] setMessage 提示内容
	 * 
	 * @param titleMessage
	 * @param waitingString
	 * @return
	 * 
	 */
	public MyProgressDialog setMessage(String titleMessage, String waitingString) {
		TextView titleMsg = (TextView) findViewById(R.id.get_code_tip_TextView);
		TextView waitingMsg = (TextView) findViewById(R.id.wait_tip_TextView);

		// Neither line is set unless both views are found, so a call made before the layout is
		// attached leaves the text unchanged while still returning this for chaining.
		if (titleMsg != null && waitingMsg != null) {

			titleMsg.setText(titleMessage);
			waitingMsg.setText(waitingString);
		}

		return this;
	}
}
