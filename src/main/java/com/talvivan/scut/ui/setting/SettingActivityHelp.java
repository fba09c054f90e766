/*
 * Help screen: the back button and the system Back key both set MainActivity.tabString to
 * "settingtab" before finishing, and the feedback row opens SettingActivityFeedback.
 */
package com.talvivan.scut.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talvivan.R;
import com.talvivan.scut.ui.main.MainActivity;

/*
 * 帮助界面
 */
public class SettingActivityHelp extends Activity {

	private ImageButton imagebutton_talvivan_helping_back = null;
	private RelativeLayout relativeLayout_talvivan_helping_feedback = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		
		imagebutton_talvivan_helping_back = (ImageButton)findViewById(R.id.imagebutton_talvivan_helping_back);
		
		imagebutton_talvivan_helping_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Writing tabString before finish() keeps the settings tab recorded for
				// MainActivity, the same value SettingActivity.onCreate writes.
				MainActivity.tabString = "settingtab";
				finish();
			}
		});
		
		relativeLayout_talvivan_helping_feedback = (RelativeLayout)findViewById(R.id.relativeLayout_talvivan_helping_feedback);
		
		relativeLayout_talvivan_helping_feedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Feedback opens on top of this screen, which stays in the stack, so leaving
				// feedback lands back here.
				Intent intent = new Intent();	
		        
		        intent.setClass(SettingActivityHelp.this, SettingActivityFeedback.class);
		        
		        startActivity(intent);
			}
		});
	}
	
	/**
	 * Overrides Back without calling super; the explicit finish() closes the screen after the same
	 * tab update the back button makes.
	 */
	@Override
	public void onBackPressed() {
		MainActivity.tabString = "settingtab";
		finish();
	}

}
