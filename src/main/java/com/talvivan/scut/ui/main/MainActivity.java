/*
 * Hosts three child activities as tabs (meeting creation, history, settings) and keeps a row of
 * radio buttons in step with them. A checked radio button selects its tab through
 * onCheckedChanged, which also empties static lists held by CreateMeetingMainActivity. Horizontal
 * flings seen by the gesture detector check the neighbouring radio button, so both kinds of input
 * end up on that same path. The radio buttons, tabString and _isInit are static, so any class can
 * reach them, and onResume reselects the tab named by tabString. The database helper gets this
 * activity as its context on create and has it cleared on destroy.
 */
package com.talvivan.scut.ui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.talvivan.R;
import com.talvivan.scut.model.dao.MchAccountDao;
import com.talvivan.scut.model.dao.MchDataBaseUtil;
import com.talvivan.scut.ui.history.ChattingHistoryActivity;
import com.talvivan.scut.ui.meeting.view.CreateMeetingMainActivity;
import com.talvivan.scut.ui.setting.SettingActivity;
import com.talvivan.scut.util.CacheHolder;

public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {
	TabHost _tabHost;
	public static final String ChattingTab = "chattingtab";
	public static final String HistoryTab = "historytab";
	public static final String SettingTab = "settingtab";
	/**
	 * Static, so any class can reach them; assigned in initRadios.
	 */
	public static RadioButton chattingRb, historyRb, settingRb;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean _isInit = false;
	/**
	 * Tag that onResume uses to pick the tab to reselect; null selects the chatting tab. Nothing
	 * in this class assigns it.
	 */
	public static String tabString = null;

	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	private boolean enableAnimation = false;
	/**
	 * Index of the shown tab; onTabChanged updates it only while enableAnimation is true.
	 */
	private int currentTab;
	/**
	 * Duration in milliseconds used by every animation built below.
	 */
	private int TabAnimationDuration = 500;

	// 数据库接口
	private MchAccountDao _mchAccountDao = null;
	private static final int FLING_MIN_DISTANCE = 120;// 移动最小距离
	private static final int FLING_MIN_VELOCITY = 200;// 移动最小速度
	/**
	 * Built with this activity as its listener, so fling and tap callbacks arrive in the methods
	 * below.
	 */
	GestureDetector mygesture = new GestureDetector(this);

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_isInit = true;

		// Gives the shared database helper this activity as its context; onDestroy sets it back to
		// null.
		MchDataBaseUtil.getInstance().setMchDataBaseOpenHelperContext(this);

		this.getWindow().setBackgroundDrawable(null);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.activity_main_layout);

		LinearLayout LinearLayout_main = (LinearLayout) findViewById(R.id.LinearLayout_main);
		LinearLayout_main.setOnTouchListener(this);
		// 实例化帐号接口
		try {
			_mchAccountDao = new MchAccountDao(this);
			// If creating the DAO or reading the account throws, the error is only printed and the
			// activity carries on without a cached account.
			CacheHolder.getInstance().setAccount(_mchAccountDao.getAccount());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Radio listeners are registered before the tab host exists, but no radio is checked until
		// onResume, which runs after initTabhost has set _tabHost.
		initRadios();
		initTabhost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//内嵌页面返回时保持被选当前页不被初始化
		if (tabString != null) {
			if (tabString.equals(ChattingTab))
				chattingRb.setChecked(true);
			else if (tabString.equals(SettingTab))
				settingRb.setChecked(true);
			else if (tabString.equals(HistoryTab))
				historyRb.setChecked(true);
		} else {
			chattingRb.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		_isInit = false;
		MchDataBaseUtil.getInstance().setMchDataBaseOpenHelperContext(null);
		super.onDestroy();
	}

	private void initRadios() {
		chattingRb = (RadioButton) findViewById(R.id.radio_button_chatting);
		historyRb = (RadioButton) findViewById(R.id.radio_button_history);
		settingRb = (RadioButton) findViewById(R.id.radio_button_setting);

		chattingRb.setOnCheckedChangeListener(this);
		historyRb.setOnCheckedChangeListener(this);
		settingRb.setOnCheckedChangeListener(this);

	}

	private void initTabhost() {
		_tabHost = getTabHost();

		// Tabs are added in the order chatting, history, setting, giving indices 0, 1 and 2, which
		// onFling relies on; only the chatting intent carries FLAG_ACTIVITY_CLEAR_TOP.
		_tabHost.addTab(_tabHost
				.newTabSpec(ChattingTab)
				.setIndicator(
						getResources().getText(R.string.radio_button_chatting),
						getResources().getDrawable(R.drawable.image_chatting))
				.setContent(
						new Intent(this, CreateMeetingMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));

		_tabHost.addTab(_tabHost
				.newTabSpec(HistoryTab)
				.setIndicator(
						getResources().getText(R.string.radio_button_history),
						getResources().getDrawable(R.drawable.image_history))
				.setContent(new Intent(this, ChattingHistoryActivity.class)));

		_tabHost.addTab(_tabHost
				.newTabSpec(SettingTab)
				.setIndicator(
						getResources().getText(R.string.radio_button_setting),
						getResources().getDrawable(R.drawable.image_setting))
				.setContent(new Intent(this, SettingActivity.class)));

		_tabHost.setCurrentTabByTag(ChattingTab);
		currentTab = 0;

		_tabHost.setOnTabChangedListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a first press at time t shows the toast and stores t; a second press at
			// t+1500 ms finishes the activity, while one at t+2500 ms only shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this,
						"再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
			}
			// Back is always consumed here, so the default back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button fires this too; only the newly checked button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_button_chatting:
				setTabByTag(MainActivity.ChattingTab);
				// A non-empty groupId in the private preferences keeps the meeting lists once and
				// is then reset to empty, so the next chatting selection clears them.
				SharedPreferences mch = getSharedPreferences("mch", MODE_PRIVATE);
				String groupId = mch.getString("groupId", "");
				if(groupId==null||groupId.equals("")){
				CreateMeetingMainActivity.conlist.clear();
				CreateMeetingMainActivity.inputlist.clear();
				CreateMeetingMainActivity.groupList.clear();
				}else{
					SharedPreferences.Editor editor = mch.edit();
					editor.putString("groupId", "");
					editor.commit();
				}
				break;
			case R.id.radio_button_history:
				setTabByTag(MainActivity.HistoryTab);
				// Switching to history or settings also clears currentAllList, which the chatting
				// case leaves intact.
				CreateMeetingMainActivity.conlist.clear();
				CreateMeetingMainActivity.inputlist.clear();
				CreateMeetingMainActivity.groupList.clear();
				CreateMeetingMainActivity.currentAllList.clear();
				break;
			case R.id.radio_button_setting:
				setTabByTag(MainActivity.SettingTab);
				CreateMeetingMainActivity.conlist.clear();
				CreateMeetingMainActivity.inputlist.clear();
				CreateMeetingMainActivity.groupList.clear();
				CreateMeetingMainActivity.currentAllList.clear();
				break;
			default:
				break;
			}
		}
	}

	public void setTabByTag(String toTag) {
		_tabHost.setCurrentTabByTag(toTag);
	}

	@Override
	public void onTabChanged(String curTabId) {
		if (enableAnimation) {
			currentTab = getTabHost().getCurrentTab();
		}

	}

	/**
	 * Translates from the origin to the origin, so the view stays in place for
	 * TabAnimationDuration ms.
	 */
	public Animation dummyAnimation() {
		Animation dummy = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		dummy.setDuration(TabAnimationDuration);

		return dummy;
	}

	/**
	 * Slides a view in from one parent width to the right, easing in and out; the three methods
	 * below use the same settings for the other directions.
	 */
	public Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(TabAnimationDuration);
		inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromRight;
	}

	public Animation outToRightAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(TabAnimationDuration);
		outtoLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return outtoLeft;
	}

	public Animation inFromLeftAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(TabAnimationDuration);
		inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
		return inFromRight;
	}

	public Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(TabAnimationDuration);
		outtoLeft.setInterpolator(new AccelerateDecelerateInterpolator());
		return outtoLeft;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mygesture.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 把触摸事件交给GestureDetector处理
		mygesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// FLING_MIN_VELOCITY:最小滑动速度;FLING_MIN_DISTANCE:最小滑动距离
        // 向右滑动
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.i("tabString", "向右滑动");
			switch (this.getTabHost().getCurrentTab()) {
			case 0:
				setTabByTag(MainActivity.HistoryTab);
				// Checking the radio also runs onCheckedChanged, which selects the same tab again
				// and clears the meeting lists.
				historyRb.setChecked(true);
				CreateMeetingMainActivity.inputlist.clear();
				CreateMeetingMainActivity.currentAllList.clear();
				break;
			case 1:
				setTabByTag(MainActivity.SettingTab);
				settingRb.setChecked(true);
				CreateMeetingMainActivity.groupList.clear();
				CreateMeetingMainActivity.currentAllList.clear();
			default:
				break;
			}

		}
		// 向左滑动
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			Log.i("tabString", "向左滑动");
			switch (this.getTabHost().getCurrentTab()) {
			case 1:
				setTabByTag(MainActivity.ChattingTab);
				chattingRb.setChecked(true);
				CreateMeetingMainActivity.conlist.clear();
				break;
			case 2:
				setTabByTag(MainActivity.HistoryTab);
				historyRb.setChecked(true);
				CreateMeetingMainActivity.inputlist.clear();
				CreateMeetingMainActivity.currentAllList.clear();
				break;
			default:
				break;
			}

		}
		// Returns false, so the fling is not reported as consumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

}
