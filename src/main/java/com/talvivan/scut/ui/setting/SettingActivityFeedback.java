/*
 * Help-feedback screen with a back button that finishes the activity and a ScrollView whose touch
 * listener toggles the soft keyboard on each press-down while still letting the view scroll.
 */
package com.talvivan.scut.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.talvivan.R;

/*
 * 帮助反馈界面
 */
public class SettingActivityFeedback extends Activity {

	private ImageButton imagebutton_feedback_back = null;
	private ScrollView scrollView_feedback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		
		imagebutton_feedback_back = (ImageButton)findViewById(R.id.imagebutton_feedback_back);
		scrollView_feedback = (ScrollView)findViewById(R.id.scrollView_feedback);
		
		imagebutton_feedback_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() returns to whichever activity started this one, such as the help
				// screen.
				finish();
			}
		});
		
		
		// Local class declared inside onCreate; it reaches getSystemService through the enclosing
		// activity.
		class scrollViewOnTouchListener implements OnTouchListener{

			@Override
			public boolean onTouch(View v, MotionEvent Event) {
				// Only ACTION_DOWN acts, so one gesture toggles the keyboard once rather than on
				// every move event.
				if(Event.getAction() == MotionEvent.ACTION_DOWN){
					
					// 触摸滚动区域时切换软键盘
					InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown; HIDE_NOT_ALWAYS keeps it open when the user explicitly opened it.
					inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
					
				}
				// Returning false does not consume the touch, so the ScrollView still gets the event
				// for its own handling.
				return false;
			}
			
		}
		scrollView_feedback.setOnTouchListener(new scrollViewOnTouchListener());
		
		
	
	}

}
