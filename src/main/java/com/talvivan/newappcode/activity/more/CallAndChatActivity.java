/*
 * A call and chat settings screen that shows a label for the current chat text size and can open
 * ChatTextSizeActivity to change it. It also has a bottom-anchored, full-width dialog whose
 * confirm and cancel buttons both just dismiss it. The activity itself is the click listener for
 * both the screen and the dialog buttons.
 */
package com.talvivan.newappcode.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.util.StaticValue;

public class CallAndChatActivity extends Activity implements View.OnClickListener {

	private MenuDialog dialog;
	private TextView tvTextSize;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_and_chat);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.callAndChat);
		// The header's check icon is hidden, but it still takes up its space.
		findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);

		findViewById(R.id.iv_back).setOnClickListener(this);

		tvTextSize = (TextView) findViewById(R.id.tvTextSize);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Read in onResume so the label updates after returning from ChatTextSizeActivity; levels
		// 0 to 3 map to labels, and any other value leaves the text unchanged.
		switch (StaticValue.ChatTextLevel) {
		case 0:
			tvTextSize.setText(R.string.chatTextSmall);
			break;

		case 1:
			tvTextSize.setText(R.string.chatTextMid);
			break;

		case 2:
			tvTextSize.setText(R.string.chatTextLarge);
			break;

		case 3:
			tvTextSize.setText(R.string.chatTextSuLarge);
			break;
		}
	}

	private void clearHis() {
		// The dialog is built once and reused on later calls.
		if (dialog == null) {
			dialog = new MenuDialog(CallAndChatActivity.this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
		}
		
		dialog.show();
	
		
		// The width is applied after show(), using the display's full width in pixels, so the
		// dialog spans the screen.
		Point p = new Point();
		getWindowManager().getDefaultDisplay().getSize(p);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = p.x;
		dialog.getWindow().setAttributes(lp);
	}

	class MenuDialog extends Dialog {

		public MenuDialog(Context context) {
			super(context, R.style.DialogFullscreen);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			setContentView(R.layout.dialog_menu);

			// Dialog buttons are routed to the activity's onClick, which dismisses the dialog for
			// either one.
			findViewById(R.id.btnConfirm).setOnClickListener(
					CallAndChatActivity.this);
			findViewById(R.id.btnCancle).setOnClickListener(
					CallAndChatActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;

		case R.id.llChatSize:
			Intent in = new Intent(this, ChatTextSizeActivity.class);
			startActivity(in);
			break;

		case R.id.llClearHis:
			clearHis();
			break;

		case R.id.btnConfirm:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;

		case R.id.btnCancle:
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}
}
