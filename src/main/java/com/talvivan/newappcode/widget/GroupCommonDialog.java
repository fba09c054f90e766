/*
 * Two-button dialog inflated from alert_group_common_dialog, sized and animated like the common
 * alert, that either shows a text message or an edit field for a group name. Both buttons start
 * with this class's onClick, which closes the dialog. Callers pick a mode through the content and
 * listener setters and read the typed name with getEtName. A listener set on the sure button
 * replaces the default dismiss, so it must close the dialog itself.
 */
package com.talvivan.newappcode.widget;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivan.R;

public class GroupCommonDialog extends Dialog implements View.OnClickListener{

	private Button btnCancel;
	private Button btnSure;
	private TextView tvTitle;
	private TextView tvContent;
	private EditText etName;

	public GroupCommonDialog(Activity context) {
		super(context, R.style.FullHeightDialog);
		View view = View.inflate(context, R.layout.alert_group_common_dialog, null);
		
		// The group-name edit field; its visibility decides whether the dialog is in edit mode or
		// text mode.
		etName = (EditText) view.findViewById(R.id.et_new_group_name);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvContent = (TextView) view.findViewById(R.id.tv_content);
		
		btnSure = (Button) view.findViewById(R.id.btn_true);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		btnSure.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		initDialog(context, view);
	}
	public void setEtName(EditText etName) {
		// Only the field changes; the new EditText is not added to the layout, but getEtName reads
		// from it afterwards.
		this.etName = etName;
	}
	public EditText getEtNameView() {
		return etName;
	}
	
	public void setbtnSureText (String okText) {
		btnSure.setText(okText);
	}
	
	public void setbtnSureText (int okText) {
		btnSure.setText(getContext().getResources().getString(okText));
	}
	
	/**
	 * 隐藏确定和取消按钮，自定义按钮
	 */
	public void setHideBtn() {
		btnSure.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
	}

	public void setBtnCancelText (String cancelText) {
		btnCancel.setText(cancelText);
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void setBtnCancelText (int cancelText) {
		btnCancel.setText(getContext().getResources().getString(cancelText));
		btnCancel.setVisibility(View.VISIBLE);
	}
	
	public void setbtnSureOnclickListenner(final View.OnClickListener onclickListenner){
		btnSure.setOnClickListener(onclickListenner);
	}
	public void setBtnNoCancelClickListener(final View.OnClickListener onclickListenner){
		btnSure.setOnClickListener(onclickListenner);
	}
	public void setBtnCancleOnclickListenner(final View.OnClickListener onclickListenner){
		btnSure.setOnClickListener(onclickListenner);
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
	
	/** 
	 * 设置无内容行，隐藏内容，显示编辑行
	 */
	public void setEditShowNoContent() {
		// Edit mode: the name field is shown and the message text is hidden.
		etName.setVisibility(View.VISIBLE);
		tvContent.setVisibility(View.GONE);
	}
	
	public void setContentNoEdit (final String content) {
		// Text mode: the edit field is hidden and the message shown, the reverse of
		// setEditShowNoContent.
		etName.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(content);
	}
	public void setContentNoEdit (final int content) {
		etName.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
		tvContent.setText(getContext().getResources().getString(content));
	}
	
	public void setBtnSureNoEditOnClick(final View.OnClickListener onclickListenner) {
		// Hides the edit field and gives the sure button a listener that replaces the default
		// dismiss.
		etName.setVisibility(View.GONE);
		btnSure.setOnClickListener(onclickListenner);
	}
	
	public String getEtName() {
		// Returns the current text, which is an empty string if nothing has been typed.
		String name = etName.getText().toString();
		return name;
	}
	
	public void setBtnSureHaveEditOnClick(final View.OnClickListener onclickListenner) {
		btnSure.setOnClickListener(onclickListenner);
	}

	public void setNoCancelNoEditOnClick(final View.OnClickListener onclickListener) {
		// Leaves only the sure button visible, with the given listener replacing its default
		// dismiss.
		btnCancel.setVisibility(View.GONE);
		btnSure.setOnClickListener(onclickListener);
	}
	
	private void initDialog(final Activity context, final View view) {
		setContentView(view);
		getWindow().setWindowAnimations(R.style.PopupAnimation); // 添加动画
		final Window window = getWindow();
		final WindowManager.LayoutParams wl = window.getAttributes();
		final DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int width = dm.widthPixels;
		// Integer division first: 1080 pixels gives 108 * 9 = 972.
		wl.width = width / 10 * 9;
		window.setAttributes(wl);
		window.setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both button ids fall through to the same dismiss.
		case R.id.btn_cancel: 
		case R.id.btn_true:// 取消和确定按钮
			dismiss();
			break;
		default:
			break;
		}
	}

}
