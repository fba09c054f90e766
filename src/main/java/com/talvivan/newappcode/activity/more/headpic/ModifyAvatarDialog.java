/*
 * Offers gallery, camera or cancel for a new head photo. Only cancel dismisses the dialog: the
 * other two buttons just call doGoToImg or doGoToPhone, which do nothing here, so an override must
 * close the dialog itself if that is wanted.
 */
package com.talvivan.newappcode.activity.more.headpic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvivan.R;

/**
 * Asks where a new head photo comes from: the gallery (doGoToImg), the camera (doGoToPhone), or
 * cancel. Callers override the two methods.
 */
public class ModifyAvatarDialog extends Dialog implements View.OnClickListener {

	public ModifyAvatarDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar_choose_dialog);
		findViewById(R.id.gl_choose_img).setOnClickListener(this);
		findViewById(R.id.gl_choose_phone).setOnClickListener(this);
		findViewById(R.id.gl_choose_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gl_choose_img) {
			doGoToImg();
		} else if (id == R.id.gl_choose_phone) {
			doGoToPhone();
		} else {
			dismiss();
		}
	}

	/** Gallery chosen. */
	public void doGoToImg() {
	}

	/** Camera chosen. */
	public void doGoToPhone() {
	}
}
