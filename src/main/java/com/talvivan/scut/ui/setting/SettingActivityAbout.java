/*
 * Screen that shows the version text from DFTApplication and closes when its back button is
 * tapped.
 */
package com.talvivan.scut.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.talvivan.R;
import com.talvivan.newappcode.app.DFTApplication;

/*
 * 关于多方通话界面，显示当前版本
 */
public class SettingActivityAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The no-title request just above works only because it comes before this call; Android
		// rejects window features requested after content is set.
		setContentView(R.layout.activity_about);

		TextView version = (TextView) findViewById(R.id.TextView_talvivan_version);
		version.setText("版本：" + DFTApplication.getInstance().getVersionInfo());

		findViewById(R.id.imagebutton_talvivan_abouting_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
