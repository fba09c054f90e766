/*
 * Confirm/cancel alert dialog inflated from alert_common, shown at nine tenths of the screen width
 * with a popup animation. Both buttons start with this class's onClick, which closes the dialog.
 * The setters change button text, visibility or listeners, and a replaced listener takes over
 * closing. setSpandableContentSMS makes each match of a caller-given regex in the content
 * tappable, so that tapping a match opens the SMS composer addressed to that text and cancels the
 * dialog.
 */
package com.talvivan.newappcode.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talvivan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonDialog extends Dialog implements View.OnClickListener{

	private Button btnCancel;
	private Button btnOk;
	private TextView tvTitle;
	private TextView tvContent;

	public CommonDialog(Activity context) {
		super(context, R.style.FullHeightDialog);
		View view = View.inflate(context, R.layout.alert_common, null);
		
		tvTitle = (TextView) view.findViewById(R.id.alert_title);
		tvContent = (TextView) view.findViewById(R.id.alert_content);
		
		btnOk = (Button) view.findViewById(R.id.btn_confirm);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Runs after the views are found, because it installs the inflated view as the dialog
		// content.
		initDialog(context, view);
	}
	
	public void setBtnOkText (String okText) {
		btnOk.setText(okText);
	}
	
	public void setBtnOkText (int okText) {
		btnOk.setText(getContext().getResources().getString(okText));
	}
	
	/**
	 * 隐藏确定和取消按钮，自定义按钮
	 */
	public void setHideBtn() {
		btnOk.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
	}

	public void setBtnCancelText (String cancelText) {
		btnCancel.setText(cancelText);
		// Setting the cancel text also makes the button visible, even after setHideBtn has hidden
		// it.
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void setBtnCancelText (int cancelText) {
		btnCancel.setText(getContext().getResources().getString(cancelText));
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void setBtnOkOnclickListenner(final View.OnClickListener onclickListenner){
		// This replaces the default onClick, so the given listener must dismiss the dialog itself
		// if it should close.
		btnOk.setOnClickListener(onclickListenner);
	}
	public void setBtnNoCancelClickListener(final View.OnClickListener onclickListenner){
		btnOk.setOnClickListener(onclickListenner);
	}
	public void setBtnCancleOnclickListenner(final View.OnClickListener onclickListenner){
		btnOk.setOnClickListener(onclickListenner);
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void setCancleListenner (final View.OnClickListener onclickListenner) {
		// Replaces the default dismiss on the cancel button and shows the button again if it was
		// hidden.
		btnCancel.setOnClickListener(onclickListenner);
		btnCancel.setVisibility(View.VISIBLE);
	}

	public void setTitle(final String title){
		tvTitle.setText(title);
	}
	public void setTitle(final int title){
		tvTitle.setText(getContext().getResources().getString(title));
	}
	public void setContent(final String content){
		tvContent.setText(content);
	}
	public void setContent(final int content){
		tvContent.setText(getContext().getResources().getString(content));
	}
	public void setGravity(final int gravity){
		tvContent.setGravity(gravity);
	}
	public void setSpandableContentSMS(final Activity context, String rex, String content){
		// LinkMovementMethod is what routes taps on the text to the ClickableSpans added below.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		SpannableString s = new SpannableString(content);
		// Spans are attached to the SpannableString before setText, so the text view receives the
		// already marked text.
		filterNumber(context, rex, s);
        tvContent.setText(s);
	}
	
	private void initDialog(final Activity context, final View view) {
		setContentView(view);
		getWindow().setWindowAnimations(R.style.PopupAnimation); // 添加动画
		final Window window = getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		final DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		// Integer division runs first, so a width of 1080 or 1085 pixels both give 108 * 9 = 972.
		wl.width = width / 10 * 9;
		window.setAttributes(wl);
		window.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		// Default handler for both buttons until a setter replaces their listener; each case ends
		// in dismiss().
		switch (v.getId()) {
		case R.id.btn_confirm: 
			dismiss();
		case R.id.btn_cancel:// 取消和确定按钮
			dismiss();
			break;
		default:
			break;
		}
	}
	
	private void filterNumber(Activity context, String rex, Spannable s) {
		// The pattern is compiled on every call, so an invalid rex throws PatternSyntaxException
		// here.
		Pattern pattern = Pattern.compile(rex);
		Matcher m = pattern.matcher(s.toString());
		// Each non-overlapping match gets its own span; content "a1b22" with rex "\d+" gets spans
		// over "1" and "22".
		while (m.find()) {
			String text = m.group();
			TextClickableSpan tcs = new TextClickableSpan(context, text);
			s.setSpan(tcs, m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
	
	/**
	 * Span for one matched piece of text; it keeps the Activity so it can start the SMS screen for
	 * a result.
	 */
	public class TextClickableSpan extends ClickableSpan {
		private String text;
		private Activity context;
		public TextClickableSpan(Activity context, String text) {
			this.text = text;
			this.context = context;
		}
		@Override
		public void onClick(View view) {
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			// The recipient goes in the "address" extra and the prefilled body comes from a string
			// resource.
			sendIntent.putExtra("address", text);
			// 默认显示的短信内容
			sendIntent.putExtra("sms_body", CommonDialog.this.getContext().getResources().getString(R.string.give_send_number));
			sendIntent.setType("vnd.android-dir/mms-sms");
			// Request code 1002 lets the Activity recognise this result in onActivityResult;
			// cancel() then closes the dialog.
			context.startActivityForResult(sendIntent, 1002);
			CommonDialog.this.cancel();
		}
	}

}
