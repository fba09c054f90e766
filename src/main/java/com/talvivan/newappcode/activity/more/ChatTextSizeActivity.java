package com.talvivan.newappcode.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.scut.util.SharedPreferencesUtil;
import com.talvivan.scut.util.StaticValue;

/**
 * Lets the user pick one of four chat text levels (0 small to 3 extra large). Each choice updates
 * the shared static level, saves it under "chat_text_size" in preferences, resolves the matching
 * dimension into StaticValue.ChatTextSize and checks the matching radio button.
 */
public class ChatTextSizeActivity extends Activity implements View.OnClickListener {

	private RadioButton rbtnSmall, rbtnMedium, rbtnLarge, rbtnXlarge;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(savedInstanceState);

	}

	private void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_text_size);
		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.chatTextSize);
		findViewById(R.id.iv_check).setVisibility(View.INVISIBLE);

		findViewById(R.id.iv_back).setOnClickListener(this);

		rbtnSmall = (RadioButton) findViewById(R.id.rbtnSmall);
		rbtnMedium = (RadioButton) findViewById(R.id.rbtnMedium);
		rbtnLarge = (RadioButton) findViewById(R.id.rbtnLarge);
		rbtnXlarge = (RadioButton) findViewById(R.id.rbtnXlarge);

		// Opening the screen re-applies the stored level, which also rewrites the preference and
		// checks the current button.
		changeTextSize(StaticValue.ChatTextLevel);
	}

	private void changeTextSize(int level) {
		// The level is stored even when it is outside 0 to 3, but such a value leaves ChatTextSize
		// and the radio buttons unchanged.
		StaticValue.ChatTextLevel = level;
		SharedPreferencesUtil.getInstance(this).saveKeyIntValue(
				"chat_text_size", level);

		switch (level) {
		case 0:
			// getDimension returns the size already converted to pixels for the current display.
			StaticValue.ChatTextSize = getResources().getDimension(
					R.dimen.msTextSizeSmall);
			rbtnSmall.setChecked(true);
			break;
		case 1:
			StaticValue.ChatTextSize = getResources().getDimension(
					R.dimen.msTextSizeMedium);
			rbtnMedium.setChecked(true);
			break;
		case 2:
			StaticValue.ChatTextSize = getResources().getDimension(
					R.dimen.msTextSizeLarger);
			rbtnLarge.setChecked(true);
			break;
		case 3:
			StaticValue.ChatTextSize = getResources().getDimension(
					R.dimen.msTextSizeXLarger);
			rbtnXlarge.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rbtnSmall:
			changeTextSize(0);
			break;

		case R.id.rbtnMedium:
			changeTextSize(1);
			break;

		case R.id.rbtnLarge:
			changeTextSize(2);
			break;
			
		case R.id.rbtnXlarge:
			changeTextSize(3);
			break;
		}
	}
}
